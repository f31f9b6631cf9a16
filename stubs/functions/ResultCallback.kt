// Stand-in for the barcode-scanner plugin's error-string callback.
package functions

fun interface ResultCallback {
    fun invoke(message: String)
}
