// Stand-in for the camera library's core types used by CallbackRelay: 3A states and capture
// result, image reader, camera and its repository, camera controls.
package core

import androidx.concurrent.futures.CallbackToFutureAdapter
import barcode.camera.CameraImage
import com.google.common.util.concurrent.ListenableFuture

enum class AeState { UNKNOWN, SEARCHING, CONVERGED }

enum class AfState { UNKNOWN, SCANNING, PASSIVE_FOCUSED, LOCKED_FOCUSED, LOCKED_NOT_FOCUSED }

enum class AwbState { UNKNOWN, METERING, CONVERGED }

interface CaptureResult {
    fun getAfState(): AfState
    fun getAeState(): AeState
    fun getAwbState(): AwbState
}

fun interface ImageReaderSource {
    /** The newest image, or null; throws IllegalStateException when too many are held. */
    fun acquireLatestImage(): CameraImage?
}

fun interface OnImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderSource)
}

fun interface CameraHandle {
    /** Completes once the camera is closed. */
    fun release(): ListenableFuture<*>
}

class CameraRepository {
    @JvmField
    val lock = Any()
    @JvmField
    val cameras = LinkedHashMap<String, CameraHandle>()
    @JvmField
    val releasingCameras = HashSet<CameraHandle>()
    @JvmField
    var deinitFuture: ListenableFuture<*>? = null
    @JvmField
    var deinitCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
}

interface CameraControls

class DefaultCameraControls : CameraControls {
    @JvmField
    var zoomRatio = 1f

    /**
     * This stub stores any ratio and returns nothing; CameraX's setZoomRatio returns a future that
     * fails for a ratio out of range.
     */
    fun setZoomRatio(ratio: Float) {
        zoomRatio = ratio
    }
}
