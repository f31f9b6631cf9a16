package app.media;

import android.media.AudioManager;

import com.brilevio.igarcom.MainActivity;

/**
 * OnAudioFocusChangeListener do play Wi-Fi — perda transitória ou total
 * de foco interrompe a reprodução.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final MainActivity activity;

    public AudioFocusListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        int defaultFlag = MainActivity.defaultFlag;
        // Only AUDIOFOCUS_LOSS_TRANSIENT (-2) and AUDIOFOCUS_LOSS (-1) stop playback. Ducking (-3)
        // and focus gains are ignored.
        if (focusChange != -2 && focusChange != -1) {
            return;
        }
        this.activity.stopPlayback();
    }
}
