// Stand-in for the camera library's CameraIdentifier.
package E

data class s_2(val cameraId: String, val physicalId: String?)
