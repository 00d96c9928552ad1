/*
 * Popup with a draggable corner handle that sets the field's width and length together. The
 * horizontal axis maps width and the vertical axis maps length, with larger lengths drawn higher
 * up. around loads the current template size and unit system. grab and drag turn pointer movement
 * into snapped values and repaint the plan as the handle moves. drop commits the final size to the
 * field as one undoable change. Each axis is a Part holding its value, kept inside its range, and
 * the captions of the range ends.
 */
package evlelix.coach.draw.field;

import evlelix.coach.draw.Action;
import evlelix.coach.draw.Plan;
import evlelix.core.platform.Canvas;
import evlelix.core.widget.Popup;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

public class DimensionSlider extends Popup {
    private static final double HEIGHT = 3.5;
    private static final double WIDTH = 3.5;

    private static final double MARGIN = 0.1;
    private static final double CORNER = 0.3;

    /**
     * One axis of the slider: after load or value the value always lies in [min, max], and the
     * captions of the range ends are cached for drawing.
     */
    private class Part {
        public double value;
        public double min;
        public double max;
        public String cmin = "";
        public String cmax = "";

        /**
         * Captions use the outer metric flag, so that flag must be set before load is called.
         */
        public void load(Dimension ad) {
            value = ad.value();
            min = ad.min();
            max = ad.max();
            if (value < min) value = min;
            if (value > max) value = max;
            cmin = caption(min, metric);
            cmax = caption(max, metric);
        }

        public int position(int size) {
            // Pixel offset of the value from the axis start, where the usable span is the size
            // minus both margins and the corner. Example: size 300, margin 10 and corner 30 give a
            // span of 250, so min 10, max 40 and value 25 map to 125.
            return (int) ((size - 2 * margin - corner) * (value - min) / (max - min));
        }

        public int position(int size, double value) {
            return (int) ((size - 2 * margin - corner) * (value - min) / (max - min));
        }

        /**
         * Inverse of position, snapping to whole metres or whole yards. It returns false and keeps
         * the old value when the snapped result moves by less than 0.1, so drag only repaints on a
         * real step. Example: span 250, min 10, max 40 and position 100 give 22 metres; in yards
         * 22 / 0.9144 rounds to 24, giving 21.9456.
         */
        public boolean value(double position, int size, boolean metric) {
            double d = position / (size - 2 * margin - corner) * (max - min) + min;
            if (metric) d = Math.round(d);
            else d = Math.round(d / 0.9144) * 0.9144;
            if (d < min) d = min;
            if (d > max) d = max;
            if (Math.abs(value-d) < 0.1) return false;
            value = d;
            return true;
        }
    }

    protected Part fwidth;
    protected Part flength;
    protected boolean metric;
    protected Plan plan;
    protected int margin;
    protected int corner;
    protected String size;
    protected Sprite.Vector drag;
    protected DimensionButton activator;
    protected int background;

    public DimensionSlider(Sprite.Context c, Plan p) {
        super(c, inch(WIDTH), inch(HEIGHT));
        plan = p;
        margin = inch(MARGIN);
        corner = inch(CORNER);
        fwidth = new Part();
        flength = new Part();
        metric = true;
        size = "";
    }

    /**
     * For yards the stored value is divided by 0.9144 before rounding to a whole number; for
     * metres it is rounded directly.
     */
    protected String caption(double value, boolean metric) {
        if (metric) value = Math.round(value);
        else value = Math.round(value / 0.9144);
        return Integer.toString((int)value);
    }

    /**
     * Builds the label, such as "15×28 m", that is drawn near the handle; call it after any value
     * or unit change.
     */
    protected void refresh() {
        size = caption(fwidth.value, metric) + "\u00D7" + caption(flength.value, metric)
                + (metric ? " m" : " yd");
    }

    @Override
    public void draw(Canvas c, int x, int y) {
        // Position of the handle corner: width is its x pixel, and length is its y pixel counted
        // up from the bottom, because screen y grows downward.
        double width = fwidth.position(x) + margin + corner;
        double length = y - corner - margin - flength.position(y);

        int offset = margin/3;
        int spare = margin/2;
        // background
        c.solid(background);
        // The shaded area spans from the left margin to the handle and from the handle down to the
        // bottom margin, enlarged by spare on each side.
        c.box(margin, length-spare, width-margin + spare, y-length - margin + spare);
        // frame
        c.color(0xE0E0E0);
        c.stroke(3.0, Canvas.Style.ROUND);
        // Only the top and right edges are outlined, and they meet at the handle.
        c.line(margin, length, width, length);
        c.line(width, y-margin, width, length);
        // scales
        c.stroke(2.0);
        Skin skin = context.skin();
        c.color(skin.foreground());
        c.font(skin.font());
        c.stroke(1.0);

        // vertical scale (length)
        int bottom = y - margin - corner;
        int x1 = margin - offset;
        int x2 = margin + offset;
        c.line(margin, margin, margin, bottom);
        c.line(x1, margin, x2, margin);
        c.line(x1, bottom, x2, bottom);
        c.text(flength.cmax,  margin + offset + c.descent(), margin + c.ascent()/2);
        c.text(flength.cmin,  margin + offset + c.descent(), bottom + c.ascent()/2);

        // horizontal scale (width)
        int base = y - margin;
        int y1 = base - offset;
        int y2 = base + offset;
        int left = margin + corner;
        int right = x - margin;
        c.line(left, base, right, base);
        c.line(left, y1, left, y2);
        c.line(right, y1, right, y2);
        c.text(fwidth.cmin, left - c.width(fwidth.cmin)/2, y1 - c.descent());
        c.text(fwidth.cmax, right - c.width(fwidth.cmax)/2, y1 - c.descent());

        double length_step = metric ? 10.0 : 10.0*0.9144;
        // Intermediate ticks every 10 units, skipping the range ends because those already have
        // end marks. Example, metric with min 10 and max 40: the start is floor(1 + 1.1) * 10 = 20
        // and the end is floor(4 - 0.1) * 10 + 0.00001, just above 30, so ticks fall at 20 and 30.
        // In yards the step is 10 yards, or 9.144.
        double length_end = Math.floor(flength.max/length_step - 0.1)*length_step + 0.00001;
        for (double v = Math.floor(flength.min/length_step + 1.1)*length_step; v < length_end; v += length_step) {
            double c2 = y - corner - margin - flength.position(y,v);
            c.line(margin-offset, c2, margin+offset, c2);
        }
        double width_step = metric ? 10.0 : 10.0*0.9144;
        double width_end = Math.floor(fwidth.max/width_step - 0.1)*width_step + 0.00001;
        for (double v = Math.floor(fwidth.min/width_step + 1.1)*width_step; v < width_end; v += width_step) {
            double c1 = fwidth.position(x, v) + margin + corner;
            c.line(c1, y1, c1, y2);
        }
        // The size label sits left of and just below the handle. It is pushed right so it never
        // starts before the horizontal scale, and up so it stays above the bottom end of the
        // vertical scale.
        double xx = width - c.width(size);
        if (xx < left) xx = left;
        double yy = length + c.ascent();
        if (yy > bottom) yy = bottom;
        c.text(size, xx, yy);
    }

    @Override
    public void grab(Sprite.Vector pointer) {
        // The drag starts from the current handle position, not from where the pointer touched,
        // and each later pointer vector is added to it as an offset.
        double x = fwidth.position(width) + margin + corner;
        double y = height - corner - margin - flength.position(height);
        drag = new Sprite.Vector(x, y);
    }

    @Override
    public void drag(Sprite.Vector pointer) {
        drag.x += pointer.x;
        drag.y += pointer.y;

        // Pixels are turned back into axis offsets, with the vertical offset measured up from the
        // bottom.
        boolean cx = fwidth.value(drag.x - margin - corner, width(), metric);
        boolean cy = flength.value(height - margin - corner - drag.y, height(), metric);
        if (cx || cy) {
            refresh();
            invalidate();
            plan.invalidate();
        }
    }

    @Override
    public void drop(Sprite.Vector pointer) {
        // The action refreshes the button whenever the field's size change is undone or redone;
        // the direct refresh below covers this drop.
        plan.field().size(fwidth.value, flength.value, new Action() {
            @Override
            public void execute() {
                activator.refresh();
            }
        });
        activator.refresh();
        plan.set().update();
        plan.invalidate();
        release();
    }

    @Override
    public void release() {
        drag = null;
    }

    @Override
    public boolean click(Sprite.Vector pointer, Sprite.Click click) {
        close();
        return true;
    }

    /**
     * Must run before the popup is shown. metric has to be set before the Parts load, because
     * their captions depend on it, and refresh needs the loaded values.
     */
    public void around(DimensionButton around) {
        activator = around;
        Template tpl = plan.field().template();
        background = tpl.background();
        metric = plan.texts().metric();
        fwidth.load(tpl.width());
        flength.load(tpl.length());
        refresh();
        super.around(around);
    }
}
