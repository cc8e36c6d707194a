package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Soft-key labels in the bottom corners; each label is a langText entry.
 */
public class FrameDrawer {

	public static void drawFrame(Graphics g, int color, boolean leftShown, byte leftLabel, boolean rightShown, byte rightLabel) {
		GraphicsUtil.resetClip(g);
		int y = 240 - TextRenderer.lineHeight() - 2;
		if (leftShown) {
			TextRenderer.drawString(g, GameCanvas.langText[leftLabel], -1, color, 4, y, Graphics.TOP | Graphics.LEFT);
		}
		if (rightShown) {
			TextRenderer.drawString(g, GameCanvas.langText[rightLabel], -1, color, 316, y, Graphics.TOP | Graphics.RIGHT);
		}
	}
}
