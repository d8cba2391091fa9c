/*
 * ListenerHolder is a scope on its own Job, so cancelling it stops every coroutine launched in it.
 * TaskUtils cancels such a scope, accepting null, and runs a suspending body while blocking the
 * caller. ClientHolder hands its client to a callback.
 */
package concurrency

import dataflow.DataCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

/** A coroutine scope that holds running listeners. */
class ListenerHolder : CoroutineScope by CoroutineScope(Job())

object TaskUtils {
    @JvmStatic
    fun cancel(holder: ListenerHolder?, cause: CancellationException?) {
        // A null holder is ignored and nothing is cancelled.
        holder?.cancel(cause)
    }

    @JvmStatic
    fun runBlocking(task: suspend (CoroutineScope) -> Unit) = kotlinx.coroutines.runBlocking { task(this) }
}

class ClientHolder(val client: Any?) {
    fun deliver(callback: DataCallback?) {
        callback?.onData(client)
    }
}
