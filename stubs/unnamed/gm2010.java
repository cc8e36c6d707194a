package unnamed;

/**
 * Stand-in for the platform SDK class gm2010, which is not part of this project. zz() tells
 * GameCanvas.hideNotify whether an SDK screen is showing; here none ever is.
 */
public class gm2010 {
	public static boolean zz() {
		return false;
	}
}
