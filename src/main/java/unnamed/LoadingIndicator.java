package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading bar AppFlags shows while a screen loads. Each tick is one loaded step and, when the
 * bar is shown, draws a frame at once so the bar grows during the load.
 */
public class LoadingIndicator {
	private GameCanvas canvas;
	private boolean shown = false;
	public int steps = 0;

	public LoadingIndicator(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void begin(boolean show) {
		steps = 0;
		shown = show;
	}

	public final void tick() {
		steps++;
		if (shown) {
			canvas.flushFrame();
		}
	}

	public final void finish() {
		shown = false;
	}

	/**
	 * The bar fills 10 px a step and starts over after 200 px.
	 */
	public final void draw(Graphics g) {
		GraphicsUtil.fillBackground(g, 0);
		if (!shown) {
			return;
		}
		TextRenderer.drawString(g, GameCanvas.langText[5], -1, 160, 100, Graphics.TOP | Graphics.HCENTER);
		GraphicsUtil.drawFrame(g, -1, 59, 129, 201, 9);
		GraphicsUtil.fillRect(g, 16776960, 60, 130, steps * 10 % 200 + 10, 8);
	}
}
