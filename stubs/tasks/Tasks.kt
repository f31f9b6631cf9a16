// Stand-in for Play services Tasks under the names this app uses: a task settles once, with a
// result, a failure or a cancellation, and runs each listener on the executor it was added with.
package tasks

import executors.MainThreadExecutor
import java.util.concurrent.Executor

fun interface SuccessListener {
    fun accept(value: Any?)
}

fun interface FailureListener {
    fun onFailure(exception: Exception)
}

fun interface CanceledListener {
    fun onCanceled()
}

fun interface CompleteListener {
    fun onComplete(task: Task)
}

abstract class Task

class TaskImpl : Task() {
    private var done = false
    private var result: Any? = null
    private var failure: Exception? = null
    private var canceled = false
    private val listeners = ArrayList<() -> Unit>()

    /**
     * A second settle only returns false here; Play services' setResult and setException throw on
     * a settled task, and only their trySet forms return false.
     */
    fun setResult(value: Any?) = settle { result = value }

    fun setException(exception: Exception) = settle { failure = exception }

    fun cancel() = settle { canceled = true }

    fun addOnSuccessListener(executor: Executor, listener: SuccessListener) =
        add(executor) { if (!canceled && failure == null) listener.accept(result) }

    fun addOnFailureListener(executor: Executor, listener: FailureListener) =
        add(executor) { failure?.let(listener::onFailure) }

    fun addOnCanceledListener(executor: Executor, listener: CanceledListener) =
        add(executor) { if (canceled) listener.onCanceled() }

    private fun settle(outcome: () -> Unit): Boolean {
        val ready = synchronized(this) {
            if (done) return false
            outcome()
            done = true
            listeners.toList().also { listeners.clear() }
        }
        ready.forEach { it() }
        return true
    }

    private fun add(executor: Executor, call: () -> Unit): TaskImpl {
        val dispatch = { executor.execute(call) }
        val now = synchronized(this) { done.also { if (!it) listeners.add(dispatch) } }
        if (now) dispatch()
        return this
    }
}

object TaskExecutors {
    @JvmField
    val MAIN_THREAD = MainThreadExecutor()
}
