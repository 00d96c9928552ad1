/*
 * Popup control showing one tile per field template of the sport, three per row, with the current
 * template's variant knobs in a bar beneath. open sets the field that draw and click read, so it
 * must run before the popup is shown. A tile click passes that tile's template to set(Template),
 * and any other click goes to the variant bar, whose result reaches set(int). Subclasses decide
 * what the two set calls change.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Control;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;

/**
 * Control for choosing the field.
 * 3 column layout with templates with icons, then a row with possible field variants.
 */
public abstract class FieldChooser extends Control {
    private static final int COLS = 3;
    private static final double TILE = 1.4;
    private static final double BAR = 0.5;

    Sprite anchor;
    ArrayList<FieldItem> templates;
    Field field;
    int margin;
    int tile;
    int knob;

    public FieldChooser(Sprite anchor, Sport sport) {
        // The height rounds the template count up to whole rows, so 4 templates in 3 columns give
        // (4 + 2) / 3 = 2 rows. The bar and an 8 pixel border are added to that.
        super(new PopupContext(anchor, COLS * inch(TILE) + 8, ((TemplateFactory.count(sport.id()) + COLS - 1) / COLS * inch(TILE) + inch(BAR) + 8)).domain("choice"));
        visible(false);
        this.anchor = anchor;
        margin = inch(0.05);
        tile = inch(TILE);
        knob = inch(0.18);
        templates = new ArrayList<FieldItem>();

        // build the list of items to be shown, one per template of the sport
        for (TemplateFactory tf : TemplateFactory.factories(sport.id())) {
            templates.add(new FieldItem(tf));
        }
    }

    @Override
    public boolean subpixels() {
        return true;
    }

    @Override
    public boolean click(Sprite.Vector pointer, Sprite.Click click) {
        for (int i = 0; i < templates.size(); i++) {
            // Tile i sits at column i % 3 and row i / 3 inside an 8 pixel border, so i = 4 is at
            // column 1, row 1. draw uses the same layout, so the two must change together.
            int xx = i % COLS * tile + 8;
            int yy = (i / COLS) * tile + 8;
            if (pointer.x >= xx && pointer.y >= yy && pointer.x < xx + tile && pointer.y < yy + tile) {
                set(templates.get(i).factory.template());
                invalidate();
                return true;
            }
        }
        // The variant bar lies 8 pixels above the bottom and is two knobs high. A negative result
        // means no variant was hit, and the click is consumed either way.
        int var = field.template().variants.click(pointer, 8, height() - 8 - knob * 2, knob, field.variant());
        if (var >= 0) set(var);
        return true;
    }

    public abstract void set(Template tpl);

    public abstract void set(int var);

    public void open(Field f) {
        field = f;
        context.window().open(this);
    }

    @Override
    public void draw(Canvas c, int width, int height) {
        Skin skin = context.skin();
        c.color(skin.frame());
        c.box(0.0, 0.0, width, height);
        // A shading of -1 means none, leaving only the frame colour.
        int shading = skin.shading();
        if (shading != -1) {
            c.color(shading);
            c.box(1.0, 1.0, width - 2, height - 2);
        }

        if (templates != null && field != null) {
            for (int i = 0; i < templates.size(); i++) {
                FieldItem ft = templates.get(i);
                int xx = i % COLS * tile + 8;
                int yy = (i / COLS) * tile + 8;
                // The current template's tile gets a dark fill and a red outline beneath its icon.
                if (ft.factory.name == field.template().name) {
                    c.solid(0x505050);
                    c.box(xx, yy, tile, tile);
                    c.color(0xFF0000);
                    c.box(xx, yy, tile, tile);
                }
                ft.icon.draw(c, xx, yy, tile, tile);
            }
            field.template().variants.draw(c, 8, height - 8 - knob * 2, knob, field.variant());
        }
    }

    private class FieldItem {
        TemplateFactory factory;
        Box icon;

        FieldItem(TemplateFactory tf) {
            factory = tf;
            icon = new Box() {
                @Override
                public void draw(Canvas c, double xx, double yy, double ww, double hh) {
                    // The sample is drawn as the largest square that fits inside the margin,
                    // centred along the longer side. It is clipped to that square, and the clip is
                    // cleared afterwards.
                    double sz;
                    if (ww <= hh) {
                        sz = ww - 2 * margin;
                        xx += margin;
                        yy += (hh - sz) / 2;
                    } else {
                        sz = hh - 2 * margin;
                        xx += (ww - sz) / 2;
                        yy += margin;
                    }
                    c.clip(xx, yy, sz, sz);
                    tf.sample.draw(c, xx, yy, sz);
                    c.clip();
                }
            };
        }
    }

}
