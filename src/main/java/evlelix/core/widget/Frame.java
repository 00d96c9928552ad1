package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Label;

/**
 * <font face=arial size=2>
 * <h1>package evlelix.core.widget;</h1><br><br>
 * The frame draws a single box as its content.
 *</font>
 */
public class Frame extends Patch {

    private Box content;

    public Frame(Sprite.Context context) {
        this(context, (Box) null);
    }

    public Frame(Sprite.Context context, Box bitem) {
        super(context);
        content = bitem;
    }

    public void content(Box bitem) {
        content = bitem;
        invalidate();
    }

    public void caption(String value) {
        caption(new Caption(value));
    }

    public void caption(Caption caption) {
        if (content == null) {
            // only label text
            content = new Label.Single(context.skin(), caption);
            invalidate();
        } else if (content instanceof Label) {
            // set caption
            ((Label) content).caption(caption);
            invalidate();
        }
    }

    // draw
    public void draw(Canvas canvas, int width, int height) {
        if  (content != null) {
            // inside the frame
            content.draw(canvas, 0.0, 0.0, width, height);
        }
    }
}
