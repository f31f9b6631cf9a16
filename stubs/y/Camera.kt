// Stand-in for camera-pipe's camera state types: the status flows, the state holder and its states,
// and the camera device and its wrapper.
package y

import C.p_2
import kotlinx.coroutines.flow.MutableSharedFlow

class d0_2 {
    @JvmField
    val W = MutableSharedFlow<p_2>(replay = 16)

    @JvmField
    val Y = MutableSharedFlow<Unit>(replay = 16)
}

/** The camera state holder: its lock e, the current device wrapper g, and b to pass a state on. */
class U1 {
    @JvmField
    val e = Any()

    @JvmField
    var g: R1_2? = null

    @JvmField
    val listeners = ArrayList<(C0_2) -> Unit>()

    fun b(state: C0_2) = listeners.forEach { it(state) }
}

open class C0_2

/** The opened state: its device, a g_2 or its wrapper. */
class F0_2(@JvmField val a: Any) : C0_2()

class g_2(@JvmField val id: String)

class R1_2(@JvmField val device: g_2)
