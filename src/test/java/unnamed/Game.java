package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import HG.Main.Midlet;

/**
 * Test harness: starts the real MIDlet once per test JVM in MicroEmulator's headless device and
 * presses its keys as the emulator would, through GameCanvas.
 */
public class Game {
	public static Midlet midlet;
	public static GameCanvas canvas;

	public static synchronized void start() {
		if (midlet != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "320", "240", "--appclassloader", "system", "HG.Main.Midlet" });
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			MIDlet current = MIDletBridge.getCurrentMIDlet();
			if (current instanceof Midlet && ((Midlet) current).canvas != null && ((Midlet) current).canvas.screenManager != null) {
				midlet = (Midlet) current;
				canvas = midlet.canvas;
				return;
			}
			GameCanvas.sleepMs(50);
		}
		throw new IllegalStateException("the MIDlet did not start");
	}

	public static AppFlags manager() {
		return canvas.screenManager;
	}

	public static BaseScreen screen() {
		return canvas.screenManager.current;
	}

	/** Waits n frames of the game loop (100 ms each). */
	public static void frames(int n) {
		GameCanvas.sleepMs(n * 100L + 30);
	}

	/** A key tap: pressed, held a frame, released. */
	public static void press(int key) {
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
		frames(1);
	}

	/** Waits until the screen is of that class; fails after the timeout. */
	public static <T> T waitFor(Class<T> type, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			BaseScreen s = screen();
			if (type.isInstance(s)) {
				return type.cast(s);
			}
			GameCanvas.sleepMs(30);
		}
		throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + screen());
	}

	/** Asks the screen manager for a screen, as the screens do, and waits until it shows. */
	public static <T> T go(int group, int id, Class<T> type) {
		canvas.screenManager.changeScreen((byte) group, (byte) id, false, false);
		frames(1);
		return waitFor(type, 10000);
	}

	public static Object get(Object target, String name) {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object target, String name, Object value) {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(target instanceof Class ? null : target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
