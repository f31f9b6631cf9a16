// Stand-in for Flutter's TextureRegistry.SurfaceProducer: a texture that hands out a Surface of
// the size asked for. Flutter's engine is not served here.
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    class SurfaceProducer {
        @JvmField
        var callback: Callback? = null
        private val texture = SurfaceTexture(0)

        fun setCallback(callback: Callback) {
            this.callback = callback
        }

        fun setSize(width: Int, height: Int) = texture.setDefaultBufferSize(width, height)

        fun getSurface(): Surface = Surface(texture)

        interface Callback {
            fun onSurfaceAvailable()
            fun onSurfaceCleanup()
        }
    }
}
