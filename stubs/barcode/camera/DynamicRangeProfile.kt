// Stand-in for the camera library's dynamic range (encoding and bit depth).
package barcode.camera

data class DynamicRangeProfile(val encoding: String, val bitDepth: Int)
