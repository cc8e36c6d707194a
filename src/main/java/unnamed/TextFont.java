package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The frames of an .anu file and the images they are cut from. The file, big-endian: image count
 * (byte), animation count (byte); per animation its frame count (byte); per frame the image index
 * (byte), source x, y, width, height, then the draw offset x, y from the sprite position (shorts),
 * and how many updates it shows (byte).
 */
public class TextFont {
	public String path;
	public String[] imagePaths;
	public Image[] images;
	public int imageCount;
	/** [animation][frame] = {image, sx, sy, sw, sh, dx, dy, updates} */
	public short[][][] frames = new short[0][][];

	public TextFont(String path, String[] imagePaths) {
		this.path = path;
		this.imagePaths = imagePaths;
	}

	/**
	 * Reads the frames, then the images when their paths are known.
	 */
	public final void load() {
		byte[] data = GameCanvas.fileLoader.loadAnimation(path);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			imageCount = in.readByte();
			frames = new short[in.readByte()][][];
			for (int a = 0; a < frames.length; a++) {
				frames[a] = new short[in.readByte()][8];
				for (int f = 0; f < frames[a].length; f++) {
					frames[a][f][0] = in.readByte();
					for (int i = 1; i < 7; i++) {
						frames[a][f][i] = in.readShort();
					}
					frames[a][f][7] = in.readByte();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (imagePaths != null) {
			setImages(imagePaths);
		}
	}

	/**
	 * A null path, or one that does not load, leaves that image null and its frames undrawn.
	 */
	public final void setImages(String[] paths) {
		imagePaths = paths;
		images = new Image[paths.length];
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] != null) {
				try {
					images[i] = GraphicsUtil.loadImage(paths[i]);
				} catch (IOException e) {
					GameCanvas.log("missing image " + paths[i]);
				}
			}
		}
	}
}
