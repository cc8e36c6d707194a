package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Numbers drawn with digits cut from a strip image holding 0 to 9 side by side.
 */
public class NumberDrawer {

	/**
	 * Centred on x.
	 */
	public static void drawNumber(Graphics g, Image digits, int digitWidth, int value, int x, int y) {
		drawNumber(g, digits, digitWidth, true, value, x, y);
	}

	/**
	 * centred puts the number's middle at x, else its left edge.
	 */
	public static void drawNumber(Graphics g, Image digits, int digitWidth, boolean centred, int value, int x, int y) {
		String text = String.valueOf(Math.abs(value));
		int left = centred ? x - text.length() * digitWidth / 2 : x;
		for (int i = 0; i < text.length(); i++) {
			int digit = text.charAt(i) - '0';
			GraphicsUtil.resetClip(g);
			GraphicsUtil.drawRegion(g, digits, digit * digitWidth, 0, digitWidth, digits.getHeight(), 0, left + i * digitWidth, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Width of one character of the text font.
	 */
	public static int charWidth() {
		return TextRenderer.font.charWidth('\u5b57');
	}
}
