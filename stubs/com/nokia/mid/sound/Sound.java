/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's speaker. Only the
 * members that this project uses are here. The WAV bytes go to javax.sound.sampled where the
 * machine has an audio line; where it has none, play stays silent and the state stays stopped.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class Sound {

    public static final int FORMAT_WAV = 5;

    /** The state while the sound plays; the game plays a sound only when the state differs. */
    public static final int SOUND_PLAYING = 0;

    public static final int SOUND_STOPPED = 1;

    private byte[] data;
    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    /**
     * type is ignored here, so any data is played as WAV. Nokia's class also takes tone data under
     * FORMAT_TONE.
     */
    public void init(byte[] data, int type) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    /** Plays the sound loop times; the game passes 1. */
    public void play(int loop) {
        try {
            final Clip clip = AudioSystem.getClip();
            clip.open(AudioSystem.getAudioInputStream(new ByteArrayInputStream(data)));
            clip.addLineListener(new LineListener() {
                public void update(LineEvent event) {
                    if (event.getType() == LineEvent.Type.STOP) {
                        state = SOUND_STOPPED;
                        clip.close();
                    }
                }
            });
            state = SOUND_PLAYING;
            clip.loop(loop - 1);
        } catch (Exception e) {
            // No audio line on this machine, or data it can't play: the game goes on silently.
            state = SOUND_STOPPED;
        }
    }
}
