/*
 * Frame is a CameraImage that counts its close calls, so each test can check that an image is
 * released exactly once. The tests drive CallbackRelay forms over several parts: image forwarding
 * and discarding, a ring buffer that keeps only converged frames, and a Flutter texture that
 * supplies the preview surface. They also cover camera shutdown through CameraRuntime and
 * CameraRepository, and completers tied to futures, Jobs, surfaces and camera presence.
 */
package camera

import android.content.Context
import android.hardware.camera2.CameraManager
import android.media.Image
import android.util.Size
import android.view.OrientationEventListener
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import app.FunctionAdapter
import barcode.camera.CallbackRelay
import barcode.camera.CameraImage
import barcode.camera.CameraRuntime
import barcode.camera.FrameInfo
import barcode.camera.ImageForwarder
import barcode.camera.OutputSurfaceRequest
import barcode.camera.RotationTracker
import binding.ValueAction
import callbacks.DiscardListener
import capture.ImageRingBuffer
import com.google.common.util.concurrent.MoreExecutors
import core.AeState
import core.AfState
import core.AwbState
import core.CameraHandle
import core.CameraRepository
import core.CaptureResult
import info.CaptureResultImageInfo
import io.flutter.view.TextureRegistry
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import scanner.BarcodeCamera

/**
 * info defaults to a FrameInfo whose single method returns 0, and image defaults to null.
 */
class Frame(private val info: FrameInfo = FrameInfo { 0 }, private val image: Image? = null) : CameraImage {
    var closed = 0
    override fun getImageInfo() = info
    override fun getImage() = image
    override fun close() {
        closed++
    }
}

@RunWith(RobolectricTestRunner::class)
class CameraFramesTest {
    /**
     * Builds a frame whose capture result reports the given AF and AE states, with AWB always
     * converged; the defaults are the fully converged case.
     */
    private fun converged(af: AfState = AfState.LOCKED_FOCUSED, ae: AeState = AeState.CONVERGED) = Frame(CaptureResultImageInfo(object : CaptureResult {
        override fun getAfState() = af
        override fun getAeState() = ae
        override fun getAwbState() = AwbState.CONVERGED
    }, 0))

    @Test
    fun imagesAreCountedAndForwardedOrDiscarded() {
        val forwarder = ImageForwarder()
        val frame = Frame()
        // Relay kind 2 hands each acquired image to the forwarder, which keeps it.
        CallbackRelay(2, forwarder).onImageAvailable { frame }
        assertEquals(listOf(frame), forwarder.images)
        // Kind 3 closes each acquired frame; a null acquire and a throwing acquire are both
        // absorbed, so there is one close in total.
        val discarding = CallbackRelay(3, ImageRingBuffer(null))
        discarding.onImageAvailable { frame }
        discarding.onImageAvailable { null }
        discarding.onImageAvailable { throw IllegalStateException("too many images") }
        assertEquals(1, frame.closed)
    }

    @Test
    fun theRingBufferKeepsTheThreeNewestConvergedFrames() {
        val buffer = ImageRingBuffer(object : DiscardListener {})
        val sink = CallbackRelay(0, pipe.FrameSink(buffer))
        val frames = List(4) { converged(if (it == 0) AfState.PASSIVE_FOCUSED else AfState.LOCKED_FOCUSED) }
        frames.forEach { frame -> sink.onImageAvailable { frame } }
        // After four frames the buffer holds the last three, newest first, and only the first
        // frame is closed.
        assertEquals(frames.drop(1).reversed(), buffer.images.toList())
        assertEquals(listOf(1, 0, 0, 0), frames.map { it.closed })
        // A searching AE state, a scanning AF state and a frame without a capture result are each
        // closed once.
        val rejected = listOf(converged(ae = AeState.SEARCHING), converged(AfState.SCANNING), Frame())
        rejected.forEach { frame -> sink.onImageAvailable { frame } }
        assertEquals(listOf(1, 1, 1), rejected.map { it.closed })
        // Allowing ERROR logs for CXCP lets the next assert read the message.
        ShadowLog.setLoggable("CXCP", android.util.Log.ERROR)
        // An acquire that throws is logged rather than rethrown.
        sink.onImageAvailable { throw IllegalStateException() }
        assertEquals("Failed to acquire latest image", ShadowLog.getLogsForTag("CXCP").single().msg)
    }

    @Test
    fun thePreviewSurfaceComesFromTheFlutterTexture() {
        val producer = TextureRegistry.SurfaceProducer()
        val request = OutputSurfaceRequest(Size(1280, 720))
        // Providing the request sizes the producer to the requested resolution and gives the
        // request a valid surface.
        CallbackRelay(BarcodeCamera(null, {}, {}), producer).provideSurface(request)
        assertEquals(listOf(1280, 720), listOf(producer.width, producer.height))
        val surface = request.surface!!
        assertTrue(surface.isValid)
        // The producer's cleanup callback invalidates the request.
        producer.callback!!.onSurfaceCleanup()
        assertTrue(request.invalidated)
        // The release may happen after finish returns, so the test polls for up to five seconds
        // until the surface is no longer valid.
        request.finish(0)
        val deadline = System.currentTimeMillis() + 5000
        while (surface.isValid && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(surface.isValid)
    }

    @Test
    fun shutdownReleasesEveryCameraBeforeItCompletes() {
        val repository = CameraRepository()
        val releases = List(2) { ResolvableFuture.create<Any?>() }
        // Each camera handle returns its own unresolved release future, so shutdown has to wait
        // for both.
        releases.forEachIndexed { i, release -> repository.cameras["$i"] = CameraHandle { release } }
        var disabled = false
        val tracker = RotationTracker(object : OrientationEventListener(RuntimeEnvironment.getApplication()) {
            override fun onOrientationChanged(orientation: Int) = Unit
            override fun disable() {
                disabled = true
            }
        })
        tracker.callbacks.add("listener")
        // A direct executor runs completion callbacks inline, so each set call below takes effect
        // at once.
        val runtime = CameraRuntime(repository, MoreExecutors.directExecutor(), lazyOf(tracker))
        val done = CallbackToFutureAdapter.getFuture(CallbackRelay(0, runtime))
        // Before any release finishes, shutdown has already stopped the lifecycle, disabled the
        // orientation listener, dropped its callbacks, reset lastRotation to -1 and emptied the
        // camera map.
        assertTrue(runtime.lifecycle.stopped && disabled && tracker.callbacks.isEmpty() && tracker.lastRotation == -1)
        assertTrue(repository.cameras.isEmpty())
        releases[0].set(null)
        // With one release still pending, the shutdown future stays open; the second release
        // completes it and clears deinitFuture.
        assertFalse(done.isDone)
        releases[1].set(null)
        assertTrue(done.isDone)
        assertNull(repository.deinitFuture)

        // With no cameras, shutdown completes at once, and the lazy rotation tracker is never
        // created.
        val untouched = lazy { error("the rotation tracker is not created at shutdown") }
        val idle = CameraRuntime(CameraRepository(), MoreExecutors.directExecutor(), untouched)
        assertTrue(CallbackToFutureAdapter.getFuture(CallbackRelay(0, idle)).isDone)
        assertFalse(untouched.isInitialized())
    }

    @Test
    fun completersFollowFuturesJobsAndSurfaces() {
        val source = ResolvableFuture.create<Any?>()
        val copy = CallbackToFutureAdapter.getFuture(CallbackRelay(5, source))
        // Kind 5 copies one way: cancelling the copy leaves the source untouched, while a value
        // set on the source reaches the follower.
        copy.cancel(true)
        assertFalse(source.isCancelled)
        val followed = ResolvableFuture.create<Any?>()
        val follower = CallbackToFutureAdapter.getFuture(CallbackRelay(5, followed))
        followed.set("value")
        assertEquals("value", follower.get())

        val settable = processing.SettableResult()
        val output = processing.SurfaceOutput()
        // Kinds 6 and 7 hand their completer to the settable result and to the surface output, and
        // the test then completes both completers directly.
        val surfaceFuture = CallbackToFutureAdapter.getFuture(CallbackRelay(6, settable))
        val closeFuture = CallbackToFutureAdapter.getFuture(CallbackRelay(7, output))
        settable.completer!!.set("surface")
        output.closeCompleter!!.set(null)
        assertEquals("surface", surfaceFuture.get())
        assertTrue(closeFuture.isDone)

        val ended = Job()
        // FunctionAdapter kind 8 falls to its default branch, so applying it through the relay
        // yields a future over the Job that resolves to null when the Job completes.
        val endedFuture = CallbackRelay(0, FunctionAdapter(8, ended)).apply(null)
        ended.complete()
        assertNull(endedFuture.get())
        val cancelled = Job()
        // Kind 19 follows a Job's end: cancellation cancels the future, and an exceptional end
        // fails it with that same throwable as the cause.
        val cancelledFuture = CallbackToFutureAdapter.getFuture(CallbackRelay(19, cancelled))
        cancelled.cancel()
        assertTrue(cancelledFuture.isCancelled)
        val failed = Job()
        val failedFuture = CallbackToFutureAdapter.getFuture(CallbackRelay(19, failed))
        val failure = IllegalStateException("camera lost")
        failed.completeExceptionally(failure)
        assertSame(failure, assertThrows(ExecutionException::class.java) { failedFuture.get() }.cause)

        var seen: Any? = null
        // applyVoid hands the value to the action and returns null.
        assertNull(CallbackRelay(0, ValueAction { seen = it; null }).applyVoid("value"))
        assertEquals("value", seen)
    }

    @Test
    fun presenceDataIsFetchedInThePresenceScope() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        // The Unconfined dispatcher starts the presence coroutine on the calling thread, and the
        // future yields the ids of the added cameras.
        val presence = pipe.CameraPresence(CoroutineScope(Dispatchers.Unconfined), manager)
        assertEquals(listOf("0"), CallbackToFutureAdapter.getFuture(CallbackRelay(1, presence)).get())
    }
}
