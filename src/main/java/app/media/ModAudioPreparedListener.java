/*
 * Starts a prepared MediaPlayer for a PlaybackSession, stamps the start time that
 * ModAudioCompletionListener measures from, and sends an iniciado event carrying the token over
 * the session channel.
 */
package app.media;

import playback.PlaybackSession;

import kotlin.collections.MapsKt;

import runtime.ElapsedTimer;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;

import kotlin.Pair;

/**
 * OnPreparedListener do Mod reproduzirAudio — toca somente se este ainda
 * é o player corrente da sessão.
 */
public final class ModAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    public final PlaybackSession owner;
    public final MediaPlayer player;
    public final ElapsedTimer timer;
    public final Integer occurrenceId;
    public final String token;

    public ModAudioPreparedListener(PlaybackSession owner, MediaPlayer player, ElapsedTimer timer, Integer occurrenceId, String token) {
        this.owner = owner;
        this.player = player;
        this.timer = timer;
        this.occurrenceId = occurrenceId;
        this.token = token;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // A player replaced while it was preparing is left unstarted.
        if (owner.player != player) return;
        try {
            player.start();
            // Stamped after start() so the measured time leaves out preparation.
            timer.startedAt = SystemClock.elapsedRealtime();
            int duracaoMs = player.getDuration();
            Log.i("MARIA_MOD_AUDIO", "inicio ocorrencia=" + occurrenceId + " duracao_ms=" + duracaoMs);
            owner.channel.send("iniciado", MapsKt.mapOf(new Pair("token", token)), null);
        } catch (Exception e) {
            owner.release();
        }
    }
}
