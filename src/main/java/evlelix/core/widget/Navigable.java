/*
 * Turns AWT keyboard events on a panel's component into two streams for subclasses: printable
 * characters go to typed, and key presses become integer control codes passed to control with the
 * raw Shift, Ctrl and Alt states. keyPressed first checks modifier combinations for shortcuts such
 * as Ctrl S or Shift Insert. Only if none matched does it fall back to a plain-key table for
 * navigation, editing, function, letter and digit keys. keyName turns a code back into a label,
 * using its own table for shortcut codes and Keyboard.name for the rest. The panel also reports
 * itself focusable and tracks whether it holds focus, switching the caret hook off on each change.
 */
package evlelix.core.widget;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A base for all panels supporting keyboard shortcuts and actions.
 */
public class Navigable extends Panel
{
    
    /**
     * Gives a label for a control code produced by keyPressed, so 1283 from Ctrl+S yields "Ctrl
     * S". Codes with no case below, such as arrow, letter or function-key codes, go to
     * Keyboard.name with their modifier flags.
     */
    static String keyName(int code, boolean shift, boolean ctrl, boolean alt)
    {
        switch (code)
        {
            // Some codes come from more than one keystroke: 260 from Ctrl C and Ctrl Insert, 261
            // from Ctrl V and Shift Insert, 263 from Ctrl Z and Alt Backspace, so each gets one
            // label.
            case 260: return "Ctrl C";
            case 261: return "Ctrl V";
            case 262: return "Ctrl X";
            case 263: return "Ctrl Z";
            case 264: return "Ctrl Y";
            case 777: return "Ctrl Home";
            case 778: return "Ctrl End";
            case 779: return "Ctrl +";
            case 780: return "Ctrl -";
            case 1281: return "Ctrl N";
            case 1282: return "Ctrl O";
            case 1283: return "Ctrl S";
            case 1284: return "Ctrl W";
            case 1285: return "Ctrl P";
            case 1286: return "Ctrl F";
            case 1287: return "Ctrl A";
            case 1289: return "Alt Right";
            case 1290: return "Alt Down";
            // Enter and Menu are the only plain-key codes named here rather than by Keyboard.name.
            case 65793: return "Enter";
            case 66824: return "Menu";
            default: return Keyboard.name(code,shift,ctrl,alt);
        }
    }
    
    /**
     * True between focus(true) and focus(false); read through focused().
     */
    private boolean focused;
    
    public Navigable(Sprite.Context context)
    {
        super(context);
        focused=false;
        // Both callbacks can fire for one keystroke, so a plain letter reaches control as a letter
        // code and typed as its character.
        component.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                // Characters typed with Alt or Ctrl held are dropped, leaving those keystrokes to
                // keyPressed and control.
                if (e.isAltDown() || e.isControlDown())
                    return;
                // Characters below space and DEL (127) are not passed on, so Backspace and Enter
                // reach subclasses only as control codes.
                if (e.getKeyChar()>=' ' && e.getKeyChar()!=127)
                    typed(e.getKeyChar());
            }
            @Override
            public void keyPressed(KeyEvent e)
            {
                // translate AWT key codes and modifiers into control codes
                int code=0;
                // Alt alone maps Backspace to the Ctrl Z code and Down and Right to their own
                // shortcut codes. With Shift or Ctrl also held, nothing is mapped here and the key
                // falls through to the plain table with all flags passed on.
                if (e.isAltDown())
                {
                    if (e.isShiftDown() || e.isControlDown())
                    {
                    }
                    else switch (e.getKeyCode())
                    {
                        case KeyEvent.VK_BACK_SPACE:
                            code=263;
                            break;
                        case KeyEvent.VK_DOWN:
                            code=1290;
                            break;
                        case KeyEvent.VK_RIGHT:
                            code=1289;
                            break;
                        default:
                            code=263;
                            break;
                    }
                }
                else if (e.isShiftDown())
                {
                    // Shift Insert gives the Ctrl V code. Shift with Ctrl, or Shift with another
                    // key, leaves code at zero, so Shift+Up still becomes 66309 with shift set.
                    if (e.isControlDown())
                    {
                    }
                    else switch (e.getKeyCode())
                    {
                        case KeyEvent.VK_INSERT:
                            code=261;
                            break;
                        default: break;
                    }
                }
                else if (e.isControlDown())
                {
                    // Keys not listed here, such as Ctrl+Up, fall through and become their plain
                    // code (66309) with ctrl set.
                    switch (e.getKeyCode())
                    {
                        case KeyEvent.VK_N:
                            code=1281;
                            break;
                        case KeyEvent.VK_O:
                            code=1282;
                            break;
                        case KeyEvent.VK_S:
                            code=1283;
                            break;
                        case KeyEvent.VK_W:
                            code=1284;
                            break;
                        case KeyEvent.VK_P:
                            code=1285;
                            break;
                        case KeyEvent.VK_F:
                            code=1286;
                            break;
                        case KeyEvent.VK_A:
                            code=1287;
                            break;
                        case KeyEvent.VK_HOME:
                            code=777;
                            break;
                        case KeyEvent.VK_END:
                            code=778;
                            break;
                        // VK_ADD and VK_SUBTRACT are the keypad plus and minus keys.
                        case KeyEvent.VK_ADD:
                            code=779;
                            break;
                        case KeyEvent.VK_SUBTRACT:
                            code=780;
                            break;
                        case KeyEvent.VK_INSERT:
                            code=260;
                            break;
                        case KeyEvent.VK_Z:
                            code=263;
                            break;
                        case KeyEvent.VK_X:
                            code=262;
                            break;
                        case KeyEvent.VK_Y:
                            code=264;
                            break;
                        case KeyEvent.VK_C:
                            code=260;
                            break;
                        case KeyEvent.VK_V:
                            code=261;
                            break;
                        default: break;
                    }
                }
                // Reached when no shortcut matched, including modifier combinations with no
                // mapping above.
                if (code==0) switch (e.getKeyCode())
                {
                    case KeyEvent.VK_BACK_SPACE:
                        code=65795;
                        break;
                    case KeyEvent.VK_DELETE:
                        code=65794;
                        break;
                    case KeyEvent.VK_ENTER:
                        code=65793;
                        break;
                    case KeyEvent.VK_UP:
                        code=66309;
                        break;
                    case KeyEvent.VK_DOWN:
                        code=66310;
                        break;
                    case KeyEvent.VK_LEFT:
                        code=66307;
                        break;
                    case KeyEvent.VK_RIGHT:
                        code=66308;
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        code=66312;
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        code=66311;
                        break;
                    case KeyEvent.VK_HOME:
                        code=66305;
                        break;
                    case KeyEvent.VK_END:
                        code=66306;
                        break;
                    case KeyEvent.VK_F1:
                    case KeyEvent.VK_F2:
                    case KeyEvent.VK_F3:
                    case KeyEvent.VK_F4:
                    case KeyEvent.VK_F5:
                    case KeyEvent.VK_F6:
                    case KeyEvent.VK_F7:
                    case KeyEvent.VK_F8:
                    case KeyEvent.VK_F9:
                    case KeyEvent.VK_F10:
                    case KeyEvent.VK_F11:
                    case KeyEvent.VK_F12:
                        // F1 to F12 have consecutive AWT codes, so the offset from VK_F1 numbers
                        // them: F5 gives 66561+4 = 66565.
                        code=66561+(e.getKeyCode()-KeyEvent.VK_F1);
                        break;
                    case KeyEvent.VK_CONTEXT_MENU:
                        code=66824;
                        break;
                    case KeyEvent.VK_INSERT:
                        code=66049;
                        break;
                    default:
                        // Letters and digits map by offset the same way. C gives 67072+2 = 67074,
                        // and both 5 and keypad 5 give 67328+5 = 67333, so subclasses cannot tell
                        // top-row digits from keypad digits.
                        if (e.getKeyCode()>=KeyEvent.VK_A
                         && e.getKeyCode()<=KeyEvent.VK_Z)
                            code=67072+
                                 e.getKeyCode()-KeyEvent.VK_A;
                        else if (e.getKeyCode()>=KeyEvent.VK_0
                              && e.getKeyCode()<=KeyEvent.VK_9)
                            code=67328+
                                 e.getKeyCode()-KeyEvent.VK_0;
                        else if (e.getKeyCode()>=KeyEvent.VK_NUMPAD0
                              && e.getKeyCode()<=KeyEvent.VK_NUMPAD9)
                            code=67328+
                                 e.getKeyCode()-KeyEvent.VK_NUMPAD0;
                        // Any other key, such as a bare Shift or Ctrl press, leaves code at zero.
                        break;
                }
                // Zero means unmapped, so control runs only for keys with a code. The flags are
                // the event's raw states, not the branch that chose the code.
                if (code>0)
                    control(code,e.isShiftDown(),e.isControlDown(),
                                 e.isAltDown());
            }
        });
    }
    
    @Override
    public boolean focusable()
    {
        // Always true, so every Navigable accepts focus.
        return true;
    }
    
    @Override
    public void focus(boolean focused)
    {
        // Caret.focus is told of the change before the caret hook is switched off and the flag
        // stored.
        Caret.focus(this,focused);
        // Runs on both gaining and losing focus, so a subclass starts each focus change with its
        // caret off.
        caret(false);
        this.focused=focused;
        invalidate();
    }
    
    public boolean focused()
    {
        return focused;
    }
    
    /**
     * Manage caret blinking.
     */
    protected void caret(boolean on)
    {
    }
    
    /**
     * Manage key events for this sprite or panel.
     */
    protected void control(int code, boolean shift, boolean ctrl, boolean alt)
    {
    }
    
    /**
     * Manage unicode character events for this sprite or panel.
     */
    protected void typed(char character)
    {
    }
    
}
