// Stand-in for the camera library's image info that carries the frame's capture result.
package info

import barcode.camera.FrameInfo
import core.CaptureResult

class CaptureResultImageInfo(@JvmField val captureResult: CaptureResult, private val rotation: Int) : FrameInfo {
    override fun getRotationDegrees() = rotation
}
