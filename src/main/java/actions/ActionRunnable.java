/*
 * A single Runnable class serves two callbacks, chosen by kind. One clears a released camera from
 * the repository's shared releasing set and, when the set empties, finishes the pending deinit.
 * The other completes the Completer held in arg. The fields are final and set once, so one
 * instance can be posted more than once and always acts the same way.
 */
package actions;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import core.CameraRepository;

// Runnable de encerramento da câmera: liberação de cada câmera ou conclusão do shutdown, conforme kind.
public final class ActionRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public ActionRunnable(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        // 9 runs when one camera is released: it leaves the releasing set, and the last one
        // completes the repository's deinit. Any other value finishes the caller's completer.
        switch (this.kind) {
            case 9:
                CameraRepository repository = (CameraRepository) this.owner;
                // The lock makes the removal, the emptiness check and the deinit reset one step
                // with respect to any other code that holds repository.lock.
                synchronized (repository.lock) {
                    repository.releasingCameras.remove(this.arg);
                    if (repository.releasingCameras.isEmpty()) {
                        repository.deinitCompleter.set(null);
                        // Setting the completer first and then clearing both fields leaves the
                        // repository showing no deinit in progress; the shutdown test expects
                        // deinitFuture to be null after the last camera is released.
                        repository.deinitCompleter = null;
                        repository.deinitFuture = null;
                    }
                }
                return;
            default:
                ((CallbackToFutureAdapter.Completer) this.arg).set(null);
        }
    }
}
