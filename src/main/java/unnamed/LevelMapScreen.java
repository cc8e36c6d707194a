/*
 * A level-select screen that lists ten level names from one image strip, marks locked rows, and
 * lets the player move a highlight and open a dialog for the chosen row. loadAssets must run
 * first, because it loads the images and the cursor sprite, derives the list layout from the strip
 * size, and creates the panel used for the title bar and dialogs. paint draws the list and then,
 * when showDialog is set, either the exit confirmation or the dialog for the selected row.
 * handleKey moves between these states and either starts the chosen level or returns to screen (1,
 * 0).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelMapScreen extends BaseScreen {

    /**
     * Panel drawn behind the title and dialog texts; it is created at the end of loadAssets, so
     * paint needs loadAssets to have run.
     */
    private GameContext panel = null;
    private AnimSprite cursor = null;
    private int mapX = 30;
    private int mapY = 35;
    private int rowHeight = 215;
    private Image backgroundImage = null;
    /**
     * showDialog opens a dialog; showConfirm is set together with it and turns that dialog into
     * the exit confirmation instead of the row dialog.
     */
    private boolean showDialog = false;
    private boolean showConfirm = false;
    private int selectedRow = 0;
    private int cursorX = 0;
    private int cursorY = 0;
    private Image mapNameImage = null;
    private Image lockImage = null;
    private int rowCount = 0;
    private int rowStep = 0;


    public LevelMapScreen(GameCanvas gameCanvas) {
        super(gameCanvas);

    }

    /**
     * Progress is ticked after the image loads and again after the panel is made. A load exception
     * skips the layout, but the panel is still created and progress is still finished.
     */
    public final void loadAssets() {
        try {

            this.backgroundImage = GraphicsUtil.loadImage("/menu/mainmenu_bg.png");

            // Load level name text strip
            this.mapNameImage = GraphicsUtil.loadImage("/levelmap/text_map_name.png");

            // Load lock overlay icon for unavailable levelmap
            this.lockImage = GraphicsUtil.loadImage("/menu/magiclock.png");

            // Load selection arrow animation for choosing levels
            this.cursor = new AnimSprite(
                    AnimLoader.load("/levelmap/select.anu", false, this),
                    160,
                    120
            );

            this.cursor.setAnim(0);
            this.cursor.loopCount = -1;

            this.canvas.screenManager.progress.tick();

            // Layout: the shift binds looser than the minus, so mapX is (320 - width) / 2, which
            // is 60 for a 200-pixel strip. A 330-pixel-tall strip gives rowHeight 30 and rowStep
            // 35.
            this.selectedRow = 0;  // Start with first level selected
            // Center the levelmap list horizontally on screen
            this.mapX = 320 - this.mapNameImage.getWidth() >> 1;

            // Set starting Y position for first levelmap item
            this.mapY = 50;

            // Height of each levelmap text item: the strip holds 11 rows
            this.rowHeight = this.mapNameImage.getHeight() / 11;

            // Determine how many level to display
            this.rowCount = 10;

            // Calculate spacing between levelmap items
            this.rowStep = this.rowHeight + 5;

            // Position the selection arrow to left of levelmaps
            this.cursorX = this.mapX - 20;

            // The cursor sits 20 pixels left of the list, at the vertical middle of the first row;
            // paint adds selectedRow * rowStep to it.
            this.cursorY = this.mapY + (this.rowHeight >> 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.canvas.screenManager.progress.tick();

        this.panel = new GameContext(this.canvas);

        this.canvas.screenManager.progress.tick();

        this.canvas.screenManager.progress.finish();
    }

    public final void paint(Graphics g) {
        paintMap(g);
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void onKeyPressed(int key) {

        // A set keyConsumed flag swallows one key press and is cleared.
        if (AppFlags.keyConsumed) {
            // Consume the pending flag instead of handling the key
            AppFlags.keyConsumed = false;
            MusicPlayer.getInstance();
            return;
        }

        handleKey(key);
    }

    public final void onKeyReleased(int key) {
    }

    public final void pause() {
    }

    /**
     * Drops the panel, cursor and background, unloads all loaded animations and resets the music
     * player; the name strip and lock images stay referenced.
     */
    public final void unload() {
        // Drop references held by this screen
        this.panel = null;

        this.cursor = null;

        this.backgroundImage = null;

        // Request all animations be unloaded
        AnimLoader.unloadAll();

        MusicPlayer.getInstance().reset();

        // Suggest garbage collection
        System.gc();
    }

    public final void resume() {
        MusicPlayer.getInstance().closePlayer();
    }

    private void paintMap(Graphics g) {

        GraphicsUtil.resetClip(g);
        g.drawImage(this.backgroundImage, 0, 0, 20);
        // The top panel is one text line plus 10 pixels tall, and the title is drawn over it at y
        // 10.
        this.panel.draw(
                g,
                0,
                5,
                320,
                TextRenderer.lineHeight() + 10  // Text height + 10px padding
        );

        g.setColor(-1);
        // Draw title
        TextRenderer.drawString(g, GameCanvas.langText[44],
                160, 10, 17);

        if (this.rowCount <= 10) {
            int r = 0;

            while (r < this.rowCount) {
                // Set clipping to show only one levelmap item
                // This prevents drawing outside the item's bounds
                g.setClip(this.mapX, this.mapY + r * this.rowStep,
                        this.mapNameImage.getWidth(), this.rowHeight);

                // The clip and the image offset together show strip row r in list slot r. The clip
                // starts at mapY + r*rowStep, and placing the image top at mapY + 5r puts strip
                // row r at mapY + 5r + r*rowHeight, the same place. Example with rowHeight 30 and
                // row 2: both the clip and the strip row start at mapY + 70.
                g.drawImage(this.mapNameImage, this.mapX,
                        this.mapY + r * (this.rowStep - this.rowHeight), 20);
                // Draw lock overlay on top if levelmap is not available
                if (!GameData.flags[r][0]) {
                    // Rows whose flags[r][0] is false get the lock icon just left of the name, 4
                    // pixels below the row top.
                    g.setClip(this.mapX - lockImage.getWidth(), this.mapY + r * this.rowStep + 4, this.lockImage.getWidth(), this.lockImage.getHeight());
                    g.drawImage(this.lockImage, this.mapX - lockImage.getWidth(), this.mapY + r * this.rowStep + 4, 20);
                }
                r++;
            }

            GraphicsUtil.resetClip(g);
            g.setColor(16776960);

            // The highlight box starts at the cursor and always ends at x 190. With cursorX 40 it
            // is 150 wide and 15 tall, spanning 7 pixels above to 8 below the middle of the
            // selected row.
            int highlightWidth = 160 - this.cursorX + 30;
            g.drawRect(this.cursorX, this.cursorY + this.selectedRow * this.rowStep - 7, highlightWidth, 15);

            FrameDrawer.drawFrame(g, 0, true, (byte) 1, true, (byte) 3);
        }

        // The exit confirmation takes priority over the row dialog and returns before it.
        // Otherwise, locked rows, row 0 and other rows each darken the screen and show their own
        // text in a two-line panel centred on y 120; only the locked case passes false to
        // drawFrame.
        if (this.showDialog) {
            if (this.showConfirm) {

                String confirmMsg = GameCanvas.langText[26] + GameCanvas.langText[23];

                this.panel.draw(g, false, confirmMsg,
                        0, true, (byte) 1, true, (byte) 2);
                return;
            }

            // Show info dialog for the selected levelmap
            if (!GameData.flags[this.selectedRow][0]) {

                // Levelmap is locked
                GraphicsUtil.fillRect(g, 0, 0, 320, 240);
                this.panel.draw(g, 0, 120 - TextRenderer.lineHeight(), 320, TextRenderer.lineHeight() * 2);
                TextRenderer.drawString(g, GameCanvas.langText[53], -1, 160, 120, 3);
                FrameDrawer.drawFrame(g, 0, false, (byte) 1, true, (byte) 3);
            } else if (selectedRow == 0) {
                GraphicsUtil.fillRect(g, 0, 0, 320, 240);
                panel.draw(g, 0, 120 - TextRenderer.lineHeight(), 320, TextRenderer.lineHeight() * 2);
                TextRenderer.drawString(g, GameCanvas.langText[54], -1, 160, 120, 3);
                FrameDrawer.drawFrame(g, 0, true, (byte) 1, true, (byte) 3);
            } else {
                GraphicsUtil.fillRect(g, 0, 0, 320, 240);

                // Draw dialog background box
                this.panel.draw(g, 0, 120 - TextRenderer.lineHeight(), 320, TextRenderer.lineHeight() * 2);

                TextRenderer.drawString(g, GameCanvas.langText[52], -1, 160, 120, 3);

                // Draw OK/CANCEL buttons with OK selected
                FrameDrawer.drawFrame(g, 0, true, (byte) 1, true, (byte) 3);
            }
        }
    }

    /**
     * Keys -6, -5 and 103 act as confirm and -7 as back in all three states: the exit
     * confirmation, the row dialog and the list. The list also takes -2 or 98 and -1 or 116 to
     * move the selection.
     */
    private void handleKey(int key) {
        if (this.showDialog) {
            if (this.showConfirm) {

                switch (key) {
                    case -6:
                    case -5:
                    case 103:

                        // Confirming the exit leaves for screen (1, 0) at once.
                        this.canvas.screenManager.changeScreen((byte) 1, (byte) 0, false, false);
                        return;
                    case -7:

                        this.showDialog = false;

                        this.showConfirm = false;
                        break;
                }
            } else {
                switch (key) {
                    case -6:

                    case -5:
                    case 103:

                        // A locked row does nothing and leaves the dialog open. Row 0 resets
                        // GameData.stage and goes to screen (1, 2). Any other row becomes
                        // GameData.levelIndex and goes to screen (1, 3).
                        if (GameData.flags[this.selectedRow][0]) {
                            if (selectedRow == 0) {
                                GameData.stage = 0;
                                canvas.screenManager.changeScreen((byte) 1, (byte) 2, false, true);
                            } else {
                                GameData.levelIndex = this.selectedRow;
                                canvas.screenManager.changeScreen((byte) 1, (byte) 3, false, true);
                            }
                            return;
                        }
                        break;
                    case -7:

                        this.showDialog = false;
                        break;
                }

            }
        } else {
            switch (key) {
                case -2:
                case 98:

                    // Moving down wraps from row 9 to 0 and moving up wraps from 0 to 9, which
                    // keeps selectedRow inside the ten drawn rows.
                    if (this.selectedRow >= 9) {
                        this.selectedRow = 0;
                    } else {
                        this.selectedRow++;
                    }
                    break;
                case -1:
                case 116:
                    if (this.selectedRow <= 0) {
                        this.selectedRow = 9;
                    } else {
                        this.selectedRow--;
                    }
                    break;

                case -6:
                case -5:
                case 103:

                    // Confirm opens the row dialog, and paint chooses that dialog's content by
                    // selectedRow.
                    this.showDialog = true;
                    return;
                case -7:
                    // Back on the list opens the exit confirmation and deactivates the panel; if
                    // showConfirm is already set, it clears both flags instead.
                    if (this.showConfirm) {
                        this.showDialog = false;
                        this.showConfirm = false;
                        return;
                    }
                    this.showDialog = true;
                    this.showConfirm = true;
                    this.panel.setActive(false);
                    break;
            }

        }
    }

    /**
     * Returns the image path for an animation file and frame index, or null for an unknown file or
     * an unlisted frame; in this class only select.anu is loaded.
     */
    public final String getResourcePath(String path, int frameIndex) {
        String imagePath = null;

        if (path.equals("/levelmap/BackGround.anu")) {
            switch (frameIndex) {
                case 0:

                    imagePath = "/levelmap/base_map.png";
                    break;
                case 1:

                    imagePath = "/levelmap/casing.png";
                    break;

            }
        } else if (path.equals("/levelmap/select.anu")) {
            imagePath = "/levelmap/Jiantou.png";
        } else if (path.equals("/levelmap/BossBG.anu")) {
            imagePath = "/levelmap/UI_map3_fire.png";
        } else if (path.equals("/levelmap/newPoint.anu")) {
            imagePath = "/levelmap/UI_map1.png";
        } else if (path.equals("/levelmap/bigmap.anu")) {
            switch (frameIndex) {
                case 0:

                    imagePath = "/levelmap/UI_map_bg.png";
                    break;
                case 1:

                    imagePath = "/levelmap/UI_map2.png";
                    break;
                case 2:

                    imagePath = "/menu/UI_01.png";
                    break;

            }
        } else if (path.equals("/levelmap/levelname.anu")) {
            switch (frameIndex) {
                case 0:

                    imagePath = "/levelmap/text_map_name.png";
                    break;
                case 1:

                    imagePath = "/menu/g_num_5.png";
                    break;

            }
        } else if (path.equals("/menu/dialog.anu")) {
            imagePath = "/menu/dialog_material.png";
        }

        return imagePath;
    }
}
