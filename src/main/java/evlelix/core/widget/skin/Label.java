package evlelix.core.widget.skin;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.Caption;

/**
 * Abstract label is base class for various user interface elements, which
 * consist of caption to show short message, and optional internal icon.
 *
 */
public abstract class Label extends evlelix.core.widget.skin.Box {

    /**
     * Sets label caption.
     *
     * @param caption string values
     */
    public void caption(final String caption) {
        // Every string setter goes through the Caption overload, so subclasses implement only that
        // one.
        caption(new Caption(caption));
    }

    /**
     * Sets label caption.
     *
     * @param caption reference to the managed caption
     */
    public abstract void caption(Caption caption);

    /**
     * Label consists of caption and icon, which is often left side from
     * displayed text.
     *
     * @param icon reference to the graphic
     */
    public abstract void icon(Box icon);

    /**
     * Alignment of caption on the x (width) axis of canvas.
     */
    public enum Align {
        /**
         * Icon and caption are both anchored to left side with small margin.
         */
        LEFT,

        /**
         * Icon and caption are both anchored to right side with small margin.
         */
        RIGHT,

        /**
         * Icon and caption are together render in center of the drawing area.
         */
        CENTER
    }

    /**
     * Single line label with optional icon, alignment and background.
     */
    public static class Single extends Label {

        /**
         * Skin providing colors, sizes and font of the label.
         */
        private Skin skin;

        /**
         * Text color and sizes taken from the skin by {@link #update()}.
         */
        private int color, margin, size, indent;

        /**
         * Optional icon drawn next to the caption.
         */
        private Box icon;

        /**
         * Main text message displayed in the middle of rendering area.
         */
        private Caption caption;

        /**
         * Alignment of the icon and caption.
         */
        private Align align;

        /***
         * Background color filled behind the label, or undefined color
         * when no background is drawn.
         */
        private int background;

        /**
         * Default label is aligned to the left and has no icon.
         *
         * @param skin originator of the brush
         * @param text shown caption
         */
        public Single(final Skin skin, final String text) {
            this(skin, text, null);
        }

        /**
         * Default label is aligned to the left.
         *
         * @param skin originator of the brush
         * @param text shown caption
         * @param icon icon shown on the left of the text
         */
        public Single(final Skin skin, final String text, final Box icon) {
            this.skin = skin;
            this.icon = icon;
            // Null text becomes an empty caption, so draw can always call caption.value().
            this.caption = text == null ? Caption.empty() : new Caption(text);
            // The undefined color skips the background fill until background() is called.
            background = Brush.UNDEFINED_COLOR;
            align = Align.LEFT;
            // update runs last because it reads the skin assigned above.
            update();
        }

        /**
         * Default label is aligned to the left and has no icon.
         *
         * @param skin originator of the brush
         * @param caption shown caption
         */
        public Single(final Skin skin, final Caption caption) {
            // The cast picks the icon overload, because a bare null would match both the Box and
            // the Align constructors and not compile.
            this(skin, caption, (Box) null);
        }

        /**
         * Default label is aligned to the left.
         *
         * @param skin originator of the brush
         * @param caption shown caption
         * @param icon icon shown on the left of the text
         */
        public Single(final Skin skin, final Caption caption, final Box icon) {
            this.skin = skin;
            this.icon = icon;
            this.caption = caption == null ? Caption.empty() : caption;
            background = Brush.UNDEFINED_COLOR;
            align = Align.LEFT;
            update();
        }

        /**
         * Default label has no icon.
         *
         * @param skin originator of the brush
         * @param caption shown caption
         * @param align anchoring type
         */
        public Single(final Skin skin, final Caption caption, final Align align) {
            this(skin, caption, null, align);
        }

        /**
         * Full constructor. A null align matches neither LEFT nor CENTER in draw, so such a label
         * is placed by the right-aligned formula.
         */
        public Single(final Skin skin, final Caption caption, final Box icon, final Align align) {
            this.skin = skin;
            this.icon = icon;
            this.caption = caption == null ? Caption.empty() : caption;
            this.align = align;
            background = Brush.UNDEFINED_COLOR;
            update();
        }

        /**
         * Sets label caption.
         *
         * @param caption reference to the managed caption or null
         */
        public void caption(final Caption caption) {
            // Null maps to an empty caption, the same as in the constructors.
            this.caption = caption == null ? Caption.empty() : caption;
        }

        /**
         * Set optional icon.
         *
         * @param icon reference to the label icon
         */
        public void icon(final Box icon) {
            this.icon = icon;
        }

        /**
         * Label background filled before the caption is drawn.
         *
         * @param background text background color or transparent
         */
        public void background(final int background) {
            this.background = background;
        }

        /**
         * Default attributes of the text drawing.
         */
        @Override
        public void update() {
            color = skin.foreground;
            size = inch(skin.decimal("text.size", 0.15));
            margin = inch(skin.decimal("text.margin", 0.02));
            indent = inch(skin.decimal("text.indent", 0.05));
        }

        /**
         * Drawing caption in chosen area. When the area is not wider than
         * high and is at least three text sizes high, text is drawn rotated
         * by quarter turn, otherwise horizontally.
         *
         * @param canvas target rendering area
         * @param x      anchor point of the canvas - left point
         * @param y      anchor point of the canvas - top point
         * @param width  size of the label
         * @param height size of the label
         */
        @Override
        public void draw(final Canvas canvas, final double x, final double y,
                         final double width, final double height) {
            // The fill happens only when a background was given; the undefined color means no
            // fill.
            if (background != Brush.UNDEFINED_COLOR) {
                canvas.solid(background);
                canvas.box(x, y, width, height);
                canvas.color(color);
            }
            // The skin font is applied first, and the fit checks below may replace its size for
            // this draw.
            canvas.font(skin.font());
            // Vertical layout needs width not above height and height of at least three text
            // sizes, so size 12 needs a height of 36. Every other area is drawn horizontally.
            if (!(width > height) && !(height < 3 * size)) {
                // Largest font size that fits across the strip, e.g. width 40 and margin 2 give
                // 28.
                double fit = width * 0.8 - 2 * margin;
                // A skin size under 2 or above the fit is replaced by the fit.
                if (size < 2 || size > fit) {
                    canvas.font(fit);
                }

                double textPos;
                if (align == Align.LEFT) {
                    // Left alignment in the vertical layout anchors the text indent short of the
                    // bottom edge.
                    textPos = height - indent;
                } else {
                    double extent = canvas.width(caption.value()) +
                            (icon == null ? 0 : width - margin);
                    textPos = align == Align.CENTER ? (height + extent) / 2 : extent + margin;
                    if (textPos < indent) {
                        textPos = indent;
                    }
                }

                if (icon != null) {
                    // The icon side follows the width here, as the strip is turned.
                    double iconSize = width - 2 * margin;
                    icon.draw(canvas, x + margin, y + textPos, iconSize, iconSize);
                    textPos += width - margin;
                }

                // The color is set after the icon is drawn, so the text always uses the label
                // color.
                canvas.color(color);
                // The same centring is applied across the width, since the text is turned by a
                // quarter turn.
                canvas.text(caption.value(), x + (width + canvas.ascent() - canvas.descent()) / 2, y + textPos,
                        Math.PI / 2);
            } else {
                double fit = height * 0.8 - 2 * margin;
                if (size < 2 || size > fit) {
                    canvas.font(fit);
                }

                double textPos;
                if (align == Align.LEFT) {
                    textPos = indent;
                } else {
                    // Extent counts the icon square plus its gap as height - margin. Example: text
                    // 60, height 20 and margin 2 give extent 78, so width 200 gives 61 for CENTER
                    // and 120 for RIGHT.
                    double extent = canvas.width(caption.value()) + (icon == null ? 0 : height - margin);
                    textPos = align == Align.CENTER ? (width - extent) / 2 : width - extent - margin;
                    // A caption plus icon wider than the area makes the offset negative. Clamping
                    // keeps the start visible at indent and lets the end run past the right edge.
                    if (textPos < indent) {
                        textPos = indent;
                    }
                }

                if (icon != null) {
                    double iconSize = height - 2 * margin;
                    // The icon is inset by margin at top and bottom, and the text then moves past
                    // it by iconSize + margin.
                    icon.draw(canvas, x + textPos, y + margin, iconSize, iconSize);
                    textPos += height - margin;
                }

                canvas.color(color);
                // Putting the baseline at half the height plus half of ascent minus descent
                // centres the glyphs. Height 20, ascent 10 and descent 2 give 14.
                canvas.text(caption.value(), x + textPos, y + (height + canvas.ascent() - canvas.descent()) / 2);
            }
        }
    }

    /**
     * Label with two rows (lines) of caption and description.
     */
    public static class Double extends Label {

        /**
         * See the same object in other implementation {@link evlelix.core.widget.skin.Label.Single}.
         */
        private Skin skin;

        /**
         * See the same object in other implementation {@link evlelix.core.widget.skin.Label.Single}.
         */
        private int color, margin, indent, size;

        /**
         * See the same object in other implementation {@link evlelix.core.widget.skin.Label.Single}.
         */
        private Box icon;

        /**
         * Main text message displayed in the first row.
         */
        private Caption caption;

        /**
         * Second text row.
         */
        private Caption description;

        /**
         * Divisor of the height used for the caption size limit and for
         * the baseline between the two rows.
         */
        private static final double rate = 1.8;

        /**
         * Label without description and icon.
         *
         * @param skin    originator of the brush
         * @param caption first main text line
         */
        public Double(final Skin skin, final String caption) {
            this(skin, caption, "", null);
        }

        /**
         * Label without description.
         *
         * @param skin    originator of the brush
         * @param caption first main text line
         * @param icon    icon shown on the left of the text
         */
        public Double(final Skin skin, final String caption, final Box icon) {
            this(skin, caption, "", icon);
        }

        /**
         * Default label has no icon.
         *
         * @param skin        originator of the brush
         * @param caption     first main text line
         * @param description second optional text line
         */
        public Double(final Skin skin, final String caption,
                      final String description) {
            this(skin, caption, description, null);
        }

        /**
         * Two line label, second line is drawn in smaller font.
         *
         * @param skin        originator of the brush
         * @param caption     first main text line
         * @param description second optional text line
         * @param icon        icon shown on the left of the text
         */
        public Double(final Skin skin, final String caption,
                      final String description, final Box icon) {
            this.skin = skin;
            this.icon = icon;
            this.caption = new Caption(caption);
            this.description = new Caption(description);
            update();
        }

        /**
         * Label with empty description and no icon.
         *
         * @param skin    originator of the brush
         * @param caption first main caption
         */
        public Double(final Skin skin, final Caption caption) {
            this(skin, caption, Caption.empty(), null);
        }

        /**
         * Label with empty description.
         *
         * @param skin    originator of the brush
         * @param caption first main caption
         * @param icon    icon shown on the left of the text
         */
        public Double(final Skin skin, final Caption caption, final Box icon) {
            this(skin, caption, Caption.empty(), icon);
        }

        /**
         * Default label has no icon.
         *
         * @param skin originator of the brush
         * @param caption     first main caption
         * @param description second optional caption
         * @see #Double(Skin, String, String)
         */
        public Double(final Skin skin, final Caption caption, final Caption description) {
            this(skin, caption, description, null);
        }

        /**
         * Two line label, second line is drawn in smaller font.
         *
         * @param skin originator of the brush
         * @param caption     first main caption
         * @param description second optional caption
         * @param icon        icon shown on the left of the text
         * @see #Double(Skin, String, String, Box)
         */
        public Double(final Skin skin, final Caption caption, final Caption description,
                      final Box icon) {
            this.skin = skin;
            this.icon = icon;
            this.caption = caption;
            this.description = description;
            update();
        }

        /**
         * Sets first, main row of the label.
         *
         * @param caption reference to the main text message
         */
        public void caption(final Caption caption) {
            this.caption = caption;
        }

        /**
         * Set text for the second, bottom text line.
         *
         * @param description reference to the secondary text message
         */
        public void description(final Caption description) {
            this.description = description;
        }

        /**
         * Set optional icon.
         *
         * @param icon reference to the label icon
         */
        @Override
        public void icon(final Box icon) {
            this.icon = icon;
        }

        /**
         * Default attributes of the text drawing.
         */
        @Override
        public void update() {
            // The color comes from the "text.color" key here, not from skin.foreground as in
            // Single.
            color = skin.integer("text.color", 0x404040);
            size = inch(skin.decimal("text.size", 0.15));
            margin = inch(skin.decimal("text.margin", 0.02));
            indent = inch(skin.decimal("text.indent", 0.05));
        }

        /**
         * Drawing caption and description in chosen area. Caption size is
         * limited by the height of the label, description is drawn in
         * smaller font below the caption.
         *
         * @param canvas target rendering area
         * @param x      anchor point of the canvas - left point
         * @param y      anchor point of the canvas - top point
         * @param width  size of the label
         * @param height size of the label
         * @see #update()
         */
        @Override
        public void draw(final Canvas canvas, final double x, final double y,
                         final double width, final double height) {
            double textSpan = height * 0.85 - 2 * margin;
            // The skin size is used only when it is at least 2 and within the limit; otherwise the
            // caption takes the whole limit. Example: height 40 and margin 2 give textSpan 30 and
            // a limit of 16.67, so a skin size of 20 becomes 16 after the int cast.
            int captionSize = (int)(size < 2 || size > textSpan / rate ? textSpan / rate : size);
            // The description is 80% of the caption size, truncated, so 16 gives 12.
            int descriptionSize = (int)(captionSize * 0.8);
            double textX;

            if (icon != null) {
                double iconSize = height - 2 * margin;
                icon.draw(canvas, x + margin, y + indent, iconSize, iconSize);
                // The icon square spans from x + margin to x + height - margin, so the text starts
                // indent past its right edge.
                textX = x + height + indent - margin;
            } else {
                textX = x + indent;
            }

            canvas.color(color);
            canvas.font(captionSize);
            // The font for each row is set before its metrics are read, so the descent here
            // belongs to the caption font and the ascent below to the description font. Both rows
            // sit against the divider at height / rate, e.g. 22.2 for a height of 40, with the
            // caption baseline just above it and the description just below.
            canvas.text(caption.value(), textX, y + height / rate - canvas.descent() * 0.95);
            canvas.font(descriptionSize);
            canvas.text(description.value(), textX, y + height / rate + canvas.ascent() * 0.95);
        }
    }
}
