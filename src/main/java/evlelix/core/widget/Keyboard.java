/*
 * Defines integer key codes and turns them into display labels. Each code packs a key number in
 * the low byte (KEYMASK), a type in the next byte (TYPEMASK) and, for some keys, the SHIFTMASK bit
 * above both. name(int) maps a code to its label, and name(int, boolean, boolean, boolean) adds
 * modifier prefixes to that label. Every code that carries SHIFTMASK has a label in name(int), and
 * every code without it gets the empty string.
 */
package evlelix.core.widget;

/**
* Key codes used by controls, made of a type (TYPEMASK) and a key
* (KEYMASK), and their display names with modifier prefixes.
**/
public class Keyboard {

	/**
	 * Each prefix ends with a space, so prefixes and the key label can be appended with no
	 * separator.
	 */
	protected static final String NAME_SHIFT = "Shift ";
	protected static final String NAME_CTRL = "Ctrl ";
	protected static final String NAME_ALT = "Alt ";
	/**
	 * Bit 16 lies outside both TYPEMASK and KEYMASK, so masking a code drops it: LEFT is 0x10303,
	 * giving type 0x0300 and key 3.
	 */
	public static final int SHIFTMASK = (1 << 16);
	public static final int TYPEMASK =	0xFF00;
	public static final int KEYMASK =	0x00FF;
	/**
	 * EDIT is also a bit inside NAVIGATE, COMMAND and NUMBER, so (code & EDIT) != 0 holds for
	 * those types as well, but not for FUNCTION or ALPHABET.
	 */
	public static final int EDIT =	0x0100;
	public static final int NAVIGATE =	EDIT | 0x0200;
	public static final int FUNCTION =	0x0400;
	/**
	 * 0x0500 already contains the EDIT bit, so COMMAND equals 0x0500; likewise NUMBER equals
	 * 0x0700.
	 */
	public static final int COMMAND  =	EDIT | 0x0500;
	public static final int ALPHABET =	0x0600;
	public static final int NUMBER =	EDIT | 0x0700;
	/**
	 * Zero matches no case in name(int) and so has an empty label.
	 */
	public static final int NONE =		0;			// keycode 0
	public static final int ENTER =		SHIFTMASK | EDIT | 0x0001;	// keycode 1
	/**
	 * Same value as ENTER, so it is also shown as "Enter".
	 */
	public static final int RETURN =	ENTER;
	public static final int DELETE =	SHIFTMASK | EDIT | 0x0002;	// keycode 2
	public static final int BACKSPACE = SHIFTMASK | EDIT | 0x0003;	// keycode 3
	/**
	 * The editing commands COPY to REDO carry no SHIFTMASK and get no label from name(int).
	 */
	public static final int COPY =			EDIT | 0x0004;	// keycode 4
	public static final int PASTE =			EDIT | 0x0005;	// keycode 5
	public static final int CUT =			EDIT | 0x0006;	// keycode 6
	public static final int UNDO =			EDIT | 0x0007;	// keycode 7
	public static final int REDO =			EDIT | 0x0008;	// keycode 8
	/**
	 * INSERT and TAB use type 0x0200, which is none of the named type constants and has no EDIT
	 * bit.
	 */
	public static final int INSERT =	SHIFTMASK | 0x0201;	// keycode 1
	public static final int TAB =		SHIFTMASK | 0x0202;	// keycode 2
	public static final int HOME =		SHIFTMASK | NAVIGATE | 0x0001;	// keycode 1
	public static final int END =		SHIFTMASK | NAVIGATE | 0x0002;	// keycode 2
	public static final int LEFT =		SHIFTMASK | NAVIGATE | 0x0003;	// keycode 3
	public static final int RIGHT =		SHIFTMASK | NAVIGATE | 0x0004;	// keycode 4
	public static final int UP =		SHIFTMASK | NAVIGATE | 0x0005;	// keycode 5
	public static final int DOWN =		SHIFTMASK | NAVIGATE | 0x0006;	// keycode 6
	public static final int PREVIOUS = SHIFTMASK | NAVIGATE | 0x0007;	// keycode 7
	public static final int NEXT =		SHIFTMASK | NAVIGATE | 0x0008;	// keycode 8
	/**
	 * TOP to ZOOMOUT share the NAVIGATE type but lack SHIFTMASK, so they are unlabelled, unlike
	 * HOME to NEXT.
	 */
	public static final int TOP =			NAVIGATE | 0x0009;	// keycode 9
	public static final int BOTTOM =			NAVIGATE | 0x000A;	// keycode 10
	public static final int ZOOMIN =		NAVIGATE | 0x000B;	// keycode 11
	public static final int ZOOMOUT =	NAVIGATE | 0x000C;	// keycode 12
	public static final int F1 =		SHIFTMASK | FUNCTION | 0x0001;	// code 1
	public static final int F2 =		SHIFTMASK | FUNCTION | 0x0002;	// code 2
	public static final int F3 =		SHIFTMASK | FUNCTION | 0x0003;	// code 3
	public static final int F4 =		SHIFTMASK | FUNCTION | 0x0004;	// code 4
	public static final int F5 =		SHIFTMASK | FUNCTION | 0x0005;	// code 5
	public static final int F6 =		SHIFTMASK | FUNCTION | 0x0006;	// code 6
	public static final int F7 =		SHIFTMASK | FUNCTION | 0x0007;	// code 7
	public static final int F8 =		SHIFTMASK | FUNCTION | 0x0008;	// code 8
	public static final int F9 =		SHIFTMASK | FUNCTION | 0x0009;	// code 9
	public static final int F10 =		SHIFTMASK | FUNCTION | 0x000A;	// code 10
	public static final int F11 =		SHIFTMASK | FUNCTION | 0x000B;	// code 11
	public static final int F12=		SHIFTMASK | FUNCTION | 0x000C;	// code 12
	/**
	 * Commands other than MENU lack SHIFTMASK and are unlabelled.
	 */
	public static final int BLANK =		COMMAND | 0x0001;	// code 1
	public static final int OPEN =		COMMAND | 0x0002;	// code 2
	public static final int SAVE =		COMMAND | 0x0003;	// code 3
	public static final int CLOSE =		COMMAND | 0x0004;	// code 4
	public static final int PRINT =		COMMAND | 0x0005;	// code 5
	public static final int FIND =		COMMAND | 0x0006;	// code 6
	public static final int SELECT =	COMMAND | 0x0007;	// code 7
	public static final int MENU =		SHIFTMASK | COMMAND | 0x0008;	// code 8
	public static final int GOTO =		COMMAND | 0x0009;	// code 9
	public static final int DROPDOWN =  COMMAND | 0x000A;	// code 10
	// ALPHABET (keycode 0 to 25)
	public static final int A = SHIFTMASK | ALPHABET | 0x0000;	// keycode 0
	/**
	 * Letters number their keys from 0, so only the type byte separates A (0x10600) from Digit0
	 * (0x10700), both of which have key 0.
	 */
	public static final int B = SHIFTMASK | ALPHABET | 0x0001;	// keycode 1
	public static final int C = SHIFTMASK | ALPHABET | 0x0002;	// keycode 2
	public static final int D = SHIFTMASK | ALPHABET | 0x0003;	// keycode 3
	public static final int E = SHIFTMASK | ALPHABET | 0x0004;	// keycode 4
	public static final int F = SHIFTMASK | ALPHABET | 0x0005;	// keycode 5
	public static final int G = SHIFTMASK | ALPHABET | 0x0006;	// keycode 6
	public static final int H = SHIFTMASK | ALPHABET | 0x0007;	// keycode 7
	public static final int I = SHIFTMASK | ALPHABET | 0x0008;	// keycode 8
	public static final int J = SHIFTMASK | ALPHABET | 0x0009;	// keycode 9
	public static final int K = SHIFTMASK | ALPHABET | 0x000A;	// keycode 10
	public static final int L = SHIFTMASK | ALPHABET | 0x000B;	// keycode 11
	public static final int M = SHIFTMASK | ALPHABET | 0x000C;	// keycode 12
	public static final int N = SHIFTMASK | ALPHABET | 0x000D;	// keycode 13
	public static final int O = SHIFTMASK | ALPHABET | 0x000E;	// keycode 14
	public static final int P = SHIFTMASK | ALPHABET | 0x000F;	// keycode 15
	public static final int Q = SHIFTMASK | ALPHABET | 0x0010;	// keycode 16
	public static final int R = SHIFTMASK | ALPHABET | 0x0011;	// keycode 17
	public static final int S = SHIFTMASK | ALPHABET | 0x0012;	// keycode 18
	public static final int T = SHIFTMASK | ALPHABET | 0x0013;	// keycode 19
	public static final int U = SHIFTMASK | ALPHABET | 0x0014;	// keycode 20
	public static final int V = SHIFTMASK | ALPHABET | 0x0015;	// keycode 21
	public static final int W = SHIFTMASK | ALPHABET | 0x0016;	// keycode 22
	public static final int X = SHIFTMASK | ALPHABET | 0x0017;	// keycode 23
	public static final int Y = SHIFTMASK | ALPHABET | 0x0018;	// keycode 24
	public static final int Z = SHIFTMASK | ALPHABET | 0x0019;	// keycode 25
	// NUMERIC (keycode 0 to 9)
	public static final int Digit0 = SHIFTMASK | NUMBER | 0x0000;	// keycode 0
	/**
	 * Digits carry NUMBER, which includes the EDIT bit, while letters carry ALPHABET, which does
	 * not.
	 */
	public static final int Digit1 = SHIFTMASK | NUMBER | 0x0001;	// keycode 1
	public static final int Digit2 = SHIFTMASK | NUMBER | 0x0002;	// keycode 2
	public static final int Digit3 = SHIFTMASK | NUMBER | 0x0003;	// keycode 3
	public static final int Digit4 = SHIFTMASK | NUMBER | 0x0004;	// keycode 4
	public static final int Digit5 = SHIFTMASK | NUMBER | 0x0005;	// keycode 5
	public static final int Digit6 = SHIFTMASK | NUMBER | 0x0006;	// keycode 6
	public static final int Digit7 = SHIFTMASK | NUMBER | 0x0007;	// keycode 7
	public static final int Digit8 = SHIFTMASK | NUMBER | 0x0008;	// keycode 8
	public static final int Digit9 = SHIFTMASK | NUMBER | 0x0009;	// keycode 9
	/**
	 * Switches on the full code including SHIFTMASK, so a code with the same type and key but
	 * without that bit falls to the default.
	 */
	static String name(int keyCode) {
		switch (keyCode) {
		case DELETE:	return "Delete";
		case BACKSPACE: return "Backspace";
		case ENTER:		return "Enter";
		case INSERT:	return "Insert";
		case TAB:		return "Tab";
		case F1:	return "F1";
		case F2:	return "F2";
		case F3:	return "F3";
		case F4:	return "F4";
		case F5:	return "F5";
		case F6:	return "F6";
		case F7:	return "F7";
		case F8:	return "F8";
		case F9:	return "F9";
		case F10:	return "F10";
		case F11:	return "F11";
		case F12:	return "F12";
		case HOME:	return "Home";
		case END:	return "End";
		case LEFT:	return "Left";
		case RIGHT: return "Right";
		case UP:	return "Up";
		case DOWN:	return "Down";
		// PREVIOUS and NEXT are shown as PgUp and PgDn.
		case PREVIOUS:	return "PgUp";
		case NEXT:	return "PgDn";
		case MENU:	return "Menu";
		case A:	return "A";
		case B:	return "B";
		case C:	return "C";
		case D:	return "D";
		case E:	return "E";
		case F:	return "F";
		case G:	return "G";
		case H:	return "H";
		case I:	return "I";
		case J:	return "J";
		case K:	return "K";
		case L:	return "L";
		case M:	return "M";
		case N:	return "N";
		case O:	return "O";
		case P:	return "P";
		case Q:	return "Q";
		case R:	return "R";
		case S:	return "S";
		case T:	return "T";
		case U:	return "U";
		case V:	return "V";
		case W:	return "W";
		case X:	return "X";
		case Y:	return "Y";
		case Z:	return "Z";
		case Digit0:	return "0";
		case Digit1:	return "1";
		case Digit2:	return "2";
		case Digit3:	return "3";
		case Digit4:	return "4";
		case Digit5:	return "5";
		case Digit6:	return "6";
		case Digit7:	return "7";
		case Digit8:	return "8";
		case Digit9:	return "9";
		// An empty string marks a code with no label; name(int, boolean, boolean, boolean) relies
		// on that.
		default:	return "";
        }
	}
	/**
	 * Prefixes always follow the order Shift, Ctrl, Alt: name(LEFT, true, true, false) gives
	 * "Shift Ctrl Left", and name(A, false, false, true) gives "Alt A".
	 */
	static String name(int keyCode, boolean shift, boolean ctrl, boolean alt) {
		String name = name(keyCode);
		// An unlabelled code returns "" even when modifiers are set, so no bare prefix is
		// produced.
		if (name.length() > 0) {
			StringBuffer label = new StringBuffer();
			if (shift) label.append(Keyboard.NAME_SHIFT);
			if (ctrl) label.append(Keyboard.NAME_CTRL);
			if (alt) label.append(Keyboard.NAME_ALT);
			label.append(name);
			return label.toString();
		}
		else return "";
	}
}
