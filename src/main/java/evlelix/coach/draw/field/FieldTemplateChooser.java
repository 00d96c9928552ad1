/*
 * Template picker built on the generic choice widget: a 6 by 4 inch popup of 2 inch items, one per
 * template of the sport, each drawing its sample as a centred square. Selecting an item hands its
 * factory's template to the subclass through set.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.gadgets.PopupContext;
import evlelix.coach.utils.Sport;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

public abstract class FieldTemplateChooser extends evlelix.core.widget.Choice {

    public FieldTemplateChooser(Sprite a, Sport s) {
        super(new PopupContext(a, inch(6.0) + 8, inch(4.0) + 8).domain("choice"),
                inch(2.0), inch(2.0));
        // Each item's icon captures this margin and keeps it on the shorter side of the item.
        int margin = inch(0.09);

        ArrayList<Item> items = new ArrayList<Item>();
        for (TemplateFactory tf : TemplateFactory.factories(s.id())) {
            items.add(new FieldItem(tf, margin));
        }
        subpixels = true;
        content(items);
    }

    public abstract void set(Template tpl);

    protected class FieldItem extends evlelix.core.widget.Choice.Item {
        private TemplateFactory factory;

        public FieldItem(TemplateFactory tf, int margin) {
            // The sample fills the largest square inside the margin, centred along the longer
            // side, and drawing is clipped to that square until the clip is cleared.
            super(new Box() {
                @Override
                public void draw(Canvas c, double xx, double yy, double ww, double hh) {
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
            });
            factory = tf;
        }

        @Override
        public void selected() {
            FieldTemplateChooser.this.set(factory.template());
        }
    }

}
