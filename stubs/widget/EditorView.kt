// Stand-in for the Flutter view that receives the IME's content.
package widget

import android.content.Context
import android.view.View

class EditorView(context: Context) : View(context)
