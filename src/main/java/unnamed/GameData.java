/*
 * Holds static game state and lookup tables that the screens share, all set once in the static
 * initializer. triggerTable, thresholds and flags each have 20 rows, while groupIds and mapData
 * each have 10.
 */
package unnamed;

import java.util.Random;

public class GameData {
	public static final Random random;
	public static boolean hasSavedGame;
	public static int levelIndex;
	public static int phase;
	public static long playTime;
	
	public static final byte[][] triggerTable;
	/**
	 * The first 11 entries rise by 5, from 10 to 60, and the last nine are -1.
	 */
	public static final byte[] thresholds = new byte[] { 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public static int cameraY;
	/**
	 * Rows differ in length, from 6 to 10 ids, so code must use each row's own length.
	 */
	public static final int[][] groupIds = new int[][] {
			{ 14, 15, 16, 17, 26, 29 }, { 5, 6, 7, 9, 14, 26 }, { 5, 14, 15, 26, 46, 58, 59, 60 }, { 5, 6, 7, 8, 9, 14, 15, 26 },
			{ 5, 14, 26, 46, 58, 59, 60 }, { 5, 14, 15, 16, 17, 18, 46, 58, 59, 60 }, { 5, 6, 7, 8, 16, 17, 19, 46 }, { 5, 6, 7, 8, 9, 16, 17, 18, 19 }, { 5, 6, 8, 9, 16, 46, 58, 59, 60 },
			{ 5, 14, 15, 26, 46, 54, 58, 59, 60 } };
	/**
	 * Per level: {background image id, mid layer id or -1, foreground layer id or -1}.
	 */
	public static final int[][] mapData = new int[][] { { 0, 0, 2 }, { 1, 0, -1 }, { 2, 1, 2 }, { 3, 0, 2 }, { 4, 1, -1 }, { 0, 1, 2 }, { 1, 0, 2 },
			{ 2, 0, -1 }, { 3, 1, 2 }, { 4, 0, 2 } };
	public static int stage;
	public static int subStage;
	public static int selectedIndex;
	public static int targetIndex;
	public static boolean[][] flags;

	static {
		random = new Random();
		hasSavedGame = false;
		levelIndex = 0;
		phase = 0;
		playTime = 0L;
		// Every row holds three bytes, with -1 filling unused places.
		triggerTable = new byte[][] { { 0, -1, -1 }, { 4, -1, -1 }, { 5, -1, -1 }, { 4, -1, -1 }, { 0, -1, -1 }, { 1, 2, 3 }, { 0, 0, -1 }, { 3, 5, 6 }, { 5, 9, -1 },
				{ 1, 2, 3 }, { 0, 0, -1 }, { 5, 9, -1 }, { 1, 2, 3 }, { 3, 5, 6 }, { 5, 9, -1 }, { 3, 5, 6 }, { 4, 7, 8 }, { 1, 2, 3 }, { 3, 5, 6 }, { 4, 7, 8 } };
		cameraY = 0;
		// stage starts at 1, while subStage starts at 0.
		stage = 1;
		subStage = 0;
		// -1 marks that nothing is selected or targeted yet.
		selectedIndex = -1;
		targetIndex = -1;
		// Row 0 has all three flags set and row 1 the first two. Every later row has only the
		// middle flag set.
		flags = new boolean[][] { { true, true, true }, { true, true, false }, { false, true, false }, { false, true, false }, { false, true, false }, { false, true, false },
				{ false, true, false }, { false, true, false }, { false, true, false }, { false, true, false }, { false, true, false }, { false, true, false }, { false, true, false },
				{ false, true, false }, { false, true, false }, { false, true, false }, { false, true, false }, { false, true, false }, { false, true, false }, { false, true, false } };
	}
}
