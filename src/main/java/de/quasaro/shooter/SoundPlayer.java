package de.quasaro.shooter;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

/**
 * Wraps one Sound object and gates playback with the muted flag; clips only start while the flag
 * is false.
 */
public class SoundPlayer
{

    /**
     * True blocks playback. It starts true, so nothing plays until unmute() is called.
     */
    private volatile boolean muted = true;

    private synchronized void setMuted(boolean value)
    {
        muted = value;
    }

    /**
     * Stops the current clip and vibration and sets the flag back to true, so later play() calls
     * stay silent until the next unmute().
     */
    void stopAll()
    {
        setMuted(true);
        if (sound != null)
            sound.stop();
        DeviceControl.stopVibra();
    }

    /**
     * Clears the flag so the next play() call can start a clip. Callers invoke this right before
     * each play().
     */
    void unmute()
    {
        setMuted(false);
    }

    /**
     * Each clip is a Nokia Sound byte stream created with type 1 in playClip. All five share the
     * same leading bytes.
     */
    private static final byte clipThree[] = new byte[] {2, 74, 58, -128,
            64,
            2, 45, -109, 73, -74, 27, 97, -106, 26, 97, 118, 24, 97, 86, 22,
            99, -120, -96, -118, 8, 32, -118, 8, -96, 0};

    private static final byte clipOne[] = new byte[] {2, 74, 58, -128,
            64,
            4, -14, 105, 34, -126, 44, 34, -62, -116, 34, -62, -52, 38, -124,
            24, 97, -122, 24, 97, -74, 24, 97, -74, 28, 98, -120, -96, -117, 8,
            -80, -93, 8, -80, -77, 9,-95, 70, 24, 97, -122, 24, 109, -122, 24,
            109, -121, 24, -30, 40, 34, -126, 8, 34, -126, 40, 0};

    private static final byte clipTwo[] = new byte[] {2, 74, 58, -128,
            64,
            3, 114, 105, 113, 22, 17, 97, 20, 48, -116, 8, -64, -125, 13, -96,
            -62, 16, 109, -124, 24, -110, 104, 49, 3, 16, 32, -57,  19, 97, 54,
            48, -118, 10, 32, -118, 0, 0};

    private static final byte clipFour[] = new byte[] {2, 74, 58, -128,
            64,
            3, -14, 105, 34, -126, 44, 34, -62, -116, 34, -62, -52, 38, -124,
            24, 97, -122, 24, 97, -74, 24, 97, -74, 28, 98, 72, -64, -116, 8,
            48, -116, 8, -64, -125, 8, 32, -116, 8, -64, -125, 8, -64, -116, 8,
            48, 0};

    private static final byte clipFive[] = new byte[] {2, 74, 58, -128,
            64,
            0, -86, 35, 68, -102, -95, 26, 0, 0};

    private Sound sound = null;

    /**
     * 1 after a clip was started, 0 after a failure.
     */
    private volatile int state = 0;

    /**
     * Starts a clip.
     *
     * Reuses the existing sound object while it is playing,
     * otherwise creates a new one.
     */
    private void playClip(int times, byte[] clipData)
    {
        // Returns at once while the flag is true, so nothing below runs and state is left
        // unchanged.
        if ( muted )
            return;
        try {
            // A sound that is still playing is reinitialised with the new clip instead of being
            // replaced. On this path it always plays once and the times argument is ignored.
            if (sound != null && sound.getState() == Sound.SOUND_PLAYING) {
                // state only ever holds 0 or 1, so this test is always true.
                if (1 >= state) {
                    sound.stop();
                    sound.init(clipData, 1);
                    sound.play(1);
                    state = 1;
                }
                return;
            }

            // Otherwise the previous object is released, a new Sound is created and the clip plays
            // the requested number of times.
            if (sound != null)
                sound.release();
            sound = new Sound(clipData, 1);
            sound.setGain(255);
            sound.play(times);

            state = 1;

        } catch (Exception ex) {
            // Any exception from the device sound API is swallowed, so a failed clip leaves the
            // game running silently.
            state = 0;
        }
    }

    /**
     * Ids outside 1..5 are ignored without any sound.
     */
    public void play(int id, int times)
    {
        if (id == 1)
            playClip(times, clipOne);
        else if (id == 2)
            playClip(times, clipTwo);
        else if (id == 3)
            playClip(times, clipThree);
        else if (id == 4)
            playClip(times, clipFour);
        else if (id == 5)
            playClip(times, clipFive);
    }

}
