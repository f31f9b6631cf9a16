// Stand-in for Flutter's method-channel types (io.flutter.plugin.common.MethodCall, MethodChannel's
// MethodCallHandler and Result), under the names this app uses. Flutter's engine is not served here.
package channel

/**
 * argument gives null for non-map arguments here; Flutter's reads a JSONObject and throws
 * otherwise.
 */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The value under key when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodResult)
}

/** What a handler receives; it is always a [MethodResultCallback]. */
interface MethodResult

interface MethodResultCallback : MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
}

/** Stand-in for the camera library's Function<I, Void>. */
interface ChannelCallback {
    fun applyVoid(input: Any?): Any?
}
