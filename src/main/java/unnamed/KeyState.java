package unnamed;

/**
 * Menu switches: the help pages start from the first page when showHelp is set, and the sound
 * setting turns the music on or off.
 */
public class KeyState {
	public static boolean showHelp = false;
	private static boolean soundEnabled = true;

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Off closes the music and plays none until it is on again.
	 */
	public static void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
		MusicPlayer.getInstance().setVolume(enabled ? 50 : 0);
		if (!enabled) {
			MusicPlayer.getInstance().closePlayer();
		}
	}
}
