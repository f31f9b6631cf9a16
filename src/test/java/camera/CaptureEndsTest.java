/*
 * Checks that CaptureCallbackHolder passes both capture end events, completion and failure, to the
 * CameraCaptureSession.CaptureCallback it wraps, in the order they were called. The direct
 * executor runs each forwarded call on the test thread before the next line runs, so the calls
 * list can be checked right away. Null session, request and result are enough, because the wrapped
 * callback reads none of them.
 */
package camera;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import com.google.common.util.concurrent.MoreExecutors;

import interop.CaptureCallbackHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureEndsTest {
    @Test
    public void captureEndsReachTheWrappedCallback() {
        List<String> calls = new ArrayList<>();
        CaptureCallbackHolder holder = new CaptureCallbackHolder(new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                calls.add("completed");
            }

            @Override
            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                calls.add("failed");
            }
        }, MoreExecutors.directExecutor());
        holder.onCaptureCompleted(null, null, null);
        holder.onCaptureFailed(null, null, null);
        assertEquals(List.of("completed", "failed"), calls);
    }
}
