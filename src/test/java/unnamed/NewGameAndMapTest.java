/*
 * Plays the menu, save and level map flows on the one running game, starting once the splash is
 * up. a_ dirties GameData and checks that starting without a save resets it. b_ writes a save
 * through SaveManager, wipes progress, then continues from the menu and expects each saved field
 * back on the newly built hero. c_ needs that save to get the overwrite question. Screens' private
 * fields are read through Game.get, and state() accepts any numeric field type.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * New game, continue, the level map and saving. One game, tests in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameAndMapTest {

	@BeforeClass
	public static void boot() {
		Game.start();
		Game.waitFor(SplashScreen.class, 3000);
	}

	private static int state(Object screen, String field) {
		return ((Number) Game.get(screen, field)).intValue();
	}

	/** The menu's sub-menu slides like the start menu: a key, then the slide's frames. */
	private static void slide(int key) {
		Game.press(key);
		Game.frames(14);
	}

	/** The sliding label's centre on the menu as painted (frameY 214). */
	private static int labelColor(MenuScreen menu) {
		Image shot = Image.createImage(320, 240);
		menu.paint(shot.getGraphics());
		int[] pixel = new int[1];
		shot.getRGB(pixel, 0, 1, 160, 225, 1, 1);
		return pixel[0];
	}

	private static int optionsColor(MenuScreen menu) {
		int[] pixel = new int[1];
		((Image) Game.get(menu, "optionsSprite")).getRGB(pixel, 0, 1, 30, 8, 1, 1);
		return pixel[0];
	}

	@Test
	public void a_withoutASaveStartOpensTheStoryWithResetData() {
		MenuScreen menu = Game.go(1, 0, MenuScreen.class);
		assertFalse("no saved game, no continue", GameData.hasSavedGame);
		// Dirty values that starting without a save must clear on the way to the story.
		GameData.levelIndex = 4;
		GameData.flags[3][0] = true;
		Game.frames(2);
		Game.press(-5);
		Game.waitFor(VillageScene.class, 10000);
		assertEquals(0, GameData.levelIndex);
		assertFalse(GameData.flags[3][0]);
		assertEquals(0, GameData.phase);
		assertNull(Game.manager().currentScene);
		assertEquals(1, state(menu, "menuState"));
	}

	@Test
	public void b_saveThenContinueRestoresTheProgress() {
		// A battle scene is put in place before asking for the hero, and only then is the hero
		// filled in and saved.
		Game.manager().currentScene = new BattleScene(Game.canvas);
		Wallet hero = BattleScene.getCurrentHero();
		GameData.flags[1][0] = true;
		GameData.flags[0][2] = true;
		GameData.stage = 1;
		GameData.levelIndex = 1;
		GameData.phase = 1;
		Wallet.setLevel(3);
		Wallet.getStats()[9] = 77;
		Wallet.setSkillPoints(4);
		hero.maxHp = 240;
		hero.inventory.addItem(0);
		hero.dropItems.addElement(new Weapon(4));
		SaveManager.save();
		assertTrue(SaveManager.exists());

		// A new start: fresh progress and no hero until "continue" builds one.
		GameData.flags[1][0] = false;
		GameData.flags[0][2] = false;
		GameData.stage = 5;
		GameData.phase = 0;
		Game.manager().currentScene = null;
		MenuScreen menu = Game.go(1, 0, MenuScreen.class);
		Game.frames(2);
		// The first fire opens the sub-menu on entry 0. The second continues to the level map,
		// where the hero is rebuilt from the save.
		Game.press(-5);
		assertEquals("start opens the sub-menu", 1, state(menu, "menuState"));
		assertEquals(0, state(menu, "subOption"));
		Game.press(-5);
		Game.waitFor(LevelMapScreen.class, 10000);
		hero = BattleScene.getCurrentHero();
		assertTrue(GameData.flags[1][0]);
		assertTrue(GameData.flags[0][2]);
		assertEquals(1, GameData.stage);
		assertEquals(1, GameData.phase);
		assertEquals(3, Wallet.getLevel());
		assertEquals(77, Wallet.getStats()[9]);
		assertEquals(4, Wallet.getSkillPoints());
		assertEquals(240, hero.maxHp);
		assertEquals("continue starts whole", 240, hero.hp);
		assertEquals(3, hero.inventory.getQuantity(0));
		assertEquals(4, ((Weapon) hero.dropItems.lastElement()).level);
	}

	@Test
	public void c_newGameOverASaveAsksFirst() {
		MenuScreen menu = Game.go(1, 0, MenuScreen.class);
		// After sliding to entry 1, fire asks the question (menuState 2) and -7 drops back to 0.
		// The second attempt answers yes and must reset levelIndex 7 to 0.
		GameData.levelIndex = 7;
		Game.frames(2);
		Game.press(-5);
		slide(-4);
		assertEquals(1, state(menu, "subOption"));
		assertEquals("the second entry's label shows", optionsColor(menu), labelColor(menu));
		Game.press(-5);
		assertEquals("the question pops in", 2, state(menu, "menuState"));
		Game.press(-7);
		assertEquals(0, state(menu, "menuState"));
		Game.press(-5);
		slide(-4);
		Game.press(-5);
		Game.frames(10);
		Game.press(-5);
		Game.waitFor(VillageScene.class, 10000);
		assertEquals(0, GameData.levelIndex);
		assertNull(Game.manager().currentScene);
	}

	@Test
	public void d_mapRowsWrapAndConfirmDependsOnTheRow() {
		GameData.phase = 1;
		GameData.flags[1][0] = true;
		LevelMapScreen map = Game.go(1, 1, LevelMapScreen.class);
		// Rows wrap both ways. Row 2 is locked: confirming keeps the map, and -7 closes its
		// dialog. Key 116 moves up to row 1, which starts battle level 1.
		Game.press(-1);
		assertEquals("up from row 0 wraps to 9", 9, state(map, "selectedRow"));
		Game.press(98);
		assertEquals("down from row 9 wraps to 0", 0, state(map, "selectedRow"));
		Game.press(-2);
		Game.press(-2);
		Game.press(-5);
		assertTrue((Boolean) Game.get(map, "showDialog"));
		Game.press(-5);
		assertSame("a locked row stays", map, Game.screen());
		Game.press(-7);
		assertFalse((Boolean) Game.get(map, "showDialog"));
		Game.press(116);
		Game.press(-5);
		Game.press(-5);
		Game.waitFor(BattleScene.class, 15000);
		assertEquals(1, GameData.levelIndex);

		map = Game.go(1, 1, LevelMapScreen.class);
		// Row 0 confirmed twice replays the story, with levelIndex 0.
		Game.press(-5);
		Game.press(-5);
		Game.waitFor(VillageScene.class, 10000);
		assertEquals("row 0 replays the story, then level 0", 0, GameData.levelIndex);
	}

	@Test
	public void e_leavingTheMapAsksThenReturnsToTheMenu() {
		LevelMapScreen map = Game.go(1, 1, LevelMapScreen.class);
		// -7 asks first and a second -7 cancels. -7 followed by fire returns to the menu.
		Game.press(-7);
		assertTrue((Boolean) Game.get(map, "showConfirm"));
		Game.press(-7);
		assertFalse((Boolean) Game.get(map, "showDialog"));
		Game.press(-7);
		Game.press(-5);
		Game.waitFor(MenuScreen.class, 10000);
	}
}
