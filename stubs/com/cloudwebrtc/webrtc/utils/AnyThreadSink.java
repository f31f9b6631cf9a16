// Stand-in for the WebRTC plugin's AnyThreadSink: an event sink that may be used from any thread;
// the error reaches the wrapped sink (Flutter's EventChannel.EventSink) on the main thread.
package com.cloudwebrtc.webrtc.utils;

import android.os.Handler;
import android.os.Looper;

import app.media.BackgroundTask;

public final class AnyThreadSink {
    public interface EventSink {
        void error(String code, String message, Object details);
    }

    private final EventSink sink;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AnyThreadSink(EventSink sink) {
        this.sink = sink;
    }

    /**
     * This stub always posts, even when called on the main thread; the WebRTC plugin's
     * AnyThreadSink runs the call at once there.
     */
    public void error(String code, String message, Object details) {
        handler.post(new BackgroundTask(this, code, message, details, 2));
    }

    public static void b(AnyThreadSink self, String code, String message, Object details) {
        self.sink.error(code, message, details);
    }
}
