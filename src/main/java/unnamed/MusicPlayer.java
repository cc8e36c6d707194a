/*
 * Plays one looping audio resource at a time through a singleton created on first use, and keeps a
 * volume from 0 to 100. play picks the media type from the path, then creates, realizes and
 * prefetches a player, sets endless looping and the stored volume, and starts it. A volume of 0
 * skips playback but still records the path. closePlayer and reset both release the player, and
 * reset also forgets the path.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
    /**
     * Starts at 50. While it is 0, play creates no player.
     */
    public int volume;
    private Player player = null;
    public String currentPath = null;
    private static MusicPlayer instance;

    private MusicPlayer() {
        this.volume = 50;
        this.player = null;
        this.currentPath = null;
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public final void play(String path) {
        this.currentPath = path;
        if (this.volume != 0) {
            try {
                // The match is on a substring anywhere in the path, with ".wav" checked first. For
                // example, "/music/mainmenu.mid" becomes audio/midi.
                String mediaType = path.indexOf(".wav") > -1 ? "audio/wav" : (path.indexOf(".amr") > -1 ? "audio/amr" : "audio/midi");
                this.player = Manager.createPlayer(getClass().getResourceAsStream(path), mediaType);
                this.player.realize();
                this.player.prefetch();
                // A loop count of -1 makes the player repeat until it is stopped or closed.
                this.player.setLoopCount(-1);
                // Applied before start, so playback begins at the stored volume.
                setVolume(this.volume);
                this.player.start();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (MediaException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    public final void setVolume(int vol) {
        // Clamps to 0 to 100, so 150 becomes 100 and -5 becomes 0. The value is stored even
        // without a player, and play applies it later.
        if (vol > 100) {
            vol = 100;
        }
        if (vol < 0) {
            vol = 0;
        }
        this.volume = vol;
        if (this.player == null) {
            return;
        }
        ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(vol);
    }

    public final void checkState() {
        if (this.player == null) {
            return;
        }
        if (this.player.getState() > 0) {
            this.player.getState();
        }
    }

    public final boolean isSoundOn() {
        if (this.player == null) {
            return false;
        }
        // True only when a player exists and the volume is nonzero.
        if (this.volume == 0) {
            return false;
        }
        return true;
    }

    public final void closePlayer() {
        try {
            if (this.player != null) {
                // Keeps currentPath, unlike reset.
                this.player.close();
                this.player = null;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reset() {
        this.currentPath = null;
        try {
            if (this.player != null) {
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
