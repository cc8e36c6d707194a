/*
 * Shows a cover animation, then a title overlay and a blinking prompt, and leaves for screen (1,
 * 0) on a key press. loadAssets must run before paint, because it loads the two overlay images
 * and, through loadSequence, the animated sprite that paint draws and advances on each call. Once
 * the sprite stops playing, paint counts frames for a short shake and starts drawing the overlays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CoverScreen extends BaseScreen {

    private AnimSprite coverSprite = null;
    private Image subtitleImage;
    private Image flowerImage;

    private int frameCount;
    private short blinkTimer = 0;

    public CoverScreen(GameCanvas gameCanvas) {
        super(gameCanvas);
    }

    /**
     * Ticks the shared loading progress before each of the three load steps and finishes it last;
     * an exception from an image load skips the remaining steps, including finish().
     */
    public final void loadAssets() {
        try {
            this.canvas.screenManager.progress.tick();
            this.subtitleImage = GraphicsUtil.loadImage("/CG/cover_subtitle.png");

            this.canvas.screenManager.progress.tick();
            this.flowerImage = GraphicsUtil.loadImage("/CG/cover_flower.png");

            this.canvas.screenManager.progress.tick();

            this.loadSequence();
            this.canvas.screenManager.progress.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        GraphicsUtil.fillBackground(g, 0);


        // paint relies on coverSprite set by loadSequence, so a failed load leaves it null here.
        if (!this.coverSprite.playing) {
            // Screen shake effect during the first frames
            if (this.frameCount < 3 && this.frameCount > 0) {
                // Only frameCount 1 and 2 reach here: 1/2 is 0, which is even, so the origin
                // shifts by (3, 3); 2/2 is 1, which is odd, and translate(0, 0) moves nothing.
                if (this.frameCount / 2 % 2 == 0) {
                    g.translate(3, 3);
                } else {
                    g.translate(0, 0);
                }
            }
            this.frameCount++;
        }


        this.coverSprite.draw(g, 160, 120);
        this.coverSprite.update();

        // The overlays appear only after the cover animation has stopped, and they are drawn over
        // the sprite's frame.
        if (!this.coverSprite.playing) {
            g.drawImage(this.subtitleImage, 195, 230, 20);
            g.drawImage(this.flowerImage, 0, 281, 20);
        }

        // Wrapping the timer into 0..9 shows the prompt for five paints out of every ten.
        this.blinkTimer %= 10;

        if (this.blinkTimer < 5) {
            // Blinking prompt text
            TextRenderer.drawString(g, GameCanvas.langText[40],
                    16776960, // yellow
                    16711680, // red
                    160,
                    240 - (TextRenderer.lineHeight() * 2),
                    17);
        }

        this.blinkTimer = (short) (this.blinkTimer + 1);
    }

    private void loadSequence() {
        try {
            this.coverSprite = new AnimSprite(
                    AnimLoader.load("/CG/begin_cg.anu", false, this),
                    160,
                    240
            );
            this.coverSprite.setAnim(0);
            this.coverSprite.loopCount = -1;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void exitScreen() {

        this.canvas.screenManager.changeScreen((byte) 1, (byte) 0, false, false);
    }

    public final void onPointerPressed(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    /**
     * Any key leaves the screen, except that a set keyConsumed flag swallows exactly one press and
     * is cleared.
     */
    public final void onKeyPressed(int key) {
        if (AppFlags.keyConsumed) {
            AppFlags.keyConsumed = false;
            return;
        }
        exitScreen();
    }

    public final void onKeyReleased(int key) {
    }

    public final void pause() {
    }

    /**
     * Only the sprite is dropped; the subtitle and flower images stay referenced by this screen.
     */
    public final void unload() {
        this.coverSprite = null;

        System.gc();
    }

    public final void resume() {
    }

    /**
     * Maps an animation file and frame index to the image it needs: the petal file gives one image
     * for any frame, begin_cg.anu frames 0 to 4 give the four hero images and the title, and
     * anything else returns null.
     */
    public final String getResourcePath(String path, int frameIndex) {
        String imagePath = null;

        if (path.equals("/CG/petal.anu")) {
            imagePath = "/CG/petal.png";
        }

        if (path.equals("/CG/begin_cg.anu")) {
            switch (frameIndex) {
                case 0:

                    imagePath = "/CG/cover_hero1.png";
                    break;
                case 1:

                    imagePath = "/CG/cover_hero2.png";
                    break;
                case 2:

                    imagePath = "/CG/cover_hero3.png";
                    break;
                case 3:

                    imagePath = "/CG/cover_hero4.png";
                    break;
                case 4:

                    imagePath = "/CG/cover_title.png";
                    break;
            }
        }

        return imagePath;
    }
}
