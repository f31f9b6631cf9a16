// Stand-in for the camera library's logger and main-thread check, and for the barcode-scanner
// plugin's frame-to-bitmap conversion and colour inversion.
package util

import android.graphics.Bitmap
import android.media.Image
import android.os.Looper
import android.util.Log
import barcode.camera.AnalyzedImage

object Logger {
    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun isErrorEnabled() = Log.isLoggable("CXCP", Log.ERROR)
}

object ThreadChecks {
    @JvmStatic
    fun check() = kotlin.check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
}

object ImageConversions {
    @JvmStatic
    fun toBitmap(image: AnalyzedImage): Bitmap = toBitmap(image.source.getImage()!!)

    /** A grey bitmap of the frame's luminance (its first plane). */
    @JvmStatic
    fun toBitmap(image: Image): Bitmap {
        val plane = image.planes[0]
        val buffer = plane.buffer
        val pixels = IntArray(image.width * image.height) {
            val y = buffer.get((it / image.width) * plane.rowStride + (it % image.width) * plane.pixelStride).toInt() and 0xff
            (0xff shl 24) or (y shl 16) or (y shl 8) or y
        }
        return Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
    }
}

object BitmapTransforms {
    /** A new bitmap with every colour inverted. */
    @JvmStatic
    fun transform(bitmap: Bitmap): Bitmap {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            pixels[i] = pixels[i] xor 0x00ffffff
        }
        return Bitmap.createBitmap(pixels, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }
}
