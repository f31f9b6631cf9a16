/*
 * Owns at most one MediaPlayer and one unanswered method-channel call, with its timer on a Handler
 * on the main looper. timeoutTask is a DelayedTask of kind 0, whose run reaches the default branch
 * and calls stop, so a timeout and an explicit stop take the same path. release tears down only
 * the timer and the player, while stop also answers the waiting call.
 */
package playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import callbacks.DelayedTask;

import channel.MethodResultCallback;

import messaging.MethodChannelSender;

/**
 * The Mod audio's one player and the reproduzir call still waiting for it.
 */
public final class PlaybackSession {
    public final Context context;
    public final MethodChannelSender channel;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Posted for 30 s with each playback; removeCallbacks matches this one instance. */
    public final DelayedTask timeoutTask = new DelayedTask(0, this);
    public MediaPlayer player;
    public MethodResultCallback pendingResult;

    public PlaybackSession(Context context, MethodChannelSender channel) {
        this.context = context;
        this.channel = channel;
    }

    /**
     * Ends the current playback and leaves pendingResult to the caller.
     */
    public void release() {
        // The timer is removed first, so an old timeout cannot stop a later playback.
        handler.removeCallbacks(timeoutTask);
        MediaPlayer current = player;
        // The field is cleared before release, so it never points at a released player, even when
        // release throws.
        player = null;
        if (current != null) {
            try {
                current.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Like MainActivity.stopPlayback, a call still waiting is answered false, at most once.
     */
    public void stop() {
        release();
        MethodResultCallback pending = pendingResult;
        pendingResult = null;
        if (pending != null) {
            pending.success(false);
        }
    }
}
