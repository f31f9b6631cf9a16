// Stand-in for the camera library's stream-combination types (surface combination, sizes, formats,
// dynamic range), under the names the app's code uses.
package K

import p1.g_2

/** A stream combination: the surface configs added to it, in order. */
class K0_2 {
    @JvmField
    val surfaces = ArrayList<g_2>()

    fun a(config: g_2) {
        surfaces.add(config)
    }
}

/** The sizes the guaranteed combinations name. */
enum class L0_2 { X_VGA, S720P_16_9, S1080P_4_3, S1080P_16_9, S1440P_16_9, UHD, MAXIMUM_4_3, MAXIMUM_16_9 }

/** Surface formats. */
enum class N0_2 { PRIV, YUV }

/** A dynamic range; e is the standard (SDR) one. */
class P0 private constructor(@JvmField val name: String) {
    companion object {
        @JvmField
        val e = P0("SDR")
    }
}
