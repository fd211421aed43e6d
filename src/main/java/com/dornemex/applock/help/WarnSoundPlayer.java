package com.dornemex.applock.help;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The warning beep on a wrong PIN or finger, the same tone the other lock screens play.
 */
public class WarnSoundPlayer {

    private final ToneGenerator toneGenerator;

    public WarnSoundPlayer(Context context) {
        // 100 is the top of ToneGenerator's 0-100 volume range.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
    }

    public void play() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
    }
}
