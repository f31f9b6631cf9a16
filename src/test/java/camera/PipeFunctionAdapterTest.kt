/*
 * Checks how PipeFunctionAdapter routes the values of a collected flow by its integer kind: 0
 * hands each value to an a_2 consumer, 1 turns a list of o_2 into a list of s_2, 2 sorts l_2, m_2
 * and n_2 between two members of a d0_2, and any other kind works on a U1. Each test collects a
 * finite flowOf inside runBlocking, so all of the adapter's work is done before the assertions
 * read the results.
 */
package camera

import C.l_2
import C.m_2
import C.n_2
import E.s_2
import app.ixvonor.PipeFunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import o0.a_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import x.o_2
import y.C0_2
import y.F0_2
import y.U1
import y.d0_2
import y.g_2

@RunWith(RobolectricTestRunner::class)
class PipeFunctionAdapterTest {
    @Test
    fun kind0HandsEachValueToTheConsumer() = runBlocking {
        val seen = ArrayList<Any?>()
        // Values reach the consumer in flow order and unchanged in type, so the Int and the String
        // come out exactly as sent.
        flowOf(1, "two").collect(PipeFunctionAdapter(0, a_2<Any?> { seen.add(it) }))
        assertEquals(listOf(1, "two"), seen)
    }

    @Test
    fun kind1BuildsCameraIdentifiersAndSkipsTheFailingOnes() = runBlocking {
        val emitted = ArrayList<Any?>()
        // "bad id" holds a space, which D_2.a rejects because it allows only letters and digits.
        // The test expects that one entry dropped, one log line under tag IxvoNorSrc, and the
        // other two emitted together as a single list with a null physical id.
        flowOf(listOf(o_2("0"), o_2("bad id"), o_2("1"))).collect(PipeFunctionAdapter(1, FlowCollector<Any?> { emitted.add(it) }))
        assertEquals(listOf(listOf(s_2("0", null), s_2("1", null))), emitted)
        assertEquals("Failed to create CameraIdentifier for pipeId: bad id", ShadowLog.getLogsForTag("IxvoNorSrc").single().msg)
    }

    @Test
    fun kind2SortsStatusEvents() = runBlocking {
        val target = d0_2()
        flowOf(l_2("0"), m_2, n_2("1")).collect(PipeFunctionAdapter(2, target))
        // l_2 and n_2 are expected in W's replay in their flow order, while m_2 is expected to
        // reach Y only as Unit.
        assertEquals(listOf(l_2("0"), n_2("1")), target.W.replayCache)
        assertEquals(listOf(Unit), target.Y.replayCache)
    }

    @Test
    fun otherKindsWrapAnOpenedDevice() = runBlocking {
        val state = U1()
        val passed = ArrayList<C0_2>()
        state.listeners.add { passed.add(it) }
        val device = g_2("0")
        val closed = C0_2()
        // Kind 3 stands for every kind above 2. The opened device is expected to end up in
        // state.g, and the listeners are expected to see a new F0_2 whose a is that state.g,
        // followed by the C0_2 passed on as the same instance.
        flowOf(F0_2(device), closed).collect(PipeFunctionAdapter(3, state))
        assertSame(device, state.g!!.device)
        assertSame(state.g, (passed[0] as F0_2).a)
        assertSame(closed, passed[1])
    }
}
