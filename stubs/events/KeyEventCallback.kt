// Stand-in for Flutter's KeyboardManager.Responder.OnKeyEventHandledCallback.
package events

fun interface KeyEventCallback {
    fun complete(handled: Boolean)
}
