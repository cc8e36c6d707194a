/*
 * Plays a scripted cutscene in two phases, a story part and a village part, each a numbered
 * sequence of steps. loadAssets builds the dialog, script index, tile layer and sprites, ticking
 * the screen manager's progress bar after each one, and it must run before paint, which uses them
 * directly. Each paint call both draws and advances the sequence: drawStoryPhase or
 * drawVillagePhase runs the current step, moves sprites and the camera, and bumps step when that
 * step's condition is met, so pacing follows the paint rate. Steps that open a dialog set
 * inDialog; while it is set, paint draws the dialog on top, update lays it out and key presses go
 * to it. Outside a dialog, key code -7 jumps to the next scene. Fade values, frameTimer and
 * scrollX are shared by the steps and carried across the switch from story to village.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class VillageScene extends BaseScreen {
	/**
	 * Camera offset in world pixels. Every sprite and the tile layer are drawn at their world x
	 * minus this value, so raising it pans the view right.
	 */
	private int scrollX = 0;
	/**
	 * While true, paint draws the dialog over the scene, update calls its layout, and onKeyPressed
	 * hands keys to it instead of the skip handling.
	 */
	private boolean inDialog = false;
	/**
	 * Frame counter reused by several steps: story steps 1, 3, 7 and 9 and village steps 2 and 5.
	 * Each of them puts it back to 0 before moving on, so the next user starts counting from 0.
	 */
	private int frameTimer = 0x0;
	/**
	 * Narration overlay that is shown after a fade to black, together with canvas.renderer text.
	 */
	private GameContext narration = null;
	private DialogView dialog = null;
	/**
	 * select(n) chooses a script, and ScriptIndex.current then indexes scriptEntries for
	 * dialog.start. The story uses scripts 0, 4, 1, 2 and 3 in that order, and the village uses 5
	 * and 6.
	 */
	private ScriptIndex storyScript = null;
	/**
	 * Background tile layer: index 0 for the story phase, then replaced with index 1 at the switch
	 * to the village.
	 */
	private TileLayer level = null;
	/**
	 * Building strip tiled along the bottom in the village phase. It is loaded only at the phase
	 * switch, so drawVillagePhase depends on that switch having run.
	 */
	private Image mapImage = null;
	/**
	 * Selects the painter: 0 runs drawStoryPhase and 1 runs drawVillagePhase.
	 */
	private int phase = 0x0;
	/**
	 * Case index inside the current phase's switch. The value -1 is used only by the story phase.
	 */
	private int step = -1;
	/**
	 * Ground line y for the characters. loadAssets replaces 255 with 192, and the village switch
	 * lowers it by 70 to 122.
	 */
	private int baseY = 255;
	/**
	 * Set when a fade has reached full strength and the narration is up. The story leaves it true,
	 * and village step 0 relies on that to fade back in.
	 */
	public boolean fadeDone = false;
	/**
	 * Fade strength, stepped by 6 per frame between 0 and 255.
	 */
	public int fadeAlpha = 0x0;
	/**
	 * Pixels captured in story step 8. Both fades in the story and the village work on this same
	 * snapshot.
	 */
	public int[] fadeSnapshot = null;
	private AnimSprite lijingSprite = null;
	/**
	 * Animation index that restarts lijingSprite when its current animation stops. Steps change it
	 * to switch his pose.
	 */
	private int lijingFrame = 0x0;
	private int lijingX = 0x0;
	private AnimSprite impact1Sprite = null;
	private AnimSprite impact5Sprite = null;
	private AnimSprite magicBgSprite = null;
	private AnimSprite nezhaSprite = null;
	private int nezhaFrame = 0x0;
	private int nezhaX = 0x0;
	private AnimSprite immortalSprite = null;
	private int immortalX = 0x0;
	private int immortalY = 0x0;
	private AnimSprite guangzhuSprite = null;
	private AnimSprite teacherSprite = null;
	/**
	 * Animation index for the teacher. It starts at 1, is set to 2 at the end of story step 6 and
	 * to 0 at the end of step 7.
	 */
	private int teacherFrame = 0x1;
	/**
	 * Loaded with loopCount 1. Story step 2 draws it only while it is playing and never restarts
	 * it.
	 */
	private AnimSprite crySprite = null;
	private int cryFrame = 0x0;
	private AnimSprite churingaSprite = null;
	private int churingaX = 0x0;
	private int churingaY = 0x0;
	private AnimSprite churingaGlowSprite = null;
	private int glowX = 0x0;
	private int glowY = 0x0;
	private AnimSprite skipSprite = null;
	/**
	 * Scroll offset for drawScrollText. It is static, so every instance shares it. It is reset to
	 * 0 when the text changes or when a scroll completes.
	 */
	public static int textScrollY;
	/**
	 * Cache key: the text is wrapped again only when the text passed in differs from this.
	 */
	private static String lastText = "";
	/**
	 * Output of wrapText. The array has 100 entries, so any text given to drawScrollText must wrap
	 * to no more than 100 lines.
	 */
	private static String[] wrappedLines = new String[100];
	private static int lineCount;
	/**
	 * World x of the teacher. Story targets are derived from it: Nezha stops at 400-40-160 = 200,
	 * and camera pans to the teacher stop at 400-213 = 187.
	 */
	private int teacherX = 400;
	private int storyState;
	/**
	 * Counts the waiting frames of storyState 1. The wait moves on once the count passes 20.
	 */
	private int stateTimer;
	/**
	 * Intro text scrolled in story step -1. Each "\n\n" makes wrapText emit an empty line between
	 * the paragraphs.
	 */
	private String storyText = "    商朝末年，纣王无道，天下隐隐有动荡之势，封神大战在仙界的运筹下呼之欲出。\n\n    商朝大将李靖，英勇善战，镇守陈塘关。其三子哪吒，虽天赋神力但却顽劣异常，令李靖十分头疼...";

	public VillageScene(GameCanvas gameCanvas) {
		super(gameCanvas);
	}

	/**
	 * Loads every resource in order and ticks the progress bar after each one. An exception stops
	 * loading at that point and leaves the later fields null, but finish() still runs after the
	 * catch.
	 */
	public final void loadAssets() {
		// Sets the ground line here rather than relying on the field's initial value, so the story
		// steps always start from 192.
		this.baseY = 192;

		try {
			this.narration = new GameContext(this.canvas);
			this.canvas.screenManager.progress.tick();
			this.dialog = new DialogView(this, this.narration);
			this.canvas.screenManager.progress.tick();
			this.storyScript = new ScriptIndex(this.canvas);
			this.canvas.screenManager.progress.tick();
			this.level = new TileLayer(this.canvas, "/CG/level", "/CG", 0x0, false);
			this.canvas.screenManager.progress.tick();
			// Each sprite gets a starting animation. loopCount -1 is used for the looping figures,
			// and the draw code restarts a figure from its frame field whenever it reports that it
			// is not playing.
			this.lijingSprite = new AnimSprite(AnimLoader.load("/CG/lijing.anu", false, this), 0, 0);
			this.lijingFrame = 0x1;
			this.lijingSprite.setAnim(this.lijingFrame);
			this.lijingSprite.loopCount = -1;
			// Start positions for the walk in story step 0: Li Jing begins off-screen at -106,
			// Nezha at 0.
			this.lijingX = -106;
			this.canvas.screenManager.progress.tick();
			this.nezhaSprite = new AnimSprite(AnimLoader.load("/CG/nezha.anu", false, this), 0, 0);
			this.nezhaFrame = 0x1;
			this.nezhaSprite.setAnim(this.nezhaFrame);
			this.nezhaSprite.loopCount = -1;
			this.nezhaX = 0;
			this.canvas.screenManager.progress.tick();
			this.teacherSprite = new AnimSprite(AnimLoader.load("/CG/teacher.anu", false, this), 0, 0);
			this.teacherFrame = 0x1;
			this.teacherSprite.setAnim(this.teacherFrame);
			this.teacherSprite.loopCount = -1;
			this.canvas.screenManager.progress.tick();
			this.immortalSprite = new AnimSprite(AnimLoader.load("/CG/immortal.anu", false, this), 0, 0);
			this.immortalSprite.setAnim(0x0);
			this.immortalSprite.loopCount = -1;
			this.immortalX = 210;
			this.immortalY = 0;
			this.canvas.screenManager.progress.tick();
			this.guangzhuSprite = new AnimSprite(AnimLoader.load("/CG/guangzhu.anu", false, this), 0, 0);
			// The light column starts on animation 1 with loopCount 0. Story step 4 waits on this
			// sprite's state and frame count before the immortal descends.
			this.guangzhuSprite.setAnim(0x1);
			this.guangzhuSprite.loopCount = 0x0;
			this.canvas.screenManager.progress.tick();
			this.crySprite = new AnimSprite(AnimLoader.load("/CG/cry.anu", false, this), 0, 0);
			this.cryFrame = 0x1;
			this.crySprite.setAnim(this.cryFrame);
			this.crySprite.loopCount = 0x1;
			this.canvas.screenManager.progress.tick();
			this.impact1Sprite = new AnimSprite(AnimLoader.load("/CG/impact_1.anu", false, this), 0, 0);
			this.impact1Sprite.setAnim(0x0);
			this.impact1Sprite.loopCount = -1;
			this.canvas.screenManager.progress.tick();
			this.impact5Sprite = new AnimSprite(AnimLoader.load("/CG/impact_5.anu", false, this), 0, 0);
			this.impact5Sprite.setAnim(0x0);
			this.impact5Sprite.loopCount = -1;
			this.canvas.screenManager.progress.tick();
			this.magicBgSprite = new AnimSprite(AnimLoader.load("/CG/magic_bg.anu", false, this), 0, 0);
			this.magicBgSprite.setAnim(0x0);
			this.magicBgSprite.loopCount = -1;
			this.canvas.screenManager.progress.tick();
			this.churingaSprite = new AnimSprite(AnimLoader.load("/CG/churinga.anu", false, this), 0, 0);
			this.churingaSprite.setAnim(0x0);
			this.churingaSprite.loopCount = -1;
			// The same animation file is loaded a second time as a separate sprite on animation 1.
			// This lets the glow keep its own frame and position apart from the churinga.
			this.churingaGlowSprite = new AnimSprite(AnimLoader.load("/CG/churinga.anu", false, this), 0, 0);
			this.churingaGlowSprite.setAnim(0x1);
			this.churingaGlowSprite.loopCount = -1;
			this.canvas.screenManager.progress.tick();
			this.skipSprite = new AnimSprite(AnimLoader.load("/menu/Text_skip.anu", false, this), 0, 0);
			this.skipSprite.setAnim(0x0);
			this.skipSprite.loopCount = -1;
			this.canvas.screenManager.progress.tick();
			this.phase = 0x0;
			// The story opens with the scrolling intro text before step 0.
			this.step = -1;
			this.canvas.screenManager.progress.tick();
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.canvas.screenManager.progress.finish();
	}

	/**
	 * Scene first, dialog second, so the dialog box always lands on top of the current step's
	 * drawing.
	 */
	public final void paint(Graphics graphics) {
		switch (this.phase) {
			case 0x0:
				this.drawStoryPhase(graphics);
				break;
			case 0x1:
				this.drawVillagePhase(graphics);
		}

		if (this.inDialog) {
			this.dialog.draw(graphics);
		}

	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerReleased(int x, int y) {
	}

	/**
	 * A press flagged in AppFlags.keyConsumed is swallowed once and the flag is cleared. During a
	 * dialog the key advances it, and a finished dialog is hidden and cleared. Otherwise only -7
	 * acts, skipping straight to the next scene from any step, including the camera pans in story
	 * step 2 that turn inDialog off.
	 */
	public final void onKeyPressed(int keyCode) {
		if (AppFlags.keyConsumed) {
			AppFlags.keyConsumed = false;
		} else {
			if (this.inDialog) {
				this.dialog.onKey(keyCode);
				if (this.dialog.finished) {
					this.inDialog = false;
					this.dialog.clear();
					return;
				}

				if (this.dialog.needsLayout) {
					return;
				}
			} else {
				switch (keyCode) {
					case -7:
						this.goToNextScene();
				}
			}

		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	/**
	 * Only the dialog is laid out here. All cutscene progress happens in paint.
	 */
	public final void update() {
		if (this.inDialog) {
			this.dialog.layout();
		}

	}

	/**
	 * Drops references to the tile layer, dialog objects and sprites, releases the shared tile and
	 * animation caches, then requests garbage collection.
	 */
	public final void unload() {
		TileLayer.releaseAll();
		this.level = null;
		this.narration = null;
		this.dialog = null;
		this.storyScript = null;
		this.fadeSnapshot = null;
		this.skipSprite = null;
		this.lijingSprite = null;
		this.impact1Sprite = null;
		this.impact5Sprite = null;
		this.magicBgSprite = null;
		this.nezhaSprite = null;
		this.immortalSprite = null;
		this.guangzhuSprite = null;
		this.teacherSprite = null;
		this.crySprite = null;
		this.churingaSprite = null;
		this.churingaGlowSprite = null;
		AnimLoader.unloadAll();
		System.gc();
	}

	public final void pause() {
	}

	// Scrolls the text upward through the box; returns true once it has scrolled out completely.
	private static boolean drawScrollText(Graphics graphics, int x, int y, int width, int height, String text, boolean fade) {
		// If the whole text fits in one line, it is drawn once at the box centre with anchor 17
		// (top, horizontal centre) in the graphics' current font. That path always returns false.
		Font font = TextRenderer.font;
		int fontHeight = font.getHeight();
		if (font.stringWidth(text) < width) {
			graphics.drawString(text, x + width / 2, y + height / 2, 17);
			return false;
		} else {
			graphics.setFont(font);
			// Wrapping is redone only for new text, and the scroll restarts with it, so calling
			// this every frame with the same string keeps the scroll going.
			if (!lastText.equals(text)) {
				textScrollY = 0;
				lineCount = wrapText(text, width);
				lastText = text;
			}

			graphics.setClip(x, y, width, height);
			// With textScrollY at 0, the first line sits at the bottom edge of the box. Scrolling
			// makes textScrollY negative and moves the block up.
			int offset = textScrollY + height;

			for (int line = 0; line < lineCount; ++line) {
				// A line is drawn when its top lies between one font height above the box and the
				// box bottom. Lines partly above the top are still drawn and cut by the clip.
				if (y + line * (fontHeight + 1) + offset >= y - fontHeight && y + line * (fontHeight + 1) + offset <= y + height) {
					if (fade) {
						// lines get darker the farther they are from the middle of the box
						int distance = Math.abs(y + line * (fontHeight + 1) + offset - (y + height / 2));
						int halfHeight = height / 2;
						if (distance > halfHeight) {
							distance = halfHeight;
						}

						// Brightness falls linearly from 512 at the centre to 0 at half the box
						// height and is capped at 255. With halfHeight 100, distance 75 gives
						// 512-384 = 128, and distance 50 gives 256, capped to 255, so the middle
						// half of the box is fully white.
						int brightness = 0x200 - 0x200 * distance / halfHeight;
						if (brightness >= 0xFF) {
							brightness = 0xFF;
						}

						// Equal red, green and blue channels give a grey of that brightness.
						graphics.setColor((brightness << 16) + (brightness << 8) + brightness);
					}

					// Anchor 20 is top-left, so each line starts at the box's left edge.
					// Consecutive lines are fontHeight+1 apart.
					graphics.drawString(wrappedLines[line], x, y + line * (fontHeight + 1) + offset, 20);
				}
			}

			// A block that fits and is not fading is held still and centred: offset becomes
			// (height - total)/2. With fade true this branch never runs, so the text always
			// scrolls.
			if (lineCount * (fontHeight + 1) <= height && !fade) {
				textScrollY = (height - lineCount * (fontHeight + 1)) / 2 - height;
			} else {
				// The scroll moves up 2 px per call. The completion test uses the offset computed
				// before this decrement. For example, a total block height of 130 in a box 218
				// high finishes once the old textScrollY is below -348, which takes about 175
				// calls.
				textScrollY -= 2;
				if (lineCount * (fontHeight + 1) + offset < 0) {
					textScrollY = 0;
					return true;
				}
			}

			// Puts back the full 320x240 clip after drawing inside the box.
			graphics.setClip(0, 0, 320, 240);
			return false;
		}
	}

	// Splits the text into wrappedLines by width and line breaks; returns the number of lines.
	private static int wrapText(String text, int maxWidth) {
		int lineWidth = 0;
		int pos = 0;
		int start = 0;
		int count = 0;
		boolean newline = false;

		// pos runs up to and including text.length(), so the last segment is also measured.
		for (; pos <= text.length(); ++pos) {
			// When the segment overflows, pos steps back one, so the line ends before the
			// character that overflowed. The loop's ++pos then brings that character back as the
			// start of the next line.
			if ((lineWidth = TextRenderer.font.stringWidth(text.substring(start, pos))) > maxWidth) {
				--pos;
			}

			if (pos < text.length()) {
				// The newline flag is refreshed only while pos is inside the text.
				newline = text.substring(pos, pos + 1).equals("\n");
			}

			// Trace with maxWidth 10 and 4 px characters on "abcd": at pos 3 the width is 12, pos
			// drops to 2, "ab" is stored and start becomes 2. The loop then runs to pos 4 with
			// width 8 and stores nothing more.
			if (lineWidth >= maxWidth || newline) {
				wrappedLines[count] = text.substring(start, pos);
				start = pos;
				count++;
			}

			// Skips the '\n' itself so it does not start the next line. A second '\n' right after
			// it stores an empty line.
			if (newline) {
				start++;
			}
		}

		// After the loop pos is length+1, so this stores start..length when anything is left. In
		// the trace above it adds "cd" for a count of 2.
		if (lineWidth < maxWidth && pos > start + 1) {
			wrappedLines[count] = text.substring(start, pos - 1);
			count++;
		}

		return count;
	}

	private void drawStoryPhase(Graphics graphics) {
		// The background and tile layer are drawn before the step, so every step paints over them.
		GraphicsUtil.fillBackground(graphics, 0);
		this.level.draw(graphics, -this.scrollX, 0);
		switch (step) {
			case -1: {
				// Step -1 fills black again over the tile layer, so only the intro text and the
				// label show.
				GraphicsUtil.fillBackground(graphics, 0);
				// The box stops one font height above y 240, leaving room for the label drawn at
				// the bottom-right corner with anchor 40 (bottom, right).
				boolean scrolledOut = drawScrollText(graphics, 10, 10, 310, 230 - graphics.getFont().getHeight(), this.storyText, true);
				graphics.setColor(0x6699FF);
				graphics.drawString("跳过", 320, 240, 40);
				if (scrolledOut) {
					++step;
				}
				break;
			}
			case 0x0:
				GraphicsUtil.resetClip(graphics);
				// Each figure follows the same pattern: draw it, advance its animation, and
				// restart it from its frame field with loopCount -1 once it stops playing. This is
				// how later changes to lijingFrame, nezhaFrame and teacherFrame take effect.
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}
				this.lijingX += 4;
				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				// The camera would follow Li Jing past screen x 106. With the start values he only
				// reaches 94 when the walk ends, so scrollX stays 0 in this step.
				if (this.lijingX > 106) {
					this.scrollX = this.lijingX - 106;
				}

				this.nezhaX += 4;
				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				// Nezha gains 4 px per frame from 0 and stops when nezhaX+160 reaches 360. That
				// happens after 50 frames at nezhaX 200, which is also where it is clamped.
				if (this.nezhaX + 160 >= this.teacherX - 40) {
					this.nezhaX = this.teacherX - 40 - 160;
					++step;
					// These take effect when each sprite's current animation stops and the restart
					// code picks them up.
					this.lijingFrame = 0x0;
					this.nezhaFrame = 0x3;
				}
				break;
			case 0x1:
				GraphicsUtil.resetClip(graphics);
				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				// The teacher is drawn under an explicit full-screen clip set through
				// GraphicsUtil.
				GraphicsUtil.setClip(graphics, 0, 0, 320, 240);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				// Holds the scene for 21 frames before script 0 starts.
				++this.frameTimer;
				if (this.frameTimer > 20) {
					this.frameTimer = 0;
					this.inDialog = true;
					this.storyScript.select(0);
					this.dialog.start(this.storyScript.scriptEntries[ScriptIndex.current], this.storyScript.texts, this.storyScript.images);
					++step;
				}
				break;
			case 0x2:
				GraphicsUtil.resetClip(graphics);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				// The cry effect sits 60 px above Li Jing and disappears once it has played its
				// single loop.
				if (this.crySprite.playing) {
					this.crySprite.draw(graphics, this.lijingX - this.scrollX, this.baseY - 60);
					this.crySprite.update();
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				if (this.inDialog && this.dialog.lineIndex == 0) {
					if (this.scrollX >= this.lijingX - 160) {
						this.scrollX -= 8;
					}
				} else if (this.inDialog && this.dialog.lineIndex == 1) {
					if (this.scrollX <= this.nezhaX - 160) {
						this.scrollX += 8;
					}
				} else if (this.dialog.lineIndex == 2) {
					// pan over to the teacher, wait, then pan back and resume the dialog
					if (this.storyState == 0) {
						this.inDialog = false;
						// The dialog is hidden while the camera pans right to 187, waits 21 frames
						// and pans back, so keys do not reach it during that time.
						if (this.scrollX < this.teacherX - 213) {
							this.scrollX += 8;
						} else {
							this.storyState = 1;
						}
					} else if (this.storyState == 1) {
						++this.stateTimer;
						if (this.stateTimer > 20) {
							this.storyState = 2;
						}
					} else if (this.storyState == 2) {
						if (this.scrollX >= this.lijingX - 160) {
							this.scrollX -= 8;
						} else {
							this.storyState = 3;
							this.inDialog = true;
						}
					}
				}

				// The immortal will appear midway between the two. With the step 0 positions that
				// is (94+200)/2 = 147, and the camera pans until scrollX passes 147-160 = -13.
				if (this.dialog.finished) {
					this.immortalX = (this.lijingX + this.nezhaX) / 2;
					if (this.scrollX <= this.immortalX - 160) {
						this.scrollX += 8;
					} else {
						this.storyState = 4;
						++step;
					}
				}
				break;
			case 0x3:
				GraphicsUtil.resetClip(graphics);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.impact1Sprite.draw(graphics, this.lijingX - this.scrollX, this.baseY + 10);
				this.impact1Sprite.update();
				if (!this.impact1Sprite.playing) {
					this.impact1Sprite.setAnim(0x0);
					this.impact1Sprite.loopCount = -1;
				}

				// Timeline on frameTimer: 0 to 20 waits, 20 starts script 4 once, and the bump to
				// 21 keeps it from restarting. After the dialog ends the timer climbs from 21
				// while the impact on Nezha plays.
				if (this.frameTimer < 20) {
					++this.frameTimer;
				} else {
					if (this.frameTimer == 20) {
						this.inDialog = true;
						this.storyScript.select(4);
						this.dialog.start(this.storyScript.scriptEntries[ScriptIndex.current], this.storyScript.texts, this.storyScript.images);
						++this.frameTimer;
					} else {
						if (this.dialog.finished) {
							this.impact5Sprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
							this.impact5Sprite.update();
							if (!this.impact5Sprite.playing) {
								this.impact5Sprite.setAnim(0x0);
								this.impact5Sprite.loopCount = -1;
							}

							++this.frameTimer;
							// Nezha switches to animation 2 when his current one next stops.
							this.nezhaFrame = 0x2;
						}
					}
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				if (this.frameTimer < 40 || this.frameTimer >= 40) {
					// Timer values 40 to 70 black out the screen and show the caption centred at
					// (160, 120) for 31 frames. At 71 the timer resets and step 4 begins.
					if (this.frameTimer >= 40 && this.frameTimer <= 70) {
						GraphicsUtil.fillBackground(graphics, 0);
						TextRenderer.drawString(graphics, "二位慢动手...", 0xFFFFFF, 0, 160, 120, 0x11);
					} else {
						if (this.frameTimer > 70) {
							this.frameTimer = 0;
							++step;
						}
					}
				} else {
					GraphicsUtil.fillBackground(graphics, 0);

					for (int i = 0; i < 3; ++i) {
						this.magicBgSprite.setAnim(i);
						this.magicBgSprite.setSpeed((this.frameTimer - 40) / 2);
						this.magicBgSprite.draw(graphics, 160, 120);
					}
				}
				break;
			case 0x4:
				GraphicsUtil.resetClip(graphics);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.impact1Sprite.draw(graphics, this.lijingX - this.scrollX, this.baseY + 10);
				this.impact1Sprite.update();
				if (!this.impact1Sprite.playing) {
					this.impact1Sprite.setAnim(0x0);
					this.impact1Sprite.loopCount = -1;
				}

				this.impact5Sprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.impact5Sprite.update();
				if (!this.impact5Sprite.playing) {
					this.impact5Sprite.setAnim(0x0);
					this.impact5Sprite.loopCount = -1;
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				// While the light column's state is 0 it plays at y 120. The break leaves the
				// switch, so the immortal does not move until the state changes. When the frame
				// reaches frameCount, the column is switched to looping animation 1.
				if (this.guangzhuSprite.state == 0) {
					this.guangzhuSprite.draw(graphics, this.immortalX - this.scrollX, 120);
					this.guangzhuSprite.update();
					if (this.guangzhuSprite.frame < this.guangzhuSprite.frameCount) {
						break;
					}

					this.guangzhuSprite.setAnim(0x1);
					this.guangzhuSprite.loopCount = -1;
					break;
				} else {
					// Once the state has changed, the column is drawn at baseY-120, which is 72
					// with the ground at 192.
					this.guangzhuSprite.draw(graphics, this.immortalX - this.scrollX, -120 + this.baseY);
					this.guangzhuSprite.update();
				}

				// The immortal drops 4 px per frame from y 0 and is clamped at 120, reaching it
				// after 30 frames.
				this.immortalY = this.immortalY >= 120 ? 120 : this.immortalY + 4;
				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				// Arrival at 120 starts script 1 and moves on. Steps 5 to 8 keep applying the same
				// clamp, so the immortal stays at 120.
				if (this.immortalY >= 120) {
					this.immortalY = 120;
					this.inDialog = true;
					this.storyScript.select(1);
					this.dialog.start(this.storyScript.scriptEntries[ScriptIndex.current], this.storyScript.texts, this.storyScript.images);
					++step;
				}
				break;
			case 0x5:
				GraphicsUtil.resetClip(graphics);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				this.guangzhuSprite.draw(graphics, this.immortalX - this.scrollX, -120 + this.baseY);
				this.guangzhuSprite.update();
				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalY = this.immortalY >= 120 ? 120 : this.immortalY + 4;
				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				// When script 1 ends, Li Jing and Nezha return to the poses from the end of step
				// 0, and script 2 starts.
				if (this.dialog.finished) {
					this.lijingFrame = 0x0;
					this.nezhaFrame = 0x3;
					this.inDialog = true;
					this.storyScript.select(2);
					this.dialog.start(this.storyScript.scriptEntries[ScriptIndex.current], this.storyScript.texts, this.storyScript.images);
					++step;
				}
				break;
			case 0x6:
				GraphicsUtil.resetClip(graphics);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				this.guangzhuSprite.draw(graphics, this.immortalX - this.scrollX, -120 + this.baseY);
				this.guangzhuSprite.update();
				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalY = this.immortalY >= 120 ? 120 : this.immortalY + 4;
				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				if (this.dialog.finished) {
					// After script 2, the camera pans right to 187 to frame the teacher, and the
					// teacher switches to animation 2 right away.
					if (this.scrollX < this.teacherX - 213) {
						this.scrollX += 8;
					} else {
						this.teacherFrame = 0x2;
						this.teacherSprite.setAnim(this.teacherFrame);
						++step;
					}
				}
				break;
			case 0x7:
				GraphicsUtil.resetClip(graphics);
				this.guangzhuSprite.draw(graphics, this.immortalX - this.scrollX, -120 + this.baseY);
				this.guangzhuSprite.update();
				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalY = this.immortalY >= 120 ? 120 : this.immortalY + 4;
				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				// The teacher is drawn last here and is not restarted on stop, so animation 2
				// plays as it was set at the end of step 6.
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				// frameTimer is 0 here from the end of step 3. After 21 frames the camera pans
				// back until the immortal is at screen centre, and then script 3 starts.
				++this.frameTimer;
				if (this.frameTimer > 20) {
					if (this.scrollX > this.immortalX - 160) {
						this.scrollX -= 8;
					} else {
						this.frameTimer = 0;
						this.teacherFrame = 0x0;
						this.inDialog = true;
						this.storyScript.select(3);
						this.dialog.start(this.storyScript.scriptEntries[ScriptIndex.current], this.storyScript.texts, this.storyScript.images);
						++step;
					}
				}
				break;
			case 0x8:
				GraphicsUtil.resetClip(graphics);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				this.guangzhuSprite.draw(graphics, this.immortalX - this.scrollX, -120 + this.baseY);
				this.guangzhuSprite.update();
				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalY = this.immortalY >= 120 ? 120 : this.immortalY + 4;
				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				// Captures a 320x240 region once script 3 ends. Step 9 and both village fades work
				// on this snapshot.
				if (this.dialog.finished) {
					this.fadeAlpha = 0;
					this.fadeSnapshot = GraphicsUtil.captureSnapshot(0, 0, 320, 240);
					++step;
				}
				break;
			case 0x9:
				GraphicsUtil.resetClip(graphics);
				this.teacherSprite.draw(graphics, this.teacherX - this.scrollX, this.baseY - 20);
				this.teacherSprite.update();
				if (!this.teacherSprite.playing) {
					this.teacherSprite.setAnim(this.teacherFrame);
					this.teacherSprite.loopCount = -1;
				}

				this.guangzhuSprite.draw(graphics, this.immortalX - this.scrollX, -120 + this.baseY);
				this.guangzhuSprite.update();
				this.lijingSprite.draw(graphics, this.lijingX - this.scrollX, this.baseY);
				this.lijingSprite.update();
				if (!this.lijingSprite.playing) {
					this.lijingSprite.setAnim(this.lijingFrame);
					this.lijingSprite.loopCount = -1;
				}

				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				// The immortal is no longer moved and keeps y 120 from the earlier clamp.
				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				if (!this.fadeDone) {
					// The fade rises 6 per frame. From 0 it reaches 258 on the 43rd frame and is
					// clamped to 255, at which point the screen turns black and the narration text
					// (texts[19]) is set up.
					this.fadeAlpha += 6;
					if (this.fadeAlpha < 0xFF) {
						GraphicsUtil.applyFade(this.fadeSnapshot, this.fadeAlpha, 320, 240);
						GraphicsUtil.drawSnapshot(graphics, this.fadeSnapshot, 0, 0, 320, 240);
					} else {
						this.fadeAlpha = 255;
						GraphicsUtil.applyFade(this.fadeSnapshot, this.fadeAlpha, 320, 240);
						GraphicsUtil.fillBackground(graphics, 0);
						this.canvas.renderer.setText(this.storyScript.texts[19], 10, 60, 300, TextRenderer.fitHeight(120));
						this.canvas.renderer.color = TextRenderer.fadedColor(200);
						this.narration.show();
						this.fadeDone = true;
					}
				} else {
					// The narration holds for 51 frames, after which the village part is set up.
					GraphicsUtil.fillBackground(graphics, 0);
					this.narration.draw(graphics);
					this.canvas.renderer.draw(graphics, 2);
					++this.frameTimer;
					if (this.frameTimer > 50) {
						// switch over to the village part of the scene
						this.frameTimer = 0;
						// Village layout: Nezha at world x 160, the immortal at 240 standing on
						// the new ground line, and the camera back at 0.
						this.nezhaX = 160;
						this.nezhaFrame = 0x0;
						this.nezhaSprite.setAnim(this.nezhaFrame);
						this.immortalX = 240;
						// 192-70 = 122, so the immortal's y and Nezha's ground line are both 122
						// in the village.
						this.baseY -= 70;
						this.immortalY = this.baseY;
						this.scrollX = 0;
						this.level = new TileLayer(this.canvas, "/CG/level", "/CG", 0x1, false);

						// If loading throws, the phase still switches. mapImage then stays as it
						// was and Nezha keeps the story sprite.
						try {
							this.mapImage = GraphicsUtil.loadImage("/map/building.png");
							this.nezhaSprite = new AnimSprite(AnimLoader.load("/CG/nezha_village.anu", false, this), 0, 0);
							this.nezhaFrame = 0x0;
							this.nezhaSprite.setAnim(this.nezhaFrame);
							this.nezhaSprite.loopCount = -1;
							this.canvas.screenManager.progress.tick();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// fadeDone is left true and fadeAlpha at 255, so village step 0 begins by
						// fading back down.
						this.phase = 0x1;
						this.step = 0;
					}
				}
		}

	}

	private void drawVillagePhase(Graphics graphics) {
		GraphicsUtil.fillBackground(graphics, 0);
		// The background and tile layer are drawn first, the step draws over them, and the
		// building strip is drawn last.
		this.level.draw(graphics, -this.scrollX, 0);
		switch (step) {
			case 0x0:
				GraphicsUtil.resetClip(graphics);
				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				// Counts 255 down by 6 per frame. After 43 frames the value is at or below 0, it
				// is clamped to 0, and script 5 starts. This step only advances while fadeDone is
				// true, as the story leaves it.
				if (this.fadeDone) {
					this.fadeAlpha -= 6;
					if (this.fadeAlpha > 0) {
						GraphicsUtil.applyFade(this.fadeSnapshot, this.fadeAlpha, 320, 240);
						GraphicsUtil.drawSnapshot(graphics, this.fadeSnapshot, 0, 0, 320, 240);
					} else {
						this.fadeAlpha = 0;
						GraphicsUtil.applyFade(this.fadeSnapshot, this.fadeAlpha, 320, 240);
						this.fadeDone = false;
						this.cryFrame = 0x0;
						this.crySprite.setAnim(this.cryFrame);
						this.inDialog = true;
						this.storyScript.select(5);
						this.dialog.start(this.storyScript.scriptEntries[ScriptIndex.current], this.storyScript.texts, this.storyScript.images);
						++step;
					}
				}
				break;
			case 0x1:
				GraphicsUtil.resetClip(graphics);
				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				if (this.dialog.lineIndex == 5) {
					this.crySprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY - 50);
					this.crySprite.update();
					if (!this.crySprite.playing) {
						this.crySprite.setAnim(this.cryFrame);
						this.crySprite.loopCount = -1;
					}
				}

				if (this.dialog.finished) {
					// With the immortal at (240, 122), the churinga starts at (220, 72) and the
					// glow at (260, 72).
					this.churingaX = this.immortalX - 20;
					this.churingaY = this.immortalY - 50;
					this.glowX = this.churingaX + 40;
					this.glowY = this.churingaY;
					++step;
				}
				break;
			case 0x2:
				GraphicsUtil.resetClip(graphics);
				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				this.churingaSprite.draw(graphics, this.churingaX - this.scrollX, this.churingaY);
				this.churingaSprite.update();
				if (!this.churingaSprite.playing) {
					this.churingaSprite.setAnim(0x0);
					this.churingaSprite.loopCount = -1;
				}

				this.churingaGlowSprite.draw(graphics, this.glowX - this.scrollX, this.glowY);
				this.churingaGlowSprite.update();
				if (!this.churingaGlowSprite.playing) {
					this.churingaGlowSprite.setAnim(0x1);
					this.churingaGlowSprite.loopCount = -1;
				}

				// Both items hover in place for 31 frames.
				++this.frameTimer;
				if (this.frameTimer > 30) {
					this.frameTimer = 0;
					++step;
				}
				break;
			case 0x3:
				GraphicsUtil.resetClip(graphics);
				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				// both churinga sprites fly down to Nezha
				this.churingaX = this.churingaX <= this.nezhaX ? this.nezhaX : this.churingaX - 4;
				this.churingaY = this.churingaY >= this.baseY - 40 ? this.baseY - 40 : this.churingaY + 4;
				this.churingaSprite.draw(graphics, this.churingaX - this.scrollX, this.churingaY);
				this.churingaSprite.update();
				if (!this.churingaSprite.playing) {
					this.churingaSprite.setAnim(0x0);
					this.churingaSprite.loopCount = -1;
				}

				this.glowX = this.glowX <= this.nezhaX ? this.nezhaX : this.glowX - 4;
				this.glowY = this.glowY >= this.baseY - 40 ? this.baseY - 40 : this.glowY + 4;
				this.churingaGlowSprite.draw(graphics, this.glowX - this.scrollX, this.glowY);
				this.churingaGlowSprite.update();
				if (!this.churingaGlowSprite.playing) {
					this.churingaGlowSprite.setAnim(0x1);
					this.churingaGlowSprite.loopCount = -1;
				}

				// The glow has 100 px to cover, so it arrives after 25 frames. Both items must be
				// in place before script 6 starts.
				if (this.churingaX <= this.nezhaX && this.churingaY >= this.baseY - 40 && this.glowX <= this.nezhaX && this.glowY >= this.baseY - 40) {
					this.inDialog = true;
					this.storyScript.select(6);
					this.dialog.start(this.storyScript.scriptEntries[ScriptIndex.current], this.storyScript.texts, this.storyScript.images);
					++step;
				}
				break;
			case 0x4:
				GraphicsUtil.resetClip(graphics);
				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				if (this.dialog.finished) {
					// Resets the fade to 0 so step 5 can raise it again over the same snapshot.
					this.fadeAlpha = 0;
					GraphicsUtil.applyFade(this.fadeSnapshot, this.fadeAlpha, 320, 240);
					this.fadeDone = false;
					++step;
				}
				break;
			case 0x5:
				GraphicsUtil.resetClip(graphics);
				this.nezhaSprite.draw(graphics, this.nezhaX - this.scrollX, this.baseY);
				this.nezhaSprite.update();
				if (!this.nezhaSprite.playing) {
					this.nezhaSprite.setAnim(this.nezhaFrame);
					this.nezhaSprite.loopCount = -1;
				}

				this.immortalSprite.draw(graphics, this.immortalX - this.scrollX, this.immortalY);
				this.immortalSprite.update();
				if (!this.immortalSprite.playing) {
					this.immortalSprite.setAnim(0x0);
					this.immortalSprite.loopCount = -1;
				}

				if (!this.fadeDone) {
					// The same fade-up as story step 9: 43 frames to 255, then black with the
					// narration.
					this.fadeAlpha += 6;
					if (this.fadeAlpha < 0xFF) {
						GraphicsUtil.applyFade(this.fadeSnapshot, this.fadeAlpha, 320, 240);
						GraphicsUtil.drawSnapshot(graphics, this.fadeSnapshot, 0, 0, 320, 240);
					} else {
						this.fadeAlpha = 255;
						GraphicsUtil.applyFade(this.fadeSnapshot, this.fadeAlpha, 320, 240);
						GraphicsUtil.fillBackground(graphics, 0);
						this.canvas.renderer.setText(this.storyScript.texts[19], 10, 60, 300, TextRenderer.fitHeight(120));
						this.canvas.renderer.color = TextRenderer.fadedColor(200);
						this.narration.show();
						this.fadeDone = true;
					}
				} else {
					GraphicsUtil.fillBackground(graphics, 0);
					this.narration.draw(graphics);
					++this.frameTimer;
					// frameTimer starts at 0 and the test passes on the first narration frame, so
					// the scene ends right after the fade completes.
					if (this.frameTimer > 0) {
						this.frameTimer = 0;
						this.goToNextScene();
					}
				}
		}

		// Three copies of the building image are tiled from x 0 along the bottom of the 240-high
		// screen, each clipped to its own rectangle and anchored top-left (0x14).
		for (int i = 0; i < 3; ++i) {
			graphics.setClip(i * this.mapImage.getWidth(), 240 - this.mapImage.getHeight(), this.mapImage.getWidth(), this.mapImage.getHeight());
			graphics.drawImage(this.mapImage, i * this.mapImage.getWidth(), 240 - this.mapImage.getHeight(), 0x14);
		}

	}

	/**
	 * Used both by the -7 skip key and at the end of village step 5. It sets the global game phase
	 * before asking the screen manager to change screens.
	 */
	private void goToNextScene() {
		GameData.phase = 0x1;
		this.canvas.screenManager.changeScreen((byte) 1, (byte) 3, false, true);
	}

	// Maps an animation file (and image index) to the image file it uses.
	public final String getResourcePath(String path, int index) {
		String sImgName = null;
		if (path.equals("/village/player.anu")) {
			sImgName = "/village/Ani_WK_Run.png";
		} else if (path.equals("/menu/dialog.anu")) {
			sImgName = "/menu/dialog_material.png";
		} else if (path.equals("/menu/Text_skip.anu")) {
			switch (index) {
				case 0:
					sImgName = "/menu/text_skip.png";
					break;
				case 1:
					sImgName = "/menu/dialog_material.png";
					break;
			}
		} else if (path.equals("/menu/DialogPush5.anu")) {
			sImgName = "/menu/UI_PhoneKey.png";
		} else if (path.equals("/CG/lijing.anu")) {
			sImgName = "/CG/lijing.png";
		} else if (path.equals("/CG/nezha.anu")) {
			sImgName = "/CG/nezhaboy.png";
		} else if (path.equals("/CG/teacher.anu")) {
			sImgName = "/CG/teacher.png";
		} else if (path.equals("/CG/cry.anu")) {
			sImgName = "/CG/cry.png";
		} else if (path.equals("/CG/impact_1.anu")) {
			sImgName = "/CG/impact_1.png";
		} else if (path.equals("/CG/impact_5.anu")) {
			sImgName = "/CG/impact_5.png";
		} else if (path.equals("/CG/immortal.anu")) {
			sImgName = "/CG/immortal.png";
		} else if (path.equals("/CG/churinga.anu")) {
			sImgName = "/CG/churinga.png";
		} else if (path.equals("/CG/magic_bg.anu")) {
			sImgName = "/CG/magic_bg.png";
		} else if (path.equals("/CG/guangzhu.anu")) {
			sImgName = "/menu/levelupbg.png";
		} else if (path.equals("/CG/nezha_village.anu")) {
			sImgName = "/CG/nezha_village.png";
		} else if (path.equals("/menu/Text_skip.anu")) {
			sImgName = "/menu/text_skip.png";
		} else {
			GameCanvas.log("error! villageScene sImgName null");
		}

		return sImgName;
	}
}
