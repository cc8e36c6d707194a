package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen transition: a box of the given size, centred on the screen, that shrinks each draw
 * from the start percentage toward the end percentage.
 */
public class TransitionEffect {
	private int percent = 100;

	public final void draw(Graphics g, int color, int startPercent, int endPercent, int step, boolean filled) {
		if (percent > endPercent || percent < startPercent) {
			percent = startPercent;
		}
		int w = 320 * percent / 100;
		int h = 240 * percent / 100;
		g.setColor(color);
		if (filled) {
			g.fillRect(160 - w / 2, 120 - h / 2, w, h);
		} else {
			g.drawRect(160 - w / 2, 120 - h / 2, w, h);
		}
		percent -= step;
	}
}
