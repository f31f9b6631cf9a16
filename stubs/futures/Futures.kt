// Stand-in for the camera library's future helpers.
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

object FutureUtils {
    /** dst follows src once it is done; with propagateCancel, cancelling dst's future cancels src. */
    @JvmStatic
    fun propagate(propagateCancel: Boolean, src: ListenableFuture<*>, dst: CallbackToFutureAdapter.Completer<Any?>, executor: Executor) {
        if (propagateCancel) {
            dst.addCancellationListener({ src.cancel(true) }, executor)
        }
        src.addListener({
            try {
                dst.set(src.get())
            } catch (e: CancellationException) {
                dst.setCancelled()
            } catch (e: ExecutionException) {
                dst.setException(e.cause ?: e)
            }
        }, executor)
    }
}

object ImmediateFuture {
    /** Already succeeded, with null. */
    @JvmField
    val EMPTY: ListenableFuture<Any> = ResolvableFuture.create<Any>().apply { set(null) }
}
