/*
 * A text-input widget that wraps one of several Swing text components, chosen by Type, and paints
 * the skin background, an optional observer indicator and a skin frame beneath the Swing-drawn
 * text. The constructor stores the requested Type in a static map keyed by thread id, and
 * createControl() takes it back out to decide which component to build. Document edits flow
 * through insertUpdate/removeUpdate into change(), which asks the Observer for a new state and
 * repaints only when that state differs. load() switches that notification off while it sets the
 * text. The widget is also the Swing Border of its own component, and update() recomputes the
 * insets that the border and the indicator use.
 */
package evlelix.core.widget;

import evlelix.core.platform.Canvas;
import evlelix.core.widget.skin.Box;
import evlelix.core.widget.skin.Skin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Поле редактирования текста
 */
public class Notes extends Control implements DocumentListener, Border {
	/**
	 * Holds at most one pending Type per thread id: a later put on the same thread overwrites it,
	 * and createControl() removes it.
	 */
	protected static TreeMap<Long, Type> typeMap = new TreeMap<Long, Type>();
	
	// Тип запоминается для текущего потока, т.к. createControl() вызывается из конструктора родителя
	private static Sprite.Context setLastType(final Sprite.Context context, final Type type) {
        // Locked because the static map is shared by Notes instances constructed on any thread.
        synchronized (typeMap) {
			typeMap.put(Thread.currentThread().getId(), type); 
		}
		// Returns the context unchanged so the call can sit inside the super(...) argument, where
		// no statement may come first.
		return context;
	}
    
    /**
     * режимы считывания значений
     */
    public enum Type {TEXT, SINGLE, RIGHT, LONG, NOTES, NUMBER, INTEGER, EMAIL, PASSWORD};
	
	/**
	 * changed() and load() return an int state that is kept in the widget and passed to
	 * indicator(); a null indicator means nothing is drawn over the background.
	 */
	public static abstract class Observer {
		public abstract int changed(final String value);
		public int load(final String value)				{return 0;}
		public Box indicator(final int state)			{return null;}
	}
	
	protected Type type;
	protected JTextComponent text;
	protected Observer observer;
	protected Box frame;
	/**
	 * Last state returned by the observer; 0 until the observer reports otherwise.
	 */
	protected int state;
	/**
	 * Starts as DEFAULT and is resolved by Environment.nextOnEnter() each time Enter is handled.
	 */
	protected Environment.Bool nextOnEnter;
    /**
     * Equal insets on all sides, built in update(); used both as the Border insets and as the
     * indicator margin.
     */
    private Insets border;
    /**
     * When false, change() ignores edits; load() clears it around setText().
     */
    protected boolean notificationEnabled;
	
	/**
	 * @param context - контекст рендеринга
	 */
	public Notes(final Sprite.Context context) {
		this(context, null, Type.SINGLE);
	}
	public Notes(final Sprite.Context context, final Type aType) {
		this(context, null, aType);
	}
	public Notes(final Sprite.Context context, final Observer observer) {
		this(context, observer, Type.SINGLE);
	}
	public Notes(final Sprite.Context context, final Observer observer, final Type aType) {
		// The Type is registered before the parent constructor runs, so createControl() can read
		// it for this thread.
		super(setLastType(context, aType));
		type = aType;
		this.observer = observer;
        nextOnEnter = Environment.Bool.DEFAULT;
		state = 0;
        notificationEnabled = true;
	}

	@Override
	protected java.awt.Component createControl() {
		Type listenType;
		
        synchronized (typeMap) {
			// Removing the entry keeps it from leaking into a later Notes built on the same
			// thread; with no entry the field falls back to SINGLE.
			listenType = typeMap.remove(Long.valueOf(Thread.currentThread().getId()));
			if (listenType == null) {listenType = Type.SINGLE;} 
		}
		
		final Skin skin = context.skin();
		java.awt.Component result = null;
		
		// TEXT, SINGLE and RIGHT build a JTextField; LONG and NOTES build a JTextArea inside a
		// scroll pane; PASSWORD builds a JPasswordField; NUMBER, INTEGER and EMAIL reach the
		// default JFormattedTextField.
		switch (listenType) {
			case TEXT:
			case SINGLE:
			case RIGHT: {
				text = new JTextField() {
					private static final long serialVersionUID = 1L;
					// Draws the skin background first, then the indicator inside the insets, then
					// the Swing text on top; this works because the text is made non-opaque
					// further down. With width 100 and insets of 2, the indicator spans x=2 and
					// width 96.
					public void paint(final java.awt.Graphics g) {
						int width = Notes.this.component.getWidth();
						int height = Notes.this.component.getHeight();
						final Canvas canvas = new Canvas((Graphics2D)g, false);
						
						render(canvas, width, height);
						if (observer != null) {
							Box indicator = observer.indicator(state);
							if (indicator != null) {
								indicator.draw(canvas,
										border.left,
										border.top,
										width - border.right - border.left,
										height - border.top - border.bottom);
							}
						}
						
						super.paint(g);
					}
					
					// Calls paint() directly instead of letting Swing clear the area first, which
					// would erase the custom background.
					public void update(final java.awt.Graphics g) {
						paint(g);
					}
				};
			    
				if (listenType == Type.RIGHT) {
					((JTextField)text).setHorizontalAlignment(SwingConstants.RIGHT);
				}
			    ((JTextField)text).addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(final java.awt.event.ActionEvent evt) {
						// Enter moves focus to the next control only when nextOnEnter resolves to
						// true.
						if (Environment.nextOnEnter(nextOnEnter)) {
                            next();
                        }
					}
				});
			    text.setBorder(this);
			    
			    result = text;
			    break;
			}
			case LONG:
			case NOTES: {
				text = new JTextArea() {
					private static final long serialVersionUID = 1L;
					public void paint(final java.awt.Graphics g) {
						// Measures the text area itself rather than the scroll pane that is this
						// widget's component.
						int width = text.getWidth();
						int height = text.getHeight();
						final Canvas canvas = new Canvas((Graphics2D)g, false);
						
						render(canvas, width, height);
						if (observer != null) {
							Box indicator = observer.indicator(state);
							if (indicator != null) {
								indicator.draw(canvas,
										border.left,
										border.top,
										width - border.left - border.right,
										height - border.top - border.bottom);
							}
						}
						
						super.paint(g);
					}
					
					public void update(final java.awt.Graphics g) {
						paint(g);
					}
				};
			    ((JTextArea)text).setBorder(null);
			    ((JTextArea)text).setLineWrap(true);
			    ((JTextArea)text).setWrapStyleWord(true);
			    
			    ((JTextArea)text).setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			    ((JTextArea)text).setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	
			    // LONG behaves as one logical line with word wrap: newlines are filtered out of
			    // inserted text and Enter is redirected.
			    if (listenType == Type.LONG) {
				    text.getDocument().putProperty("filterNewlines", Boolean.TRUE);
					// Replaces the action bound to ENTER in the area's input map, so Enter runs
					// next() instead of inserting a line break.
					text.getActionMap().put(text.getInputMap().get(
							KeyStroke.getKeyStroke("ENTER")),
							new AbstractAction() {
								private static final long serialVersionUID = 1L;
								public void actionPerformed(final java.awt.event.ActionEvent evt) {
		                            if (Environment.nextOnEnter(nextOnEnter)) {
		                                next();
		                            }
	                            }
                            });
			    };
	
			    text.getDocument().putProperty("filterTabs", Boolean.TRUE);
	
			    // Scroll bars are never shown, and wheel scrolling is disabled below; vertical
			    // scrolling is done by hand in roll().
			    final JScrollPane pane = new JScrollPane(
				    text, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				pane.setOpaque(false);
				// The frame is put on the pane and removed from the text, so it is drawn once,
				// around the pane.
				pane.setBorder(this);
			    pane.setWheelScrollingEnabled(false);
				pane.setBackground(new Color(skin.background()));
				text.setBackground(new Color(skin.background()));
				text.setBorder(null);
				
				result = pane;
			    break;
			}
			case PASSWORD: {
				text = new JPasswordField() {
					private static final long serialVersionUID = 1L;
					public void paint(final java.awt.Graphics g) {
						int width = Notes.this.component.getWidth();
						int height = Notes.this.component.getHeight();
						final Canvas canvas = new Canvas((Graphics2D)g, false);
						
						render(canvas, width, height);
						if (observer != null) {
							Box indicator = observer.indicator(state);
							if (indicator != null) {
								indicator.draw(canvas, border.left, border.top, width - border.left - border.right, height - border.top - border.bottom);
							}
						}
						
						super.paint(g);
					}
					
					public void update(final java.awt.Graphics g) {
						paint(g);
					}
				};
			    text.setBorder(this);
			    ((JPasswordField)text).addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(final java.awt.event.ActionEvent evt) {
						if (Environment.nextOnEnter(nextOnEnter)) {
                            next();
                        }
					}
				});
			    result = text;
			    break;
			}
			default: {
				text = new JFormattedTextField() {
					private static final long serialVersionUID = 1L;
					public void paint(final java.awt.Graphics g) {
						int width = Notes.this.component.getWidth();
						int height = Notes.this.component.getHeight();
						final Canvas canvas = new Canvas((Graphics2D)g, false);
						
						render(canvas, width, height);
						if (observer != null) {
							Box indicator = observer.indicator(state);
							if (indicator != null) {
								indicator.draw(canvas, border.left, border.top, width - border.left - border.right, height - border.top - border.bottom);
							}
						}
						
						super.paint(g);
					}
					
					public void update(final java.awt.Graphics g) {
						paint(g);
					}
				};
			    text.setBorder(this);
			    ((JFormattedTextField)text).addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(final java.awt.event.ActionEvent evt) {
						if (Environment.nextOnEnter(nextOnEnter)) {
                            next();
                        }
					}
				});
			    result = text;
			    break;
			}
		}
		
		frame = Box.build("border", skin);

		// Внутренности
		text.setForeground(new Color(skin.foreground()));
		text.setOpaque(false);
		text.setSelectedTextColor(new Color(skin.active().foreground()));
		text.setSelectionColor(new Color(skin.active().background()));
		text.setCaretColor(new Color(skin.active().background()));
		text.setFont(skin.font().font());
		
		// Обсерверы
		text.getDocument().addDocumentListener(this);
        // Returns the scroll pane for LONG and NOTES, and the text component itself for every
        // other Type.
        return result;
	}
	
	@Override
	public void update() {
		super.update();
		
		final Skin skin = context.skin(); 
		frame = Box.build("border", skin);
		
		// A skin border of 0 is raised to 1, so paintBorder() still draws the frame; a border of 3
		// gives Insets(3,3,3,3).
		int padding = skin.border();
        if (padding == 0) {padding = 1;}
        border = new Insets(padding, padding, padding, padding);

        if (text != null) {
			text.setFont(skin.font().font());
			text.setForeground(new Color(skin.foreground()));
			text.setSelectedTextColor(new Color(skin.active().foreground()));
			text.setSelectionColor(new Color(skin.active().background()));
			text.setCaretColor(new Color(skin.active().background()));
        }
        
        // Only the single-line variants get the flat background; for the scroll-pane variants the
        // background is cleared.
        if (component instanceof JTextComponent) {
    		background(Box.build("flat", skin));
        } else {
    		background(null);
        }
	}

	public boolean focusable() {
		return true;
	}
	
	@Override
	protected java.awt.Component focusComponent() {
		// Focus always goes to the inner text component, even when it sits inside the scroll pane.
		return text;
	}
	
	/**
	 * @param size - размер шрифта
	 */
	public void size(final int size) {
		text.setFont(context.skin().font().font(size));
	}
	
	/**
	 * @param colour - цвет надписи
	 */
	public void foreground(final int colour) {
		text.setForeground(new Color(colour));
	}

	/**
	 * @return Содержимое
	 */
	public String value() {
		final String value = text.getText();
		// A null from getText() is returned as "".
		return value == null ? "" : value;
	}
	
	public void insert(final String anotherValue) {
		final javax.swing.text.Document d = text.getDocument();
		try {
            // Inserts at the caret and fires insertUpdate, so the observer is notified; a
            // BadLocationException leaves the text unchanged.
            d.insertString(text.getCaretPosition(), anotherValue, null);
        } catch (BadLocationException e) {
        }
	}
	
	/**
     * Загрузка значения без отправки в обработчик
	 * @param value - значение для загрузки
	 */
	public void load(final String value) {
        // With notifications off, the document events raised by setText() do not reach
        // observer.changed(); the state comes from observer.load() instead.
        notificationEnabled = false;
		if (observer != null) {state = observer.load(value);}
		text.setText(value != null ? value : "");
		// Collapses the selection to the start so the loaded text is not left selected.
		text.setSelectionStart(0);
		text.setSelectionEnd(0);
        notificationEnabled = true;
	}
	
	/**
	 * Установка значения в поле ввода с отправкой в обработчик
	 * @see value() 
	 * @param value - значение для отображения в поле ввода
	 */
	public void value(final String value) {
        // Loading first and then calling change() once makes the observer see the whole value in a
        // single changed() call, not one call for each document event.
        load(value);
        change(value);
	}
	
	/**
	 * Pointer gestures are left to the Swing component, so these handlers do nothing.
	 */
	public void grab(final Sprite.Vector coord) {
	}
	
	public void drag(final Sprite.Vector coord) {
	}

	public void drop(final Sprite.Vector coord) {
	}
	
	public void release() {
	}

	public boolean click(final Sprite.Vector coord, final Sprite.Click event) {
        return true;
	}
	
	public void roll(final Sprite.Vector coord, final int direction) {
		if (component instanceof JScrollPane) {
			javax.swing.JViewport port = ((JScrollPane)component).getViewport();
			Point point = port.getViewPosition();
			
			// Scrolls by half the widget height, but at least one font size: with height 30 and
			// font size 16, 15 is raised to 16. A negative direction scrolls up, and the position
			// is clamped at 0.
			int shift = height() / 2;
			if (shift < text.getFont().getSize()) {shift = text.getFont().getSize();}
			
			final int y = point.y + (direction < 0 ? -1 : 1) * shift;
			if (y < 0) {
				point = new Point(point.x, 0);
			} else {
				point = new Point(point.x, y);
			}
				
			// The view position is set only when it would actually change.
			if (point.y != port.getViewPosition().y) {
				port.setViewPosition(point);
			}
		}
	}
	
	public void move(final int x, final int y, final int width, final int height) {
		super.move(x, y, width, height);
		// The viewport is sized to the widget only when both dimensions are positive.
		if (width > 0 && height > 0) {
			if (component instanceof JScrollPane) {
				((JScrollPane)component).getViewport().setViewSize(new Dimension(width, height));
			}
		}
	}
	
	/**
	 * Attribute-only changes are ignored; only inserts and removals reach the observer.
	 */
	public void changedUpdate(final DocumentEvent event) {
	}

	public void insertUpdate(final DocumentEvent event) {
        change(value());
	}

	public void removeUpdate(final DocumentEvent event) {
        change(value());
	}
    
    protected void change(final String value) {
        if (notificationEnabled) {
    		if (observer != null) {
    			final int next = observer.changed(value);
    			// A repaint is triggered only when the observer's state actually changes, for
    			// example when it moves from 0 to 1.
    			if (state != next) {
                    state = next;
                    invalidate();
                }
    		}
        }
	}
	
	public Insets getBorderInsets(final java.awt.Component c) {
		return border;
	}
	
	public void paintBorder(final java.awt.Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        // The frame is drawn only when the left inset is positive.
        if (border.left > 0) {
    		final Canvas canvas = new Canvas((Graphics2D)g, false);
            frame.draw(canvas, x, y, width, height);
        }
	}

	/**
	 * Non-opaque, because the frame drawing does not have to cover the whole border area.
	 */
	public boolean isBorderOpaque() {
		return false;
	}
	
	public void invalidate() {
        component.repaint();
        // For the scroll-pane variants the inner text is repainted too, so the indicator drawn in
        // its paint() is refreshed.
        if (component != text) {
            text.repaint();
        }
	}
	
	public void observer(final Observer observer) {
		this.observer = observer;
	}
	
	public Observer observer() {
		return observer;
	}

    public void nextOnEnter(final boolean value) {
        // Either value overrides DEFAULT; this method offers no way back to DEFAULT.
        this.nextOnEnter = value ? Environment.Bool.TRUE : Environment.Bool.FALSE;
    }
}
