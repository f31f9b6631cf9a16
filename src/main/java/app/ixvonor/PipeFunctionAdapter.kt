/*
 * Acts as one flow collector for four kinds of downstream target, choosing the behaviour by kind
 * and casting target to the type that kind expects. A mismatched target or value fails with a
 * ClassCastException on the first emit. Nothing is buffered: each value is handled and forwarded
 * before emit returns.
 */
package app.ixvonor

import C.l_2
import C.m_2
import C.n_2
import C.p_2
import E.s_2
import E1.D_2
import android.util.Log
import kotlinx.coroutines.flow.FlowCollector
import o0.a_2
import x.o_2
import y.C0_2
import y.F0_2
import y.R1_2
import y.U1
import y.d0_2
import y.g_2

class PipeFunctionAdapter(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : FlowCollector<Any?> {

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                target as a_2<Any?>
                target.accept(value)
            }

            1 -> {
                target as FlowCollector<Any?>
                val pairs = value as List<o_2>
                val result = ArrayList<s_2>()
                for (pair in pairs) {
                    val pipeId = pair.a
                    // If D_2.a throws for a pipe, the error is logged and that pipe is skipped.
                    // The emitted list can then be shorter than the input, or empty, but it is
                    // still emitted.
                    val identifier = try {
                        D_2.a(pipeId, null, null)
                    } catch (e: Exception) {
                        Log.w("IxvoNorSrc", "Failed to create CameraIdentifier for pipeId: $pipeId", e)
                        null
                    }
                    if (identifier != null) {
                        result.add(identifier)
                    }
                }
                target.emit(result)
            }

            2 -> {
                val event = value as p_2
                target as d0_2
                when (event) {
                    is l_2 -> target.W.emit(event)
                    is n_2 -> target.W.emit(event)
                    is m_2 -> {
                        target.Y.emit(Unit)
                    }
                }
            }

            else -> {
                // Every kind other than 0, 1 and 2 lands here.
                val event = value as C0_2
                target as U1
                // Holding target.e makes storing the new R1_2 in g and passing it to b a single
                // step for any other code that locks the same object.
                synchronized(target.e) {
                    if (event is F0_2) {
                        val wrapper = R1_2(event.a as g_2)
                        target.g = wrapper
                        target.b(F0_2(wrapper))
                    } else {
                        target.b(event)
                    }
                }
            }
        }
    }
}
