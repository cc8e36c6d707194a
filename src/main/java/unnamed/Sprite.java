package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that moves in a battle: the hero (phase 0), monsters, orbs and pickups.
 * x is the sprite's centre and y its feet, in world coordinates; the view lifts the world by
 * GameData.cameraY. Times are the battle's own clock in ms.
 */
public abstract class Sprite {
	public GameCanvas canvas;
	public BattleScene scene;
	public boolean active = false;
	/** 0 marks the hero. */
	public int phase = 1;
	public boolean removed = false;
	public Animation animation = null;
	public int kind = 0;
	public byte state = 0;
	public int lifetime = 0;
	/** When the current animation started. */
	public long startTime = 0L;
	public int x = 0;
	public int y = 0;
	public int vx = 0;
	public int vy = 0;
	public int ax = 0;
	public int ay = 0;
	/** The animation playing. */
	public int animIndex = 0;
	/** 0 faces right, 1 left. */
	public int facing = 0;
	public int cooldown = 0;
	private boolean loop = true;
	public Hitbox itemBox = new Hitbox();
	public Hitbox heroBox = new Hitbox();

	public Sprite(GameCanvas canvas) {
		this.canvas = canvas;
		this.scene = canvas.screenManager.currentScene;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getVx() {
		return vx;
	}

	public final int getVy() {
		return vy;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final void setVx(int vx) {
		this.vx = vx;
	}

	public final void setVy(int vy) {
		this.vy = vy;
	}

	public final void startAnimation(int index, boolean loop, long time) {
		this.animIndex = index;
		this.loop = loop;
		this.startTime = time;
	}

	/**
	 * True once an animation that does not loop has played through.
	 */
	public final boolean isDone(long time) {
		return !loop && (animation == null || time - startTime >= animation.duration(animIndex));
	}

	/**
	 * Box i of the frame showing, relative to the sprite, or null.
	 */
	public final Hitbox getHitbox(long time, int i) {
		if (animation == null) {
			return null;
		}
		return animation.getHitbox(animIndex, elapsed(time), i, facing);
	}

	private long elapsed(long time) {
		long elapsed = time - startTime;
		if (!loop && animation != null && elapsed >= animation.duration(animIndex)) {
			elapsed = animation.duration(animIndex) - 1;
		}
		return elapsed;
	}

	/**
	 * With move set, steps toward (targetX, targetY) by up to step pixels on each axis. True when
	 * the sprite is then within rangeX and rangeY of the target; snap also puts it on the target.
	 */
	public final boolean checkHit(int targetX, int targetY, int step, int rangeX, int rangeY, boolean move, long time, boolean snap) {
		if (move) {
			x += Math.max(-step, Math.min(step, targetX - x));
			y += Math.max(-step, Math.min(step, targetY - y));
		}
		boolean hit = Math.abs(x - targetX) <= rangeX && Math.abs(y - targetY) <= rangeY;
		if (hit && snap) {
			x = targetX;
			y = targetY;
		}
		return hit;
	}

	public void setState(byte newState, long time) {
		state = newState;
	}

	public void draw(Graphics g, long time) {
		if (animation != null) {
			animation.draw(g, animIndex, elapsed(time), x, y - GameData.cameraY, facing);
		}
	}

	public abstract void update(long time, Sprite[] sprites);

	public abstract void release();

	public abstract void pause(long time, int reason);

	public abstract void resume(long time);

	/**
	 * Struck by a box; offsetX and offsetY push the sprite away.
	 */
	public abstract void onCollide(int offsetX, int offsetY, Hitbox hitbox, long time);
}
