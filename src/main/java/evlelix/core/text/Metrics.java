package evlelix.core.text;

import evlelix.core.platform.Canvas;

/**
 * This class represents text measurement.
 */
public abstract class Metrics {
    /**
     * Get the width of the specified string of text in the current state.
     *
     * @param text  the string.
     * @return width of the string.
     */
    public abstract int width(String text);

    /**
     * Get the height of the font in the current state.
     *
     * @return height of the font.
     */
    public int height() { return ascent()+descent(); }

    /**
     * Get the distance from baseline to top of the font in the current
     * state.
     *
     * @return ascent of the font.
     */
    public abstract int ascent();

    /**
     * Get the distance from baseline to bottom of the font in the current
     * state.
     *
     * @return descent of the font.
     */
    public abstract int descent();

    /**
     * Get the desired thickness of the underline and the strikethough
     * lines in the current state.
     *
     * @return desired line thickness.
     */
    public abstract int thickness();

    /**
     * This class uses the specified canvas to calculate the metrics.
     */
    public static class Device extends Metrics {

        private Canvas canvas;

        /**
         * Construct a new object using the specified {@link Canvas} as
         * the source for the metrics.
         *
         * @param canvas the canvas.
         */
        public Device(Canvas canvas) {
            this.canvas = canvas;
        }

        public int width(String s) { return canvas.width(s); }

        public int ascent() { return canvas.ascent(); }

        public int descent() { return canvas.descent(); }

        public int thickness() { int n = Math.round(canvas.descent()/4); return n<1? 1 : n; }
    }
}
