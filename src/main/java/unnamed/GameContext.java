package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A framed panel: a plain box, a dialog with a text and soft keys that can pop in, and the
 * narration panel behind the canvas text box.
 */
public class GameContext {
	/** False while a dialog's pop-in runs. */
	public static boolean animationDone = true;
	private int scale = 100;
	private GameCanvas canvas;
	private boolean active = true;
	private boolean shown = false;

	public GameContext(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * An inactive panel draws its frame grey instead of yellow.
	 */
	public final void setActive(boolean active) {
		this.active = active;
	}

	public final void draw(Graphics g, int x, int y, int w, int h) {
		GraphicsUtil.fillRect(g, 0x202848, x, y, w, h);
		GraphicsUtil.drawFrame(g, active ? 0xC8A040 : 0x808080, x, y, w - 1, h - 1);
		GraphicsUtil.drawFrame(g, 0x000000, x + 2, y + 2, w - 5, h - 5);
	}

	/**
	 * A dialog box in the middle of the screen, grown to the pop-in's size, with the text wrapped
	 * in it and the soft keys below. dim darkens the screen behind it; style 1 draws the text
	 * yellow instead of white.
	 */
	public final void draw(Graphics g, boolean dim, String text, int style, boolean leftShown, byte leftLabel, boolean rightShown, byte rightLabel) {
		if (dim) {
			GraphicsUtil.fillRect(g, 0, 0, 320, 240);
		}
		String[] lines = TextRenderer.wrap(text, 260);
		int w = 280 * scale / 100;
		int h = (lines.length * TextRenderer.lineHeight() + 20) * scale / 100;
		draw(g, 160 - w / 2, 120 - h / 2, w, h);
		if (scale == 100) {
			for (int i = 0; i < lines.length; i++) {
				TextRenderer.drawString(g, lines[i], style == 1 ? 16776960 : -1, 160, 120 - h / 2 + 10 + i * TextRenderer.lineHeight(), Graphics.TOP | Graphics.HCENTER);
			}
			FrameDrawer.drawFrame(g, 16711680, leftShown, leftLabel, rightShown, rightLabel);
		}
	}

	/**
	 * Starts the pop-in: the dialog grows from a tenth of its size over nine ticks.
	 */
	public final void startAnimation() {
		scale = 10;
		animationDone = false;
	}

	public final void tick() {
		scale += 10;
		if (scale >= 100) {
			scale = 100;
			animationDone = true;
		}
	}

	/**
	 * Shows the narration panel.
	 */
	public final void show() {
		shown = true;
	}

	/**
	 * The narration panel, behind the canvas text box set for the narration.
	 */
	public final void draw(Graphics g) {
		if (shown) {
			draw(g, 5, 50, 310, 140);
		}
	}
}
