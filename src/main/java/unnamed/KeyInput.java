package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Battle keys as bits. press and release keep the held set; poll, once a frame, takes what is held
 * plus what was pressed since the last poll, so a key pressed and released between two frames
 * still counts for one frame.
 */
public class KeyInput {
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	/** Key 1: the hp bottle. */
	public static final int BOTTLE_HP = 16;
	/** Key 3: the mp bottle. */
	public static final int BOTTLE_MP = 32;
	/** Key 0: the special attack. */
	public static final int SPECIAL = 64;
	public static final int FIRE = 512;
	public static final int SOFT_LEFT = 65536;
	public static final int SOFT_RIGHT = 131072;
	/** Key 5 or g. */
	public static final int KEY_5 = 262144;

	private static int held = 0;
	private static int latched = 0;
	private static int current = 0;
	private static int previous = 0;

	private static int toBit(int keyCode) {
		switch (keyCode) {
		case -1:
		case Canvas.KEY_NUM2:
			return UP;
		case -2:
		case Canvas.KEY_NUM8:
			return DOWN;
		case -3:
		case Canvas.KEY_NUM4:
			return LEFT;
		case -4:
		case Canvas.KEY_NUM6:
			return RIGHT;
		case Canvas.KEY_NUM1:
			return BOTTLE_HP;
		case Canvas.KEY_NUM3:
			return BOTTLE_MP;
		case Canvas.KEY_NUM0:
			return SPECIAL;
		case -5:
			return FIRE;
		case -6:
			return SOFT_LEFT;
		case -7:
			return SOFT_RIGHT;
		case Canvas.KEY_NUM5:
		case 103:
			return KEY_5;
		default:
			return 0;
		}
	}

	public static void press(int keyCode) {
		held |= toBit(keyCode);
		latched |= toBit(keyCode);
	}

	public static void release(int keyCode) {
		held &= ~toBit(keyCode);
	}

	public static void poll() {
		previous = current;
		current = held | latched;
		latched = 0;
	}

	public static boolean isHeld(int bit) {
		return (current & bit) != 0;
	}

	/**
	 * Held now but not at the poll before.
	 */
	public static boolean isPressed(int bit) {
		return (current & bit) != 0 && (previous & bit) == 0;
	}

	public static void clearKeys() {
		held = 0;
		latched = 0;
		current = 0;
	}
}
