/*
 * Walks the opening on the one running game: splash, cover, then the main menu, whose private
 * cursor, state and help page are read by reflection. Each test begins where the last left the
 * cursor: b_ ends at 0, c_ moves to 1, d_ to 2 and e_ to 3, which z_ expects. f_ builds an
 * AnimSprite from the cover's animation file apart from any screen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import HG.Main.Midlet;

/**
 * The start, splash, cover and main menu. The tests run in name order on one game; the
 * last one ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpeningScreensTest {

	@BeforeClass
	public static void boot() {
		Game.start();
	}

	private static MenuScreen menu() {
		return (MenuScreen) Game.screen();
	}

	private static int cursor() {
		// cursor is a static of MenuScreen, so the Class itself is passed and the field read with
		// no instance.
		return ((Integer) Game.get(MenuScreen.class, "cursor")).intValue();
	}

	/** Slides the start menu one step and waits for the slide to end. */
	private static void slide(int key) {
		Game.press(key);
		Game.frames(14);
	}

	private static int firstLine(TextRenderer box) {
		return ((Integer) Game.get(box, "firstLine")).intValue();
	}

	@Test
	public void a_splashHandsOnToTheCoverAndAKeyOpensTheMenu() {
		SplashScreen splash = Game.waitFor(SplashScreen.class, 3000);
		assertNotNull(Game.get(splash, "spImage"));
		// After 20 frames the splash must still show. The cover must follow within 9 s, and 50
		// frames let its animation finish before fire opens the menu.
		Game.frames(20);
		assertSame("sp.png shows about 3 s", splash, Game.screen());
		CoverScreen cover = Game.waitFor(CoverScreen.class, 9000);
		Game.frames(50);
		assertFalse("begin_cg has played through", ((AnimSprite) Game.get(cover, "coverSprite")).playing);
		Game.press(-5);
		Game.waitFor(MenuScreen.class, 5000);
	}

	@Test
	public void b_leftAndRightSlideThroughTheFourOptionsAndWrap() {
		assertEquals(0, cursor());
		slide(-4);
		assertEquals(1, cursor());
		slide(-3);
		slide(-3);
		assertEquals("left from start wraps to exit", 3, cursor());
		// With the cursor on exit, selectedOption reads 5.
		assertEquals(5, ((Integer) Game.get(menu(), "selectedOption")).intValue());
		slide(-4);
		assertEquals("right from exit wraps to start", 0, cursor());
	}

	@Test
	public void c_helpPagesTurnAndLeaveToTheMenu() {
		// Fire on entry 1 opens help at page 0, kept on the manager. Right twice gives page 2,
		// left gives 1, and -7 closes it.
		slide(-4);
		Game.press(-5);
		assertEquals(1, ((Byte) Game.get(menu(), "menuState")).intValue());
		assertEquals(0, ((Integer) Game.get(Game.manager(), "helpPage")).intValue());
		Game.press(-4);
		Game.press(-4);
		assertEquals(2, ((Integer) Game.get(Game.manager(), "helpPage")).intValue());
		Game.press(-3);
		assertEquals(1, ((Integer) Game.get(Game.manager(), "helpPage")).intValue());
		Game.press(-7);
		assertEquals(0, ((Byte) Game.get(menu(), "menuState")).intValue());
	}

	@Test
	public void d_moreGamesTextScrollsWithinItsLines() {
		slide(-4);
		assertEquals(2, cursor());
		Game.press(-5);
		TextRenderer box = Game.canvas.renderer;
		assertEquals(0, firstLine(box));
		Game.press(-1);
		assertEquals("cannot scroll above the first line", 0, firstLine(box));
		int lines = ((String[]) Game.get(box, "lines")).length;
		int page = ((Integer) Game.get(box, "pageLines")).intValue();
		// More presses than there are lines of key 98 stop at lines minus pageLines, or 0 if the
		// text fits. With 10 lines and 4 per page, it stops at 6 and key 116 brings it to 5.
		for (int i = 0; i < lines + 2; i++) {
			Game.press(98);
		}
		assertEquals("stops at the last page", Math.max(0, lines - page), firstLine(box));
		Game.press(116);
		assertEquals(Math.max(0, lines - page - 1), firstLine(box));
		Game.press(-7);
		assertEquals(0, ((Byte) Game.get(menu(), "menuState")).intValue());
	}

	@Test
	public void e_hidingTheGameStopsTheMusicAndSwallowsOneKey() {
		// Showing again sets keyConsumed with the music off. The next right press is eaten, so the
		// cursor stays 2, and the flag clears.
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		assertTrue(AppFlags.keyConsumed);
		assertFalse(MusicPlayer.getInstance().isSoundOn());
		Game.press(-4);
		Game.frames(14);
		assertEquals("the first key after showing is swallowed", 2, cursor());
		assertFalse(AppFlags.keyConsumed);
		slide(-4);
		assertEquals(3, cursor());
	}

	@Test
	public void f_animationPlaysItsLoopsThenStopsOnTheLastFrame() throws IOException {
		TextFont font = new TextFont("/CG/begin_cg.anu", null);
		font.load();
		AnimSprite sprite = new AnimSprite(font, 0, 0);
		// Loop count 1 plays two passes, one wrap back. It stops with frame equal to frameCount
		// and state 1, while -1 stops after a single pass.
		sprite.start(0, 1);
		int passes = 0;
		for (int i = 0; i < 200 && sprite.playing; i++) {
			int before = sprite.frame;
			sprite.update();
			if (sprite.frame < before) {
				passes++;
			}
		}
		assertEquals("loopCount 1 repeats the pass once", 1, passes);
		assertFalse(sprite.playing);
		assertEquals(1, sprite.state);
		assertEquals(sprite.frameCount, sprite.frame);
		sprite.setAnim(0);
		assertTrue("setAnim restarts a stopped animation", sprite.playing);
		sprite.update();
		int frame = sprite.frame;
		sprite.setAnim(0);
		assertEquals("setAnim leaves a playing animation alone", frame, sprite.frame);
		sprite.start(0, -1);
		for (int i = 0; i < 200 && sprite.playing; i++) {
			sprite.update();
			assertTrue(sprite.frame <= sprite.frameCount);
		}
		assertFalse("-1 stops after one pass", sprite.playing);
	}

	@Test
	public void z_exitAsksThenEndsTheGame() {
		assertEquals(3, cursor());
		// Fire on exit asks first, and -6 backs out to state 0. Fire then -7 ends the game and its
		// loop thread td.
		Game.press(-5);
		assertEquals(5, ((Integer) Game.get(menu(), "selectedOption")).intValue());
		Game.press(-6);
		assertEquals("-6 returns to the menu", 0, ((Byte) Game.get(menu(), "menuState")).intValue());
		Game.press(-5);
		Game.press(-7);
		Game.frames(3);
		assertFalse(Midlet.is_gamerun);
		assertFalse("the loop thread has ended", Game.midlet.td.isAlive());
	}
}
