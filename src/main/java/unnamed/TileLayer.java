package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tiled layer. Its file, base path + layer number + ".dat", big-endian: tile width, tile
 * height, columns, rows (shorts), the tile image's name in the image folder (UTF), then one byte a
 * cell, row by row: the tile's index in the image strip, or -1 for none.
 */
public class TileLayer {
	public int tileWidth = 16;
	public int tileHeight = 16;
	/** Columns: the layer is tileWidth * tileCount wide. */
	public int tileCount = 0;
	private int rows = 0;
	private byte[] cells = new byte[0];
	private Image image = null;
	private boolean mirrored;

	/**
	 * A battle layer: /map/layer + id + .dat.
	 */
	public TileLayer(GameCanvas canvas, int id, boolean mirrored) {
		this(canvas, "/map/layer", "/map", id, mirrored);
	}

	/**
	 * mirrored draws each tile mirrored left to right (transform 2).
	 */
	public TileLayer(GameCanvas canvas, String basePath, String imageDir, int layer, boolean mirrored) {
		this.mirrored = mirrored;
		byte[] data = GameCanvas.fileLoader.loadAnimation(basePath + layer + ".dat");
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			tileWidth = in.readShort();
			tileHeight = in.readShort();
			tileCount = in.readShort();
			rows = in.readShort();
			String imagePath = imageDir + "/" + in.readUTF();
			cells = new byte[tileCount * rows];
			in.readFully(cells);
			image = GraphicsUtil.loadImage(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void draw(Graphics g, int x, int y) {
		if (image == null) {
			return;
		}
		GraphicsUtil.resetClip(g);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < tileCount; c++) {
				int tile = cells[r * tileCount + c];
				int tx = x + c * tileWidth;
				if (tile < 0 || tx + tileWidth <= 0 || tx >= 320) {
					continue;
				}
				GraphicsUtil.drawRegion(g, image, tile * tileWidth, 0, tileWidth, tileHeight, mirrored ? 2 : 0, tx, y + r * tileHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static void releaseAll() {
		GraphicsUtil.clearCache();
	}
}
