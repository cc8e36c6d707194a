/*
 * Shows a scripted dialogue. start stores the script rows and the text and portrait arrays. layout
 * places the box, text and portrait for the current row. draw slides the portrait in and paints
 * the box, the speaker name and the text through the canvas's shared TextRenderer. onKey moves
 * through the rows until finished is set. Each row is read as {image index, side 0 or 1, text
 * index, name index or -1}. layout must run after start and after every row change, because draw
 * returns at once while needsLayout is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogView {

	private BaseScreen owner = null;
	private AnimSprite dialogSprite = null;
	private AnimSprite skipIcon = null;
	private int blinkTimer = 0;
	public AnimSprite pushIcon = null;
	private int boxX = 0;
	private int boxY = 0;
	private int textX = 0;
	private int textY = 0;
	private int imageX = 0;
	private int imageY = 0;
	private int lineX = 0;
	private int lineY = 0;
	private int[][] scriptEntries = null;
	public String[] texts = null;
	private Image[] images = null;
	public int lineIndex = 0;
	private boolean hasImage = false;
	public boolean needsLayout = false;
	public boolean finished = true;
	/**
	 * This is the x position of the string scrolled by drawCenteredText. It is static, so one
	 * scroll position is shared by every caller.
	 */
	private static int textAnchor = 0;

	public DialogView(BaseScreen owner, GameContext context) {
		try {
			this.owner = owner;
			dialogSprite = new AnimSprite(
					AnimLoader.load("/menu/dialog.anu",
							false, this.owner), 0, 0);
			dialogSprite.setAnim(0);
			dialogSprite.loopCount = -1;

			skipIcon = new AnimSprite(AnimLoader.load("/menu/Text_skip.anu",
					false, this.owner), 0, 0);
			skipIcon.setAnim(0);
			skipIcon.loopCount = -1;

			pushIcon = new AnimSprite(AnimLoader.load("/menu/DialogPush5.anu",
					false, this.owner), 0, 0);
			pushIcon.setAnim(0);
			pushIcon.loopCount = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void start(int[][] scriptEntries, String[] texts,
			Image[] images) {
		this.scriptEntries = scriptEntries;
		this.texts = texts;
		this.images = images;
		finished = false;
		needsLayout = true;
		// onKey advances a line only while the renderer's busy flag is false.
		owner.canvas.renderer.busy = true;
		lineIndex = 0;
		blinkTimer = 0;
		boxX = 160;
		boxY = 240;
		textX = 10;
		textY = 168;
		lineX = 7;
		lineY = 191;
	}

	public final void draw(Graphics g) {
		if (needsLayout)
			return;
		if (hasImage) {
			// Side 0 slides the portrait right by 10 px per frame until x reaches 0. Side 1 slides
			// it left from 320 until its right edge meets x=320. For example, a 100 px image on
			// side 1 goes 320, 310, …, 230 and then settles at 220 on the tenth frame.
			switch (scriptEntries[lineIndex][1]) {
			case 0:
				if (imageX + 10 >= 0)
					imageX = 0;
				else
					imageX += 10;
				break;

			case 1:
				if (imageX - 10 <= 320 - images[scriptEntries[lineIndex][0]]
						.getWidth())
					imageX = 320 - images[scriptEntries[lineIndex][0]]
							.getWidth();
				else
					imageX -= 10;
				break;
			}
			g.setClip(imageX, imageY,
					images[scriptEntries[lineIndex][0]].getWidth(),
					images[scriptEntries[lineIndex][0]].getHeight());
			g.drawImage(images[scriptEntries[lineIndex][0]], imageX, imageY,
					Graphics.TOP | Graphics.LEFT);
		}
		GraphicsUtil.resetClip(g);
		dialogSprite.draw(g, boxX, boxY);
		dialogSprite.update();
		int nameIndex = scriptEntries[lineIndex][3];
		if (nameIndex != -1) {
			g.setColor(0xffffff);

			GraphicsUtil.resetClip(g);
			GameCanvas.fontData.drawText(g, GameCanvas.langText[nameIndex],
					textX + 25, textY, Graphics.TOP | Graphics.HCENTER);
		}
		TextRenderer.applyFont(g);
		owner.canvas.renderer.draw(g, -1, 0xffff00);
		// blinkTimer cycles 1..9, 0, so the skip icon is drawn on 5 of every 10 frames.
		blinkTimer++;
		blinkTimer %= 10;
		if (blinkTimer >= 5) {
			GraphicsUtil.resetClip(g);
			skipIcon.draw(g, 300, 238);
		}
	}

	public final void layout() {
		if (!needsLayout)
			return;
		owner.canvas.renderer.setText(texts[scriptEntries[lineIndex][2]],
				lineX, lineY, 260, 2);
		// The portrait is used only when its index is within images and that slot is non-null.
		// Otherwise the row gets a text-only layout.
		if (images != null && scriptEntries[lineIndex][0] >= 0
				&& scriptEntries[lineIndex][0] < images.length
				&& images[scriptEntries[lineIndex][0]] != null) {
			hasImage = true;
			switch (scriptEntries[lineIndex][1]) {
			case 0:
				dialogSprite.setAnim(0);
				dialogSprite.loopCount = -1;
				textX = 256;
				textY = 169;
				// The portrait starts just off the left edge, at -width, so that draw can slide it
				// in. imageY puts the portrait's bottom at y=186.
				imageX = -images[scriptEntries[lineIndex][0]].getWidth();
				imageY = 186 - images[scriptEntries[lineIndex][0]].getHeight();
				break;

			case 1:
				dialogSprite.setAnim(1);
				dialogSprite.loopCount = -1;
				textX = 14;
				textY = 169;
				imageX = 320;
				imageY = 186 - images[scriptEntries[lineIndex][0]].getHeight();
				break;
			}
		} else {
			hasImage = false;
			switch (scriptEntries[lineIndex][1]) {
			case 0:
				dialogSprite.setAnim(0);
				dialogSprite.loopCount = -1;
				textX = 258;
				textY = 169;
				break;

			case 1:
				dialogSprite.setAnim(1);
				dialogSprite.loopCount = -1;
				textX = 14;
				textY = 169;
				break;
			}
		}
		needsLayout = false;
	}

	public final void onKey(int keyCode) {
		switch (keyCode) {
		// Key -7 ends the dialogue at once. For -5, -2 and 103 the renderer's advance is always
		// called, but the line moves on only when the renderer is idle and not busy.
		case -7:
			finished = true;
			break;

		case -5:
		case -2:
		case 103:
			if (owner.canvas.renderer.isIdle() && !owner.canvas.renderer.busy) {
				lineIndex++;
				// After the last row, finished is set instead of asking for another layout.
				if (lineIndex < scriptEntries.length)
					needsLayout = true;
				else
					finished = true;
			}
			owner.canvas.renderer.advance();
			break;
		}
	}

	public final void clear() {
		scriptEntries = null;
		texts = null;
		images = null;
	}

	public static void drawCenteredText(Graphics g, String text, int color,
			int x, int y, int width) {
		boolean wrapped = false;
		int textWidth = TextRenderer.stringWidth(text);
		// The string counts as too wide when its width plus padding on both sides reaches the box
		// width.
		if (textWidth + TextRenderer.getPadding() * 2 >= width)
			wrapped = true;
		if (wrapped) {
			// scroll left, restart from the right edge once fully out
			if (textAnchor - 3 <= x - textWidth)
				textAnchor = x + width;
			else
				textAnchor -= 3;
		} else {
			// When the string fits, it is centred. For example, width 200 and text width 120 give
			// an anchor of x + 40.
			textAnchor = x + (width - textWidth >> 1);
		}
		// The clip is two line heights tall and as wide as the box, so scrolled text is cut off at
		// the box edges.
		g.setClip(x, y, width, TextRenderer.lineHeight() * 2);
		g.setColor(color);
		g.drawString(text, textAnchor, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Puts the scroll start at the box's right edge, so a wide string enters from the right.
	 */
	public static void setAnchor(int x, int width) {
		textAnchor = x + width;
	}
}
