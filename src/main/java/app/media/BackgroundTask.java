/*
 * Runs one deferred job picked by kind, with its arguments held in four untyped fields whose
 * meaning depends on kind. Kind 0 sends print bytes to a Bluetooth printer off the UI thread and
 * posts a boolean reply back to the UI thread. Kinds 1 and 2 forward their arguments to static
 * helpers, and kind 3 and any other value forward a camera capture completion or failure to the
 * callback held by a CaptureCallbackHolder.
 */
package app.media;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;

import android.text.TextUtils;

import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;
import com.brilevio.igarcom.MainActivity;

import channel.MethodResultCallback;

import interop.CaptureCallbackHolder;

// Runnable compartilhado: impressão Bluetooth, repasses do WebRTC e callbacks de captura, conforme kind.
public final class BackgroundTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Chooses the job in run(); the argument fields are cast to the types that job expects, so a
     * kind that does not match its arguments throws ClassCastException.
     */
    public final int kind;

    public BackgroundTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.first;
                String address = (String) this.second;
                byte[] bytes = (byte[]) this.third;
                MethodResultCallback methodResultCallback = (MethodResultCallback) this.fourth;
                // Counts as granted below Android 12, where Bluetooth needs no runtime permission.
                int granted = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (mainActivity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                        granted = 1;
                    }
                } else {
                    granted = 1;
                }
                // Reused: first marks that an adapter exists and is enabled, then holds whether a
                // send succeeded; it stays false when permission, address, bytes or adapter is
                // missing, so an empty address gives a false reply.
                boolean printed = false;
                if (granted != 0 && !TextUtils.isEmpty(address) && bytes != null && bytes.length != 0) {
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                        printed = true;
                    }
                    if (printed) {
                        // Discovery is cancelled before sending, since an active discovery slows
                        // Bluetooth connections; from Android 12 that takes the scan permission.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || mainActivity.checkSelfPermission("android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED) {
                            defaultAdapter.cancelDiscovery();
                        }
                        // Tenta o envio no primeiro modo e, se falhar, no segundo.
                        printed = MainActivity.sendToPrinter(address, bytes, true) || MainActivity.sendToPrinter(address, bytes, false);
                    }
                }
                // Posted to the UI thread; every path of kind 0 reaches this line, so the caller
                // always gets true or false.
                mainActivity.runOnUiThread(new SuccessReplyRunnable(methodResultCallback, printed));
                return;
            case 1:
                AnyThreadResult.a((AnyThreadResult) this.first, (String) this.second, (String) this.third, this.fourth);
                return;
            case 2:
                AnyThreadSink.b((AnyThreadSink) this.first, (String) this.second, (String) this.third, this.fourth);
                return;
            case 3:
                ((CaptureCallbackHolder) this.first).callback.onCaptureCompleted((CameraCaptureSession) this.second, (CaptureRequest) this.third, (TotalCaptureResult) this.fourth);
                return;
            // Any kind other than 0 to 3 is treated as a capture failure.
            default:
                ((CaptureCallbackHolder) this.first).callback.onCaptureFailed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureFailure) this.fourth);
                return;
        }
    }
}
