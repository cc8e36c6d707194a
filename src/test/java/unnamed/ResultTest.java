/*
 * Drives one shared game, booted past the story, through level clears and checks what the result
 * screen's end does: unlocking the next row, saving, level-ups, weapon rewards, the cover after
 * the last level, and the row-zero replay. Each test opens a battle from the level map, closes its
 * tutorial dialog, then forces the result screen with chosen wallet values. Test a must run first,
 * because it expects no save and a locked level 2. Private scene fields are read through Game.get,
 * and waits poll with until.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Clearing a level: the result screen, level-ups, rewards, unlocking and saving. The
 * tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {

	@BeforeClass
	public static void boot() {
		Game.start();
		// Phase 1 is the value StoryTest sees once the story reaches the first battle, so these
		// tests start past the story.
		GameData.phase = 1;
	}

	private interface Check {
		boolean ok();
	}

	/**
	 * Polls the check every 30 ms and fails once the clock passes now plus ms; the check runs
	 * before any sleep, so an already true condition returns at once.
	 */
	private static void until(Check check, long ms, String what) {
		long end = System.currentTimeMillis() + ms;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out: " + what);
			}
			GameCanvas.sleepMs(30);
		}
	}

	private static int stage(BattleScene scene) {
		return ((Integer) Game.get(scene, "resultStage")).intValue();
	}

	private static boolean intro(BattleScene scene) {
		return ((Boolean) Game.get(scene, "resultIntro")).booleanValue();
	}

	/** Opens the battle of that level from the level map and closes its tutorial dialog. */
	private static BattleScene battle(int level) {
		// The level index is set between opening the map and opening the battle, so the battle
		// opened next is the one for that level.
		Game.go(1, 1, LevelMapScreen.class);
		GameData.levelIndex = level;
		return closeDialog(Game.go(1, 3, BattleScene.class));
	}

	private static BattleScene closeDialog(final BattleScene scene) {
		until(new Check() {
			public boolean ok() {
				return scene.inSkillChoice;
			}
		}, 5000, "the tutorial dialog of node 0");
		// The wait needs inSkillChoice to turn true first; the assertion then expects the -7 press
		// to have cleared it before the scene is returned.
		Game.press(-7);
		assertFalse(scene.inSkillChoice);
		return scene;
	}

	/** Skips the result stages with fire once the title has risen, up to stage 7. */
	private static void skipToEnd(final BattleScene scene) {
		// Keys pressed while the title drops in do not move the stage, as test a checks, so
		// skipping starts only after the intro ends.
		until(new Check() {
			public boolean ok() {
				return !intro(scene);
			}
		}, 8000, "the title intro");
		// At most 30 presses, so a stage that never reaches 7 ends in the failed assertion rather
		// than an endless loop.
		for (int i = 0; i < 30 && stage(scene) < 7; i++) {
			Game.press(-5);
		}
		assertTrue(stage(scene) >= 7);
	}

	/** The level end as the hero's fade does it, then a grand total of exp*20 + bonus*30 + hp. */
	private static void result(BattleScene scene, int exp, int bonus, int hp) {
		// Turning showingResult off for a frame, resetting, then on again restarts the result
		// screen from stage 0. The wallet and hp values are set after the scene has had two
		// frames. For example, exp 10, bonus 4 and hp 29 give 200 + 120 + 29 = 349.
		scene.showingResult = false;
		Game.frames(1);
		scene.resetResult();
		scene.showingResult = true;
		Game.frames(2);
		Wallet.setExpTotal(exp);
		Game.set(Wallet.class, "bonus", Integer.valueOf(bonus));
		BattleScene.getCurrentHero().hp = hp;
		skipToEnd(scene);
	}

	@Test
	public void a_clearingALevelUnlocksTheNextAndSavesTheProgress() {
		assertFalse(SaveManager.exists());
		assertFalse(GameData.flags[2][0]);
		final BattleScene scene = battle(1);
		short[][] nodes = scene.levelMap.nodes;
		// Setting the distance to the last node's first value moves the map straight to its end.
		scene.levelMap.distance = nodes[nodes.length - 1][0];
		long end = System.currentTimeMillis() + 30000;
		while (!scene.showingResult) {
			assertTrue("the level ends once its monsters are dead", System.currentTimeMillis() < end);
			// Each frame every active monster takes 9999 damage until the result screen appears,
			// with a 30 s limit.
			for (int i = 0; i < BattleScene.enemyList.length; i++) {
				Sprite s = BattleScene.enemyList[i];
				if (s instanceof Monster && s.active) {
					((Monster) s).hurt(9999, scene.frameElapsed);
				}
			}
			Game.frames(1);
		}
		assertEquals(nodes.length, scene.levelMap.revealCount);
		assertTrue("the title drops in first", intro(scene));
		// Pressed during the intro, so the stage must still read 0.
		Game.press(-5);
		assertEquals("keys wait for the title", 0, stage(scene));
		until(new Check() {
			public boolean ok() {
				return stage(scene) >= 2;
			}
		}, 10000, "the rows count up by themselves");
		skipToEnd(scene);
		// Key -6 leaves the finished result screen for the level map.
		Game.press(-6);
		Game.waitFor(LevelMapScreen.class, 10000);
		assertTrue("level 1 is done", GameData.flags[1][2]);
		assertTrue("level 2 is unlocked", GameData.flags[2][0]);
		assertEquals(2, GameData.stage);
		assertTrue(GameData.hasSavedGame);
		assertTrue(SaveManager.exists());
		// The flag is cleared in memory, so only loading the save can set it again.
		GameData.flags[2][0] = false;
		assertTrue(SaveManager.loadGame());
		assertTrue("the record holds the unlock", GameData.flags[2][0]);
		// Two -2 presses and two -5 presses on the map open a battle, and the assertion checks
		// that it is row 2.
		Game.press(-2);
		Game.press(-2);
		Game.press(-5);
		Game.press(-5);
		closeDialog(Game.waitFor(BattleScene.class, 10000));
		assertEquals("the map opens the unlocked row", 2, GameData.levelIndex);
	}

	@Test
	public void b_levelUpsCarryTheExpLeftIntoTheNextLevels() {
		BattleScene scene = battle(1);
		// The thresholds are replaced and restored in finally, so later tests see the real table.
		// Leaving level L costs t[L] - t[L-1]. At level 2, with 30 still needed, a total of 100
		// spends 30 to reach 3 and 50 to reach 4. The other 20 go into the 80 that level 4 needs,
		// leaving 60.
		int[] saved = Wallet.levelThresholds;
		int[] t = new int[saved.length];
		t[1] = 100;
		t[2] = 200;
		t[3] = 250;
		t[4] = 330;
		for (int i = 5; i < t.length; i++) {
			t[i] = t[i - 1] + 100;
		}
		Wallet.levelThresholds = t;
		try {
			Wallet.setLevel(2);
			Wallet.getStats()[9] = 30;
			int points = Wallet.getSkillPoints();
			result(scene, 1, 2, 20);
			assertEquals("100 = 30 to level 3, 50 to level 4, 20 into level 4", 4, Wallet.getLevel());
			assertEquals(4, Wallet.getStats()[8]);
			assertEquals("two points a level", points + 4, Wallet.getSkillPoints());
			assertEquals(60, Wallet.getStats()[9]);
			// A total of 0 + 0 + 20 leaves 60 - 20 = 40 still needed, with no level gained.
			result(scene, 0, 0, 20);
			assertEquals("20 short of a level only shrinks the need", 4, Wallet.getLevel());
			assertEquals(40, Wallet.getStats()[9]);
		} finally {
			Wallet.levelThresholds = saved;
		}
	}

	@Test
	public void c_onlyATitleOfTierFourGivesTheLevelsWeapon() {
		BattleScene scene = battle(0);
		java.util.Vector weapons = BattleScene.getCurrentHero().dropItems;
		int owned = weapons.size();
		// 200 + 120 + 29 = 349 falls one short of the tier-4 mark on level 0; raising hp to 30
		// reaches 350.
		result(scene, 10, 4, 29);
		assertEquals("349 is tier 3 on level 0: no weapon", owned, weapons.size());
		result(scene, 10, 4, 30);
		assertEquals("350 is tier 4 on level 0", owned + 1, weapons.size());
		assertEquals(1, ((Weapon) weapons.lastElement()).level);
		// Ten more frames must not add a second weapon for the same result.
		Game.frames(10);
		assertEquals("given once", owned + 1, weapons.size());
		// On level 4, 1600 + 180 + 20 = 1800 reaches tier 5, and the test expects a weapon of
		// level 10.
		result(battle(4), 80, 6, 20);
		assertEquals("1800 is tier 5 on level 4", 10, ((Weapon) weapons.lastElement()).level);
	}

	@Test
	public void d_afterTheLastLevelTheCoverShows() {
		// Level 9 is the last row; after it the stage reads -1 and the cover screen shows.
		BattleScene scene = battle(9);
		result(scene, 1, 0, 10);
		Game.press(-6);
		Game.waitFor(CoverScreen.class, 10000);
		assertTrue(GameData.flags[9][2]);
		assertEquals(-1, GameData.stage);
	}

	@Test
	public void e_rowZeroReplaysTheStoryThenLevelZeroThenTheMap() {
		// Marks rows 0-5 as unlocked and done, and starts with level index 9, so the test checks
		// that picking row zero resets the index to 0.
		for (int i = 0; i < 6; i++) {
			GameData.flags[i][0] = GameData.flags[i][2] = true;
		}
		GameData.levelIndex = 9;
		Game.go(1, 1, LevelMapScreen.class);
		Game.press(-5);
		Game.press(-5);
		Game.waitFor(VillageScene.class, 10000);
		// Key -7 leaves the village scene for the battle.
		Game.press(-7);
		BattleScene scene = closeDialog(Game.waitFor(BattleScene.class, 10000));
		assertEquals("the replay plays level 0", 0, GameData.levelIndex);
		result(scene, 1, 0, 10);
		Game.press(-6);
		Game.waitFor(LevelMapScreen.class, 10000);
		assertTrue("the rows stay unlocked", GameData.flags[5][0] && GameData.flags[9][2]);
		// After ten more frames the map must still show, so the replay does not send play back
		// into the story.
		Game.frames(10);
		assertTrue("not the story again", Game.screen() instanceof LevelMapScreen);
	}
}
