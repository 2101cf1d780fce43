/*
 * Plays two sounds through MMAPI players held in static fields that every instance shares: an AMR
 * effect loaded and realized on construction, and MIDI title music created on each playMusic call.
 * midiPlaying stops a second music player from starting until stopMusic has stopped, closed and
 * dropped the current one. Failures are printed or ignored, so callers see no exceptions.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

    static Player midiPlayer;
    static Player effectPlayer;

    static boolean midiPlaying = false;


    public SoundPlayer() {

        try {

            effectPlayer = Manager.createPlayer(getClass()
                    .getResourceAsStream
                            ("/car.amr"),

                    "audio/amr");
            effectPlayer.setLoopCount(1);
            effectPlayer.realize();

        } catch (Exception e) {
            System.out.println("sound!" + e);

        }

    }


    public void playEffect() {

        try {
            // prefetch readies the realized player for each start.
            effectPlayer.prefetch();
            effectPlayer.start();

        } catch (Exception e) {
        }

    }


    public void stopEffect() {

        try {
            effectPlayer.stop();

        } catch (Exception e) {
        }

    }

    public void playMusic() {

        if (midiPlaying) return;

        try {
            midiPlayer = Manager.createPlayer(getClass().getResourceAsStream
                    ("/title.mid"),
                    "audio/midi");

            // -1 repeats the music until it is stopped.
            midiPlayer.setLoopCount(-1);
            midiPlayer.start();
            midiPlaying = true;

        } catch (Exception e) {
            System.out.println("yadzooks");
        }
    }

    public void stopMusic() {

        try {

            midiPlayer.stop();
            midiPlayer.close();
            midiPlayer = null;
            midiPlaying = false;

        } catch (Exception e) {
            System.out.println("yadzooks");
        }

    }


}
