package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite animation read from an .aej or .trans file. The file, big-endian: image count (byte)
 * and the image paths (UTF); animation count (byte); per animation its frame count (byte); per
 * frame the image index (byte), source x, y, width, height, draw offset x, y from the sprite's
 * feet, duration in ms (shorts), and, when the file has hitboxes, their count (byte) and each box
 * as Hitbox.readFrom reads it followed by its flip byte. Box and offsets are for a sprite facing
 * right; facing 1 mirrors them.
 */
public class Animation {
	private static Vector[] banks = { new Vector(), new Vector() };
	private String[] imagePaths = new String[0];
	private Image[] images = new Image[0];
	/** [animation][frame] = {image, sx, sy, sw, sh, dx, dy, duration} */
	private short[][][] frames = new short[0][][];
	private Hitbox[][][] boxes = null;

	public Animation(byte[] data) {
		this(data, 0, false);
	}

	/**
	 * The images are loaded with the bank (loadBank) or on first draw.
	 */
	public Animation(byte[] data, int bank, boolean hitboxes) {
		banks[bank].addElement(this);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			imagePaths = new String[in.readByte()];
			for (int i = 0; i < imagePaths.length; i++) {
				imagePaths[i] = in.readUTF();
			}
			images = new Image[imagePaths.length];
			frames = new short[in.readByte()][][];
			if (hitboxes) {
				boxes = new Hitbox[frames.length][][];
			}
			for (int a = 0; a < frames.length; a++) {
				frames[a] = new short[in.readByte()][8];
				if (hitboxes) {
					boxes[a] = new Hitbox[frames[a].length][];
				}
				for (int f = 0; f < frames[a].length; f++) {
					frames[a][f][0] = in.readByte();
					for (int i = 1; i < 8; i++) {
						frames[a][f][i] = in.readShort();
					}
					if (hitboxes) {
						boxes[a][f] = new Hitbox[in.readByte()];
						for (int b = 0; b < boxes[a][f].length; b++) {
							boxes[a][f][b] = new Hitbox();
							boxes[a][f][b].readFrom(in);
							boxes[a][f][b].flip = in.readByte();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void loadBank(int bank) {
		for (int i = 0; i < banks[bank].size(); i++) {
			((Animation) banks[bank].elementAt(i)).loadImages();
		}
	}

	/**
	 * Drops the bank's images; an animation still in use loads them again when drawn.
	 */
	public static void unloadBank(int bank) {
		for (int i = 0; i < banks[bank].size(); i++) {
			Animation animation = (Animation) banks[bank].elementAt(i);
			animation.images = new Image[animation.imagePaths.length];
		}
		banks[bank].removeAllElements();
		GraphicsUtil.clearCache();
	}

	private void loadImages() {
		for (int i = 0; i < images.length; i++) {
			if (images[i] == null) {
				try {
					images[i] = GraphicsUtil.loadImage(imagePaths[i]);
				} catch (IOException e) {
					GameCanvas.log("missing image " + imagePaths[i]);
				}
			}
		}
	}

	/**
	 * One pass of the animation in ms.
	 */
	public final long duration(int anim) {
		long total = 0;
		for (int f = 0; anim < frames.length && f < frames[anim].length; f++) {
			total += frames[anim][f][7];
		}
		return total;
	}

	/**
	 * The frame shown at that time; the animation repeats.
	 */
	public final int frameAt(int anim, long elapsed) {
		long total = duration(anim);
		if (total <= 0) {
			return 0;
		}
		long t = elapsed % total;
		if (t < 0) {
			t += total;
		}
		int f = 0;
		while (t >= frames[anim][f][7]) {
			t -= frames[anim][f][7];
			f++;
		}
		return f;
	}

	public final void draw(Graphics g, int anim, long elapsed, int x, int y, int facing) {
		if (anim < 0 || anim >= frames.length || frames[anim].length == 0) {
			return;
		}
		short[] frame = frames[anim][frameAt(anim, elapsed)];
		if (images.length > 0 && images[frame[0]] == null) {
			loadImages();
		}
		Image image = images.length > 0 ? images[frame[0]] : null;
		if (image == null) {
			return;
		}
		GraphicsUtil.resetClip(g);
		if (facing == 0) {
			GraphicsUtil.drawRegion(g, image, frame[1], frame[2], frame[3], frame[4], 0, x + frame[5], y + frame[6], Graphics.TOP | Graphics.LEFT);
		} else {
			GraphicsUtil.drawRegion(g, image, frame[1], frame[2], frame[3], frame[4], 2, x - frame[5] - frame[3], y + frame[6], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Box i of the frame shown at that time, relative to the sprite, or null when the frame has
	 * fewer boxes.
	 */
	public final Hitbox getHitbox(int anim, long elapsed, int i, int facing) {
		if (boxes == null || anim < 0 || anim >= boxes.length || boxes[anim].length == 0) {
			return null;
		}
		Hitbox[] frameBoxes = boxes[anim][frameAt(anim, elapsed)];
		if (i >= frameBoxes.length) {
			return null;
		}
		Hitbox box = frameBoxes[i];
		if (facing == 0) {
			return box;
		}
		Hitbox mirrored = new Hitbox();
		// A flip 0 box holds its far edge's offset in width (Hitbox.setFrom): its edges swap.
		mirrored.x = box.flip == 0 ? -box.width : -box.x - box.width;
		mirrored.y = box.y;
		mirrored.width = box.flip == 0 ? -box.x : box.width;
		mirrored.height = box.height;
		mirrored.type = box.type;
		mirrored.flip = box.flip;
		return mirrored;
	}
}
