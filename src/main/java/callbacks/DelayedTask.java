/*
 * One Runnable class for delayed work. Each kind casts target to its own type and makes a single
 * call or field write. PlaybackSession posts kind 0, which falls to the default branch and stops
 * that session.
 */
package callbacks;

import com.brilevio.igarcom.MainActivity;

import playback.PlaybackSession;

import scanner.BarcodeCamera;

// Runnable agendado: fim da pausa do scanner ou parada da reprodução, conforme kind.
public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // 12 stops the Wi-Fi notice, 26 ends the NORMAL-speed pause of the scanner, and any other
        // value stops the Mod audio session.
        switch (this.kind) {
            case 12:
                ((MainActivity) this.target).stopPlayback();
                return;
            case 26:
                ((BarcodeCamera) this.target).throttled = false;
                return;
            default:
                ((PlaybackSession) this.target).stop();
        }
    }
}
