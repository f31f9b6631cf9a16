package app.media;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Log;

import com.brilevio.igarcom.MainActivity;

import channel.MethodResultCallback;

/**
 * OnPreparedListener do play Wi-Fi — quando o player fica pronto: aplica
 * velocidade 1.5x, inicia a reprodução e resolve o resultado pendente do
 * {@code reproduzirWifi}.
 * <p>
 * Só age se ainda é o player atual e a activity não está finalizando.
 * </p>
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MainActivity activity;
    public final MediaPlayer player;

    public PlayerPreparedListener(MainActivity mainActivity, MediaPlayer mediaPlayer) {
        this.activity = mainActivity;
        this.player = mediaPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MainActivity mainActivity = this.activity;
        // A newer reproduzirWifi replaces mediaPlayer, so callbacks from the old player are
        // ignored here. Nothing starts while the activity is finishing.
        if (mainActivity.mediaPlayer != this.player || mainActivity.isFinishing()) {
            return;
        }
        try {
            // Speed is raised to 1.5x while pitch is held at 1.0, so the voice does not sound
            // higher.
            PlaybackParams speed = new PlaybackParams().setSpeed(1.5f);
            speed.setPitch(1.0f);
            this.player.setPlaybackParams(speed);
            this.player.start();
            Log.i("MARIA_AVISO_LOCAL", "reproducao_iniciada");
            MethodResultCallback methodResultCallback = mainActivity.pendingResult;
            if (methodResultCallback != null) {
                methodResultCallback.success(Boolean.TRUE);
            }
            // The pending result is cleared so it cannot be answered twice.
            mainActivity.pendingResult = null;
        } catch (Exception e) {
            // A failure while starting stops playback instead of answering here.
            mainActivity.stopPlayback();
        }
    }
}
