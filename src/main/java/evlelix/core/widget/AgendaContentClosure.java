package evlelix.core.widget;

import java.util.Comparator;

class AgendaContentClosure implements Comparator<Agenda.AbstractItem>
{
	final Agenda.Content content;

	AgendaContentClosure(Agenda.Content content)
	{
		this.content = content;
	}

	@Override
	public int compare(Agenda.AbstractItem item1, Agenda.AbstractItem item2)
	{
		if  (item1.from == item2.from)
		{
			if (item1.to == item2.to) return 0;
			else return item1.to < item2.to ? -1 : 1;
		}
		else return item1.from < item2.from ? -1 : 1;
	}
}
