/*
 * Runs the main menu screen. loadAssets builds the option table, a GameContext panel and the
 * images, and starts looping menu music. After that, paint and onKeyPressed both dispatch on
 * menuState: 0 is the scrolling start menu, 1 is the page of the chosen selectedOption, and 2 is
 * the dialog picked by subOption. Keys that set scrollDir start a label slide that the following
 * paints advance in drawScrollMenu. When the slide ends, it returns a new cursor, and that cursor
 * maps through optionTable to selectedOption. resetState goes back to state 0, and unload drops
 * the table and panel, so loadAssets must run again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends BaseScreen {
    /**
     * 0 is the start menu, 1 is the page of selectedOption, 2 is the dialog chosen by subOption in
     * the sub-menu.
     */
    private byte menuState;
    /**
     * Set from optionTable[0][cursor] whenever the start menu settles, so it is one of 0, 1, 2 or
     * 5 after loadAssets.
     */
    private int selectedOption;
    /**
     * Follows subCursor in drawOptionMenu: 0 when subCursor is 0, otherwise 1.
     */
    private int subOption;
    /**
     * A single row that maps start-menu cursor positions 0 to 3 to the option ids 0, 1, 2 and 5.
     */
    private int[][] optionTable;
    /**
     * Static, so every instance shares it and it keeps the last start-menu position across unload
     * and a later loadAssets.
     */
    private static int cursor;
    /**
     * Sub-menu position, 0 or 1; handleMenuKey sets it back to 0 each time state 1 is entered.
     */
    private int subCursor;
    private GameContext panel;
    /**
     * onKeyPressed ignores keys until a paint of the start menu or the sub-menu has set this.
     */
    private boolean menuReady;

    private Image background;
    private Image lastImage;
    private Image optionsSprite;
    private Image frameImage;
    private Image arrowImage;

    /**
     * -1, 0 or 1; any nonzero value means a label slide is in progress and drawScrollMenu advances
     * it on each paint.
     */
    private int scrollDir;
    /**
     * Pixels slid so far; it moves by 8 per paint and is reset to 0 once its magnitude reaches 92.
     */
    private int scrollOffset;
    /**
     * Starts at 272, but drawStartMenu sets it to 214 on every paint, and drawOptionMenu reuses
     * that value.
     */
    private int frameY;

    /**
     * Equals scrollDir after the first paint of a slide, so the highlighted arrow frame shows for
     * only that one paint.
     */
    private int lastScrollDir;

    public MenuScreen(GameCanvas canvas) {
        super(canvas);
        this.menuState = 0;
        this.selectedOption = 0;
        this.subOption = 0;
        this.optionTable = null;
        this.subCursor = 0;
        this.panel = null;
        this.menuReady = false;
        this.scrollDir = 0;
        this.scrollOffset = 0;
        this.frameY = 272;
        this.frameDelay = 3L;
    }

    /**
     * Each tick() advances the loading progress. finish() sits after the catch, so it runs even if
     * a load throws; images after the failing one then stay null.
     */
    public final void loadAssets() {
        canvas.screenManager.progress.tick();
        canvas.screenManager.progress.tick();
        canvas.screenManager.progress.tick();
        try {
            this.panel = new GameContext(canvas);
            canvas.screenManager.progress.tick();
            // The row has 4 entries, so the static cursor left from an earlier session must be in
            // 0 to 3.
            this.optionTable = new int[][]{{0, 1, 2, 5}};
            MusicPlayer.getInstance().play("/music/mainmenu.mid");
            canvas.screenManager.progress.tick();
            this.menuState = 0;
            this.selectedOption = this.optionTable[this.menuState][cursor];
            // Keys stay ignored until the first paint has drawn the menu.
            this.menuReady = false;

            this.frameImage = GraphicsUtil.loadImage("/CG/menu_option_frame.png");
            canvas.screenManager.progress.tick();
            this.arrowImage = GraphicsUtil.loadImage("/CG/menu_arrow.png");
            canvas.screenManager.progress.tick();
            this.optionsSprite = GraphicsUtil.loadImage("/CG/menu_options.png");
            canvas.screenManager.progress.tick();
            this.background = GraphicsUtil.loadImage("/CG/bg.png");
            canvas.screenManager.progress.tick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.screenManager.progress.finish();
    }

    public final void paint(Graphics graphics) {
        GraphicsUtil.resetClip(graphics);
        GraphicsUtil.fillBackground(graphics, 0);
        switch (this.menuState) {
            case 0:
                drawStartMenu(graphics);
                return;
            case 1:
                switch (this.selectedOption) {
                    case 0:
                        drawOptionMenu(graphics);
                        return;
                    case 1:
                        canvas.screenManager.drawHelp(graphics);
                        return;
                    case 2:
                        // The panel fills the whole 320x240 area, and then renderer layer 2 is
                        // drawn over it in white (setColor -1).
                        this.panel.draw(graphics, 0, 0, 320, 240);
                        graphics.setColor(-1);
                        canvas.renderer.draw(graphics, 2);
                        FrameDrawer.drawFrame(graphics, 16711680, false, (byte) 1, true, (byte) 3);
                        return;
                    case 3:
                        canvas.screenManager.drawSettings(graphics);
                        return;
                    case 4:
                        // On the first paint this only loads the image and returns, so the dialog
                        // appears from the next paint. If the load fails, every later paint
                        // retries it.
                        if (this.lastImage == null) {
                            try {
                                this.lastImage = GraphicsUtil.loadImage("/Gplus/last.png");
                                return;
                            } catch (IOException err) {
                                err.printStackTrace();
                                return;
                            }
                        }
                        GraphicsUtil.resetClip(graphics);
                        graphics.drawImage(this.lastImage, 160, 120, 3);
                        // Anchor 17 is TOP|HCENTER, so the two prompt lines sit just above and
                        // just below y 120, centred on x 160.
                        TextRenderer.drawString(graphics, "\u4f60\u786e\u5b9a\u8981\u8bbf\u95ee\u6e38\u620f\u9891\u9053", -1, 160, 120 - TextRenderer.lineHeight(), 17);
                        TextRenderer.drawString(graphics, "\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", -1, 160, 120, 17);
                        TextRenderer.drawString(graphics, "\u786e\u5b9a", -1, 5, 240 - TextRenderer.lineHeight(), 20);
                        // Anchor 20 is TOP|LEFT. The x value keeps the right label 5 px from the
                        // right edge, for example a width of 24 gives x 291.
                        TextRenderer.drawString(graphics, "\u8fd4\u56de", -1, 320 - TextRenderer.stringWidth("\u8fd4\u56de") - 5, 240 - TextRenderer.lineHeight(), 20);
                        return;
                    case 5:
                        GraphicsUtil.resetClip(graphics);
                        // Unlike cases 4 and 6, this case loads the image and draws in the same
                        // paint.
                        if (this.lastImage == null) {
                            try {
                                this.lastImage = GraphicsUtil.loadImage("/Gplus/last.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        graphics.drawImage(this.lastImage, 160, 120, 3);
                        TextRenderer.drawString(graphics, "\u60a8\u786e\u8ba4\u9000\u51fa\u6e38\u620f\u5417\uff1f", -1, 160, 120, 17);
                        TextRenderer.drawString(graphics, "\u5426", -1, 5, 240 - TextRenderer.lineHeight(), 20);
                        TextRenderer.drawString(graphics, "\u662f", -1, 320 - TextRenderer.stringWidth("\u662f") - 5, 240 - TextRenderer.lineHeight(), 20);
                        return;
                    case 6:
                        if (this.lastImage == null) {
                            try {
                                this.lastImage = GraphicsUtil.loadImage("/Gplus/last.png");
                                return;
                            } catch (IOException err) {
                                err.printStackTrace();
                                return;
                            }
                        }
                        GraphicsUtil.resetClip(graphics);
                        graphics.drawImage(this.lastImage, 160, 120, 3);
                        TextRenderer.drawString(graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", -1, 160, 120 - TextRenderer.lineHeight(), 17);
                        TextRenderer.drawString(graphics, "\u5c3d\u5728\u6e38\u620f\u9891\u9053", -1, 160, 120, 17);
                        TextRenderer.drawString(graphics, "wap.games.example", -1, 160, 120 + TextRenderer.lineHeight(), 17);
                        TextRenderer.drawString(graphics, "\u786e\u5b9a", -1, 5, 240 - TextRenderer.lineHeight(), 20);
                        TextRenderer.drawString(graphics, "\u9000\u51fa", -1, 320 - TextRenderer.stringWidth("\u9000\u51fa") - 5, 240 - TextRenderer.lineHeight(), 20);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (this.subOption) {
                    case 1:
                        // The dialog for the second sub-menu entry, with its text taken from
                        // langText[13].
                        this.panel.draw(graphics, true, GameCanvas.langText[13], 0, true, (byte) 1, true, (byte) 3);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void onKeyPressed(int key) {
        // A set keyConsumed flag swallows exactly one key press and clears itself.
        if (AppFlags.keyConsumed) {
            AppFlags.keyConsumed = false;
            MusicPlayer.getInstance();
            return;
        }
        if (!menuReady) {
            return;
        }
        switch (this.menuState) {
            case 0:
                handleMenuKey(key);
                break;
            case 1:
                switch (this.selectedOption) {
                    case 0:
                        // The sub-menu only takes keys when GameData.hasSavedGame is set. When it
                        // is false, handleMenuKey has already changed screen.
                        if (GameData.hasSavedGame) {
                            handleConfirmKey(key);
                            break;
                        }
                        break;
                    case 1:
                        // handleHelpKey returning false means the help page is left, so the menu
                        // goes back to state 0.
                        if (!canvas.screenManager.handleHelpKey(key)) {
                            resetState();
                            break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            // Keys -1/116 and -2/98 scroll the renderer text, and -7 goes back to
                            // the start menu.
                            case -1:
                            case 116:
                                canvas.renderer.scrollUp(true);
                                return;
                            case -2:
                            case 98:
                                canvas.renderer.scrollDown(true);
                                return;
                            case -7:
                                resetState();
                                return;
                            default:
                                return;
                        }
                    case 3:
                        // The same pattern as help: a false result from the settings handler
                        // leaves the settings page for state 0.
                        if (!canvas.screenManager.handleSettingsKey(key)) {
                            resetState();
                            if (KeyState.isSoundEnabled()) {
                                MusicPlayer.getInstance();
                                break;
                            }
                        }
                        break;
                    case 4:
                        switch (key) {
                            // Keys -6, -5 and 103 pass the fixed address to midlet.WebRequest; key
                            // -7 goes back.
                            case -6:
                            case -5:
                            case 103:
                                canvas.midlet.WebRequest("http://channel.example/gamecms/go/jpgd");
                                return;
                            case -7:
                                resetState();
                                return;
                            default:
                                return;
                        }
                    case 5:
                        // In the exit dialog, -6 goes back to the menu and -7 stops the game.
                        if (key == -6) {
                            resetState();
                            break;
                        } else if (key == -7) {
                            GameCanvas.stopGame();
                            break;
                        }
                        break;
                    case 6:
                        switch (key) {
                            // -7 stops the game directly, while the confirm keys send the web
                            // request first and then break to stopGame. Any other key returns
                            // without stopping.
                            case -7:
                                break;
                            case -6:
                            case -5:
                            case 103:
                                canvas.midlet.WebRequest("http://channel.example/gamecms/go/jpgd");
                                break;
                            default:
                                return;
                        }
                        GameCanvas.stopGame();
                        return;
                }
                return;
            case 2:
                switch (this.subOption) {
                    case 1:
                        // Confirming here starts a new game: it clears the renderer and the game
                        // data, then calls changeScreen with (1, 2), the same target as a new game
                        // from the start menu. Key -7 goes back instead.
                        switch (key) {
                            case -7:
                                resetState();
                                return;
                            case -6:
                            case -5:
                            case 103:
                                canvas.renderer.reset();
                                resetGameData();
                                canvas.screenManager.changeScreen((byte) 1, (byte) 2, false, true);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public final void onHide(int nextState) {
        // Hides the renderer whatever nextState is.
        canvas.renderer.hide();
    }

    /**
     * Only two states animate: option 6 in state 1 and subOption 1 in state 2. Both tick
     * panel until GameContext.animationDone.
     */
    public final void update() {
        // Called every update, whatever menuState is.
        MusicPlayer.getInstance().checkState();
        switch (this.menuState) {
            case 1:
                switch (this.selectedOption) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    default:
                        return;
                    case 6:
                        if (!GameContext.animationDone) {
                            this.panel.tick();
                            return;
                        }
                        return;
                }
            case 2:
                switch (this.subOption) {
                    case 1:
                        if (!GameContext.animationDone) {
                            this.panel.tick();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * After this, optionTable and panel are null. The screen needs loadAssets again
     * before paint or key handling.
     */
    public final void unload() {
        this.optionTable = null;
        this.panel = null;
        canvas.screenManager.releaseResources();
        canvas.screenManager.clearCache();
        MusicPlayer.getInstance().reset();
        System.gc();
    }

    public final void pause() {
        // Only closes the player. Nothing in this class starts the music again afterwards.
        MusicPlayer.getInstance().closePlayer();
    }

    private void drawStartMenu(Graphics g) {
        // Sets menuReady and frameY on every paint, so the inner block always runs once the menu
        // has been painted.
        GraphicsUtil.resetClip(g);
        g.drawImage(this.background, 160, 120, 3);
        this.menuReady = true;
        this.frameY = 214;
        if (this.menuReady) {
            // Anchor 24 (TOP|RIGHT) draws the frame to the left of x 160. The drawRegion call
            // after it uses transform 2 (mirror) with anchor 20 (TOP|LEFT) to draw the same frame
            // reversed to the right, which gives a symmetric frame.
            g.drawImage(this.frameImage, 160, this.frameY, 24);
            GraphicsUtil.drawRegion(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 2, 160, this.frameY, 20);
            int selected;
            // Base 0 and count 4 use sprite rows 0 to 3, one for each optionTable entry.
            if ((selected = drawScrollMenu(g, 0, 4, this.frameY, cursor)) != -1) {
                cursor = selected;
                // Updates selectedOption as soon as a slide ends, so a confirm key then acts on
                // the label now shown.
                this.selectedOption = this.optionTable[0][cursor];
            }
            FrameDrawer.drawFrame(g, 16711680, true, (byte) 1, false, (byte) 3);
        }
    }

    // Draws the arrows and the sliding option label; returns the new index once a scroll completes, else -1.
    private int drawScrollMenu(Graphics g, int base, int count, int y, int index) {
        // Arrows and labels are vertically centred at rowY + 8, which is 11 px below the frame
        // top.
        int rowY = y + 3;
        // The arrow image holds two frames side by side; arrowW is the width of one frame.
        int arrowW = this.arrowImage.getWidth() / 2;
        int arrowH = this.arrowImage.getHeight();
        // The left arrow sits at x 114 with anchor 6 (VCENTER|LEFT), and the right arrow at x 206,
        // mirrored, with anchor 10 (VCENTER|RIGHT). The second (highlighted) frame is drawn only
        // while lastScrollDir still differs from scrollDir.
        if (this.scrollDir == 1 && this.lastScrollDir != this.scrollDir) {
            drawImageRegion(g, this.arrowImage, arrowW, 0, arrowW, arrowH, 0, 114, rowY + 8, 6);
            this.lastScrollDir = this.scrollDir;
        } else {
            drawImageRegion(g, this.arrowImage, 0, 0, arrowW, arrowH, 0, 114, rowY + 8, 6);
        }
        if (this.scrollDir == -1 && this.lastScrollDir != this.scrollDir) {
            drawImageRegion(g, this.arrowImage, arrowW, 0, arrowW, arrowH, 2, 206, rowY + 8, 10);
            this.lastScrollDir = this.scrollDir;
        } else {
            drawImageRegion(g, this.arrowImage, 0, 0, arrowW, arrowH, 2, 206, rowY + 8, 10);
        }
        // The clip runs from the inner edge of one arrow to the inner edge of the other, so
        // sliding labels are cut off there. For example, an arrowW of 10 gives x 124 and a width
        // of 72.
        g.setClip(114 + arrowW, rowY, 92 - arrowW * 2, 17);
        // The sprite holds 7 labels stacked in equal rows, and a label is picked by row index +
        // base.
        int itemH = this.optionsSprite.getHeight() / 7;
        int spriteW = this.optionsSprite.getWidth();
        if (this.scrollDir == 0) {
            GraphicsUtil.drawRegion(g, this.optionsSprite, 0, itemH * (index + base), spriteW, itemH, 0, 160, rowY + 8, 3);
        } else {
            // Each paint moves the label by 8 px. With scrollDir 1 the offset runs 8, 16 … 88, and
            // reaches 96 on the 12th paint, which ends the slide.
            this.scrollOffset += this.scrollDir * 8;
            GraphicsUtil.drawRegion(g, this.optionsSprite, 0, itemH * (index + base), spriteW, itemH, 0, 160 + this.scrollOffset, rowY + 8, 3);
            // The incoming label is drawn 92 px behind the outgoing one, so it ends near the
            // centre as the offset reaches 92. Adding count keeps the modulo non-negative. With
            // count 4 and index 0, scrollDir 1 gives 3 and scrollDir -1 gives 1.
            GraphicsUtil.drawRegion(g, this.optionsSprite, 0, itemH * ((index - this.scrollDir + count) % count + base), spriteW, itemH, 0, 160 + this.scrollOffset - this.scrollDir * 92, rowY + 8, 3);
            if (Math.abs(this.scrollOffset) >= 92) {
                int nextIndex = (index - this.scrollDir + count) % count;
                this.scrollDir = 0;
                // Clearing all three values makes the next paint static until another key sets
                // scrollDir.
                this.scrollOffset = 0;
                this.lastScrollDir = 0;
                return nextIndex;
            }
        }
        return -1;
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 103:
                // Confirm keys -6, -5 and 103 enter state 1 with the sub-menu at its first entry,
                // then act on selectedOption.
                this.subCursor = 0;
                this.menuState = 1;
                switch (this.selectedOption) {
                    case 0:
                        // When GameData.hasSavedGame is false, option 0 skips the sub-menu and
                        // starts directly with reset game data.
                        if (!GameData.hasSavedGame) {
                            resetGameData();
                            canvas.screenManager.changeScreen((byte) 1, (byte) 2, false, true);
                            return;
                        }
                        this.subOption = 0;
                        return;
                    case 1:
                        KeyState.showHelp = true;
                        return;
                    case 2:
                        // Loads the fixed text into the renderer in an area at x 0, y 5, 320 wide,
                        // with the height fitted to 240 minus one text line. paint option 2 then
                        // shows it.
                        canvas.renderer.setText("\u793a\u4f8b\u95e8\u6237*\u66f4\u591a\u6e38\u620f\uff1a*\u793a\u4f8b\u5382\u5546\u4e13\u533a*http://www.portal.example/com_spec.php?id=28",
                                0, 5, 320, TextRenderer.fitHeight(240 - TextRenderer.lineHeight() - 1));
                        return;
                    case 3:
                        canvas.screenManager.openSettings();
                        return;
                    case 5:
                        // Starts the panel animation for the option with id 5. paint shows the
                        // exit dialog for this id.
                        this.panel.startAnimation();
                        return;
                    default:
                        return;
                }
            // scrollDir -1 makes drawScrollMenu step to index + 1, and scrollDir 1 steps to index
            // - 1, both wrapping.
            case -4:
            case 104:
                this.scrollDir = -1;
                return;
            case -3:
            case 102:
                this.scrollDir = 1;
                return;
            default:
                return;
        }
    }

    private void drawOptionMenu(Graphics g) {

        GraphicsUtil.resetClip(g);
        // Keeps frameY as drawStartMenu left it instead of setting it again.
        g.drawImage(this.background, 160, 120, 3);
        this.menuReady = true;
        if (this.menuReady) {
            g.drawImage(this.frameImage, 160, this.frameY, 24);

            drawImageRegion(g, this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), 2, 160, this.frameY, 20);
            int selected;
            // Sprite rows start at base 5 with 2 entries, the last two of the 7. Entry 0 sets
            // subOption 0 and entry 1 sets subOption 1.
            if ((selected = drawScrollMenu(g, 5, 2, this.frameY, this.subCursor)) != -1) {
                this.subCursor = selected;
                if (this.subCursor == 0) {
                    this.subOption = 0;
                } else {
                    this.subOption = 1;
                }
            }
            FrameDrawer.drawFrame(g, 16711680, true, (byte) 1, true, (byte) 3);
        }
    }

    private void handleConfirmKey(int key) {
        switch (key) {
            case -6:
            case -5:
            case 103:
                // State 2 is entered before branching. subOption 0 then leaves at once through
                // changeScreen, while subOption 1 stays here for the animation and dialog.
                this.menuState = 2;
                switch (this.subOption) {
                    case 0:
                        // A BattleScene is built and loaded only when GameData.hasSavedGame is
                        // set. changeScreen runs in both cases.
                        if (GameData.hasSavedGame) {
                            canvas.screenManager.currentScene = new BattleScene(canvas);
                            SaveManager.loadGame();
                            canvas.screenManager.currentScene.prepare();
                            canvas.screenManager.currentScene.setRunning(true);
                        }
                        canvas.screenManager.changeScreen((byte) 1, (byte) 1, false, true);
                        return;
                    case 1:
                        this.panel.startAnimation();
                        return;
                    default:
                        return;
                }
            case -7:
                // Leaves the sub-menu for the start menu. The scroll keys below act as they do in
                // handleMenuKey.
                resetState();
                return;
            case -4:
            case 104:
                this.scrollDir = -1;
                return;
            case -3:
            case 102:
                this.scrollDir = 1;
                return;
            default:
                return;
        }
    }

    private void resetState() {
        this.menuState = 0;
        // Uses the static cursor, so the start menu shows the label it last showed. Needs
        // optionTable, which is set by loadAssets.
        this.selectedOption = this.optionTable[this.menuState][cursor];
    }

    private void resetGameData() {
        // Clearing hasSavedGame makes the next option-0 confirm skip the sub-menu and start a new
        // game directly.
        GameData.hasSavedGame = false;
        GameData.levelIndex = 0;
        GameData.stage = 1;
        GameData.subStage = 0;
        GameData.selectedIndex = -1;
        GameData.targetIndex = -1;
        // 20 rows of 3 flags: row 0 is all true, row 1 has its first two set, and every other row
        // has only the middle flag set.
        GameData.flags = new boolean[][]{{true, true, true},
                {true, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false},
                {false, true, false}};
        GameData.phase = 0;
        // Dropping the scene makes sure no loaded game survives into the new one.
        canvas.screenManager.currentScene = null;
    }

    private static void drawImageRegion(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int trans, int dstX, int dstY, int anchor) {
        // The clip is reset before each draw, so a clip left by an earlier draw never cuts this
        // region.
        GraphicsUtil.resetClip(g);
        g.drawRegion(img, srcX, srcY, srcW, srcH, trans, dstX, dstY, anchor);
    }

    public final String getResourcePath(String baseDir, int index) {
        String cgPath = null;
        // Only "/CG/begin_cg.anu" with an index from 0 to 4 maps to an image path. Any other base
        // or index returns null.
        if (baseDir.equals("/CG/begin_cg.anu")) {
            switch (index) {
                case 0:
                    cgPath = "/CG/cover_hero1.png";
                    break;
                case 1:
                    cgPath = "/CG/cover_hero2.png";
                    break;
                case 2:
                    cgPath = "/CG/cover_hero3.png";
                    break;
                case 3:
                    cgPath = "/CG/cover_hero4.png";
                    break;
                case 4:
                    cgPath = "/CG/cover_title.png";
                    break;
            }
        }
        return cgPath;
    }
}
