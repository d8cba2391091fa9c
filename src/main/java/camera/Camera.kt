/*
 * Camera-side state that the dispatch runnables act on. CameraProcessorHolder gathers the
 * executor, a handler, the registry and the init state that shutdown checks. CaptureConfig,
 * CaptureSession, CameraSession, CameraStream and ImageProcessor each record the last surface,
 * capture, restart or release they were given, so callers can inspect the outcome.
 */
package camera

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import concurrent.ResultFuture
import futures.CompletedFutures
import pipeline.ProcessorRegistry
import state.CallbackState
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

/** A value whose pending reading is compared with [currentValue]; [refresh] re-reads it from [source]. */
class ValueTracker(private val source: () -> Int?) {
    /**
     * releaseTracker clears only this field; value is separate, and refresh never touches this
     * field.
     */
    val pendingValue = AtomicReference<Int?>()
    var value: Int? = null
    fun currentValue() = value
    fun refresh() { value = source() }
}

/** The camera's processors, init state and the thread and executor it runs on. */
class CameraProcessorHolder(val executor: Executor, val handlerThread: HandlerThread?, val callbackState: CallbackState) {
    val registry = ProcessorRegistry()
    val lock = Any()
    /**
     * With no HandlerThread, the handler posts to the main looper, so its callbacks then run on
     * the main thread.
     */
    val handler = Handler(handlerThread?.looper ?: Looper.getMainLooper())
    var initState = 0
    var tracker: ValueTracker? = null
    /**
     * Starts as an already completed future, so a read before any shutdown sees it done.
     */
    var shutdownFuture: ResultFuture = CompletedFutures.EMPTY
    companion object {
        @JvmStatic fun releaseTracker(tracker: ValueTracker?) { tracker?.pendingValue?.set(null) }
    }
}

/** Init states of a camera, in order; 5 is shut down. */
enum class InitStates {
    NOT_STARTED, STARTING, START_FAILED, STARTED, SHUTTING_DOWN, SHUT_DOWN;
    companion object {
        /**
         * Returns i unchanged for 0 to 5, because each entry's ordinal is its index; any other
         * value throws from entries[i].
         */
        @JvmStatic fun ordinalOf(i: Int) = entries[i].ordinal
    }
}

object CallbackFutures {
    /**
     * getFuture calls the resolver at once, so work the resolver does synchronously can complete
     * the future before create returns.
     */
    fun create(resolver: CallbackToFutureAdapter.Resolver<Any?>): ResultFuture = CallbackToFutureAdapter.getFuture(resolver)
}

/** An [Executor] over [delegate], shut down under [lock]. */
class ExecutorWrapper(val delegate: ExecutorService) : Executor {
    val lock = Any()
    override fun execute(command: Runnable) = delegate.execute(command)
}

/** Where a camera stream wants its input surface, of [resolution]. */
class CaptureConfig(val isPrimary: Boolean, val resolution: Size) {
    var surface: Surface? = null
    var executor: Executor? = null
    var callback: Runnable? = null
    /**
     * Each call replaces the surface, executor and callback together, so only the latest provision
     * is kept.
     */
    fun provideSurface(surface: Surface, executor: Executor, callback: Runnable) {
        this.surface = surface
        this.executor = executor
        this.callback = callback
    }
}

class PendingCapture

/** Submits captures; [pendingCapture] waits for [scheduledTask]. */
class CaptureSession {
    val lock = Any()
    var scheduledTask: Any? = null
    var pendingCapture: PendingCapture? = null
    val submitted = ArrayList<PendingCapture>()
    fun submit(capture: PendingCapture) { submitted.add(capture) }
}

class CameraSession {
    var restarts = 0
    fun restart() { restarts++ }
}

class CaptureTarget

class CameraStream {
    var released = false
    fun release() { released = true }
}

/** Takes the [CaptureConfig] it is provided with. */
class ImageProcessor {
    var config: CaptureConfig? = null
    fun provide(config: CaptureConfig?) { this.config = config }
}

class StreamSession(val owner: Any?)
