/*
 * Handles a playback failure of a PlaybackSession's current MediaPlayer by logging it and
 * releasing the session.
 */
package app.media;

import playback.PlaybackSession;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * OnErrorListener do Mod reproduzirAudio — em falha libera a sessão sem
 * resolver o resultado pendente.
 */
public final class ModAudioErrorListener implements MediaPlayer.OnErrorListener {
    public final PlaybackSession owner;
    public final MediaPlayer player;
    public final Integer occurrenceId;

    public ModAudioErrorListener(PlaybackSession owner, MediaPlayer player, Integer occurrenceId) {
        this.owner = owner;
        this.player = player;
        this.occurrenceId = occurrenceId;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (owner.player != player) return true;
        Log.w("MARIA_MOD_AUDIO", "falha ocorrencia=" + occurrenceId);
        owner.release();
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
