// Stand-in for AndroidX core's ContentInfoCompat builders and ViewCompat.performReceiveContent.
package view

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import widget.EditorView

interface ContentBuilder {
    fun setLinkUri(uri: Uri?)
    fun setExtras(extras: Bundle?)
    /** The payload: an android.view.ContentInfo from API 31, else the builder's fields. */
    fun build(): Any
}

/** The builder before API 31: its payload is itself. */
class LegacyContentBuilder : ContentBuilder {
    @JvmField
    var clip: ClipData? = null
    @JvmField
    var source = 0
    @JvmField
    var linkUri: Uri? = null
    @JvmField
    var extras: Bundle? = null

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build(): Any = this
}

/**
 * A legacy payload comes back whole here; AndroidX hands it to the view's receive-content listener
 * or fallback.
 */
object ViewContent {
    /** What the view did not consume, or null; a legacy payload reaches no receiver and is given back. */
    @JvmStatic
    fun performReceiveContent(view: EditorView, payload: Any): Any? =
        if (payload is ContentInfo) view.performReceiveContent(payload) else payload
}
