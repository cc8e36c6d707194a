package unnamed;

import java.util.Hashtable;

/**
 * Loads the .anu files of the screens. The owner names the image of each image index.
 */
public class AnimLoader {
	private static Hashtable cache = new Hashtable();

	/**
	 * With keep set, the loaded file is kept and handed out again until unloadAll.
	 */
	public static TextFont load(String path, boolean keep, BaseScreen owner) {
		TextFont font = (TextFont) cache.get(path);
		if (font != null) {
			return font;
		}
		font = new TextFont(path, null);
		font.load();
		String[] paths = new String[font.imageCount];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = owner.getResourcePath(path, i);
		}
		font.setImages(paths);
		if (keep) {
			cache.put(path, font);
		}
		return font;
	}

	public static void unloadAll() {
		cache.clear();
	}
}
