/*
 * Plays a new game's opening story by pressing -5 until a BattleScene shows, while a background
 * thread samples the village scene's private phase, step, fade and dialog script. The samples are
 * cached in a static list, so the play-through runs once and both the order test and the fade test
 * check the same list. A separate test restarts the village scene to check how -5 and -7 act on a
 * dialogue, and another calls the private wrapText by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The opening story, from its intro text to the first battle. The tests run in name order
 * on one game; the play-through runs once and its samples serve the fade test too.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	/** Each distinct state the scene held for two samples in a row: {phase * 10 + step, fadeAlpha, script or -1}. */
	private static List<int[]> samples;

	@BeforeClass
	public static void boot() {
		Game.start();
	}

	/**
	 * Returns an accessible Field so the sampler thread can read private fields directly on each
	 * pass.
	 */
	private static Field field(String name) throws Exception {
		Field f = VillageScene.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static int step(VillageScene scene) {
		return ((Integer) Game.get(scene, "step")).intValue();
	}

	private static boolean inDialog(VillageScene scene) {
		return ((Boolean) Game.get(scene, "inDialog")).booleanValue();
	}

	/** A new game's story, played by confirm keys while a sampler notes the scene's states. */
	private static synchronized List<int[]> playThrough() throws Exception {
		if (samples != null) {
			return samples;
		}
		Game.waitFor(SplashScreen.class, 5000);
		GameData.phase = 0;
		final VillageScene scene = Game.go(1, 2, VillageScene.class);
		Game.frames(3);
		// Step -1 is the scrolling intro text before the story steps.
		assertEquals(-1, step(scene));
		assertTrue("the intro text scrolls up", VillageScene.textScrollY < 0);
		final Field phase = field("phase"), step = field("step"), dialog = field("inDialog");
		final List<int[]> seen = new ArrayList<int[]>();
		Thread sampler = new Thread() {
			public void run() {
				int[] last = null;
				try {
					while (!(Game.screen() instanceof BattleScene)) {
						// The first value packs phase and step: phase 1, step 3 gives 13. The
						// third value is the current script only while a dialog is open, else -1.
						int[] s = { phase.getInt(scene) * 10 + step.getInt(scene), scene.fadeAlpha, dialog.getBoolean(scene) ? ScriptIndex.current : -1 };
						// A state is kept only when two samples 15 ms apart agree, which drops
						// values caught mid-update, and only when it differs from the last kept
						// state.
						if (Arrays.equals(s, last) && (seen.isEmpty() || !Arrays.equals(s, seen.get(seen.size() - 1)))) {
							seen.add(s);
						}
						last = s;
						GameCanvas.sleepMs(15);
					}
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
		sampler.start();
		long end = System.currentTimeMillis() + 180000;
		// Presses -5 every two frames for at most 180 s. A timeout ends the loop quietly, and the
		// callers' assertions then fail.
		while (!(Game.screen() instanceof BattleScene) && System.currentTimeMillis() < end) {
			Game.press(-5);
			Game.frames(2);
		}
		// Gives the sampler up to 5 s to notice the battle and stop before its list is published.
		sampler.join(5000);
		samples = seen;
		return seen;
	}

	/** The values of column i, each run of equal values once. */
	private static List<Integer> runs(List<int[]> list, int i) {
		List<Integer> out = new ArrayList<Integer>();
		for (int[] s : list) {
			if (s[i] != -1 || i != 2) {
				if (out.isEmpty() || out.get(out.size() - 1).intValue() != s[i]) {
					out.add(Integer.valueOf(s[i]));
				}
			}
		}
		return out;
	}

	@Test
	public void a_theStoryPlaysFromItsIntroToTheFirstBattle() throws Exception {
		List<int[]> seen = playThrough();
		BattleScene battle = Game.waitFor(BattleScene.class, 10000);
		assertSame(Game.manager().currentScene, battle);
		assertEquals(1, GameData.phase);
		// Phase 0 gives the intro -1 and story steps 0-9; phase 1 gives village steps 0-5 as
		// 10-15.
		assertEquals("intro, story steps 0-9, village steps 0-5", Arrays.asList(-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), runs(seen, 0));
		assertEquals("the dialogues in order", Arrays.asList(0, 4, 1, 2, 3, 5, 6), runs(seen, 2));
	}

	@Test
	public void b_confirmShowsThenTurnsTheLineAndMinus7EndsTheDialogueThenLeaves() throws Exception {
		GameData.phase = 0;
		// Drops the scene left from the earlier run before opening the village scene again at
		// phase 0.
		Game.manager().currentScene = null;
		VillageScene scene = Game.go(1, 2, VillageScene.class);
		DialogView dialog = (DialogView) Game.get(scene, "dialog");
		TextRenderer box = Game.canvas.renderer;
		long end = System.currentTimeMillis() + 20000;
		// Keeps forcing the scroll far up until the step leaves -1, then waits until a laid-out
		// dialog is typing.
		while (step(scene) == -1 && System.currentTimeMillis() < end) {
			VillageScene.textScrollY = -100000;
			GameCanvas.sleepMs(20);
		}
		while (!(inDialog(scene) && !dialog.needsLayout && box.busy) && System.currentTimeMillis() < end) {
			GameCanvas.sleepMs(5);
		}
		assertEquals("script 0 is typing", 2, step(scene));
		// The first press finishes the typing: the typed count equals the whole line's length.
		Game.press(-5);
		assertFalse("confirm shows the whole line", box.busy);
		assertEquals(dialog.texts[0].length(), ((Integer) Game.get(box, "typed")).intValue());
		assertEquals("and stays on it", 0, dialog.lineIndex);
		assertTrue(inDialog(scene));
		Game.press(-5);
		assertEquals("confirm on a shown line turns to the next", 1, dialog.lineIndex);
		assertFalse(dialog.finished);
		// The renderer's lines, joined, must equal the second text.
		assertEquals(dialog.texts[1], String.join("", (String[]) Game.get(box, "lines")));
		Game.press(-7);
		assertTrue("-7 ends the dialogue", dialog.finished);
		assertFalse(inDialog(scene));
		assertSame("but stays in the scene", scene, Game.screen());
		// A second -7, with no dialogue open, leaves for the battle.
		Game.press(-7);
		Game.waitFor(BattleScene.class, 10000);
		assertEquals(1, GameData.phase);
	}

	@Test
	public void c_fadeAlphaRisesTo255ThenFallsTo0WithinBounds() throws Exception {
		List<int[]> seen = playThrough();
		int storyMax = -1;
		for (int[] s : seen) {
			assertTrue("fadeAlpha " + s[1] + " at step " + s[0], s[1] >= 0 && s[1] <= 255);
			// Step 9 must reach 255 at some point, and phase-1 steps 1-4 (11-14) must stay at 0.
			if (s[0] == 9) {
				storyMax = Math.max(storyMax, s[1]);
			}
			if (s[0] >= 11 && s[0] <= 14) {
				assertEquals("faded in at village step " + (s[0] - 10), 0, s[1]);
			}
		}
		assertEquals("the story fades to black", 255, storyMax);
	}

	@Test
	public void d_wrapTextBreaksAtNewlinesAndBeforeTheOverflowingCharacter() throws Exception {
		// wrapText is static, so it is invoked with a null receiver; it returns the line count and
		// leaves the lines in wrappedLines.
		Method wrap = VillageScene.class.getDeclaredMethod("wrapText", String.class, int.class);
		wrap.setAccessible(true);
		String[] lines = (String[]) Game.get(VillageScene.class, "wrappedLines");
		int w = TextRenderer.stringWidth("abcde");
		// A width of five characters plus one fits "abcde" but not "f", so "abcdefgh\nxy" becomes
		// "abcde", "fgh" and "xy".
		assertEquals(3, ((Integer) wrap.invoke(null, "abcdefgh\nxy", w + 1)).intValue());
		assertEquals(Arrays.asList("abcde", "fgh", "xy"), Arrays.asList(lines).subList(0, 3));
		assertEquals("a line exactly full breaks, no empty tail", 2, ((Integer) wrap.invoke(null, "abcdeabcde", w)).intValue());
		assertEquals(Arrays.asList("abcde", "abcde"), Arrays.asList(lines).subList(0, 2));
		// A wide limit leaves only the newlines to split, so the empty middle line counts.
		assertEquals("a blank line between paragraphs", 3, ((Integer) wrap.invoke(null, "ab\n\ncd", 300)).intValue());
		assertEquals(Arrays.asList("ab", "", "cd"), Arrays.asList(lines).subList(0, 3));
	}
}
