// Stand-in for ML Kit's barcode scanner, which is served only as an Android library with native
// code: decoding is handed on to ZXing. A task settles with the raw values of the barcodes found.
package com.google.mlkit.vision.barcode

import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import tasks.Task
import tasks.TaskImpl

open class BarcodeScanner {
    private var closed = false

    /**
     * This stub settles before returning, with at most one raw string, and ignores
     * rotationDegrees; ML Kit settles later, with Barcode objects for every code it finds.
     */
    open fun process(image: InputImage): Task {
        check(!closed) { "This detector is already closed!" }
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val found = try {
            listOf(MultiFormatReader().decode(source).text)
        } catch (_: NotFoundException) {
            emptyList()
        }
        return TaskImpl().apply { setResult(found) }
    }

    fun close() {
        closed = true
    }
}

class ZoomSuggestionOptions {
    fun interface ZoomCallback {
        fun setZoom(zoomRatio: Float): Boolean
    }
}
