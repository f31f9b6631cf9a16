// Stand-in for Flutter's BinaryMessenger, MethodChannel and BasicMessageChannel.Reply. Flutter's
// engine and the Dart side cannot be had here: whoever plays the Dart side calls [Messenger.call]
// and receives the app's calls through [Messenger.dart].
package messaging

import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResultCallback

class Messenger {
    @JvmField
    val handlers = HashMap<String, MethodCallHandler>()

    /** Receives each call the app makes toward Dart: channel, method, arguments, callback. */
    @JvmField
    var dart: ((String, String, Any?, MethodResultCallback?) -> Unit)? = null

    /** A call from Dart, routed by channel name; a channel with no handler answers notImplemented. */
    fun call(channel: String, method: String, arguments: Any?, result: MethodResultCallback) {
        val handler = handlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(MethodCall(method, arguments), result)
    }
}

class MethodChannelSender(@JvmField val messenger: Messenger, @JvmField val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun send(method: String, arguments: Any?, callback: MethodResultCallback?) {
        // With no dart set, the callback is never answered here; Flutter answers notImplemented
        // when Dart has no handler.
        messenger.dart?.invoke(name, method, arguments, callback)
    }
}

interface MessageReply {
    fun onKeyEventResult(reply: Any?)
}
