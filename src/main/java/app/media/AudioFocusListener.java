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
        // Only a transient or full loss stops playback. Ducking and focus gains are ignored.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && focusChange != AudioManager.AUDIOFOCUS_LOSS) {
            return;
        }
        this.activity.stopPlayback();
    }
}
