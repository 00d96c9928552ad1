/*
 * Shows a popup grid of a field template's variant choices next to an anchor sprite, and applies
 * the one clicked to the field. open() builds a sample template from the field's template name,
 * sizes the popup to two columns of square cells, opens it and starts a bulk edit on the plan's
 * model. Hiding the popup commits that edit. click() and draw() ignore cells until open() has set
 * template, and both use the same layers mask to mark the active choice.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.PopupLayout;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.util.List;

public class FieldVariantChooser extends Control {
	static final int COLS = 2;
	Plan plan;
	Sprite anchor;
	Field field;
	int layers;
	Template template;
	List<Choice> dividers;
	int margin, unit, frame;

	public FieldVariantChooser(Plan plan, Sprite anchor) {
		super(context(anchor).domain("popup"));
		this.plan = plan;
		this.anchor = anchor;
		margin = inch(0.08);
		frame = 4 + inch(0.04);
		unit = inch(2.0);
		visible(false);
	}

	private static Sprite.Context context(Sprite anchor) {
		return new Sprite.Context(anchor.context().window(),
				anchor.context(), new PopupLayout(anchor, 100, 100));
	}

	@Override public boolean subpixels() {
		return true;
	}

	@Override public boolean click(Sprite.Vector pos, Sprite.Click event) {
		if (template != null) {
			// Cells start after the frame inset; e.g. pos (frame+unit+5, frame+5) gives row 0, col
			// 1, so cell 1.
			int row = ((int) pos.y - frame) / unit;
			int col = ((int) pos.x - frame) / unit;
			// cells are laid out row by row, COLS per row
			int n = col + COLS * row;
			if (row >= 0 && col >= 0 && n < dividers.size()) {
				if (field.apply(dividers.get(n))) {
					// Since & binds tighter than |, this is (variant & first divider's mask) |
					// template.sample, the same value open() computes.
					layers = field.variant() & dividers.get(0).mask |
							template.sample;
					invalidate();
					window().close(this);
				}
			}
		}
		return true;
	}

	public void open(Field field) {
		this.field = field;
		String str = field.template().name();
		this.template = TemplateFactory.factory(str, 0xFFFFFF).sample();
		dividers = template.variants.dividers();
		if (dividers.size() > 0) {
			layers = field.variant() & dividers.get(0).mask | template.sample;
			// Ceiling division, so 5 choices give 3 rows and a height of 3 * unit + 2 * frame.
			int rows = (dividers.size() + COLS - 1) / COLS;
			int w = COLS * unit + 2 * frame, h = rows * unit + 2 * frame;
			context.layout(new PopupLayout(anchor, w, h));
			context.move(this, anchor);
			window().open(this);
			plan.set().model().bulk();
		}
	}

	@Override public void visible(boolean value) {
		super.visible(value);
		if (!value) {
			plan.set().model().commit();
		}
	}

	@Override public void draw(Canvas g, int dx, int dy) {
		Skin skin = context.skin();
		g.color(skin.frame());
		g.box(0.0, 0.0, dx, dy);
		int shading = skin.shading();
		// A shading of -1 means the frame box gets no inner fill.
		if (shading != -1) {
			g.color(shading);
			g.box(1.0, 1.0, dx - 2, dy - 2);
		}
		if (template != null) {
			int size = unit - 2 * margin;
			for (int i = 0; i < dividers.size(); ++i) {
				int x = i % COLS * unit + frame;
				int y = i / COLS * unit + frame;
				Choice cell = dividers.get(i);
				if (cell.active(layers)) {
					g.color(0xFF0000);
					g.box(x, y, unit, unit);
				}
				// The clip keeps each cell's drawing inside its margin square so it cannot spill
				// into the neighbouring cell or the red highlight.
				g.clip(x + margin, y + margin, size, size);
				cell.draw(g, layers, x + margin, y + margin, size);
				g.clip();
			}
		}
	}
}
