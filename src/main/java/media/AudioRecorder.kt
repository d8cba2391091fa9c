/*
 * Pairs an executor and an error consumer with a pending future. Each RecorderSetup stores itself
 * into setup when constructed, so the newest one wins.
 */
package media

import app.dispatch.ErrorHandler
import com.google.common.util.concurrent.ListenableFuture
import recorder.RecorderSetup
import java.util.concurrent.Executor

/** Records audio on [executor]; its [setup] is retried once [pendingFuture] completes. */
class AudioRecorder(val executor: Executor, val errorConsumer: ErrorHandler, private val pending: ListenableFuture<*>) {
    var setup: RecorderSetup? = null

    fun pendingFuture() = pending
}
