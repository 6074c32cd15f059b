/*
 * Plays the game's sound effects and its looping theme through a fixed table of eight Mobile Media
 * API players, shared through one lazily created instance. The constructor builds every player up
 * front: getSoundSource maps a slot number to a resource path and MIME type, and createPlayer
 * opens, realizes and prefetches it. The public play methods all go through playSound, which
 * honours setting 0 from BitReader and skips a player that is already running. Failures are
 * swallowed, so a slot that could not be built stays null and later calls on it do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Audio {
    /**
     * Slot i holds the player for getSoundSource(i); it is null when the resource or the player
     * could not be created.
     */
    private Player[] players = new Player[8];
    public boolean musicMuted = false;
    private static Audio instance;

    /**
     * The first call constructs the instance, and with it all eight players.
     */
    public static Audio getInstance() {
        if (instance == null) {
            instance = new Audio();
        }
        return instance;
    }

    public Audio() {
        // Each slot is created in its own try, so one failing resource leaves the other slots
        // usable.
        for (byte i = 0; i < players.length; i++) {
            try {
                createPlayer(i);
            } catch (Exception ex) {
            }
        }
    }

    public final void stopAll() {
        try {
            for (byte i = 0; i < players.length; i++) {
                if (players[i] != null && players[i].getState() != Player.CLOSED) {
                    players[i].stop();
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void stopPlayer(byte index) {
        try {
            if (players[index] != null && players[index].getState() != Player.CLOSED) {
                players[index].stop();
            }
        } catch (Exception ex) {
        }
    }

    private void startPlayer(int index) {
        try {
            if (players[index] != null) {
                players[index].start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns {resource path, MIME type} for a slot, or null for any index outside 0..7. Slots 1
     * and 2 build their path from the index, so index 2 gives "/sound/2.amr" with "audio/amr".
     */
    private static String[] getSoundSource(int index) {
        switch (index) {
            case 0:
                return new String[]{"/sound/kick.mid", "audio/midi"};
            case 1:
            case 2:
                return new String[]{new StringBuffer().append("/sound/").append(index).append(".amr").toString(), "audio/amr"};
            case 3:
                return new String[]{"/sound/theme.mid", "audio/midi"};
            case 4:
                return new String[]{"/sound/cheers.amr", "audio/amr"};
            case 5:
                return new String[]{"/sound/recorder.mid", "audio/midi"};
            case 6:
                return new String[]{"/sound/goalkeeper.mid", "audio/midi"};
            case 7:
                return new String[]{"/sound/yellow.mid", "audio/midi"};
            default:
                return null;
        }
    }

    private Player createPlayer(int index) {
        try {
            String[] source;
            if ((source = getSoundSource(index)) == null) {
                return null;
            }
            InputStream stream = getClass().getResourceAsStream(source[0]);
            System.out.println(new StringBuffer().append("ann = ").append(index).toString());
            players[index] = Manager.createPlayer(stream, source[1]);
            // Slot 3, the theme, loops without end (-1); every other sound plays once.
            if (index == 3) {
                players[index].setLoopCount(-1);
            } else {
                players[index].setLoopCount(1);
            }
            // realize and prefetch acquire the media resources now, so a later start does not wait
            // for loading.
            players[index].realize();
            players[index].prefetch();
            return players[index];
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void playSound(int index) {
        // When setting 0 is 1, every sound is silenced, the theme included.
        if (BitReader.getInstance().getSetting(0) == 1) {
            return;
        }
        // A player already in STARTED is left alone, so repeated calls do not restart it mid-play.
        if (players[index] != null && players[index].getState() != Player.STARTED) {
            startPlayer(index);
        }
    }

    public final void playTheme() {
        // Only the theme also obeys musicMuted; the effects ignore it.
        if (!musicMuted) {
            playSound(3);
        }
    }

    public final void playKick() {
        playSound(0);
    }

    public final void playGoalkeeper() {
        playSound(6);
    }

    public final void playCheers() {
        playSound(4);
    }

    public final void playAmbience() {
        playSound(2);
    }

    public final void playAmbienceAgain() {
        playSound(2);
    }
}
