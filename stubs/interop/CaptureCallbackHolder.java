// Stand-in for the camera library's interop container: hands a capture's end to the app's
// CameraCaptureSession.CaptureCallback on the executor it was given.
package interop;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import app.media.BackgroundTask;

import camera.CameraCaptureCallbacks;

import java.util.concurrent.Executor;

public final class CaptureCallbackHolder implements CameraCaptureCallbacks {
    public final CameraCaptureSession.CaptureCallback callback;
    private final Executor executor;

    public CaptureCallbackHolder(CameraCaptureSession.CaptureCallback callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        executor.execute(new BackgroundTask(this, session, request, result, 3));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        executor.execute(new BackgroundTask(this, session, request, failure, 4));
    }
}
