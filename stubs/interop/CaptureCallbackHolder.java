// Stand-in for the camera library's interop container: hands a capture's end to the app's
// CameraCaptureSession.CaptureCallback on the executor it was given.
package interop;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import app.media.BackgroundTask;

import java.util.concurrent.Executor;

public final class CaptureCallbackHolder {
    public final CameraCaptureSession.CaptureCallback callback;
    private final Executor executor;

    public CaptureCallbackHolder(CameraCaptureSession.CaptureCallback callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        executor.execute(new BackgroundTask(this, session, request, result, 3));
    }

    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        executor.execute(new BackgroundTask(this, session, request, failure, 4));
    }
}
