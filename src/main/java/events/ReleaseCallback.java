/*
 * A Consumer that releases the Surface held in arg whatever result arrives. Neither kind nor the
 * result is read, so every kind behaves the same.
 */
package events;

import android.view.Surface;

import java.util.function.Consumer;

// Resultado do uso de uma superfície: kind 3 libera a superfície, qualquer que seja o resultado.
public final class ReleaseCallback implements Consumer<Object> {
    public final int kind;
    public final Object arg;

    public ReleaseCallback(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void accept(Object result) {
        ((Surface) this.arg).release();
    }
}
