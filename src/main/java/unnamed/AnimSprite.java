package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the animations of a TextFont. A new sprite plays animation 0. playing turns false once
 * the animation has stopped; loopCount is how many more passes follow the current one (-1 and 0
 * both stop after it). A stopped sprite keeps drawing its last frame.
 */
public class AnimSprite {
	public TextFont data;
	public int x;
	public int y;
	private int anim = 0;
	public int frame = 0;
	public int frameCount = 0;
	private int timer = 0;
	private int speed = 1;
	public int loopCount = 0;
	public boolean playing = false;
	/** 0 until a pass of any animation has completed, then 1. */
	public int state = 0;

	public AnimSprite(TextFont data, int x, int y) {
		this.data = data;
		this.x = x;
		this.y = y;
		start(0, 0);
	}

	/**
	 * Starts the animation from its first frame, unless it is already playing.
	 */
	public final void setAnim(int index) {
		if (playing && index == anim) {
			return;
		}
		start(index, loopCount);
	}

	public final void start(int index, int loops) {
		anim = index;
		frame = 0;
		timer = 0;
		loopCount = loops;
		frameCount = index < data.frames.length ? data.frames[index].length : 0;
		playing = frameCount > 0;
	}

	/**
	 * Plays the current animation out: it stops on its last frame.
	 */
	public final void play() {
		frame = frameCount;
		playing = false;
	}

	/**
	 * Frames advance by this many updates per update (1 is normal speed, 0 holds the frame).
	 */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final void update() {
		if (!playing) {
			return;
		}
		timer += speed;
		while (playing && timer >= Math.max(1, data.frames[anim][frame][7])) {
			timer -= Math.max(1, data.frames[anim][frame][7]);
			frame++;
			if (frame >= frameCount) {
				state = 1;
				if (loopCount > 0) {
					loopCount--;
					frame = 0;
				} else {
					playing = false;
				}
			}
		}
	}

	public final void draw(Graphics g, int x, int y) {
		if (frameCount == 0 || data.images == null) {
			return;
		}
		short[] f = data.frames[anim][Math.min(frame, frameCount - 1)];
		Image image = f[0] < data.images.length ? data.images[f[0]] : null;
		if (image != null) {
			GraphicsUtil.drawRegion(g, image, f[1], f[2], f[3], f[4], 0, x + f[5], y + f[6], Graphics.TOP | Graphics.LEFT);
		}
	}
}
