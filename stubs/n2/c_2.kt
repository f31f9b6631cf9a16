// Stand-in for Flutter's FlutterActivity: an Activity that, once created, hands its subclass the
// messenger to create its channels on (the part configureFlutterEngine plays).
package n2

import android.app.Activity
import android.os.Bundle
import messaging.Messenger

open class c_2 : Activity() {
    @JvmField
    val messenger = Messenger()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(messenger)
    }

    open fun configureFlutterEngine(messenger: Messenger) {}
}
