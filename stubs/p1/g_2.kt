// Stand-in for the camera library's surface config (format, size class, dynamic range).
package p1

import K.L0_2
import K.N0_2
import K.P0

data class g_2(@JvmField val type: N0_2, @JvmField val size: L0_2, @JvmField val range: P0) {
    companion object {
        @JvmStatic
        fun f(type: N0_2, size: L0_2, range: P0) = g_2(type, size, range)
    }
}
