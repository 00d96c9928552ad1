package evlelix.core.widget;

import evlelix.core.widget.skin.Box;

import java.util.List;
import java.util.TreeMap;

public abstract class NotesBase extends Control {
	protected static TreeMap<Long, Type> typeMap = new TreeMap<Long, Type>();
    public static final String ICON_OPEN = "cooser-open";
	
    /**
     * режимы считывания значений
     */
    public enum Type {TEXT, SINGLE, RIGHT, CHOICE, LONG, NOTES, NUMBER, INTEGER, EMAIL, PASSWORD};

	protected Type type;
    protected String[] values;
    protected Box chooserIcon;
    
	/**
	 * @param context - контекст рендеринга
	 */
	public NotesBase(final Sprite.Context context) {
		super(context);
        Input.Lining.pupopIconPrototype(ICON_OPEN);
	}

    /**
     * Установка списка для выбора значений при использовании в качестве полей выбора
     * (надо выставить режим CHOICE при инициализации control'а)
     */
    public void values(final List<String> values) {
        values(values == null ? null : values.toArray(new String[values.size()]));
    }
    public void values(final String[] values) {
        this.values = type == Type.CHOICE ? values : null;
        update();
        invalidate();
    }

    @Override
	public void update() {
        chooserIcon = values == null ? null : Box.build(ICON_OPEN, context.skin().button(), Box.empty());
	}
}
