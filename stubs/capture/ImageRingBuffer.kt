// Stand-in for the camera library's zero-shutter-lag ring buffer: newest frame first.
package capture

import barcode.camera.CameraImage
import callbacks.DiscardListener

class ImageRingBuffer(@JvmField val discardListener: DiscardListener?) {
    @JvmField
    val lock = Any()
    @JvmField
    val images = java.util.ArrayDeque<CameraImage>()

    fun removeOldest(): Any = images.removeLast()
}
