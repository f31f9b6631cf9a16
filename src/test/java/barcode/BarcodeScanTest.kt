/*
 * Robolectric tests drive BarcodeCamera through CallbackRelay wrappers, using synthetic QR frames,
 * then idle the main looper so that posted results arrive before the asserts. Results go into the
 * shared found list and error messages into errors. Each test checks that every frame is closed
 * exactly once, whether it is read, skipped by throttling, or fails in conversion, on a closed
 * detector or in the scanner task. Other tests cover result and failure forwarding, closing the
 * scanner when its task completes, and zoom requests reaching the bound camera.
 */
package barcode

import android.graphics.ImageFormat
import android.media.Image
import android.os.Looper
import barcode.camera.AnalyzedImage
import barcode.camera.CallbackRelay
import camera.Frame
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import core.CameraControls
import core.DefaultCameraControls
import functions.ResultCallback
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scanner.BarcodeCamera
import scanner.ResultForwarder
import scanner.ScannerHandler
import settings.DetectionSpeed
import tasks.Task
import tasks.TaskImpl

/** A camera frame whose luminance holds a QR code of text, dark on light or, inverted, light on dark. */
class QrImage(text: String, inverted: Boolean = false) : Image() {
    private val size = 120
    private val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    /**
     * Each byte is one luminance pixel in row order: index it is column it % size and row it /
     * size, so with size 120 index 121 is column 1, row 1. A module that is set, flipped by
     * inverted, becomes 0 (dark); otherwise it becomes -1, which is 255 as an unsigned byte
     * (light).
     */
    private val luminance = ByteArray(size * size) { if (matrix[it % size, it / size] != inverted) 0 else -1 }
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = size
    override fun getHeight() = size
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun close() = Unit
    /**
     * Only one tightly packed plane is given, with pixel stride 1 and row stride equal to the
     * width.
     */
    override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
        override fun getRowStride() = size
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
    })
}

@RunWith(RobolectricTestRunner::class)
class BarcodeScanTest {
    private val found = ArrayList<Any?>()
    private val errors = ArrayList<String>()

    /**
     * Passing null builds a camera that has no scanner, which the first test uses to check that
     * frames are still closed.
     */
    private fun camera(scanner: BarcodeScanner? = BarcodeScanner()) = BarcodeCamera(scanner, { found.add(it) }, { errors.add(it) })

    private fun scan(camera: BarcodeCamera, frame: Frame = Frame(image = QrImage("pedido 42"))): Frame {
        // Idling the main looper runs the callbacks posted there, and the frame is returned so
        // that its close count can be checked.
        CallbackRelay(1, CallbackRelay(0, camera)).processImage(AnalyzedImage(frame))
        shadowOf(Looper.getMainLooper()).idle()
        return frame
    }

    @Test
    fun aFrameHoldingABarcodeIsScannedAndReleased() {
        assertEquals(1, scan(camera()).closed)
        val inverting = camera().apply { invertImage = true }
        // With invertImage set, the light-on-dark code is still read.
        assertEquals(1, scan(inverting, Frame(image = QrImage("pedido 43", inverted = true))).closed)
        assertEquals(listOf(listOf("pedido 42"), listOf("pedido 43")), found)
        // A camera without a scanner and a frame without an image are both closed but add nothing
        // to found, which keeps its two entries.
        assertEquals(listOf(1, 1), listOf(scan(camera(null)).closed, scan(camera(), Frame()).closed))
        assertEquals(2, found.size)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun normalSpeedScansOneFrameUntilTheTimeout() {
        val camera = camera().apply { detectionSpeed = DetectionSpeed.NORMAL; timeoutMs = 500 }
        val frames = List(3) { Frame(image = QrImage("pedido $it")) }
        scan(camera, frames[0])
        scan(camera, frames[1])
        // idleFor moves the looper clock forward by the 500 ms timeout, which runs the posted task
        // that ends the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        scan(camera, frames[2])
        // The frame that arrived during the pause is dropped but still closed; the one after the
        // pause is read.
        assertEquals(listOf(listOf("pedido 0"), listOf("pedido 2")), found)
        assertEquals(listOf(1, 1, 1), frames.map { it.closed })
    }

    @Test
    fun failuresReleaseTheFrameOnceAndAreReported() {
        val converting = camera().apply { imageConverter = BarcodeCamera.ImageConverter { _, _ -> throw IllegalStateException("bad frame") } }
        val closed = camera(BarcodeScanner().apply { close() })
        val failing = camera(object : BarcodeScanner() {
            override fun process(image: InputImage): Task = TaskImpl().apply { setException(Exception()) }
        })
        val cancelled = camera(object : BarcodeScanner() {
            override fun process(image: InputImage): Task = TaskImpl().apply { cancel() }
        })
        val frames = listOf(converting, closed, failing, cancelled).map { scan(it) }
        assertEquals(listOf(1, 1, 1, 1), frames.map { it.closed })
        // There are three messages for four failures: the cancelled task reports nothing, yet its
        // frame is closed like the others.
        assertEquals(listOf("bad frame", "This detector is already closed!", "java.lang.Exception"), errors)
        assertTrue(found.isEmpty())
    }

    @Test
    fun resultsFailuresAndTheScannerEnd() {
        val forwarded = ArrayList<Any?>()
        // Relay kind 0 passes a value to a ResultForwarder and a failure's message to a
        // ResultCallback.
        CallbackRelay(0, ResultForwarder { forwarded.add(it) }).accept("value")
        CallbackRelay(0, ResultCallback { forwarded.add(it) }).onFailure(Exception("boom"))
        assertEquals(listOf("value", "boom"), forwarded)
        val scanner = BarcodeScanner()
        // Completing a task on the scanner's relay closes the scanner, so a later process call
        // throws.
        CallbackRelay(0, scanner).onComplete(TaskImpl())
        assertThrows(IllegalStateException::class.java) { scanner.process(InputImage.fromBitmap(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888), 0)) }
    }

    @Test
    fun zoomSuggestionsReachTheBoundCamera() {
        val controls = DefaultCameraControls()
        val camera = camera()
        val zoom = CallbackRelay(0, ScannerHandler(camera))
        // With no bound camera the zoom request is refused; a bound camera without controls still
        // reports success.
        assertFalse(zoom.setZoom(2f))
        camera.camera = binding.BoundCamera { null }
        assertTrue(zoom.setZoom(2f))
        camera.camera = binding.BoundCamera { controls as CameraControls }
        assertTrue(zoom.setZoom(2.5f))
        // Once controls exist, they hold the last requested ratio.
        assertEquals(2.5f, controls.zoomRatio)
    }
}
