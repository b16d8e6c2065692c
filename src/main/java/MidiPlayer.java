/*
 * Loads numbered MIDI resources into one shared MMAPI Player and controls its playback and volume.
 * prepare uses release to close the previous player, opens "/<track>.mid", realizes and prefetches
 * it, then records the track and its VolumeControl. play, stop, setVolume and setPosition then act
 * on that player, so prepare must run first. Each method catches its own exceptions, so prepare's
 * boolean is the only sign that something failed.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

    private Player player;
    private InputStream midiStream;
    public int currentTrack = -1;
    private VolumeControl volumeControl;

    //Criando player baseado na track passada como parâmetro
    public final boolean prepare(final int type, int track) {
        
		// Asking for the loaded track again keeps the current player and returns false. A failed
		// load leaves currentTrack at -1, so the same track can be tried again.
		if (track == currentTrack) {
            return false;
        }
        try {
            // A playing player is stopped and deallocated before release closes it.
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
                player.deallocate();
            }
            // The old player is closed before the new one is made; until that succeeds no track is
            // loaded.
            release();
            currentTrack = -1;
            // Track 3 loads the resource "/3.mid" from the classpath root.
            midiStream = getClass().getResourceAsStream("/" + track + ".mid");
            player = Manager.createPlayer(midiStream, "audio/midi");
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }
            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }
            // This can be null if the player has no volume control; setVolume checks for that.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            // Set only after every step succeeds; on any exception currentTrack stays -1.
            currentTrack = track;
            midiStream = null;
            System.gc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    //Tocar player
    public final void play(final int loopCount) {
        // Calling play while the player is already started does nothing, so it cannot restart a
        // track or change its loop count.
        if (player != null && player.getState() != Player.STARTED) {
            try {
                if (player.getState() == Player.UNREALIZED) {
                    player.realize();
                }
                if (player.getState() == Player.REALIZED) {
                    player.prefetch();
                }
                // With loopCount 0 the player keeps the loop count it already has.
                if (loopCount != 0) {
                    player.setLoopCount(loopCount);
                }
                player.start();
            } catch (Exception e) {
            }
        }
    }
    //Parar player
    public final void stop() {
        try {
            if (player == null) {
                return;
            }
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
    //Mudando o volume
    public final void setVolume(final int volume) {
        try {
            if (volumeControl != null) {
                // Converts the caller's volume to an MMAPI level, so volume 5 gives level 45.
                volumeControl.setLevel(volume * 9);
            }
        } catch (Exception e) {
        }
    }
    //Rebobinar
    public final void setPosition(final long time) {
        try {
            player.setMediaTime(0);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
    //Liberar
    public final void release() {
        if (player == null) {
            return;
        }
        // Prefetched and unrealized players are deallocated before close; after this the player
        // field is null, so play and stop do nothing until the next prepare.
        if (player.getState() == Player.PREFETCHED) {
            player.deallocate();
        }
        if (player.getState() == Player.UNREALIZED) {
            player.deallocate();
        }
        player.close();
        player = null;
        midiStream = null;
        System.gc();
    }
}
