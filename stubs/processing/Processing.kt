// Stand-in for the camera library's settable surface and surface output, whose futures are
// completed later through the completer they keep.
package processing

import androidx.concurrent.futures.CallbackToFutureAdapter

class SettableResult {
    @JvmField
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
}

class SurfaceOutput {
    @JvmField
    var closeCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
}
