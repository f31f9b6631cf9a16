package app.media;

import android.media.MediaPlayer;
import android.util.Log;

import com.brilevio.igarcom.MainActivity;

/**
 * OnErrorListener do play Wi-Fi — em erro do player atual, um aviso no log
 * e a parada da reprodução. Retorna {@code true}: erro tratado.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;
    public final MediaPlayer player;

    public PlayerErrorListener(MainActivity mainActivity, MediaPlayer mediaPlayer) {
        this.activity = mainActivity;
        this.player = mediaPlayer;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.mediaPlayer != this.player) {
            // Returning true even for a stale player keeps MediaPlayer from calling its completion
            // listener.
            return true;
        }
        Log.w("MARIA_AVISO_LOCAL", "falha_reproducao");
        mainActivity.stopPlayback();
        // true marks the error as handled, so OnCompletionListener is not invoked.
        return true;
    }
}
