/*
 * Kind 10 hands the completer to a kind-25 PairActionRunnable queued on the holder's executor, so
 * the future finishes only when that runnable completes it.
 */
package app.dispatch

import androidx.concurrent.futures.CallbackToFutureAdapter
import camera.CameraProcessorHolder

/** A future resolver; [kind] selects what it starts with the completer. */
class DispatchResolver(val kind: Int, val target: Any?) : CallbackToFutureAdapter.Resolver<Any?> {
    /**
     * Any kind other than 10 throws NullPointerException.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? = when (kind) {
        10 -> {
            (target as CameraProcessorHolder).executor.execute(PairActionRunnable(25, target, completer))
            "CameraProcessorHolder-shutdown"
        }
        else -> throw NullPointerException()
    }
}
