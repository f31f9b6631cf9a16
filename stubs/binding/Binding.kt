// Stand-in for the camera library's bound camera and a Function<?, Void> over a value.
package binding

import core.CameraControls

fun interface BoundCamera {
    fun getCameraControl(): CameraControls?
}

fun interface ValueAction {
    fun invoke(value: Any?): Any?
}
