package evlelix.core.widget.skin;

import evlelix.core.platform.Canvas;
import evlelix.core.platform.Font;

import java.util.TreeMap;

/**
 * Color brush describes look and feel of the widget, drawing object
 * or set of objects.
 *
 */
public class Brush {


    /**
     * Transparent color or no color.
     */
    public static final int UNDEFINED_COLOR = -1;

    /**
     * Mask of the alpha bits of the color.
     */
    public static final int ALPHA_MASK = 0xff000000;

    /**
     * Background color is used for user interface element background.
     */
    protected int background;

    /**
     * If gradient color is defined, background color is used as starting
     * point of the gradient, which comes from top to bottom.
     */
    protected int gradient;

    /**
     * Foreground color is used for texts, glyphs and some lines.
     */
    protected int foreground;

    /**
     * Frame color is used if visible lines around similar user
     * interface elements are drawn.
     */
    protected int frame;

    /**
     * Small change in frame color to create shaded, fake 3D frame.
     */
    protected int shading;

    /**
     * Default space, used as inset of some drawing objects like separators.
     */
    protected int space;

    /**
     * Default font of the brush. It is okay to leave this font undefined,
     * which forces brush to fallback into global font.
     */
    protected Font font;

    /**
     * Map holds all brush related texts.
     */
    protected TreeMap<String, String> stringz;

    /**
     * Map holds various numerical values as floating point numbers. If
     * somebody need also integer or boolean value in the map, it will be
     * converted to float64.
     */
    protected TreeMap<String, Double> valuez;

    /**
     * Default white brush with dark foreground and gray frame.
     */
    public Brush() {
        this(0xffffff, UNDEFINED_COLOR,
                0x404030, 0x808070, UNDEFINED_COLOR);
    }

    /**
     * Creating new brush from existing one is commonly used when some
     * property of the brush should be modified.
     *
     * @param source old brush to be copied
     */
    public Brush(final Brush source) {
        Box.initialize("header", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            final double right = x + width - 1;
                            final double bottom = y + height - 1;
                            canvas.color(brush.frame);
                            canvas.line(x, bottom, right, bottom);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                final double inner = bottom - 1;
                                canvas.color(brush.shading);
                                canvas.line(x, inner, right, inner);
                            }
                        }
                    }
                };
            }
        });
        Box.initialize("footer", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            final double right = x + width - 1;
                            final double top = y + 1;
                            canvas.color(brush.frame);
                            canvas.line(x, y, right, y);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                canvas.color(brush.shading);
                                canvas.line(x, top, right, top);
                            }
                        }
                    }
                };
            }
        });

        Box.initialize("flat", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                    }
                };
            }
        });
        Box.initialize("shadow", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        canvas.solid(brush.shading);
                        canvas.box(x, y, width, height);
                    }
                };
            }
        });
        Box.initialize("box", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            canvas.box(x, y, width, height);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                canvas.color(brush.shading);
                                canvas.box(x + 1, y + 1, width - 2, height - 2);
                            }
                        }
                    }
                };
            }
        });
        Box.initialize("frame", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            canvas.box(x, y, width, height);
                        }
                    }
                };
            }
        });
        Box.initialize("border", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            canvas.box(x, y, width, height);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                canvas.color(brush.shading);
                                canvas.box(x + 1, y + 1, width - 2, height - 2);
                            }
                        }
                    }
                };
            }
        });
        Box.initialize("separator", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.shading == Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            if (width < height) {
                                final double middle = x + width / 2;
                                canvas.line(middle, y + brush.space, middle, y + height - brush.space);
                            } else {
                                final double center = y + height / 2;
                                canvas.line(x + brush.space, center, x + width - brush.space, center);
                            }
                        } else {
                            canvas.color(brush.frame);
                            if (width < height) {
                                final double middle = x + width / 2;
                                canvas.line(middle, y + brush.space, middle, y + height - brush.space);
                                canvas.color(brush.shading);
                                canvas.line(middle + 1, y + brush.space, middle + 1, y + height - brush.space);
                            } else {
                                final double center = y + height / 2;
                                canvas.line(x + brush.space, center, x + width - brush.space, center);
                                canvas.color(brush.shading);
                                canvas.line(x + brush.space, center + 1, x + width - brush.space, center + 1);
                            }
                        }
                    }

                    @Override
                    public int width() {
                        return 2 * brush.space + (brush.shading == Brush.UNDEFINED_COLOR ? 1 : 2);
                    }

                    @Override
                    public int height() {
                        return 2 * brush.space + (brush.shading == Brush.UNDEFINED_COLOR ? 1 : 2);
                    }
                };
            }
        });
        this.background = source.background;
        this.gradient = source.gradient;
        this.frame = source.frame;
        this.shading = source.shading;
        this.foreground = source.foreground;
        this.space = source.space;
        this.font = source.font;
    }

    protected void copy(final Brush source) {
        this.background = source.background;
        this.gradient = source.gradient;
        this.frame = source.frame;
        this.shading = source.shading;
        this.foreground = source.foreground;
        this.space = source.space;
        this.font = source.font;
    }

    /**
     * Private constructor is used by static standard constructors to create
     * basic brush instances.
     *
     * @param background background color
     * @param gradient   vertical color gradient (with background)
     * @param foreground foreground color
     * @param frame      frame color
     * @param shading    shading color
     */
    private Brush(final int background, final int gradient,
                  final int foreground, final int frame,
                  final int shading) {
        Box.initialize("header", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            final double right = x + width - 1;
                            final double bottom = y + height - 1;
                            canvas.color(brush.frame);
                            canvas.line(x, bottom, right, bottom);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                final double inner = bottom - 1;
                                canvas.color(brush.shading);
                                canvas.line(x, inner, right, inner);
                            }
                        }
                    }
                };
            }
        });
        Box.initialize("footer", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            final double right = x + width - 1;
                            final double top = y + 1;
                            canvas.color(brush.frame);
                            canvas.line(x, y, right, y);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                canvas.color(brush.shading);
                                canvas.line(x, top, right, top);
                            }
                        }
                    }
                };
            }
        });

        Box.initialize("flat", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                    }
                };
            }
        });
        Box.initialize("shadow", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        canvas.solid(brush.shading);
                        canvas.box(x, y, width, height);
                    }
                };
            }
        });
        Box.initialize("box", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.gradient != Brush.UNDEFINED_COLOR &&
                                brush.background != brush.gradient) {
                            canvas.gradient(brush.background, 0, y, brush.gradient, 0, y + height);
                        } else {
                            canvas.solid(brush.background);
                        }
                        canvas.box(x, y, width, height);
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            canvas.box(x, y, width, height);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                canvas.color(brush.shading);
                                canvas.box(x + 1, y + 1, width - 2, height - 2);
                            }
                        }
                    }
                };
            }
        });
        Box.initialize("frame", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            canvas.box(x, y, width, height);
                        }
                    }
                };
            }
        });
        Box.initialize("border", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.frame != Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            canvas.box(x, y, width, height);
                            if (brush.shading != Brush.UNDEFINED_COLOR) {
                                canvas.color(brush.shading);
                                canvas.box(x + 1, y + 1, width - 2, height - 2);
                            }
                        }
                    }
                };
            }
        });
        Box.initialize("separator", new Box.Prototype() {
            @Override
            public Box build(final Brush brush) {
                return new Box() {
                    @Override
                    public void draw(final Canvas canvas,
                                     final double x, final double y,
                                     final double width, final double height) {
                        if (brush.shading == Brush.UNDEFINED_COLOR) {
                            canvas.color(brush.frame);
                            if (width < height) {
                                final double middle = x + width / 2;
                                canvas.line(middle, y + brush.space, middle, y + height - brush.space);
                            } else {
                                final double center = y + height / 2;
                                canvas.line(x + brush.space, center, x + width - brush.space, center);
                            }
                        } else {
                            canvas.color(brush.frame);
                            if (width < height) {
                                final double middle = x + width / 2;
                                canvas.line(middle, y + brush.space, middle, y + height - brush.space);
                                canvas.color(brush.shading);
                                canvas.line(middle + 1, y + brush.space, middle + 1, y + height - brush.space);
                            } else {
                                final double center = y + height / 2;
                                canvas.line(x + brush.space, center, x + width - brush.space, center);
                                canvas.color(brush.shading);
                                canvas.line(x + brush.space, center + 1, x + width - brush.space, center + 1);
                            }
                        }
                    }

                    @Override
                    public int width() {
                        return 2 * brush.space + (brush.shading == Brush.UNDEFINED_COLOR ? 1 : 2);
                    }

                    @Override
                    public int height() {
                        return 2 * brush.space + (brush.shading == Brush.UNDEFINED_COLOR ? 1 : 2);
                    }
                };
            }
        });
        this.background = background;
        this.gradient = gradient;
        this.foreground = foreground;
        this.frame = frame;
        this.shading = shading;
        space = 1;
    }

    /**
     * String value for the parameter.
     *
     * @param key   string key
     * @param value string value
     */
    public void set(final String key, final String value) {
        if (key != null) {
            if (stringz == null) {
                stringz = new TreeMap<>();
                if (value != null) {
                    stringz.put(key, value);
                }
            } else {
                if (value == null) {
                    stringz.remove(key);
                } else {
                    stringz.put(key, value);
                }
            }
        }
    }

    /**
     * Numerical value for the parameter.
     *
     * @param key   string key
     * @param value double value
     */
    public void set(final String key, final double value) {
        if (valuez == null) {
            valuez = new TreeMap<>();
        }
        valuez.put(key, value);
    }

    /**
     * Numerical value for the parameter.
     *
     * @param key   string key
     * @param value int value
     */
    public void set(final String key, final int value) {
        set(key, (double)value);
    }

    /**
     * Numerical boolean value for the parameter.
     *
     * @param key   string key
     * @param value boolean value
     */
    public void set(final String key, final boolean value) {
        set(key, value ? 1.0 : 0.0);
    }

    /**
     * String value of the parameter.
     *
     * @param key parameter key
     * @return value of the parameter or empty string if it is undefined
     */
    public String string(final String key) {
        return string(key, "");
    }

    /**
     * String value of the parameter.
     *
     * @param key parameter key
     * @param def default value for missing parameter
     * @return value of the parameter or default if it is undefined
     */
    public String string(final String key, final String def) {
        return stringz != null && stringz.containsKey(key) ? stringz.get(key) : def;
    }

    /**
     * Numerical value of the parameter.
     *
     * @param key parameter key
     * @return value of the parameter or zero if it is undefined
     */
    public double decimal(final String key) {
        return decimal(key, 0);
    }

    /**
     * Numerical value of the parameter.
     *
     * @param key parameter key
     * @param def default value for missing parameter
     * @return value of the parameter or default if it is undefined
     */
    public double decimal(final String key, final double def) {
        return valuez != null && valuez.containsKey(key) ? valuez.get(key) : def;
    }

    /**
     * Integer value of the parameter.
     *
     * @param key parameter key
     * @return value of the parameter as integer or zero if it is undefined
     */
    public int integer(final String key) {
        return (int)decimal(key, 0);
    }

    /**
     * Integer value of the parameter.
     *
     * @param key parameter key
     * @param def default value for missing parameter
     * @return value of the parameter as integer or default if it is undefined
     */
    public int integer(final String key, final int def) {
        return (int)decimal(key, def);
    }

    /**
     * Boolean value of the parameter, where any value differing (little bit)
     * from zero is true, and all other are false.
     *
     * @param key parameter key
     * @return value of the parameter or false if it is undefined
     */
    public boolean bool(final String key) {
        return Math.abs(decimal(key, 0)) > 1e-8;
    }

    /**
     * Boolean value of the parameter, where any value differing (little bit)
     * from zero is true, and all other are false.
     *
     * @param key parameter key
     * @param def default value for missing parameter
     * @return value of the parameter or default if it is undefined
     */
    public boolean bool(final String key, final boolean def) {
        return Math.abs(decimal(key, def ? 1 : 0)) > 1e-8;
    }

    /**
     * Brush with flat filled background and no frame or shading lines.
     * Gradient value, frame and shading colors are undefined - transparent.
     *
     * @param background solid background color
     * @param foreground simple foreground color for texts and glyphs
     * @return initialized brush instance
     */
    public static Brush flat(final int background, final int foreground) {
        return new Brush(background, UNDEFINED_COLOR, foreground, UNDEFINED_COLOR, UNDEFINED_COLOR);
    }

    /**
     * Gradient filled brush without frame or shading. Gradient goes from
     * top (background) to bottom (gradient color). If background and
     * gradient colors are the same, solid color is used.
     *
     * @param background gradient background, upper color
     * @param gradient   gradient down, bottom color
     * @param foreground simple foreground color for texts and glyphs
     * @return initialized brush instance
     */
    public static Brush flat(int background, int gradient, int foreground) {
        return new Brush(background, gradient, foreground, UNDEFINED_COLOR, UNDEFINED_COLOR);
    }

    /**
     * Solid filled brush with solid line frame.
     *
     * @param background solid background color
     * @param foreground simple foreground color for texts and glyphs
     * @param frame      frame line color
     * @return initialized brush instance
     */
    public static Brush frame(int background, int foreground, int frame) {
        return new Brush(background, UNDEFINED_COLOR, foreground, frame, UNDEFINED_COLOR);
    }

    /**
     * Brush with gradient background color and solid line frame.
     *
     * @param background gradient background, upper color
     * @param gradient   gradient down, bottom color
     * @param foreground simple foreground color for texts and glyphs
     * @param frame      frame line color
     * @return initialized brush instance
     */
    public static Brush frame(int background, int gradient, int foreground, int frame) {
        return new Brush(background, gradient, foreground, frame, UNDEFINED_COLOR);
    }

    /**
     * Solid filled brush with shaded border line.
     *
     * @param background solid background color
     * @param foreground simple foreground color for texts and glyphs
     * @param frame      border frame line color
     * @param shading    inner shading line color
     * @return initialized brush instance
     */
    public static Brush border(int background, int foreground,
                               int frame, int shading) {
        return new Brush(background, UNDEFINED_COLOR, foreground, frame, shading);
    }

    /**
     * Gradient filled brush with shaded border line.
     *
     * @param background gradient background, upper color
     * @param gradient   gradient down, bottom color
     * @param foreground simple foreground color for texts and glyphs
     * @param frame      border frame line color
     * @param shading    inner shading line color
     * @return initialized brush instance
     */
    public static Brush border(int background, int gradient, int foreground,
                               int frame, int shading) {
        return new Brush(background, gradient, foreground, frame, shading);
    }

    /**
     * Copy of default, white brush.
     *
     * @return new white brush instance
     */
    public static Brush white() {
        return new Brush();
    }

    /**
     * Gray brush with dark gray background, almost white texts and
     * darker gray frame lines. No gradient in the background is used.
     *
     * @return new gray brush instance
     */
    public static Brush graphite() {
        return new Brush(0x303030, UNDEFINED_COLOR, 0xe0e0e0, 0x202020, UNDEFINED_COLOR);
    }

    /***
     * Color is considered undefined when all its alpha bits are set.
     * @param color brush integer color to be checked
     * @return true if alpha bits of the color are not all set
     */
    public static boolean defined(int color) {
        return ((color & ALPHA_MASK) != ALPHA_MASK);
    }

    /***
     * Colors with all alpha bits cleared get the given alpha bits, other
     * colors are returned unchanged.
     *
     * @param color    input raw color
     * @param alphaBits alpha bits added to color without alpha
     * @return original color or its alternative with alpha
     */
    public static int opaque(final int color, final int alphaBits) {
        if ((color  & ALPHA_MASK) == 0) {
            return color | alphaBits;
        }
        return color;
    }

    /***
     * Copy of the brush, where background and gradient colors without
     * alpha get the given alpha. Alpha 0 and 0xff leave the copy unchanged.
     *
     * @param brush input brush to be copied
     * @param alpha alpha value, only lowest byte is used
     * @return different brush
     */
    public static Brush opaque(final Brush brush, final int alpha) {
        final Brush result = new Brush(brush);
        final int alphaByte = alpha & 0xff;
        if (alphaByte > 0 && alphaByte < 0xff) {
            final int alphaBits = alphaByte << 24;
            result.background = opaque(result.background, alphaBits);
            result.gradient = opaque(result.gradient, alphaBits);
        }
        return result;
    }

    /**
     * Brush background color used for filling part of the component.
     * Return value could be undefined - transparent.
     *
     * @return background color or transparent color.
     */
    public int background() {
        return background;
    }

    /**
     * Change background color of the brush. Colors with all alpha bits set,
     * except the undefined color, are replaced by white.
     *
     * @param color newly set background color or transparent color
     */
    public void background(final int color) {
        background = color != UNDEFINED_COLOR && (color  & ALPHA_MASK) == ALPHA_MASK
                ? 0xffffff : color;
    }

    /**
     * Brush foreground color for texts, glyphs, some drawn lines etc.
     *
     * @return foreground color.
     */
    public int foreground() {
        return foreground;
    }

    /**
     * Change foreground color of the brush. Colors with all alpha bits set
     * are replaced by dark gray color.
     *
     * @param color newly set foreground color
     */
    public void foreground(final int color) {
        foreground = (color  & ALPHA_MASK) == ALPHA_MASK ? 0x404030 : color;
    }

    /**
     * Brush gradient color is used for drawing gradient background
     * with vertical gradient from the background color. Return value
     * could be undefined - transparent.
     *
     * @return gradient color or transparent color.
     */
    public int gradient() {
        return gradient;
    }

    /**
     * Change gradient color of the brush. Note, that setting gradient to
     * be same as brush background color declines usage of gradients.
     * Colors with all alpha bits set are stored as undefined color.
     *
     * @param color newly set gradient color or transparent color
     */
    public void gradient(final int color) {
        gradient = (color  & ALPHA_MASK) == ALPHA_MASK ? UNDEFINED_COLOR : color;
    }

    /**
     * Brush frame color used to draw lines around the component.
     * Return value could be undefined - transparent, then frame is not drawn.
     *
     * @return frame color or transparent color.
     */
    public int frame() {
        return frame;
    }

    /**
     * Change frame color of the brush. Colors with all alpha bits set
     * are stored as undefined color.
     *
     * @param color newly set frame line color or transparent color
     */
    public void frame(final int color) {
        frame = (color  & ALPHA_MASK) == ALPHA_MASK ? UNDEFINED_COLOR : color;
    }

    /**
     * Brush shading color is drawn next to the frame lines to make
     * 3D effect.
     *
     * @return shading color or transparent color.
     */
    public int shading() {
        return shading;
    }

    /**
     * Change shading color of the brush. Colors with all alpha bits set
     * are stored as undefined color.
     *
     * @param color newly set shading line color or transparent color
     */
    public void shading(final int color) {
        shading = (color  & ALPHA_MASK) == ALPHA_MASK ? UNDEFINED_COLOR : color;
    }

    /**
     * Default space of the brush.
     *
     * @return default space in pixels.
     */
    public int space() {
        return space;
    }

    /**
     * Sets the amount of default space.
     *
     * @param space default space in pixels
     */
    public void space(final int space) {
        this.space = space;
    }

    /**
     * Size of border line in pixels including shading. If frame
     * is undefined (transparent), border size is zero - no border is
     * drawn. If shading is undefined, border has only one line of the
     * frame color.
     *
     * @return total size of border, which is zero, one or two pixels.
     */
    public int border() {
        return frame == UNDEFINED_COLOR ? 0 : shading == UNDEFINED_COLOR ? 1 : 2;
    }

    /**
     * Font used to show textual messages.
     *
     * @param font selected font
     */
    public void font(final Font font) {
        this.font = font;
    }

    /**
     * Create font from global one with given size.
     *
     * @param size font size
     */
    public void font(final int size) {
        font(new Font(Font.global(), size));
    }

    /**
     * Font used to show textual messages.
     *
     * @return selected font, or global font if none is set
     */
    public Font font() {
        return font == null ? Font.global() : font;
    }
}
