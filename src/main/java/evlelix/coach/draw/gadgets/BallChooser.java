/*
 * A popup grid, three columns by one row of 0.33-inch cells, listing one icon per ball type of the
 * current sport. Picking an item passes its type to the abstract set method. The control that
 * opens the popup can use count to hide itself when there is no real choice.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;
import evlelix.coach.utils.Sport;
import evlelix.core.widget.Choice;
import evlelix.core.widget.Sprite;

import java.util.ArrayList;

public abstract class BallChooser extends Choice
{
    int count;
    public BallChooser(Plan p, Sprite frame)
    {
        // The popup size comes from cols and rows, with 8 pixels added to each dimension.
        super(new PopupContext(frame, inch(0.33 * cols()) + 8, inch(0.33 * rows()) + 8).domain("choice"), inch(0.33), inch(0.33));
        BallType[] values = BallType.types(p, Sport.instance().id());
        count = values.length;
        ArrayList<Item> items = new ArrayList<Item>();

        final int rowheight = inch(0.33);

        for (int i = 0; i < values.length; i++)
        {
            final BallType type = values[i];
            items.add(new Item(type.icon())
            {
                @Override
                public void selected() {
                    BallChooser.this.set(type);
                }

                @Override
                public int height() {
                    return rowheight;
                }
            });
        }
        content(items);
    }

    static int cols() { return 3; }
    static int rows() { return 1; }

    public int count()
    {
        return count;
    }

    public abstract void set(BallType type);
}
