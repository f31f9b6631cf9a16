/*
 * A plain mutable holder; startedAt stays 0 until a caller sets it.
 */
package runtime;

/**
 * The elapsed-realtime instant a playback started, in ms.
 */
public final class ElapsedTimer {
    public long startedAt;
}
