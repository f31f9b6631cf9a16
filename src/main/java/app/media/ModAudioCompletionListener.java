/*
 * Ends a reproduzirAudio playback of a PlaybackSession when its MediaPlayer finishes: it logs how
 * long the sound played, releases the session and answers the waiting result with true.
 */
package app.media;

import playback.PlaybackSession;

import runtime.ElapsedTimer;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;

import channel.MethodResultCallback;

/**
 * OnCompletionListener do Mod reproduzirAudio — ao terminar, libera a
 * sessão e resolve o resultado pendente em success(true).
 */
public final class ModAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final PlaybackSession owner;
    public final MediaPlayer player;
    public final Integer occurrenceId;
    public final ElapsedTimer timer;

    public ModAudioCompletionListener(PlaybackSession owner, MediaPlayer player, Integer occurrenceId, ElapsedTimer timer) {
        this.owner = owner;
        this.player = player;
        this.occurrenceId = occurrenceId;
        this.timer = timer;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Completion from a player that is no longer the session's current one is ignored.
        if (owner.player != player) return;
        // Counted from the time ModAudioPreparedListener stamps after start(); started at 1000 and
        // finished at 4500 gives 3500.
        long reproduzidoMs = SystemClock.elapsedRealtime() - timer.startedAt;
        Log.i("MARIA_MOD_AUDIO", "concluido ocorrencia=" + occurrenceId + " reproduzido_ms=" + reproduzidoMs);
        MethodResultCallback pending = owner.pendingResult;
        owner.pendingResult = null;
        owner.release();
        if (pending != null) {
            pending.success(true);
        }
    }
}
