/*
 * Adapts Kotlin's one-argument function to two uses, chosen by kind. One is a Job completion
 * handler that copies the Job's end onto a Completer. The other is a factory that turns the Job in
 * arg into a future through CallbackRelay kind 19. In the shutdown-free test, kind 8 falls to the
 * default branch, and its future resolves to null once the Job completes.
 */
package app;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import barcode.camera.CallbackRelay;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Job;

// Função Kotlin compartilhada: conclusão de um Job ou o futuro de um Job, conforme kind.
public final class FunctionAdapter implements Function1 {
    public final int kind;
    public final Object arg;

    public FunctionAdapter(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object value) {
        // 7 is a Job's completion handler: no cause sets null, a cancellation cancels and any
        // other cause fails the completer. Any other value gives the future of the Job in arg.
        switch (this.kind) {
            case 7:
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.arg;
                if (value == null) {
                    completer.set(null);
                } else if (value instanceof CancellationException) {
                    completer.setCancelled();
                } else {
                    completer.setException((Throwable) value);
                }
                return Unit.INSTANCE;
            default:
                // The invoke argument is ignored here, and each call builds a new future over the
                // same Job.
                return CallbackToFutureAdapter.getFuture(new CallbackRelay(19, (Job) this.arg));
        }
    }
}
