package unnamed;

/**
 * Random numbers from GameData.random.
 */
public class RandomUtil {

	/**
	 * 0 to n - 1; 0 when n is not positive.
	 */
	public static int nextInt(int n) {
		if (n <= 0) {
			return 0;
		}
		return Math.abs(GameData.random.nextInt() % n);
	}

	/**
	 * lo to hi, both included.
	 */
	public static int nextInt(int lo, int hi) {
		return lo + nextInt(hi - lo + 1);
	}

	/**
	 * The value plus a random part of up to half of it.
	 */
	public static int jitter(int value) {
		return value + nextInt(value / 2 + 1);
	}
}
