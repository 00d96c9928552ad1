package evlelix.coach.draw;

import evlelix.core.draw.Element;
import evlelix.core.draw.Sketch;
import evlelix.core.widget.Panel;
import evlelix.core.widget.Sprite;

public abstract class PopupPanel extends Panel {

	public static final double BUTTON_ICON_SIZE = 0.32;
	protected Plan plan;
	protected Sketch active;
	protected Element element;

	public PopupPanel(Context parent, PlanPanel planPanel, Plan plan) {
		super(parent);
		this.plan = plan;
		visible(false);
	}

	protected void typed() {
		// default: do nothing
	}

	public abstract void load();

	public void open(Sketch active, Element element, int x, int y, int dx, int dy) {
		this.active = active;
		this.element = element;
		plan.set().model().bulk();
		load();

		int margin = inch(0.7);
		int w = width();
		int h = height();
		if (x + margin + w < dx) {
			x += margin;
		} else if (x - margin - w > 0) {
			x -= margin + w;
		} else {
			x = 0;
		}
		if (y + margin + h < dy) {
			y += margin;
		} else if (y - margin - h > 0) {
			y -= margin + h;
		} else {
			y = 0;
		}
		move(x, y);
		visible(true);
	}

	public void close() {
		visible(false);
		plan.set().model().commit();
	}

	@Override
	public void grab(Vector click) {
		// override me, but do nothing here so click can be released w/out cancelating it
	}

	@Override
	public void drag(Vector scroll) {
		// override me, but do nothing here so click can be released w/out cancelating it
	}

	@Override
	public boolean click(Vector click, Click type) {
		return true;
	}

	public void refresh() {
		// to be overridden if necessary
	}
}
