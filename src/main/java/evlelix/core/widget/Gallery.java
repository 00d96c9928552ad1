package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.util.List;

/**
 * <font face=arial size=2>
 * The gallery widget displays a series of gallery images.
 *</font>
 */
public class Gallery extends Navigable {
    // gallery items and current selection
    protected List<? extends Item> items;
    protected int active;

    public Gallery(Context context) {
        this(context, null);
    }

    public Gallery(Context context, List<? extends Item> content) {
        super(context);
        this.content(content);
    }

    // gallery item
    public static abstract class Item {

        // draw at rectangle coordinates
        public abstract void draw(Canvas canvas, int a, int b, int c, int d);

        // select
        public void select() {
        }
    }

    public static class Image
        extends Item {
        // content
        protected Box image;

        // constructor
        public Image(Bitmap bitmap) {
            this.image = Box.icon(bitmap);
        }

        public Image(Box image) {
            this.image = image;
        }

        @Override
        /**
         * Draw image at coordinates
         */
        public void draw(Canvas canvas, int a, int b, int c, int d) {
            image.draw(canvas, a, b, c, d);
        }
    }

    public static class ImageTitled
        extends Image {
        // content
        protected Box image;
        protected Caption title;

        // constructor
        public ImageTitled(Bitmap bitmap, String title) {
            this(Box.icon(bitmap), new Caption(title));
        }

        // constructor
        public ImageTitled(Box image, String title) {
            this(image, new Caption(title));
        }

        // constructor
        public ImageTitled(Bitmap bitmap, Caption title) {
            this(Box.icon(bitmap), title);
        }

        // constructor
        public ImageTitled(Box image, Caption title) {
            super(image);
            this.title = title;
        }

        @Override
        /**
         * Draw image at coordinates
         */
        public void draw(Canvas canvas, int a, int b, int c, int d) {
            super.image.draw(canvas, a, b, c, d);
        }
    }

    public void content(List<? extends Item> content) {
        // set content
        this.items = content;
        // start from first
        active = 0;
        // signal change
        changed();
    }

    public boolean click(Sprite.Vector point, Sprite.Click click) {
        return true;
    }

    public void draw(Canvas canvas, int width, int height) {
        // skin details
        Skin skin = context.skin();
        // location for item display
        int inset;
        if (skin.frame() == -1) {
            // no frame - no colors
            inset = 0;
        } else {
            // draw box with frame and shading
            canvas.color(skin.frame());
            canvas.box(0.0, 0.0, width, height);
            // shading?
            if (skin.shading() == -1) {
                inset = 1;
            } else {
                inset = 2;
                canvas.color(skin.shading());
                canvas.box(1.0, 1.0, width - 2, height - 2);
            }
        }
        // selection
        if (items != null && items.size() > 0) {
            // item size
            int iw = width - inset;
            int ih = height - inset;
            // draw item
            canvas.clip(inset, inset, iw, ih);
            items.get(active).draw(canvas, inset, inset, iw, ih);
            canvas.clip();
        }
    }

    // signal change in gallery
    protected void changed() {
        invalidate();
    }
}
