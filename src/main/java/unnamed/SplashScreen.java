/*
 * Plays the splash steps listed in stepSequence, where each step is a state with its own image.
 * loadAssets loads that image, paint draws it, and update counts frames, moving on after more than
 * 30. nextStep releases the current state's image before loading the next, and after the last step
 * it calls the screen manager's changeScreen(1, 8, false, true). With the 100 ms frame, a step
 * lasts 31 frames, so at least 3.1 s.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen {
	private byte[]			stepSequence	= null;
	private short			stepIndex		= 0;
	private short			frameTimer		= 0;
	private Image			horngameLogo		= null;
	private Image			gameLogo		= null;
	private Image			titleImage		= null;
	private Image			spImage			= null;
	private TransitionEffect transition;
	private int state;
	private long startTime;

	public SplashScreen(GameCanvas canvas) {
		super(canvas);

		startTime = 1;
		// Shows state 1, then state 0. After the last step, control passes to the cover, screen
		// (1, 8).
		stepSequence = new byte[] { 1, 0 };
		state = 1;
		loadAssets();

	}

	public final void loadAssets() {
		switch (state) {
		case 0:
			try {
				gameLogo = Image.createImage("/Gplus/gamelogo.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;

		case 1:
			try {
				spImage = Image.createImage("/sp.png");
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			return;

		case 4:
			return;

		case 2:
			try {
				horngameLogo = GraphicsUtil.loadImage("/logo/horngame.png");
			} catch (Exception e3) {
				e3.printStackTrace();
				break;
			}
			return;

		case 3:
			try {
				Image.createImage("/Gplus/soundAsk.png");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return;
		}
	}

	public final void paint(Graphics g) {
		// While a transition is set, it replaces the per-state drawing.
		if (transition != null) {
			GraphicsUtil.fillBackground(g, 0);
			transition.draw(g, 0, 100, 100, 100, true);
			return;
		}
		switch (state) {
		case 0:
			GraphicsUtil.fillBackground(g, 0);
			g.drawImage(gameLogo, 160, 10, Graphics.TOP | Graphics.HCENTER);
			return;

		case 1:
			GraphicsUtil.fillBackground(g, -1);
			g.drawImage(spImage, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
			return;

		case 2:
			GraphicsUtil.fillBackground(g, -1);
			g.drawImage(horngameLogo, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
			return;

		case 6:
			GraphicsUtil.fillBackground(g, 0);
			g.drawImage(titleImage, 160, 60,Graphics.TOP | Graphics.HCENTER);
			TextRenderer.drawString(g, "手机游戏", -1, 160, (60 + titleImage.getHeight()) + 10,Graphics.TOP | Graphics.HCENTER);
			return;
		}
	}

	public final void onKeyPressed(int key) {
		// If AppFlags.keyConsumed is set, this press only clears the flag.
		if (AppFlags.keyConsumed) {
			AppFlags.keyConsumed = false;
			return;
		}
		switch (state) {
		// Only state 4 moves on from a key. Other states wait for the frame timer.
		case 4:
			stepIndex++;
			frameTimer = 0;
			nextStep();
			break;
		}
	}

	public final void onKeyReleased(int key) {
	}

	public final void update() {
		switch (state) {
		case 0:
			frameTimer++;
			break;

		case 1:
			frameTimer++;
			break;

		case 4:
			frameTimer++;
			break;

		case 2:
			frameTimer++;
			break;
			
		case 6:
			frameTimer++;
			break;
		}
		// frameTimer is raised before this check, so a step moves on during its 31st update.
		if ((state == 0 || state == 1 || state == 6)
				&& frameTimer > 30) {
			stepIndex++;
			frameTimer = 0;
			nextStep();
			return;
		}
		if (state == 2 && frameTimer > 30) {
			stepIndex++;
			frameTimer = 0;
			nextStep();
			return;
		}
	}

	private void nextStep() {
		releaseImage();
		// releaseImage runs while state still names the old step, so the right image field is
		// dropped.
		if (stepIndex < stepSequence.length) {
			state = stepSequence[stepIndex];
			loadAssets();
		} else {
			// After the last step, the state is reset and the sequence dropped. System.gc runs
			// before the next screen is requested, so freed images can be reclaimed first.
			state = 0;
			frameTimer = 0;
			stepSequence = null;
			System.gc();
			canvas.screenManager.changeScreen((byte) 1, (byte) 8, false, true);
		}
	}

	public final void resume() {
	}

	public final void onPointerPressed(int px, int py) {
	}

	public final void onPointerReleased(int px, int py) {
	}

	/**
	 * Only "/logo/hornlogo.anu" is mapped, to the PNG logo. Any other path gives null.
	 */
	public final String getResourcePath(String filePath, int slot) {
		String replacedPath = null;
		if (filePath.equals("/logo/hornlogo.anu"))
			replacedPath = "/logo/horngame.png";
		return replacedPath;
	}

	/**
	 * Picks the field to clear from the current state, so this must run before state changes.
	 */
	public final void releaseImage() {
		switch (state) {

		case 0:
			gameLogo = null;
			break;

		case 1:
			spImage = null;
			break;

		case 4:
			break;

		case 2:
			horngameLogo = null;
			break;

		case 3:
			gameLogo = null;
			break;

		case 6:
			titleImage = null;
			break;
		}
	}
}
