// Stand-in for camera-pipe's frame sink (the ZSL buffer's owner) and its camera presence source,
// whose data is the camera2 ids the CameraManager lists.
package pipe

import android.hardware.camera2.CameraManager
import androidx.concurrent.futures.CallbackToFutureAdapter
import capture.ImageRingBuffer
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class FrameSink(@JvmField val buffer: ImageRingBuffer)

class CameraPresence(@JvmField val scope: CoroutineScope, private val cameraManager: CameraManager) {
    fun fetchData(): List<String> = cameraManager.cameraIdList.toList()
}

/** The fetch coroutine: completes the completer with the presence data, or with its failure. */
class FetchDataBlock(
    private val presence: CameraPresence,
    private val completer: CallbackToFutureAdapter.Completer<Any?>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            completer.set(presence.fetchData())
        } catch (e: Exception) {
            completer.setException(e)
        }
    }
}
