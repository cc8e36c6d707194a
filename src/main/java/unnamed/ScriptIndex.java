package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The dialogue scripts. Scripts 0 to 6 are the opening story, 7 to 16 the battle tutorials (7 plus
 * the tutorial number of GameData.triggerTable). A script is rows of {portrait image, side 0 left
 * or 1 right, line in /txt/script.data, speaker name in langText or -1}.
 */
public class ScriptIndex {
	/** The selected script. */
	public static int current = 0;
	/** First tutorial script. */
	public static final int TUTORIAL = 7;
	public static final String[] PORTRAITS = { "/CG/face_lijing.png", "/CG/face_nezha.png", "/CG/face_teacher.png", "/CG/face_immortal.png" };

	public int[][][] scriptEntries = {
			{ { 0, 0, 0, 90 }, { 1, 1, 1, 91 }, { 0, 0, 2, 90 } },
			{ { 3, 1, 5, 93 } },
			{ { 0, 0, 6, 90 }, { 3, 1, 7, 93 }, { 1, 0, 8, 91 } },
			{ { 2, 1, 9, 92 }, { 1, 0, 10, 91 } },
			{ { 0, 0, 3, 90 }, { 1, 1, 4, 91 } },
			{ { 3, 1, 11, 93 }, { 1, 0, 12, 91 }, { 3, 1, 13, 93 }, { 1, 0, 14, 91 }, { 3, 1, 15, 93 }, { 1, 0, 16, 91 } },
			{ { 3, 1, 17, 93 }, { 1, 0, 18, 91 } },
			{ { 2, 1, 20, 92 } }, { { 2, 1, 21, 92 } }, { { 2, 1, 22, 92 } }, { { 2, 1, 23, 92 } }, { { 2, 1, 24, 92 } },
			{ { 2, 1, 25, 92 } }, { { 2, 1, 26, 92 } }, { { 2, 1, 27, 92 } }, { { 2, 1, 28, 92 } }, { { 2, 1, 29, 92 } } };
	public String[] texts = null;
	public Image[] images = null;

	public ScriptIndex(GameCanvas canvas) {
		load();
	}

	private void load() {
		texts = GameCanvas.fileLoader.readLines("/txt/script.data");
		images = new Image[PORTRAITS.length];
		for (int i = 0; i < images.length; i++) {
			try {
				images[i] = GraphicsUtil.loadImage(PORTRAITS[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Selects a script; after clear() the texts and portraits are read again.
	 */
	public final void select(int script) {
		if (texts == null) {
			load();
		}
		current = script;
	}

	public final void clear() {
		texts = null;
		images = null;
	}
}
