package unnamed;

/**
 * A monster of a level: it walks to the hero and strikes when near. Its stats come from
 * MonsterData.stats, its animations (0 stand, 1 walk, 2 attack, 3 hurt; box 0 the body, box 1
 * the strike) from MonsterData.monsterAnims. Killed, it plays the death effect (a boss its own)
 * and leaves orbs and sometimes a pickup. A boss's hp fills BattleScene's bar at the bottom.
 */
public class Monster extends Sprite {
	public static final byte WALK = 0;
	public static final byte ATTACK = 1;
	public static final byte HURT = 2;
	public static final byte DYING = 3;
	public int monsterId = 0;
	public int hp = 1;
	public int maxHp = 1;
	public int attack = 0;
	public int speed = 1;
	public boolean boss = false;
	private boolean struck = false;

	public Monster(GameCanvas canvas) {
		super(canvas);
	}

	/**
	 * group is the monster's index in the level's GameData.groupIds row.
	 */
	public final void start(int id, int group, int x, int y, long time) {
		short[] stats = MonsterData.stats[id];
		monsterId = id;
		kind = group;
		hp = maxHp = stats[MonsterData.HP];
		attack = stats[MonsterData.ATTACK];
		speed = stats[MonsterData.SPEED];
		animation = MonsterData.monsterAnims[group];
		this.x = x;
		this.y = y;
		facing = 1;
		active = true;
		setState(WALK, time);
	}

	public final void setState(byte newState, long time) {
		super.setState(newState, time);
		switch (newState) {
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
			animation = boss ? EffectAssets.bossDieEffect : EffectAssets.enemyDeadEffect;
			startAnimation(0, false, time);
			break;
		}
	}

	public final void update(long time, Sprite[] sprites) {
		Wallet hero = BattleScene.getCurrentHero();
		if (cooldown > 0) {
			cooldown--;
		}
		switch (state) {
		case WALK:
			int dx = hero.x - x;
			int dy = hero.y - y;
			facing = dx < 0 ? 1 : 0;
			if (Math.abs(dx) > 40) {
				x += dx > 0 ? speed : -speed;
			}
			if (dy != 0) {
				y += dy > 0 ? Math.min(speed, dy) : Math.max(-speed, dy);
			}
			if (Math.abs(dx) <= 48 && Math.abs(dy) <= 8 && cooldown <= 0 && !hero.isDead()) {
				setState(ATTACK, time);
			}
			break;
		case ATTACK:
			Hitbox strike = getHitbox(time, 1);
			if (!struck && strike != null) {
				itemBox.setFrom(x, y, strike);
				heroBox.setFrom(hero.x, hero.y, hero.getHitbox(time, 0));
				if (Hitbox.intersects(itemBox, heroBox)) {
					struck = true;
					itemBox.type = (byte) attack;
					hero.onCollide(facing == 0 ? 6 : -6, 0, itemBox, time);
				}
			}
			if (isDone(time)) {
				cooldown = 15;
				setState(WALK, time);
			}
			break;
		case HURT:
			if (isDone(time)) {
				setState(WALK, time);
			}
			break;
		case DYING:
			if (isDone(time)) {
				active = false;
				removed = true;
			}
			break;
		}
	}

	/**
	 * Struck by the hero: the box's type is the damage.
	 */
	public final void onCollide(int offsetX, int offsetY, Hitbox hitbox, long time) {
		if (state == DYING) {
			return;
		}
		x += offsetX;
		y += offsetY;
		hurt(hitbox.type, time);
	}

	public final void hurt(int damage, long time) {
		if (state == DYING) {
			return;
		}
		hp -= damage;
		if (boss) {
			BattleScene.bossHp = Math.max(0, hp);
		}
		MonsterData.hitTime = time;
		MonsterData.hpPercent = Math.max(0, hp) * 100 / maxHp;
		MonsterData.nameBand = MonsterData.stats[monsterId][MonsterData.NAME];
		if (hp <= 0) {
			die(time);
		} else {
			setState(HURT, time);
		}
	}

	private void die(long time) {
		setState(DYING, time);
		if (boss) {
			BattleScene.bossBarShown = false;
		}
		short[] stats = MonsterData.stats[monsterId];
		Wallet.addKill(stats[MonsterData.GOLD]);
		drop(time, 0, 10);
		drop(time, 1, 8);
		drop(time, 2, stats[MonsterData.EXP]);
		// One kill in three leaves a pickup: mostly bottles, less often a guard, weapon or text.
		if (RandomUtil.nextInt(3) == 0) {
			int roll = RandomUtil.nextInt(10);
			ItemSprite item = new ItemSprite(canvas);
			item.start(time, roll < 5 ? 0 : roll < 7 ? 1 : roll < 9 ? 2 : 3);
			item.x = x;
			item.y = y - 20;
			addSprite(item);
		}
	}

	/**
	 * An orb of that kind and value bursts out and slows down, then flies to the hero.
	 */
	private void drop(long time, int orbKind, int value) {
		DamageEffect orb = new DamageEffect(canvas);
		orb.start(time, orbKind);
		orb.lifetime = value;
		orb.x = x;
		orb.y = y - 20;
		orb.vx = RandomUtil.nextInt(2, 6) * (RandomUtil.nextInt(2) == 0 ? 1 : -1);
		orb.ax = orb.vx > 0 ? -1 : 1;
		orb.vy = -RandomUtil.nextInt(2, 5);
		orb.ay = 1;
		addSprite(orb);
	}

	private static void addSprite(Sprite sprite) {
		for (int i = 1; i < BattleScene.spriteList.length; i++) {
			if (BattleScene.spriteList[i] == null || !BattleScene.spriteList[i].active) {
				BattleScene.spriteList[i] = sprite;
				return;
			}
		}
	}

	public final void release() {
		animation = null;
	}

	public final void pause(long time, int reason) {
	}

	public final void resume(long time) {
	}
}
