package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen that AppFlags shows. AppFlags calls loadAssets once when the screen is
 * entered, then paint and update every frame, the key and pointer hooks as input arrives, pause
 * when the game is hidden, and unload when the screen is left.
 */
public abstract class BaseScreen {
	public GameCanvas canvas;
	/**
	 * Extra milliseconds AppFlags sleeps after each update of this screen.
	 */
	public long frameDelay = 0L;

	public BaseScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void loadAssets() {
	}

	public abstract void paint(Graphics g);

	public void update() {
	}

	public void onKeyPressed(int key) {
	}

	public void onKeyReleased(int key) {
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onTouchMoved(int x, int y) {
	}

	public void unload() {
	}

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * The image file that image index of an animation file uses, or null when this screen does
	 * not know the file.
	 */
	public String getResourcePath(String path, int index) {
		return null;
	}
}
