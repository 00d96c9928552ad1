/*
 * Rebuilds the shared date popup and sheet on each update; a chosen date goes to any pending
 * editor, which is then cleared, and the popup closes.
 */
package evlelix.core.widget;

import java.util.Date;

class CalendarEditorClosure extends Global
{
	private final Sprite.Context context;

	CalendarEditorClosure(Sprite.Context context)
	{
		super();
		this.context = context;
		update();
	}

	@Override public void update()
	{
		if (this.context == null) return; // Global() calls update() before the context is set
		// Choosing popup
		Calendar.Editor.popup = new Popup(this.context, Calendar.inch(2.1) + 4, Calendar.inch(2.25) + 4);
		Calendar.Editor.sheet = new Calendar.Sheet(Calendar.Editor.popup.whole(), new Calendar.Observer()
		{
			@Override
			public void changed(Date value)
			{
				if (Calendar.Editor.editor != null)
				{
					Calendar.Editor.editor.value(value);
					// Cleared so that a later choice reaches no stale editor.
					Calendar.Editor.editor = null;
				}

				Calendar.Editor.popup.close();
			}
		});
	}
}
