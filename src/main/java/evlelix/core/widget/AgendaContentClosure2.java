package evlelix.core.widget;

import java.util.Iterator;

class AgendaContentClosure2 implements Iterable<Agenda.AbstractItem>
{
	final Agenda.Content content;

	private final int begin;
	private final int end;

	AgendaContentClosure2(Agenda.Content content, int begin, int end)
	{
		this.content = content;
		this.begin = begin;
		this.end = end;
	}

	@Override
	public Iterator<Agenda.AbstractItem> iterator()
	{
		return new Iterator<Agenda.AbstractItem>()
		{
			private int cursor = begin;

			@Override
			public boolean hasNext()
			{
				return content.list != null && cursor < end;
			}

			@Override
			public Agenda.AbstractItem next()
			{
				if (content.list != null && cursor < content.list.size())
					return content.list.get(cursor++);
				else
					return null;
			}

			@Override
			public void remove()
			{
			}
		};
	}
}
