/*
 * Drives the one running game through a fixed chain of battle checks, and each test starts from
 * the scene, hero and monsters the previous tests left, so name order matters. Level 0 stays on
 * screen from a_ through i_, and j_ onward switch to level 1. Helpers press keys through Game and
 * poll with until, because the game loop runs on its own thread in 100 ms frames. From l_ on, the
 * tests call Hitbox, Inventory, ItemSprite, DamageEffect, Monster and Wallet directly, and live()
 * supplies a battle whose monsters will not attack.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A battle. Tests run in name order on one game; the rules last, in level 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

	@BeforeClass
	public static void boot() {
		Game.start();
	}

	/**
	 * While a battle is up, the manager's current scene is that BattleScene.
	 */
	private static BattleScene scene() {
		return Game.manager().currentScene;
	}

	private static Wallet hero() {
		return BattleScene.getCurrentHero();
	}

	/**
	 * levelIndex and phase must be set before Game.go, because the scene reads them as it loads:
	 * a_ checks that the monster animations match groupIds for that level. The two frames let
	 * loading finish.
	 */
	private static BattleScene enter(int level) {
		GameData.levelIndex = level;
		GameData.phase = 1;
		BattleScene s = Game.go(1, 3, BattleScene.class);
		Game.frames(2);
		return s;
	}

	/** Level 1 with its tutorial closed. */
	private static void play() {
		enter(1);
		// -7 closes the level's opening dialog, as j_ asserts.
		Game.press(-7);
	}

	/**
	 * Polls every 20 ms until the condition holds or ms runs out, then reads it once more so the
	 * result is the final state. Callers assert on that result.
	 */
	private static boolean until(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			GameCanvas.sleepMs(20);
		}
		return c.getAsBoolean();
	}

	/**
	 * Movement scales with the frames the key stays down. The extra frame lets the release
	 * register before the caller looks.
	 */
	private static void hold(int key, int frames) {
		Game.canvas.keyPressed(key);
		Game.frames(frames);
		Game.canvas.keyReleased(key);
		Game.frames(1);
	}

	/**
	 * Builds a fresh list on each call, keeping only active Monsters that are not DYING, so index
	 * 0 is the first live one in the current enemy order.
	 */
	private static List<Monster> monsters() {
		List<Monster> list = new ArrayList<Monster>();
		for (Sprite s : BattleScene.enemyList) {
			if (s instanceof Monster && s.active && s.state != Monster.DYING) {
				list.add((Monster) s);
			}
		}
		return list;
	}

	/** Puts a harmless monster before the hero; fires until it is hit. */
	private static void strike(Monster m) {
		// A cooldown of 1000 stops the monster from attacking. It is put on the hero's row, 30 px
		// to the side given by facing: +30 when facing is 0, -30 otherwise.
		m.cooldown = 1000;
		m.y = hero().y;
		m.x = hero().x + (hero().facing == 0 ? 30 : -30);
		int hp = m.hp;
		// Fires at most three times and stops as soon as hp changes. Each press waits up to a
		// second for the hit.
		for (int i = 0; i < 3 && m.hp == hp; i++) {
			Game.press(-5);
			until(() -> m.hp != hp, 1000);
		}
		assertTrue(m.hp < hp);
		Game.frames(1);
	}

	/** A monster strikes the hero at 1 hp; -7 after the lose banner. */
	private static void loseAndLeave(Monster m) {
		BattleScene s = scene();
		// One hp with the monster 30 px away and cooldown 0 means its next blow ends the hero.
		hero().hp = 1;
		m.y = hero().y;
		m.x = hero().x + 30;
		m.cooldown = 0;
		assertTrue(until(() -> s.showingLoseBanner, 6000));
		assertEquals("hp stops at 0", 0, hero().hp);
		AnimSprite banner = (AnimSprite) Game.get(s, "loseBanner");
		assertTrue(banner.playing);
		// The first -7 lands while the banner plays and must leave the scene unchanged. Only the
		// -7 after the banner stops leaves the level.
		Game.press(-7);
		assertTrue("-7 waits for the banner", s.showingLoseBanner);
		assertTrue(until(() -> !banner.playing, 8000));
		Game.press(-7);
	}

	@Test
	public void a_everyLevelLoadsAndShowsTheHud() {
		// Loads levels 9 down to 0. For each level above 0, two -7 presses leave to the level map
		// before the next enter. Level 0 is left running for the HUD check and the tests after it.
		for (int level = 9; level >= 0; level--) {
			BattleScene s = enter(level);
			assertEquals(GameData.groupIds[level].length, MonsterData.monsterAnims.length);
			for (Animation a : MonsterData.monsterAnims) {
				assertNotNull("level " + level, a);
			}
			assertNotNull(Game.get(s, "mapBackground"));
			assertNotNull("all steps ran", s.floatingVisible);
			if (level > 0) {
				Game.press(-7);
				Game.press(-7);
				Game.waitFor(LevelMapScreen.class, 5000);
			}
		}
		assertEquals(4, scene().levelMap.nodes.length);
		AnimSprite hud = (AnimSprite) Game.get(scene(), "battlePanel");
		assertTrue("the HUD panel plays", until(() -> hud.state == 1, 3000));
	}

	@Test
	public void b_aTutorialOpensOverTheFrozenWorld() {
		BattleScene s = scene();
		// Level 0 opens a skill-choice menu with code 7. Until it closes, no wave is revealed and
		// holding right leaves the hero at x 60.
		assertTrue(s.inSkillChoice && s.skillMenuOpen);
		assertEquals(7, s.skillMenuCode);
		assertEquals("the wave waits", 0, s.levelMap.revealCount);
		hold(-4, 3);
		assertEquals("the world is frozen", 60, hero().x);
		// Up to eight fire presses page through the dialog. Closing it reveals the first wave of
		// one monster.
		for (int i = 0; i < 8 && s.inSkillChoice; i++) {
			Game.press(-5);
		}
		assertFalse(s.inSkillChoice || s.skillMenuOpen);
		assertEquals(1, s.levelMap.revealCount);
		assertEquals(1, monsters().size());
	}

	@Test
	public void c_arrowsMoveTheHeroInTheAreaAndTheViewFollows() {
		// Over about 30 frames of the up key, playTime must grow within 400 ms of the wall clock.
		long played = GameData.playTime;
		long start = System.currentTimeMillis();
		hold(-1, 30);
		long spent = System.currentTimeMillis() - start;
		assertEquals("play time grows with the clock", spent, GameData.playTime - played, 400);
		// Held up, the hero pins at MIN_Y with the camera at 0. After moving down past MIN_Y + 20,
		// the camera trails him by 120, and held left he pins at MIN_X.
		assertEquals(Wallet.MIN_Y, hero().y);
		assertEquals(0, GameData.cameraY);
		hold(-2, 8);
		assertTrue(hero().y > Wallet.MIN_Y + 20);
		assertEquals(hero().y - 120, GameData.cameraY);
		hold(-3, 12);
		assertEquals(Wallet.MIN_X, hero().x);
	}

	@Test
	public void d_fireHitsAndShowsTheEnemyBarForASecond() {
		Monster m = monsters().get(0);
		strike(m);
		// One hit takes exactly the hero's power from maxHp. The bar's hitTime is within 1000 ms
		// right after the hit and past it 12 frames (1.2 s) later.
		assertEquals(m.maxHp - hero().getPower(), m.hp);
		assertTrue(scene().frameElapsed - MonsterData.hitTime <= 1000);
		Game.frames(12);
		assertTrue(scene().frameElapsed - MonsterData.hitTime > 1000);
	}

	@Test
	public void e_aKillLeavesOrbsThatFillTheBars() {
		Monster m = monsters().get(0);
		// With the monster at 1 hp, one strike kills it. The orbs must raise hp from 100 to 110,
		// mp from 50 to 58 and the exp total to this monster's exp, and the bonus must count one
		// kill.
		int exp = MonsterData.stats[m.monsterId][MonsterData.EXP];
		hero().hp = 100;
		Wallet.setMp(50);
		m.hp = 1;
		strike(m);
		assertEquals(Monster.DYING, m.state);
		assertSame(EffectAssets.enemyDeadEffect, m.animation);
		assertTrue(until(() -> hero().hp == 110 && Wallet.getMp() == 58 && Wallet.getExpTotal() == exp, 6000));
		assertFalse(m.active);
		assertEquals(1, Wallet.getBonus());
	}

	@Test
	public void f_keysOneAndThreeDrinkBottles() {
		Wallet h = hero();
		Inventory inv = h.inventory;
		// Key 49 ('1') spends an hp bottle for +50 and key 51 ('3') an mp bottle for +30. Both
		// clip at the maximum, as the second pair shows starting 10 below it.
		int hpBottles = inv.getQuantity(0);
		int mpBottles = inv.getQuantity(1);
		h.hp = 100;
		Game.press(49);
		assertEquals(150, h.hp);
		assertEquals(hpBottles - 1, inv.getQuantity(0));
		Wallet.setMp(40);
		Game.press(51);
		assertEquals(70, Wallet.getMp());
		assertEquals(mpBottles - 1, inv.getQuantity(1));
		h.hp = h.maxHp - 10;
		Game.press(49);
		assertEquals(h.maxHp, h.hp);
		Wallet.setMp(Wallet.getMaxMp() - 10);
		Game.press(51);
		assertEquals(Wallet.getMaxMp(), Wallet.getMp());
	}

	@Test
	public void g_aWaveComesAsTheHeroPushesRight() {
		LevelMap map = scene().levelMap;
		// Right stays held. Once distance reaches 80, the hero's x freezes and the foreground
		// scrolls at SCROLL until a second wave is revealed. After that, distance no longer grows
		// while its monsters live.
		Game.canvas.keyPressed(-4);
		assertTrue(until(() -> map.distance >= 80, 9000));
		int x = hero().x;
		Game.frames(2);
		assertEquals("the hero is held", x, hero().x);
		assertEquals(LevelMap.SCROLL, scene().foregroundScrollSpeed);
		assertTrue(until(() -> map.revealCount == 2, 6000));
		int distance = map.distance;
		Game.frames(4);
		Game.canvas.keyReleased(-4);
		assertEquals("monsters hold the level", distance, map.distance);
		assertEquals(2, monsters().size());
	}

	@Test
	public void h_keyZeroSpecialAttack() {
		List<Monster> ms = monsters();
		Monster near = ms.get(0);
		Monster far = ms.get(1);
		// near at x 200 must be hit and far at 2000 spared. Key 48 ('0') does nothing at 29 mp; at
		// 100 mp it enters SPECIAL, pauses the scene and costs 30 mp.
		near.x = 200;
		far.x = 2000;
		near.cooldown = far.cooldown = 1000;
		Wallet.setMp(29);
		Game.press(48);
		assertNotEquals(Wallet.SPECIAL, hero().state);
		Wallet.setMp(100);
		Game.press(48);
		assertEquals(Wallet.SPECIAL, hero().state);
		assertTrue(scene().paused);
		assertEquals(70, Wallet.getMp());
		assertTrue(until(() -> !scene().paused && hero().state == Wallet.STAND, 3000));
		assertTrue(near.hp < near.maxHp);
		assertEquals("off screen is spared", far.maxHp, far.hp);
	}

	@Test
	public void i_losingLevelZeroLeavesToTheMenu() {
		// Losing level 0 leaves to the menu, unlike the map exit j_ sees for level 1.
		loseAndLeave(monsters().get(0));
		Game.waitFor(MenuScreen.class, 5000);
	}

	@Test
	public void j_losingOtherLevelsLeavesToTheMap() {
		BattleScene s = enter(1);
		assertTrue(s.inSkillChoice);
		Game.press(-7);
		assertFalse("-7 closes a dialog", s.inSkillChoice);
		assertSame(s, Game.screen());
		loseAndLeave(monsters().get(0));
		Game.waitFor(LevelMapScreen.class, 5000);
	}

	@Test
	public void k_softKeysAndHidingLeave() {
		// From level 1, -6 leads to the menu and -7 to the level map. A hide and show followed by
		// -4 also ends at the menu.
		play();
		Game.press(-6);
		Game.waitFor(MenuScreen.class, 5000);
		play();
		Game.press(-7);
		Game.waitFor(LevelMapScreen.class, 5000);
		play();
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		Game.press(-4);
		Game.waitFor(MenuScreen.class, 5000);
	}

	private static Hitbox box(int x, int y, int w, int h, int flip) {
		Hitbox b = new Hitbox();
		b.x = x;
		b.y = y;
		b.width = w;
		b.height = h;
		b.flip = (byte) flip;
		return b;
	}

	@Test
	public void l_hitboxes() throws IOException {
		// a spans x 10 to 30, so a b starting at 30 touches and one at 31 does not. In y, a ends
		// at 10, so b at 11 misses.
		Hitbox a = box(10, 0, 20, 10, 1);
		Hitbox b = box(30, 10, 5, 5, 1);
		assertTrue("edges touch", Hitbox.intersects(a, b));
		b.x = 31;
		assertFalse(Hitbox.intersects(b, a));
		b.x = 20;
		b.y = 11;
		assertFalse(Hitbox.intersects(a, b));
		Hitbox s = new Hitbox();
		// With flip 1, the offset is added: 100 - 14 = 86, and the width stays 28. With flip 0,
		// the width is the right edge 120 minus s.x, which gives 30, so a box at 125 is out.
		s.setFrom(100, 50, box(-14, -52, 28, 50, 1));
		assertEquals(86, s.x);
		assertEquals(28, s.width);
		s.setFrom(100, 50, box(-10, 0, 20, 10, 0));
		assertEquals("flip 0: the edge at 120, less x", 30, s.width);
		assertFalse(Hitbox.intersects(s, box(125, 50, 5, 5, 1)));
		// Hand-built animation bytes. The box getHitbox reads from them, placed at 100, 50 facing
		// left, must span x 80 to 110.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[] { 0, 1, 1, 0 });
		for (int i = 0; i < 7; i++) {
			out.writeShort(i == 6 ? 100 : 0);
		}
		out.writeByte(1);
		for (int v : new int[] { -10, -40, 20, 0 }) {
			out.writeShort(v);
		}
		out.write(new byte[] { 0, 0 });
		s.setFrom(100, 50, new Animation(bytes.toByteArray(), 0, true).getHitbox(0, 0, 0, 1));
		assertEquals("facing left: 80 to 110", 80, s.x);
		assertEquals(30, s.width);
		// A null source leaves s matching nothing, even a box near the origin.
		s.setFrom(100, 50, null);
		assertFalse("no box never touches", Hitbox.intersects(s, box(-1, -1, 5, 5, 1)));
	}

	@Test
	public void m_inventoryCaps() {
		// useItem on an empty slot fails. addItem stops at 9 and refuses a third kind. Using the
		// last item leaves quantity -1 and a null slot.
		Inventory inv = new Inventory();
		assertFalse("nothing to drink", inv.useItem(1));
		for (int i = 0; i < 12; i++) {
			inv.addItem(0);
		}
		assertEquals(9, inv.getQuantity(0));
		assertFalse(inv.addItem(0));
		assertFalse("no third slot", inv.addItem(2));
		assertTrue(inv.addItem(1));
		assertTrue(inv.useItem(1));
		assertEquals(-1, inv.getQuantity(1));
		assertNull(inv.getSlot(1));
	}

	/**
	 * Reuses the battle on screen or starts level 1. A cooldown of 1 << 30 keeps every monster
	 * idle through the remaining tests.
	 */
	private static BattleScene live() {
		if (!(Game.screen() instanceof BattleScene)) {
			play();
		}
		for (Monster m : monsters()) {
			m.cooldown = 1 << 30;
		}
		return scene();
	}

	private static int bottles(Wallet h) {
		// getQuantity returns -1 for an empty slot, so each count is clamped at 0 before adding.
		return Math.max(0, h.inventory.getQuantity(0)) + Math.max(0, h.inventory.getQuantity(1));
	}

	@Test
	public void n_pickupsBounceAndGiveByKind() {
		BattleScene s = live();
		Wallet h = hero();
		ItemSprite it = new ItemSprite(Game.canvas);
		// Started 500 ms back so it is past its start. From x 318 moving +3 it ends at 309, and
		// from x 2 at 11. In y, 50 becomes 65 and 300 becomes 285, each turned back from the edge.
		it.start(s.frameElapsed - 500, 0);
		it.x = 318;
		it.y = 50;
		it.vx = 3;
		it.vy = -2;
		it.update(s.frameElapsed, null);
		assertEquals(309, it.x);
		assertEquals(65, it.y);
		it.x = 2;
		it.y = 300;
		it.update(s.frameElapsed, null);
		assertEquals(11, it.x);
		assertEquals(285, it.y);
		int bottles = bottles(h);
		int weapons = h.dropItems.size();
		// Kinds 0 to 3 are each dropped on the hero and collected at once, and each shows 134 +
		// kind in floatingValue. Kind 3 stays while hp is 0. Together they add one bottle, one
		// weapon and a guard cooldown over 90.
		for (int kind = 0; kind < 4; kind++) {
			it = new ItemSprite(Game.canvas);
			it.start(s.frameElapsed, kind);
			it.x = h.x;
			it.y = h.y;
			if (kind == 3) {
				h.hp = 0;
				it.update(s.frameElapsed, null);
				assertTrue("a dead hero cannot collect", it.active);
				h.hp = h.maxHp;
			}
			it.update(s.frameElapsed, null);
			assertFalse(it.active);
			assertEquals(134 + kind, s.floatingValue[kind == 0 ? 0 : 1]);
		}
		assertEquals(bottles + 1, bottles(h));
		assertTrue("a guard", h.cooldown > 90);
		assertEquals(weapons + 1, h.dropItems.size());
	}

	@Test
	public void o_orbKinds() {
		BattleScene s = live();
		Wallet h = hero();
		h.hp = h.maxHp - 5;
		Wallet.setMp(Wallet.getMaxMp() - 5);
		int exp = Wallet.getExpTotal();
		for (int kind = 0; kind < 3; kind++) {
			// Each orb kind starts 25 px above the hero with lifetime 7 and is gone 300 ms later.
			// Hp and mp, each 5 below max, end full, and exp grows by 7.
			DamageEffect orb = new DamageEffect(Game.canvas);
			long t = s.frameElapsed;
			orb.start(t, kind);
			orb.lifetime = 7;
			orb.x = h.x;
			orb.y = h.y - 25;
			orb.update(t, null);
			orb.update(t + 300, null);
			assertFalse(orb.active);
		}
		assertEquals(h.maxHp, h.hp);
		assertEquals(Wallet.getMaxMp(), Wallet.getMp());
		assertEquals(exp + 7, Wallet.getExpTotal());
	}

	@Test
	public void p_monsterDamageAndDeath() {
		long t = live().frameElapsed;
		Monster m = new Monster(Game.canvas);
		// Monster id 6 at x 200: a type-10 blow pushed by 8 moves it to 208, sets HURT, hpPercent
		// 72 and its name band. Two 100-point hurts count one kill, and it is inactive 400 ms
		// later.
		m.start(6, 1, 200, 150, t);
		short[] row = MonsterData.stats[6];
		Hitbox blow = box(0, 0, 1, 1, 1);
		blow.type = 10;
		m.onCollide(8, 0, blow, t);
		assertEquals(208, m.x);
		assertEquals(Monster.HURT, m.state);
		assertEquals(72, MonsterData.hpPercent);
		assertEquals(row[MonsterData.NAME], MonsterData.nameBand);
		int kills = Wallet.getBonus();
		m.hurt(100, t);
		m.hurt(100, t);
		assertEquals(Monster.DYING, m.state);
		assertEquals("killed once", kills + 1, Wallet.getBonus());
		m.update(t + 400, null);
		assertFalse(m.active);
	}

	@Test
	public void q_heroDamageAndDeath() {
		long t = live().frameElapsed;
		Wallet h = hero();
		Hitbox blow = box(0, 0, 1, 1, 1);
		blow.type = 120;
		// A cooldown of 50 blocks the blow. At 0, the hero at x 300 is pushed but clamped to
		// MAX_X, and a second blow leaves hp 0 and DYING.
		h.cooldown = 50;
		h.onCollide(8, 0, blow, t);
		assertEquals("guarded", h.maxHp, h.hp);
		h.cooldown = 0;
		h.x = 300;
		h.onCollide(8, 0, blow, t);
		assertEquals(Wallet.HURT, h.state);
		assertEquals(Wallet.MAX_X, h.x);
		h.onCollide(8, 0, blow, t);
		assertEquals(0, h.hp);
		assertEquals(Wallet.DYING, h.state);
	}

	@Test
	public void r_theLastNodeSendsTheBossWithItsBar() {
		play();
		BattleScene s = scene();
		LevelMap map = s.levelMap;
		assertFalse(BattleScene.bossBarShown);
		// visibleNodes holds pairs whose second entry is the mark, and the last is BOSS. Jumping
		// distance to the last node's position reveals all nodes, the boss among them.
		int[][] marks = (int[][]) Game.get(s, "visibleNodes");
		assertEquals("the boss's mark on the mini map", LevelMap.BOSS, marks[marks.length - 1][1]);
		map.distance = map.nodes[map.nodes.length - 1][0];
		assertTrue(until(() -> map.revealCount == map.nodes.length, 3000));
		Monster boss = null;
		for (Monster m : monsters()) {
			m.cooldown = 1 << 30;
			boss = m.boss ? m : boss;
		}
		assertTrue(BattleScene.bossBarShown);
		assertEquals(boss.maxHp, BattleScene.bossMaxHp);
		assertEquals("full", boss.maxHp, BattleScene.bossHp);
		strike(boss);
		assertEquals(boss.hp, BattleScene.bossHp);
		assertTrue(BattleScene.bossBarShown);
		boss.hp = 1;
		strike(boss);
		assertSame(EffectAssets.bossDieEffect, boss.animation);
		assertFalse("the bar goes", BattleScene.bossBarShown);
		assertEquals(0, BattleScene.bossHp);
		// Killing every other monster must bring up the result.
		for (Monster m : monsters()) {
			m.hurt(9999, s.frameElapsed);
		}
		assertTrue("the result follows", until(() -> s.showingResult, 8000));
	}
}
