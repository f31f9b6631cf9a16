// Stand-in for the barcode-scanner plugin's camera state, its scan result handlers and callbacks.
package scanner

import android.media.Image
import barcode.camera.AnalyzedImage
import binding.BoundCamera
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref.ObjectRef
import settings.DetectionSpeed
import tasks.FailureListener
import util.ImageConversions

fun interface ErrorCallback {
    fun invoke(message: String)
}

fun interface ResultForwarder {
    fun invoke(value: Any?)
}

class NoCameraException : Exception()

class BarcodeCamera(
    @JvmField var barcodeScanner: BarcodeScanner?,
    /** Receives the barcodes found in a frame. */
    @JvmField val barcodeCallback: ResultForwarder,
    @JvmField val errorCallback: ErrorCallback,
) {
    @JvmField
    var detectionSpeed = DetectionSpeed.NO_DUPLICATES
    @JvmField
    var timeoutMs = 250L
    @JvmField
    var throttled = false
    @JvmField
    var invertImage = false
    @JvmField
    var camera: BoundCamera? = null
    @JvmField
    var imageConverter = ImageConverter { image, rotation -> InputImage.fromBitmap(ImageConversions.toBitmap(image), rotation) }

    fun interface ImageConverter {
        fun convert(image: Image, rotationDegrees: Int): Any
    }

    companion object {
        /** Only the first call acts: it recycles the inverted bitmap, if any, and closes the frame. */
        @JvmStatic
        fun releaseImage(released: AtomicBoolean, bitmap: ObjectRef<*>, image: AnalyzedImage) {
            if (!released.compareAndSet(false, true)) return
            (bitmap.element as? android.graphics.Bitmap)?.recycle()
            image.close()
        }
    }
}

class ScannerHandler(@JvmField val barcodeCamera: BarcodeCamera?)

/** A frame's scan result: barcodes found are passed on, then the frame is released. */
class BarcodeSuccessHandler(
    private val camera: BarcodeCamera,
    private val image: AnalyzedImage,
    @Suppress("UNUSED_PARAMETER") inputImage: InputImage,
    private val released: AtomicBoolean,
    private val bitmap: ObjectRef<*>,
) {
    fun invoke(value: Any?) {
        // This passes on every non-empty list whatever detectionSpeed is, unlike the
        // barcode-scanner plugin, which in NO_DUPLICATES mode drops a frame's barcodes when their
        // raw values match the last ones passed on.
        if (value is List<*> && value.isNotEmpty()) camera.barcodeCallback.invoke(value)
        BarcodeCamera.releaseImage(released, bitmap, image)
    }
}

class BarcodeFailureHandler(
    private val camera: BarcodeCamera,
    private val released: AtomicBoolean,
    private val bitmap: ObjectRef<*>,
    private val image: AnalyzedImage,
) : FailureListener {
    override fun onFailure(exception: Exception) {
        BarcodeCamera.releaseImage(released, bitmap, image)
        camera.errorCallback.invoke(exception.localizedMessage ?: exception.toString())
    }
}
