// Stand-in for the camera library's runtime (CameraX) and its device-rotation tracker, as far as
// shutting them down goes.
package barcode.camera

import android.view.OrientationEventListener
import core.CameraRepository
import java.util.concurrent.Executor

class CameraRuntime(
    @JvmField val cameraRepository: CameraRepository,
    @JvmField val executor: Executor,
    @JvmField val rotationTracker: Lazy<RotationTracker>,
) {
    @JvmField
    val lifecycle = Lifecycle()

    class Lifecycle {
        @JvmField
        var stopped = false

        fun stop() {
            stopped = true
        }
    }
}

class RotationTracker(@JvmField val orientationListener: OrientationEventListener) {
    @JvmField
    val lock = Any()
    @JvmField
    val callbacks = HashSet<Any>()
    @JvmField
    var lastRotation = 0
}
