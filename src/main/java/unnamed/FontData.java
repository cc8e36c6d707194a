package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The font of the speaker names in dialogs. Its file holds one line: the Font style and size
 * numbers.
 */
public class FontData {
	private Font font;

	public FontData(String path) {
		int style = Font.STYLE_BOLD;
		int size = Font.SIZE_MEDIUM;
		short[][] table = new FileLoader().loadTable(path);
		if (table.length > 0 && table[0].length >= 2) {
			style = table[0][0];
			size = table[0][1];
		}
		font = Font.getFont(Font.FACE_SYSTEM, style, size);
	}

	/**
	 * In the current colour with a black outline.
	 */
	public final void drawText(Graphics g, String s, int x, int y, int anchor) {
		int color = g.getColor();
		g.setFont(font);
		g.setColor(0);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
