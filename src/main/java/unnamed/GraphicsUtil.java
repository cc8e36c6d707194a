package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers for the 320 x 240 screen.
 */
public class GraphicsUtil {
	private static Hashtable images = new Hashtable();

	/**
	 * Loads an image once; later calls with the same path share it until clearCache.
	 */
	public static Image loadImage(String path) throws IOException {
		Image image = (Image) images.get(path);
		if (image == null) {
			image = Image.createImage(path);
			images.put(path, image);
		}
		return image;
	}

	public static void clearCache() {
		images.clear();
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, 320, 240);
	}

	public static void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public static void fillBackground(Graphics g, int color) {
		resetClip(g);
		g.setColor(color);
		g.fillRect(0, 0, 320, 240);
	}

	public static void fillRect(Graphics g, int color, int x, int y, int w, int h) {
		resetClip(g);
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * A translucent dark band, as behind a dialog: half-transparent black drawn over what is there.
	 */
	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		int[] row = new int[320];
		for (int i = 0; i < row.length; i++) {
			row[i] = 0x80000000;
		}
		drawPixels(g, row, 0, 0, x, y, w, h);
	}

	/**
	 * drawRGB cut to the screen, which the emulator's drawRGB does not do itself.
	 */
	private static void drawPixels(Graphics g, int[] pixels, int offset, int scan, int x, int y, int w, int h) {
		int left = Math.max(x, -g.getTranslateX());
		int top = Math.max(y, -g.getTranslateY());
		int right = Math.min(x + w, 320 - g.getTranslateX());
		int bottom = Math.min(y + h, 240 - g.getTranslateY());
		if (right <= left || bottom <= top) {
			return;
		}
		resetClip(g);
		g.drawRGB(pixels, offset + (top - y) * scan + (left - x), scan, left, top, right - left, bottom - top, true);
	}

	public static void drawFrame(Graphics g, int color, int x, int y, int w, int h) {
		resetClip(g);
		g.setColor(color);
		g.drawRect(x, y, w, h);
	}

	/**
	 * Graphics.drawRegion with the source rectangle cut to the image, so a row index past the end
	 * of a strip draws what is left of it, or nothing.
	 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
		if (sx < 0) {
			sw += sx;
			sx = 0;
		}
		if (sy < 0) {
			sh += sy;
			sy = 0;
		}
		sw = Math.min(sw, img.getWidth() - sx);
		sh = Math.min(sh, img.getHeight() - sy);
		if (sw <= 0 || sh <= 0) {
			return;
		}
		g.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
	}

	/**
	 * MIDP cannot read the screen back, so the snapshot is a black ARGB buffer that applyFade
	 * makes more or less opaque.
	 */
	public static int[] captureSnapshot(int x, int y, int w, int h) {
		return new int[w * h];
	}

	public static void applyFade(int[] buffer, int alpha, int w, int h) {
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 255) {
			alpha = 255;
		}
		int pixel = alpha << 24;
		for (int i = 0; i < w * h; i++) {
			buffer[i] = pixel;
		}
	}

	public static void drawSnapshot(Graphics g, int[] buffer, int x, int y, int w, int h) {
		drawPixels(g, buffer, 0, w, x, y, w, h);
	}
}
