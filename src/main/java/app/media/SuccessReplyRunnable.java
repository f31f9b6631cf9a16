package app.media;

import channel.MethodResultCallback;

/**
 * Runnable que devolve ao resultado pendente o boolean de sucesso da
 * impressão, agendado na thread de UI.
 */
public final class SuccessReplyRunnable implements Runnable {
    public final MethodResultCallback result;
    public final boolean printed;

    public SuccessReplyRunnable(MethodResultCallback result, boolean printed) {
        this.result = result;
        this.printed = printed;
    }

    @Override
    public final void run() {
        // The boolean is boxed, and success is called once for each run.
        this.result.success(this.printed);
    }
}
