// Stand-in for the camera library's CameraIdentifier factory.
package E1

import E.s_2

object D_2 {
    /** Fails on an id that is not a camera2 id: empty, or with anything but letters and digits. */
    @JvmStatic
    fun a(cameraId: String, physicalId: String?, other: Any?): s_2 {
        require(cameraId.isNotEmpty() && cameraId.all(Char::isLetterOrDigit)) { "Invalid camera id: $cameraId" }
        return s_2(cameraId, physicalId)
    }
}
