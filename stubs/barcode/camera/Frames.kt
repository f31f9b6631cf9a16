// Stand-in for the camera library's frame and surface types used by CallbackRelay: ImageProxy
// (CameraImage, AnalyzedImage), ImageInfo (FrameInfo), Preview.SurfaceProvider, SurfaceRequest
// (OutputSurfaceRequest) and MetadataImageReader's image hand-off (ImageForwarder).
package barcode.camera

import android.media.Image
import android.util.Size
import android.view.Surface
import core.ImageReaderSource
import java.util.concurrent.Executor
import java.util.function.Consumer

fun interface FrameInfo {
    fun getRotationDegrees(): Int
}

interface CameraImage {
    fun getImageInfo(): FrameInfo
    fun getImage(): Image?
    fun close()
}

/** A frame handed to the analyzer: its info and the camera image it wraps. */
class AnalyzedImage(@JvmField val source: CameraImage) {
    @JvmField
    val info = source.getImageInfo()

    fun close() = source.close()
}

fun interface SurfaceProvider {
    fun provideSurface(request: OutputSurfaceRequest)
}

/** A request for a surface of the given resolution; [finish] tells the provider it is done with it. */
class OutputSurfaceRequest(@JvmField val resolution: Size) {
    @JvmField
    var surface: Surface? = null
    @JvmField
    var invalidated = false
    private var executor: Executor? = null
    private var listener: Consumer<in Int>? = null

    fun provide(surface: Surface, executor: Executor, listener: Consumer<in Int>) {
        this.surface = surface
        this.executor = executor
        this.listener = listener
    }

    fun invalidate() {
        invalidated = true
    }

    fun finish(resultCode: Int) {
        val done = listener ?: return
        executor!!.execute { done.accept(resultCode) }
    }
}

/** Hands each available image on to [images], acquiring it from the reader. */
class ImageForwarder {
    @JvmField
    val lock = Any()
    @JvmField
    var imageCount = 0
    @JvmField
    val images = ArrayList<CameraImage>()

    fun onImage(reader: ImageReaderSource) {
        val image = reader.acquireLatestImage() ?: return
        synchronized(lock) {
            imageCount--
            images.add(image)
        }
    }
}
