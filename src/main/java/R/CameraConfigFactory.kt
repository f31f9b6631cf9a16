/*
 * Turns an integer kind, fixed at construction, into one of several freshly built values, so an
 * instance can be passed anywhere a zero-argument function is expected, such as the lazy() call in
 * MainActivity that uses kind 1. Kinds 0 and 1 build single objects. Kind 2 tests the device
 * brand. Kind 3 reads a system property and turns it into a set of bit indices. Kinds 4 and 5
 * assemble lists of K0_2 entries from PRIV and YUV g_2.f results over pairs of L0_2 sizes. Any
 * other kind yields a new d0_2.
 */
package R

import K.K0_2
import K.L0_2
import K.N0_2
import K.P0
import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk
import android.media.AudioAttributes
import android.os.Build
import b2.h
import com.brilevio.igarcom.MainActivity
import config.ConfigHelper
import f0.b_2
import java.util.BitSet
import p.A_2
import p1.g_2
import u.d0_2

class CameraConfigFactory(
    @JvmField val kind: Int,
) : () -> Any {

    /**
     * Each call builds a new value. Because the return type is Any, callers cast to what their
     * kind produces, such as AudioAttributes for kind 1 or a list of K0_2 for kinds 4 and 5.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                // Read kept for the class initialization it triggers
                BackportedFixQuirk.a
                b_2()
            }

            1 -> {
                // Read kept for the class initialization it triggers
                MainActivity.defaultFlag
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            }

            // Returns a Boolean that is true only for an exact, case-sensitive match of the brand
            // string.
            2 -> Build.BRAND == "google"

            3 -> {
                // The property is read by reflection. Any exception, including a missing class or
                // method, falls back to the same default that is passed to the property read.
                val csv = try {
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    systemProperties.getMethod(
                        "get",
                        String::class.java,
                        String::class.java
                    ).invoke(
                        systemProperties,
                        "ro.build.backported_fixes.alias_bitset.long_list",
                        ""
                    ) as String
                } catch (_: Exception) {
                    ""
                }

                val values = ArrayList<Long>(10)
                // Parsing stops at the first part that is not a valid Long and keeps only the
                // numbers before it, so "7,x,9" gives [7] and a bad first part gives an empty
                // list.
                for (part in csv.split(',')) {
                    try {
                        values.add(part.toLong())
                    } catch (_: NumberFormatException) {
                        break
                    }
                }

                // Each long is one 64-bit word, lowest bit first: "5" sets bits 0 and 2, and "1,3"
                // sets bits 0, 64 and 65. Trailing zero words are dropped, so a list of zeros also
                // takes the empty branch.
                val bitSet = BitSet.valueOf(values.toLongArray())
                // size() is the bit capacity, a multiple of 64. It serves only as the set's
                // initial capacity, not as a count of set bits.
                when (val size = bitSet.size()) {
                    0 -> emptySet<Int>()
                    else -> buildSet<Int>(size) {
                        var bit = 0
                        // nextSetBit returns -1 when no later bit is set, which ends the loop, and
                        // the MAX_VALUE check keeps bit + 1 from overflowing.
                        while (bit >= 0) {
                            if (bitSet.get(bit)) {
                                add(bit)
                            }
                            if (bit == Int.MAX_VALUE) {
                                break
                            }
                            bit = bitSet.nextSetBit(bit + 1)
                        }
                    }
                }
            }

            // Two single-entry groups for 1080p and 720p 16:9 come first, then the A_2.a lists in
            // the order written, so the order of these lines is the order of the result.
            4 -> {
                // Read kept for the class initialization it triggers
                A_2.a
                val result = ArrayList<K0_2>()

                result.add(
                    K0_2().apply {
                        a(
                            g_2.f(
                                N0_2.PRIV,
                                L0_2.S1080P_16_9,
                                P0.e
                            )
                        )
                    }
                )
                result.add(
                    K0_2().apply {
                        a(
                            g_2.f(
                                N0_2.PRIV,
                                L0_2.S720P_16_9,
                                P0.e
                            )
                        )
                    }
                )
                result.addAll(A_2.a(L0_2.S1080P_16_9, L0_2.MAXIMUM_16_9))
                result.addAll(A_2.a(L0_2.S1080P_16_9, L0_2.UHD))
                result.addAll(A_2.a(L0_2.S1080P_16_9, L0_2.S1440P_16_9))
                result.addAll(A_2.a(L0_2.S1080P_16_9, L0_2.S1080P_16_9))

                result.addAll(A_2.a(L0_2.S720P_16_9, L0_2.MAXIMUM_16_9))
                result.addAll(A_2.a(L0_2.S720P_16_9, L0_2.UHD))
                result.addAll(A_2.a(L0_2.S720P_16_9, L0_2.S1080P_16_9))

                result.addAll(A_2.a(L0_2.X_VGA, L0_2.MAXIMUM_4_3))
                result.addAll(A_2.a(L0_2.S1080P_4_3, L0_2.MAXIMUM_4_3))

                result
            }

            // Every group starts from a PRIV 1080p 16:9 g_2.f result, and only the fourth also
            // takes a YUV one.
            5 -> {
                val result = ArrayList<K0_2>()

                val first = K0_2()
                ConfigHelper.configure(
                    first,
                    g_2.f(N0_2.PRIV, L0_2.S1080P_16_9, P0.e),
                    N0_2.PRIV,
                    L0_2.S1080P_16_9,
                    P0.e
                )

                val second = ConfigHelper.appendTo(result, first)
                second.a(g_2.f(N0_2.PRIV, L0_2.S1080P_16_9, P0.e))
                second.a(g_2.f(N0_2.PRIV, L0_2.S1440P_16_9, P0.e))
                result.add(second)

                val third = K0_2()
                third.a(g_2.f(N0_2.PRIV, L0_2.S1080P_16_9, P0.e))
                third.a(g_2.f(N0_2.PRIV, L0_2.UHD, P0.e))
                result.add(third)

                val fourth = K0_2()
                fourth.a(g_2.f(N0_2.PRIV, L0_2.S1080P_16_9, P0.e))
                ConfigHelper.configure(
                    fourth,
                    g_2.f(N0_2.YUV, L0_2.S1080P_16_9, P0.e),
                    N0_2.PRIV,
                    L0_2.S1080P_16_9,
                    P0.e
                )
                result.add(fourth)

                result
            }

            else -> d0_2()
        }
    }

    /**
     * The owner argument is ignored, and this constructor always selects kind 3.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(owner: h) : this(3)
}
