// Stand-in for the WebRTC plugin's AnyThreadResult: a method result that may be answered from any
// thread; the error reaches the wrapped result on the main thread.
package com.cloudwebrtc.webrtc.utils;

import android.os.Handler;
import android.os.Looper;

import app.media.BackgroundTask;

import channel.MethodResultCallback;

public final class AnyThreadResult {
    private final MethodResultCallback result;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AnyThreadResult(MethodResultCallback result) {
        this.result = result;
    }

    /**
     * This stub always posts, even when called on the main thread; the WebRTC plugin's
     * AnyThreadResult runs the call at once there.
     */
    public void error(String code, String message, Object details) {
        handler.post(new BackgroundTask(this, code, message, details, 1));
    }

    public static void a(AnyThreadResult self, String code, String message, Object details) {
        self.result.error(code, message, details);
    }
}
