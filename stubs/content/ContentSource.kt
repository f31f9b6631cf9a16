// Stand-in for AndroidX core's InputContentInfoCompat implementation interface.
package content

import android.content.ClipDescription
import android.net.Uri

interface ContentSource {
    fun getContentUri(): Uri
    fun getDescription(): ClipDescription
    fun getLinkUri(): Uri?
    /** The platform InputContentInfo. */
    fun unwrap(): Any?
    fun requestPermission()
}
