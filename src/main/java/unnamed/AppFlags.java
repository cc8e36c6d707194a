package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen manager. It holds the current screen, builds the next one when changeScreen asks for it
 * and hands it the frames, keys and pointer events of GameCanvas. It also draws the help pages
 * and the sound setting that the main menu opens.
 */
public class AppFlags {
	/**
	 * Raised when the game is hidden. The next key press is swallowed by the screen and the flag
	 * cleared.
	 */
	public static boolean keyConsumed = false;
	/** First help page in langText; the pages follow one a line. */
	public static final int HELP_TEXT = 60;
	public static final int HELP_PAGES = 4;

	public GameCanvas canvas;
	public BaseScreen current = null;
	/** The battle, kept while the player moves between the menu, the map and the levels. */
	public BattleScene currentScene = null;
	public LoadingIndicator progress;
	private boolean changePending = false;
	private byte nextGroup;
	private byte nextId;
	private boolean keepCurrent;
	private boolean showLoading;
	private int helpPage = 0;
	private GameContext panel;

	public AppFlags(GameCanvas canvas) {
		this.canvas = canvas;
		this.progress = new LoadingIndicator(canvas);
		this.panel = new GameContext(canvas);
		GameData.hasSavedGame = SaveManager.exists();
		changeScreen((byte) 0, (byte) 0, false, false);
	}

	/**
	 * Only records the request; the switch runs at the next updateScreen, on the loop thread, so
	 * a screen may ask for it from its paint as well.
	 */
	public final void changeScreen(byte group, byte id, boolean keep, boolean showLoading) {
		this.nextGroup = group;
		this.nextId = id;
		this.keepCurrent = keep;
		this.showLoading = showLoading;
		this.changePending = true;
	}

	private BaseScreen createScreen(byte group, byte id) {
		if (group == 0) {
			return new SplashScreen(canvas);
		}
		switch (id) {
		case 0:
		case 5:
			return new MenuScreen(canvas);
		case 2:
			// The opening story plays for a new game and for the first row of the map, then level 0.
			// The replay's stage 0 ends here, or the next (1, 2) would play the story again.
			if (GameData.phase == 0 || GameData.stage == 0) {
				GameData.levelIndex = 0;
				GameData.stage = 1;
				return new VillageScene(canvas);
			}
			return new LevelMapScreen(canvas);
		case 3:
			if (currentScene == null) {
				currentScene = new BattleScene(canvas);
			}
			return currentScene;
		case 8:
			return new CoverScreen(canvas);
		default:
			return new LevelMapScreen(canvas);
		}
	}

	private void switchScreen() {
		changePending = false;
		BaseScreen old = current;
		current = null;
		if (old != null && !keepCurrent) {
			old.unload();
		}
		canvas.renderer.hide();
		progress.begin(showLoading);
		BaseScreen next = createScreen(nextGroup, nextId);
		next.loadAssets();
		progress.finish();
		current = next;
		next.resume();
	}

	public final void drawScreen(Graphics g) {
		BaseScreen screen = current;
		// A screen that asked to be left may have dropped its images already.
		if (screen == null || changePending) {
			progress.draw(g);
			return;
		}
		screen.paint(g);
	}

	public final void updateScreen() {
		if (changePending) {
			switchScreen();
			return;
		}
		if (current != null) {
			current.update();
			if (current.frameDelay > 0) {
				GameCanvas.sleepMs(current.frameDelay);
			}
		}
	}

	public final void handleKey(int key) {
		if (current != null && !changePending) {
			current.onKeyPressed(key);
		}
	}

	public final void handleKeyRelease(int key) {
		if (current != null && !changePending) {
			current.onKeyReleased(key);
		}
	}

	public final void onPointerDown(int x, int y) {
		if (current != null) {
			current.onPointerPressed(x, y);
		}
	}

	public final void onPointerUp(int x, int y) {
		if (current != null) {
			current.onPointerReleased(x, y);
		}
	}

	/**
	 * The game was hidden: the next key is swallowed and the screen pauses.
	 */
	public final void onLeave() {
		keyConsumed = true;
		if (current != null) {
			current.pause();
		}
	}

	public final void drawHelp(Graphics g) {
		if (KeyState.showHelp) {
			KeyState.showHelp = false;
			helpPage = 0;
			setHelpText();
		}
		GraphicsUtil.fillBackground(g, 0);
		panel.draw(g, 0, 0, 320, 240);
		TextRenderer.drawString(g, GameCanvas.langText[HELP_TEXT - 1], 16776960, 160, 8, Graphics.TOP | Graphics.HCENTER);
		canvas.renderer.draw(g, 2);
		TextRenderer.drawString(g, (helpPage + 1) + "/" + HELP_PAGES, -1, 160, 240 - TextRenderer.lineHeight(), Graphics.TOP | Graphics.HCENTER);
		FrameDrawer.drawFrame(g, 16711680, false, (byte) 1, true, (byte) 3);
	}

	/**
	 * Left and up turn back a page, right, down and confirm forward. Returns false when the help
	 * is left (-7, or confirm on the last page).
	 */
	public final boolean handleHelpKey(int key) {
		switch (key) {
		case -1:
		case -3:
			if (helpPage > 0) {
				helpPage--;
			}
			break;
		case -2:
		case -4:
		case -5:
			if (helpPage == HELP_PAGES - 1) {
				if (key == -5) {
					canvas.renderer.hide();
					return false;
				}
			} else {
				helpPage++;
			}
			break;
		case -7:
			canvas.renderer.hide();
			return false;
		default:
			return true;
		}
		setHelpText();
		return true;
	}

	private void setHelpText() {
		canvas.renderer.setText(GameCanvas.langText[HELP_TEXT + helpPage], 15, 40, 290, TextRenderer.fitHeight(160));
		canvas.renderer.advance();
	}

	/**
	 * The settings page draws over no text box.
	 */
	public final void openSettings() {
		canvas.renderer.hide();
	}

	public final void drawSettings(Graphics g) {
		GraphicsUtil.fillBackground(g, 0);
		panel.draw(g, 40, 90, 240, 60);
		TextRenderer.drawString(g, GameCanvas.langText[70] + "  " + GameCanvas.langText[KeyState.isSoundEnabled() ? 71 : 72], 16776960, 160, 112, Graphics.TOP | Graphics.HCENTER);
		FrameDrawer.drawFrame(g, 16711680, true, (byte) 1, true, (byte) 3);
	}

	/**
	 * Confirm, left and right switch the sound; -7 leaves (returns false).
	 */
	public final boolean handleSettingsKey(int key) {
		switch (key) {
		case -3:
		case -4:
		case -5:
		case -6:
			KeyState.setSoundEnabled(!KeyState.isSoundEnabled());
			return true;
		case -7:
			return false;
		default:
			return true;
		}
	}

	public final void releaseResources() {
		AnimLoader.unloadAll();
		canvas.renderer.reset();
	}

	public final void clearCache() {
		GraphicsUtil.clearCache();
	}
}
