/*
 * Robolectric tests of three adapters. CallbackRelay turns key-event channel replies into a
 * handled flag. CallbackRelay also inserts IME content into an EditorView, but only after the
 * content's permission request. The WebRTC AnyThreadResult and AnyThreadSink move errors from a
 * worker thread to the main looper. Each test records what its callbacks received in a list and
 * checks that list after the work has run.
 */
package barcode

import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ContentInfo
import android.view.inputmethod.InputContentInfo
import barcode.camera.CallbackRelay
import channel.MethodResultCallback
import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import content.ContentSource
import events.KeyEventCallback
import input.InputContent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import widget.EditorView

@RunWith(RobolectricTestRunner::class)
class KeyImeWebRtcTest {
    @Test
    fun keyEventRepliesCompleteTheEvent() {
        val handled = ArrayList<Boolean>()
        val reply = CallbackRelay(0, CallbackRelay(0, KeyEventCallback { handled.add(it) }))
        // Only a reply with handled set to true counts; both a null reply and a reply without the
        // key give false.
        listOf(JSONObject("{\"handled\": true}"), null, JSONObject("{}")).forEach(reply::onKeyEventResult)
        assertEquals(listOf(true, false, false), handled)
        // Of the three replies, exactly one produces a log line under KeyEventChannel, and it
        // carries the unpack-failure message.
        assertTrue(ShadowLog.getLogsForTag("KeyEventChannel").single().msg.startsWith("Unable to unpack JSON message: "))
    }

    private val uri = Uri.parse("content://fotos/1")
    private val info = InputContentInfo(uri, ClipDescription("foto", arrayOf("image/png")), Uri.parse("https://link"))

    /**
     * Wraps info behind ContentSource and runs permission when the permission is requested, so
     * each test can count that step or make it fail.
     */
    private fun content(permission: () -> Unit) = InputContent(object : ContentSource {
        override fun getContentUri() = info.contentUri
        override fun getDescription() = info.description
        override fun getLinkUri() = info.linkUri
        override fun unwrap() = info
        override fun requestPermission() = permission()
    })

    @Test
    fun imeContentReachesTheEditorViewAfterItsPermission() {
        val received = ArrayList<ContentInfo>()
        val view = EditorView(RuntimeEnvironment.getApplication())
        view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received.add(payload); null }
        val extras = Bundle().apply { putString("origem", "teclado") }
        var asked = 0
        // With flag 1, the permission is requested exactly once before the content reaches the
        // listener.
        assertTrue(CallbackRelay(0, view).performInsertContent(content { asked++ }, 1, extras))
        val payload = received.single()
        assertEquals(listOf(1, ContentInfo.SOURCE_INPUT_METHOD), listOf(asked, payload.source))
        assertEquals(uri, payload.clip.getItemAt(0).uri)
        assertEquals(Uri.parse("https://link"), payload.linkUri)
        assertEquals("teclado", payload.extras!!.getString("origem"))
        // The InputContentInfo travels in the payload's extras, but the caller's Bundle never
        // gains that key, so its values are copied rather than the Bundle itself being changed.
        assertEquals(info, payload.extras!!.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", InputContentInfo::class.java))
        assertFalse(extras.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"))

        // A permission request that throws SecurityException makes the insert return false, and
        // nothing is delivered.
        assertFalse(CallbackRelay(0, view).performInsertContent(content { throw SecurityException("no grant") }, 1, null))
        assertEquals(1, received.size)
        // A new view with no receive listener refuses the content.
        assertFalse(CallbackRelay(0, EditorView(RuntimeEnvironment.getApplication())).performInsertContent(content {}, 0, null))
    }

    @Test
    fun webRtcErrorsReachTheirResultOnTheMainThread() {
        val errors = ArrayList<String>()
        val main = Looper.getMainLooper().thread
        val result = AnyThreadResult(object : MethodResultCallback {
            override fun success(result: Any?) = Unit
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                errors.add("result $errorCode $errorMessage $errorDetails ${Thread.currentThread() == main}")
            }
            override fun notImplemented() = Unit
        })
        val sink = AnyThreadSink { code, message, details -> errors.add("sink $code $message $details ${Thread.currentThread() == main}") }
        // The errors are raised on a new thread that is then joined, so anything not yet recorded
        // must be waiting on the main looper.
        Thread { result.error("peer", "closed", 1); sink.error("stream", "ended", null) }.apply { start(); join() }
        assertTrue(errors.isEmpty())
        // Idling delivers both errors in call order, each on the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("result peer closed 1 true", "sink stream ended null true"), errors)
    }
}
