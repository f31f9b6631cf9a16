// Stand-in for Flutter's TextureRegistry.SurfaceProducer: a texture that hands out a Surface of
// the size asked for. Flutter's engine is not served here.
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    class SurfaceProducer {
        @JvmField
        var callback: Callback? = null
        @JvmField
        var width = 0
        @JvmField
        var height = 0
        private val texture = SurfaceTexture(0)

        fun setCallback(callback: Callback) {
            this.callback = callback
        }

        fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
            texture.setDefaultBufferSize(width, height)
        }

        fun getSurface(): Surface = Surface(texture)

        interface Callback {
            fun onSurfaceAvailable()
            fun onSurfaceCleanup()
        }
    }
}
