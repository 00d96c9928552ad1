package evlelix.core.widget;

import evlelix.core.platform.Bitmap;
import evlelix.core.platform.Preferences;
import evlelix.core.platform.Utility;
import evlelix.core.util.Cache;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * <font face=arial size=2>
 * <h1>package evlelix.core.widget;</h1><br><br>
 * All windows should be hosted in a Form. This gives the window
 * native platform properties like event delivery and window size/
 * form. The purpose of a window is allow the window to manage the
 * platform on which it is running while providing underlying widget
 * services to the application.
 *</font>
 */
public class Form extends JFrame {
    private static final long serialVersionUID = 1L;

    // managed window
    private Window window;
    // application preferences
    private Preferences preferences;

    // accelerator chain
    private Accelerator accelerator;

    // keyboard control holders
    private boolean shift, alt, ctrl;

    // last barcode key time (ms)
    private long lastBarCodeKey;
    // barcode buffer
    private String barCode;

    // constructor
    public Form() {
        // platform initialize
        Utility.initialize(this);
        // absolute layout
        setLayout(null);
        // shown now
        setVisible(true);
        // default close operation
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // component listener for resize events
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                if  (window == null) {
                    // no window to resize
                } else {
                     // get size and resize
                    Rectangle bounds = getRootPane().getBounds();
                    // update window size - this may cause a redraw
                    window.move(0, 0, bounds.width, bounds.height);
                }
            }
        });
        // note that exit() will override main close operations
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                if (exit()) {
                    // shutdown
                    shutdown();
                }
            }
        });
        // keyboard control
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent event) {
                switch (event.getID()) {
                    case KeyEvent.KEY_PRESSED:
                        keyPressed(event);
                        break;
                    case KeyEvent.KEY_TYPED:
                        keyType(event);
                        break;
                    case KeyEvent.KEY_RELEASED:
                        keyRelease(event);
                        break;
                }
                return false;
            }
        });
        // key states
        ctrl = alt = shift = false;
    }

    // shutdown
    public void shutdown() {
        // shutdown window
        if (window != null) {
            synchronized (window.locker()) {
                // shutdown window
                window.shutdown();
            }
        }
        // save preferences
        if (preferences != null) {
            preferences.save();
        }
        // cached resources
        Cache.save();
        // terminate timer thread
        Sprite.Context.timer().purge();
        Sprite.Context.timer().cancel();
        // close form
        setVisible(false);
        dispose();
        // give it half a second to really exit
        try {
            Thread.sleep(500L);
        } catch (Exception ex) {
            // interruption
        }
        // exit JVM
        System.exit(0);
    }

    /**
     * Control state
     */
    public boolean shift() {
        return shift;
    }

    public boolean alt() {
        return alt;
    }

    public boolean ctrl() {
        return ctrl;
    }

    public void window(Window window) {
        // set window
        this.window = window;
        // add to form
        add(window.component);
        // tell window to invalidate
        window.invalidate();
    }

    public Window window() {
        return window;
    }

    // application preferences
    public Preferences preferences() {
        if (preferences == null) {
            preferences = new Preferences();
        }
        return preferences;
    }

    // exit (ok to exit)
    public boolean exit() {
        if (window == null) {
            return true;
        }
        synchronized (window.locker()) {
            return window.exit();
        }
    }

    // closed (child sprite)
    public void close(Sprite invoker) {
        // default
    }

    // named keyboard events mapped to accelerator codes
    private int decode(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                return 0x10101;
            case KeyEvent.VK_BACK_SPACE:
                return event.isAltDown()? 0x107: 0x10103;
            case KeyEvent.VK_TAB:
                return 0x10202;
            case KeyEvent.VK_DELETE:
                return event.isShiftDown()? 0x106: 0x10102;
            case KeyEvent.VK_INSERT:
                return
                    event.isControlDown()? 0x104:
                    event.isShiftDown()? 0x105: 0x10201;
            //
            // navigation
            //
            case KeyEvent.VK_HOME:
                return event.isControlDown()? 0x309: 0x10301;
            case KeyEvent.VK_END:
                return event.isControlDown()? 0x30A: 0x10302;
            case KeyEvent.VK_LEFT:
                return 0x10303;
            case KeyEvent.VK_RIGHT:
                return 0x10304;
            case KeyEvent.VK_UP:
                return 0x10305;
            case KeyEvent.VK_DOWN:
                return 0x10306;
            case KeyEvent.VK_PAGE_UP:
                return 0x10307;
            case KeyEvent.VK_PAGE_DOWN:
                return 0x10308;
            case KeyEvent.VK_ADD:
                if (event.isControlDown()) {
                    return 0x30B;
                }
                break;
            case KeyEvent.VK_SUBTRACT:
                if (event.isControlDown()) {
                    return 0x30C;
                }
                break;
            case KeyEvent.VK_A:
                if (event.isControlDown()) {
                    return 0x507;
                }
                break;
            case KeyEvent.VK_C:
                if (event.isControlDown()) {
                    return 0x104;
                }
                break;
            case KeyEvent.VK_V:
                if (event.isControlDown()) {
                    return 0x105;
                }
                break;
            case KeyEvent.VK_X:
                if (event.isControlDown()) {
                    return 0x106;
                }
                break;
            case KeyEvent.VK_Y:
                if (event.isControlDown()) {
                    return 0x108;
                }
                break;
            case KeyEvent.VK_Z:
                if (event.isControlDown()) {
                    return 0x107;
                }
                break;
            //
            // functions
            //
            case KeyEvent.VK_F1:
                return 0x10401;
            case KeyEvent.VK_F2:
                return 0x10402;
            case KeyEvent.VK_F3:
                return 0x10403;
            case KeyEvent.VK_F4:
                return 0x10404;
            case KeyEvent.VK_F5:
                return 0x10405;
            case KeyEvent.VK_F6:
                return 0x10406;
            case KeyEvent.VK_F7:
                return 0x10407;
            case KeyEvent.VK_F8:
                return 0x10408;
            case KeyEvent.VK_F9:
                return 0x10409;
            case KeyEvent.VK_F10:
                return 0x1040A;
            case KeyEvent.VK_F11:
                return 0x1040B;
            case KeyEvent.VK_F12:
                return 0x1040C;
        }
        return 0;
    }

    // keyboard release - track modifier keys
    private void keyRelease(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
                shift = false;
                break;
            case KeyEvent.VK_CONTROL:
                ctrl = false;
                break;
            case KeyEvent.VK_ALT:
                alt = false;
                break;
            default:
                break;
        }
    }

    // keyboard pressed events
    private void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // trigger escape action (close dialog if allowed)
            escape();
        } else {
            // track modifier keys
            switch (event.getKeyCode()) {
                case KeyEvent.VK_SHIFT:
                    shift = true;
                    break;
                case KeyEvent.VK_CONTROL:
                    ctrl = true;
                    break;
                case KeyEvent.VK_ALT:
                    alt = true;
                    break;
                default:
                    break;
            }
            // valid window?
            if (window != null) {
                // decode event
                int keyS = decode(event);
                if (keyS != 0) {
                    // find accelerator
                    for (Accelerator a = accelerator; a != null; a = a.next) {
                        // offer key
                        a.key(keyS, event.isShiftDown(), event.isControlDown(), event.isAltDown());
                    }
                }
            }
        }
    }

    // character event - barcode scanner?
    private void keyType(KeyEvent event) {
        char chr = event.getKeyChar();
        if (chr == (char) 0x02) {
            // started code - start timer
            lastBarCodeKey = System.currentTimeMillis();
            barCode = "";
        } else if (barCode == null) {
            // not a barcode
        } else {
            // barcode
            long current = System.currentTimeMillis();
            if (current - lastBarCodeKey < 100L) {
                // valid time
                if (chr < 32) {
                    // trigger barcode action
                    if (window != null && window.barCodeHandler != null && barCode.length() > 0) {
                        // fire barcode event
                        window.barCodeHandler.barCode(barCode);
                    }
                    // close code
                    lastBarCodeKey = 0L;
                    barCode = null;
                } else {
                    // append to barcode
                    lastBarCodeKey = current;
                    barCode += chr;
                }
            } else {
                // fail - stop barcode
                lastBarCodeKey = 0L;
                barCode = null;
            }
        }
    }

    // focus next in focus ring
    protected void focusNext() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
    }

    // previous in focus ring
    protected void focusPrevious() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
    }

    // add accelerator
    protected void add(Accelerator accelerator) {
        // add to head of list
        accelerator.next = this.accelerator;
        // previous for current head
        if (this.accelerator != null) {
            this.accelerator.previous = accelerator;
        }
        // accelerator is now head
        this.accelerator = accelerator;
    }

    // drop accelerator
    protected void drop(Accelerator accelerator) {
        if (accelerator.previous == null) {
            // is head
            this.accelerator = accelerator.next;
            if (accelerator.next != null) {
                // drop
                accelerator.next.previous = null;
                accelerator.next = null;
            }
        } else {
            // not head
            accelerator.previous.next = accelerator.next;
            if (accelerator.next != null) {
                // join
                accelerator.next.previous = accelerator.previous;
            }
            // drop
            accelerator.previous = null;
            accelerator.next = null;
        }
    }

    // escape actions
    public boolean escape() {
        // escape dialog
        return window == null? false: window.escapeWalk();
    }

    // set icon
    public void icon(Bitmap icon) {
        // set icon directly based on image
        this.setIconImage(icon.bitmap());
    }

    // set icon
    public void icon(Bitmap small, Bitmap medium, Bitmap large) {
        ArrayList<java.awt.Image> icons = new ArrayList<java.awt.Image>();
        icons.add(small.bitmap());
        icons.add(medium.bitmap());
        icons.add(large.bitmap());
        // set icon set
        this.setIconImages(icons);
    }

    // set title
    public void title(String title) {
        // set title
        this.setTitle(title);
    }
}
