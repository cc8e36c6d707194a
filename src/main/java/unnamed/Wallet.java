package unnamed;

import java.io.IOException;

/**
 * The hero. Level, exp, mp, gold and skills belong to the player and are static; hp, bottles
 * and weapons belong to the hero sprite. Animations: 0 stand, 1 walk, 2 attack, 3 hurt, 4 dying,
 * 5 special attack; box 0 is the body, box 1 the strike of the attack frames.
 */
public class Wallet extends Sprite {
	public static final byte STAND = 0;
	public static final byte WALK = 1;
	public static final byte ATTACK = 2;
	public static final byte HURT = 3;
	public static final byte DYING = 4;
	public static final byte DEAD = 5;
	public static final byte SPECIAL = 7;
	public static final byte FADE = 14;
	public static final int SPECIAL_COST = 30;
	public static final int MIN_X = 16;
	public static final int MAX_X = 304;
	public static final int MIN_Y = 110;
	public static final int MAX_Y = 295;
	/**
	 * Total exp at each level: level n needs levelThresholds[n] - levelThresholds[n - 1].
	 */
	public static int[] levelThresholds = new int[60];
	/** [0] attack, [8] level, [9] exp still needed for the next level. */
	private static int[] stats = new int[10];
	private static int mp = 100;
	private static int maxMp = 100;
	private static int expTotal = 0;
	private static int gold = 0;
	private static int bonus = 0;
	private static int skillPoints = 0;
	public static byte slotA = -1;
	public static byte slotB = 0;
	public static byte slotC = -1;
	/** Skill levels, one a row of the item sheet. */
	public static byte[] itemSlots = new byte[10];

	public int hp = 200;
	public int maxHp = 200;
	/** Updates since the special attack began. */
	public int actionFrame = 0;
	public int alpha = 0;
	public int[] fadeSnapshot = null;
	public Inventory inventory = null;
	public javax.microedition.lcdui.Image itemSheet = null;
	/** Weapons owned. */
	public WeaponList dropItems = new WeaponList();
	private boolean struck = false;

	static {
		for (int i = 1; i < levelThresholds.length; i++) {
			levelThresholds[i] = levelThresholds[i - 1] + 100 + 50 * (i - 1);
		}
	}

	public Wallet(GameCanvas canvas) {
		super(canvas);
	}

	/**
	 * A new hero: level 1, two bottles of each kind, the wooden sword.
	 */
	public final void init() {
		stats = new int[10];
		stats[0] = 10;
		setLevel(1);
		stats[9] = levelThresholds[1] - levelThresholds[0];
		hp = maxHp = 200;
		mp = maxMp = 100;
		expTotal = 0;
		gold = 0;
		bonus = 0;
		skillPoints = 0;
		itemSlots = new byte[10];
		inventory = new Inventory();
		for (int i = 0; i < 4; i++) {
			inventory.addItem(i % 2);
		}
		dropItems = new WeaponList();
		dropItems.add(new Weapon(0));
		try {
			itemSheet = GraphicsUtil.loadImage("/menu/skill_icons.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int getLevel() {
		return stats[8];
	}

	public static void setLevel(int level) {
		stats[8] = level;
	}

	public static int[] getStats() {
		return stats;
	}

	public static int getMp() {
		return mp;
	}

	public static int getMaxMp() {
		return maxMp;
	}

	public static void setMp(int value) {
		mp = value;
	}

	/** Exp gained in this level. */
	public static int getExpTotal() {
		return expTotal;
	}

	public static void setExpTotal(int value) {
		expTotal = value;
	}

	/**
	 * What a saved game holds beside the stats and mp.
	 */
	public static void restore(int savedMaxMp, int savedGold) {
		maxMp = savedMaxMp;
		gold = savedGold;
	}

	public static int getGold() {
		return gold;
	}

	/** Monsters killed in this level. */
	public static int getBonus() {
		return bonus;
	}

	public static void addKill(int goldDropped) {
		bonus++;
		gold += goldDropped;
	}

	public static int getSkillPoints() {
		return skillPoints;
	}

	public static void setSkillPoints(int points) {
		skillPoints = points;
	}

	/** The strength of a strike: the attack stat plus the best weapon's power. */
	public final int getPower() {
		int power = 0;
		for (int i = 0; i < dropItems.size(); i++) {
			power = Math.max(power, ((Weapon) dropItems.elementAt(i)).power);
		}
		return stats[0] + power * 5;
	}

	public final boolean isDead() {
		return hp <= 0;
	}

	/**
	 * A bottle pickup: one more of a random kind.
	 */
	public final void collect(long time) {
		inventory.addItem(RandomUtil.nextInt(2));
	}

	/**
	 * State 0 at time 0 is a level start: the hero stands at the left, whole, and the level's exp
	 * and kills count from 0.
	 */
	public final void setState(byte newState, long time) {
		super.setState(newState, time);
		switch (newState) {
		case STAND:
			if (time == 0L) {
				x = 60;
				y = 200;
				hp = maxHp;
				mp = maxMp;
				expTotal = 0;
				bonus = 0;
				cooldown = 0;
				facing = 0;
				alpha = 0;
				fadeSnapshot = null;
				active = true;
				KeyInput.clearKeys();
			}
			startAnimation(0, true, time);
			break;
		case WALK:
			startAnimation(1, true, time);
			break;
		case ATTACK:
			struck = false;
			startAnimation(2, false, time);
			break;
		case HURT:
			startAnimation(3, false, time);
			break;
		case DYING:
			startAnimation(4, false, time);
			break;
		case SPECIAL:
			actionFrame = 0;
			mp -= SPECIAL_COST;
			startAnimation(5, false, time);
			break;
		case FADE:
			alpha = 0;
			fadeSnapshot = GraphicsUtil.captureSnapshot(0, 0, 320, 240);
			break;
		}
	}

	public final void updateHero(long time, Sprite[] sprites) {
		BattleScene scene = canvas.screenManager.currentScene;
		if (cooldown > 0) {
			cooldown--;
		}
		switch (state) {
		case STAND:
		case WALK:
			int dx = (KeyInput.isHeld(KeyInput.RIGHT) ? 6 : 0) - (KeyInput.isHeld(KeyInput.LEFT) ? 6 : 0);
			int dy = (KeyInput.isHeld(KeyInput.DOWN) ? 4 : 0) - (KeyInput.isHeld(KeyInput.UP) ? 4 : 0);
			x = Math.max(MIN_X, Math.min(MAX_X, x + dx));
			y = Math.max(MIN_Y, Math.min(MAX_Y, y + dy));
			if (dx != 0) {
				facing = dx > 0 ? 0 : 1;
			}
			byte moving = dx != 0 || dy != 0 ? WALK : STAND;
			if (moving != state) {
				setState(moving, time);
			}
			if (KeyInput.isPressed(KeyInput.FIRE) || KeyInput.isPressed(KeyInput.KEY_5)) {
				setState(ATTACK, time);
			} else if (KeyInput.isPressed(KeyInput.SPECIAL) && mp >= SPECIAL_COST) {
				scene.paused = true;
				setState(SPECIAL, time);
			} else if (KeyInput.isPressed(KeyInput.BOTTLE_HP)) {
				inventory.useItem(0);
			} else if (KeyInput.isPressed(KeyInput.BOTTLE_MP)) {
				inventory.useItem(1);
			}
			break;
		case ATTACK:
			Hitbox strike = getHitbox(time, 1);
			if (!struck && strike != null) {
				struck = true;
				itemBox.setFrom(x, y, strike);
				itemBox.type = (byte) Math.min(127, getPower());
				for (int i = 0; i < BattleScene.enemyList.length; i++) {
					Sprite enemy = BattleScene.enemyList[i];
					if (enemy != null && enemy.active) {
						heroBox.setFrom(enemy.x, enemy.y, enemy.getHitbox(time, 0));
						if (Hitbox.intersects(itemBox, heroBox)) {
							enemy.onCollide(facing == 0 ? 8 : -8, 0, itemBox, time);
						}
					}
				}
			}
			if (isDone(time)) {
				setState(STAND, time);
			}
			break;
		case HURT:
			if (isDone(time)) {
				setState(STAND, time);
			}
			break;
		case DYING:
			if (isDone(time)) {
				setState(DEAD, time);
				scene.showingLoseBanner = true;
			}
			break;
		case SPECIAL:
			// The flash shows on action frames 3 to 8; frame 8 strikes every monster on screen.
			actionFrame++;
			if (actionFrame == 8) {
				for (int i = 0; i < BattleScene.enemyList.length; i++) {
					Sprite enemy = BattleScene.enemyList[i];
					if (enemy instanceof Monster && enemy.active && enemy.x >= 0 && enemy.x <= 320) {
						((Monster) enemy).hurt(getPower() * 3, time);
					}
				}
			}
			if (actionFrame > 12) {
				scene.paused = false;
				setState(STAND, time);
			}
			break;
		case FADE:
			if (alpha >= 255) {
				scene.showingResult = true;
				scene.resetResult();
				setState(STAND, time);
			}
			break;
		}
	}

	/**
	 * The scene moves the hero through updateHero, after every other sprite.
	 */
	public final void update(long time, Sprite[] sprites) {
	}

	/**
	 * Struck by a monster: the box's type is the damage. A guard (cooldown) or the special attack
	 * keeps the hero from harm.
	 */
	public final void onCollide(int offsetX, int offsetY, Hitbox hitbox, long time) {
		if (cooldown > 0 || isDead() || state == SPECIAL || state == FADE) {
			return;
		}
		x = Math.max(MIN_X, Math.min(MAX_X, x + offsetX));
		y = Math.max(MIN_Y, Math.min(MAX_Y, y + offsetY));
		hp -= hitbox.type;
		if (hp <= 0) {
			hp = 0;
			setState(DYING, time);
		} else {
			setState(HURT, time);
		}
	}

	public final void release() {
		fadeSnapshot = null;
	}

	public final void pause(long time, int reason) {
	}

	public final void resume(long time) {
	}
}
