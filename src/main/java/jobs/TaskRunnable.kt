/*
 * When invoked, it waits for the holder's callback; with a null holder it returns at once.
 */
package jobs

import callbacks.CallbackHolder
import kotlinx.coroutines.CoroutineScope

/** A coroutine body; kind 11 runs the holder's callback. */
class TaskRunnable(val holder: CallbackHolder?, second: Any?, kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        holder?.callback?.invoke()
    }
}
