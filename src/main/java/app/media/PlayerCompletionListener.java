/*
 * Ends Wi-Fi playback when the current MainActivity player reaches its end.
 */
package app.media;

import android.media.MediaPlayer;
import android.util.Log;

import com.brilevio.igarcom.MainActivity;

/**
 * OnCompletionListener do play Wi-Fi — para a reprodução ao terminar,
 * se ainda for o player atual.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;
    public final MediaPlayer player;

    public PlayerCompletionListener(MainActivity mainActivity, MediaPlayer mediaPlayer) {
        this.activity = mainActivity;
        this.player = mediaPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MainActivity mainActivity = this.activity;
        // A finished player that has since been replaced must not stop the newer playback.
        if (mainActivity.mediaPlayer != this.player) {
            return;
        }
        Log.i("MARIA_AVISO_LOCAL", "reproducao_concluida");
        mainActivity.stopPlayback();
    }
}
