package unnamed;

/**
 * The course of a level. Its file /data/lvN.dat has a row a node: {distance, 1 when shown on the
 * mini map, marker kind, monster (index in GameData.groupIds of the level), how many, tutorial
 * (index in the level's GameData.triggerTable row, or -1)}. The world moves on while the hero
 * pushes right at the right side and no monster is left; each node reached sends its wave. The
 * last node, marker BOSS, sends the level's boss.
 */
public class LevelMap {
	public static final int ADVANCE_X = 240;
	public static final int SCROLL = 4;
	public static final int BOSS = 5;
	private GameCanvas canvas;
	public short[][] nodes = new short[0][];
	/** Nodes passed. */
	public int revealCount = 0;
	public int distance = 0;
	/** A tutorial dialog is open and the wave of its node waits for release(). */
	private boolean holding = false;

	public LevelMap(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void load(String path) {
		nodes = GameCanvas.fileLoader.loadTable(path);
		revealCount = 0;
		distance = 0;
		holding = false;
	}

	public final void update(long time, Sprite[] sprites) {
		BattleScene scene = canvas.screenManager.currentScene;
		Wallet hero = BattleScene.getCurrentHero();
		if (holding) {
			return;
		}
		boolean waveLeft = monstersLeft();
		boolean advancing = !waveLeft && revealCount < nodes.length && !hero.isDead() && hero.x >= ADVANCE_X && KeyInput.isHeld(KeyInput.RIGHT);
		scene.backScrollSpeed = advancing ? 1 : 0;
		scene.midScrollSpeed = advancing ? 2 : 0;
		scene.foregroundScrollSpeed = advancing ? SCROLL : 0;
		if (advancing) {
			distance += SCROLL;
			hero.x = ADVANCE_X;
		}
		if (revealCount < nodes.length && distance >= nodes[revealCount][0]) {
			int slot = nodes[revealCount][5];
			int tutorial = slot >= 0 ? GameData.triggerTable[GameData.levelIndex][slot] : -1;
			if (tutorial >= 0) {
				// Tutorials 0 to 2 are about the HUD: codes 7 to 9 highlight it.
				holding = true;
				scene.skillMenuOpen = tutorial < 3;
				scene.skillMenuCode = 7 + tutorial;
				scene.startSkillChoice(ScriptIndex.TUTORIAL + tutorial);
				return;
			}
			spawnWave(time);
		} else if (revealCount == nodes.length && !waveLeft && !hero.isDead() && hero.state != Wallet.FADE && !scene.showingResult) {
			hero.setState(Wallet.FADE, time);
		}
	}

	private boolean monstersLeft() {
		for (int i = 0; i < BattleScene.enemyList.length; i++) {
			if (BattleScene.enemyList[i] != null && BattleScene.enemyList[i].active) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The monsters of the next node come in from the right edge.
	 */
	private void spawnWave(long time) {
		short[] node = nodes[revealCount];
		revealCount++;
		for (int n = 0; n < node[4]; n++) {
			for (int i = 0; i < BattleScene.enemyList.length; i++) {
				if (BattleScene.enemyList[i] == null || !BattleScene.enemyList[i].active) {
					Monster monster = new Monster(canvas);
					monster.start(GameData.groupIds[GameData.levelIndex][node[3]], node[3], 340 + n * 40, RandomUtil.nextInt(140, 280), time);
					BattleScene.enemyList[i] = monster;
					if (node[2] == BOSS) {
						monster.boss = true;
						BattleScene.bossBarShown = true;
						BattleScene.bossMaxHp = BattleScene.bossHp = monster.maxHp;
					}
					break;
				}
			}
		}
	}

	/**
	 * Lets a wave held for a tutorial dialog come.
	 */
	public final void release() {
		if (holding) {
			holding = false;
			spawnWave(canvas.screenManager.currentScene.frameElapsed);
		}
	}

	public final void unload() {
		nodes = new short[0][];
		revealCount = 0;
		holding = false;
	}
}
