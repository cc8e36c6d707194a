package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing. The statics draw single strings in the game font. An instance is the one text box
 * of the canvas: setText wraps a text ('*' and '\n' break lines) into pages of a number of lines,
 * and each draw types a few more characters of the page until it is shown whole.
 */
public class TextRenderer {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Characters typed on each draw. */
	public static final int TYPE_SPEED = 2;

	private String[] lines = new String[0];
	private int x;
	private int y;
	private int pageLines = 1;
	private int firstLine = 0;
	private int typed = 0;
	private boolean visible = false;
	/** True while the shown page is still being typed. */
	public boolean busy = false;
	/** Colour of draw(g, spacing). */
	public int color = -1;

	public static void applyFont(Graphics g) {
		g.setFont(font);
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor) {
		applyFont(g);
		g.drawString(s, x, y, anchor);
	}

	public static void drawString(Graphics g, String s, int color, int x, int y, int anchor) {
		g.setColor(color);
		drawString(g, s, x, y, anchor);
	}

	/**
	 * The outline is the string in the outline colour one pixel off on each side.
	 */
	public static void drawString(Graphics g, String s, int color, int outline, int x, int y, int anchor) {
		g.setColor(outline);
		drawString(g, s, x - 1, y, anchor);
		drawString(g, s, x + 1, y, anchor);
		drawString(g, s, x, y - 1, anchor);
		drawString(g, s, x, y + 1, anchor);
		drawString(g, s, color, x, y, anchor);
	}

	public static int lineHeight() {
		return font.getHeight();
	}

	public static int stringWidth(String s) {
		return font.stringWidth(s);
	}

	public static int getPadding() {
		return 4;
	}

	/**
	 * The number of whole lines that fit in the height, at least one.
	 */
	public static int fitHeight(int height) {
		return Math.max(1, height / lineHeight());
	}

	/**
	 * The grey of that brightness (0 to 255).
	 */
	public static int fadedColor(int brightness) {
		return (brightness << 16) | (brightness << 8) | brightness;
	}

	/**
	 * Cuts the text into lines no wider than width, breaking also at '*' and '\n'.
	 */
	public static String[] wrap(String text, int width) {
		Vector result = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '*' || c == '\n') {
				result.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
				result.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		if (line.length() > 0) {
			result.addElement(line.toString());
		}
		String[] out = new String[result.size()];
		result.copyInto(out);
		return out;
	}

	public final void setText(String text, int x, int y, int width, int lines) {
		this.lines = wrap(text, width);
		this.x = x;
		this.y = y;
		this.pageLines = Math.max(1, lines);
		this.firstLine = 0;
		this.typed = 0;
		this.color = -1;
		this.visible = true;
		this.busy = true;
	}

	private int pageLength() {
		int n = 0;
		for (int i = firstLine; i < firstLine + pageLines && i < lines.length; i++) {
			n += lines[i].length();
		}
		return n;
	}

	/**
	 * True when the shown page is the last one.
	 */
	public final boolean isIdle() {
		return firstLine + pageLines >= lines.length;
	}

	/**
	 * Shows the rest of a page being typed; on a page shown whole, turns to the next page.
	 */
	public final void advance() {
		if (busy) {
			typed = pageLength();
			busy = false;
		} else if (!isIdle()) {
			firstLine += pageLines;
			typed = 0;
			busy = true;
		}
	}

	public final void scrollUp(boolean oneLine) {
		firstLine -= oneLine ? 1 : pageLines;
		if (firstLine < 0) {
			firstLine = 0;
		}
		typed = pageLength();
		busy = false;
	}

	public final void scrollDown(boolean oneLine) {
		int last = Math.max(0, lines.length - pageLines);
		firstLine += oneLine ? 1 : pageLines;
		if (firstLine > last) {
			firstLine = last;
		}
		typed = pageLength();
		busy = false;
	}

	public final void reset() {
		lines = new String[0];
		firstLine = 0;
		typed = 0;
		busy = false;
	}

	public final void hide() {
		visible = false;
	}

	/**
	 * Draws the page in this box's colour, lines spacing pixels apart beyond the font height.
	 */
	public final void draw(Graphics g, int spacing) {
		drawPage(g, color, color, spacing);
	}

	/**
	 * Draws the page in colour with an outline.
	 */
	public final void draw(Graphics g, int color, int outline) {
		drawPage(g, color, outline, 2);
	}

	private void drawPage(Graphics g, int color, int outline, int spacing) {
		if (!visible) {
			return;
		}
		if (busy) {
			typed += TYPE_SPEED;
			if (typed >= pageLength()) {
				typed = pageLength();
				busy = false;
			}
		}
		GraphicsUtil.resetClip(g);
		int left = typed;
		for (int i = firstLine; i < firstLine + pageLines && i < lines.length && left > 0; i++) {
			String s = lines[i].length() > left ? lines[i].substring(0, left) : lines[i];
			left -= s.length();
			int lineY = y + (i - firstLine) * (lineHeight() + spacing);
			if (color == outline) {
				drawString(g, s, color, x, lineY, Graphics.TOP | Graphics.LEFT);
			} else {
				drawString(g, s, color, outline, x, lineY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
