// Stand-in for camera-pipe's CameraId: the camera2 id in a.
package x

class o_2(@JvmField val a: String)
