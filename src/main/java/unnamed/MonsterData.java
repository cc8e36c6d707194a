package unnamed;

/**
 * Monster stats and animations of the level, and the last hit that the HUD's enemy bar shows.
 */
public class MonsterData {
	/** /data/enemy.dat: a row a monster id: {hp, attack, speed, exp, gold, name band}. */
	public static short[][] stats = null;
	public static final int HP = 0;
	public static final int ATTACK = 1;
	public static final int SPEED = 2;
	public static final int EXP = 3;
	public static final int GOLD = 4;
	public static final int NAME = 5;
	/** One a monster of GameData.groupIds for the level, in the same order. */
	public static Animation[] monsterAnims = null;
	/** Battle time of the last hit on a monster, -1 for none. */
	public static long hitTime = -1L;
	public static int hpPercent = 100;
	/** The band of the name image of the monster last hit. */
	public static int nameBand = 0;

	public static void initData() {
		hitTime = -1L;
		hpPercent = 100;
		nameBand = 0;
	}
}
