/*
 * Robolectric tests that run the dispatch runnables and check state on the holders. Executor work
 * is collected in queue instead of being run, so a test decides when shutdown finishes, and the
 * main looper advances only when idle is called. The tests cover shutdown from each init state,
 * shutdown off the main thread, teardown, GL surfaces and the capture pipeline kinds.
 */
package app

import android.graphics.SurfaceTexture
import android.os.*
import android.util.Size
import android.view.Surface
import app.browser.options.BrowserOptionsHolder
import app.dispatch.*
import callbacks.ExecutorHolder
import camera.*
import capture.CaptureResultHolder
import captureresult.CaptureResultSource
import core.CameraClient
import errors.InterruptedFailure
import gl.GlRenderer
import holders.*
import kotlinx.coroutines.Job
import lazyvalue.ValueHolder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pipeline.ProcessorCallback
import presence.*
import processing.ProcessingRequest
import processor.ProcessorHolder
import runtime.RegistryEntry
import state.CallbackState
import surface.*
import values.ValueContainer
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    val queue = ArrayList<Runnable>()
    // With no HandlerThread, the holder's handler uses the main looper, which idle drives.
    fun proc(init: Int) = CameraProcessorHolder(Executor { queue.add(it) }, null, CallbackState(StreamPresenceHolder(), CameraIdFlow(), ValueHolder { null })).apply { initState = init }
    fun client(p: CameraProcessorHolder?) = CameraClient(p, null).apply {
        processor = 1
        // get returns the calling thread for every key, so updated records which thread ran the
        // source update.
        sourceState = SourceState(object : HashMap<Any?, Any?>() { override fun get(key: Any?) = Thread.currentThread() }.apply { put(1, 0) })
    }
    // The tests use this call to start a shutdown of c.
    fun fail(c: CameraClient) = BrowserOptionsHolder(9, c).onFailure(Exception())
    fun par(k: Int, a: Any?, b: Any?) = PairActionRunnable(k, a, b).run()
    fun dr(k: Int, t: Any?) = DispatchRunnable(k, t).run()
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test fun shutdownAfterFailedStart() {
        val p = proc(2)
        val c = client(p)
        // c owns positions 0 and 2, and only those entries are expected to go, leaving b and d in
        // order.
        p.registry.entries.addAll(listOf(c, "b", c, "d").map { RegistryEntry(it) })
        p.tracker = ValueTracker { 0 }.apply { pendingValue.set(4) }
        var retried = false
        // Uptime 0 is already due, so only its removal during shutdown keeps idle from running it.
        p.handler.postAtTime({ retried = true }, "retry_token", 0)
        c.pendingInit = 1; c.cache[1] = 2; c.bindings.add(3)
        fail(c)
        idle()
        assertEquals(listOf(Thread.currentThread()), c.sourceState!!.updated)
        assertEquals(listOf("b", "d"), p.registry.entries.map { it.owner })
        assertTrue(p.initState == 5 && p.tracker!!.pendingValue.get() == null && !retried)
        val f = p.shutdownFuture
        // The future is shared with the client and stays pending until the queued executor task
        // runs.
        assertTrue(f === c.shutdownFuture && !f.isDone)
        // Exactly one task was queued; running it completes the future and clears the client.
        queue.single().run()
        assertTrue(f.isDone)
        assertTrue(c.pendingInit == null && c.cache.isEmpty() && c.bindings.isEmpty() && c.cameraHolder == null)
        val again = client(p)
        fail(again)
        // A repeat while the state is 5 reuses the same future and queues nothing.
        assertSame(f, again.shutdownFuture)
        p.initState = 3
        fail(again.apply { update(p, null) })
        // State 3, started, makes the next shutdown start afresh with a new future.
        assertNotSame(f, again.shutdownFuture)
        // State 0 or no holder at all gives an already completed future and queues nothing.
        for (none in listOf(client(proc(0)), client(null))) {
            fail(none)
            assertTrue(none.shutdownFuture!!.isDone)
        }
        // The first shutdown and the one from state 3.
        assertEquals(2, queue.size)
        // State 1, mid-start, rejects shutdown.
        val e = assertThrows(IllegalStateException::class.java) { fail(client(proc(1))) }.message
        assertEquals("CameraX could not be shutdown when it is initializing.", e)
    }

    @Test fun shutdownOffMainThreadWaitsForMain() {
        val c = client(proc(0))
        val t = Thread { fail(c) }.apply { start() }
        // The background shutdown waits for the main looper, so the loop idles it, polling with
        // join(5), until the thread ends.
        while (t.isAlive) { idle(); t.join(5) }
        assertEquals(listOf(Thread.currentThread()), c.sourceState!!.updated)
        var x: Throwable? = null
        // With the interrupt flag already set, the wait is expected to fail as InterruptedFailure.
        Thread { Thread.currentThread().interrupt(); x = runCatching { fail(client(null)) }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(x is InterruptedFailure)
    }

    @Test fun tearDown() {
        val inner = Executors.newSingleThreadExecutor()
        val lazy = ValueHolder { ValueContainer(ValueContainer.Session(ExecutorHolder(inner))) }
        val presence = StreamPresenceHolder().apply { current = 1; count = 2; entries.add(3) }
        val job = Job()
        val flow = CameraIdFlow().apply { collecting.set(true); collectJob = job }
        // Reading value forces the lazy container now, so teardown has something to close.
        val s = CallbackState(presence, flow, lazy.apply { value })
        val outer = Executors.newSingleThreadExecutor()
        val thread = HandlerThread("c").apply { start() }
        val p = CameraProcessorHolder(ExecutorWrapper(outer), thread, s)
        // Kind 25 with a completer tears down synchronously, so the future is already done on
        // return.
        assertTrue(CallbackFutures.create { par(25, p, it) }.isDone)
        assertTrue(!presence.active && presence.current == null && presence.count == 0 && presence.entries.isEmpty())
        assertTrue(job.isCancelled && flow.collectJob == null && !flow.collecting.get())
        assertTrue((lazy.value as ValueContainer).closed && inner.isShutdown && outer.isShutdown)
        // Teardown is expected to quit the HandlerThread's looper, so the thread ends.
        thread.join(1000)
        assertFalse(thread.isAlive)
        assertTrue(CallbackFutures.create { par(25, p, it) }.isDone)
        s.stopped.set(false)
        // With stopped reset to false and a null completer, teardown throws.
        assertThrows(IllegalStateException::class.java) { par(25, p, null) }
    }

    @Test fun glSurfaces() {
        val r = GlRenderer()
        val l = SurfaceListener(r, Executor { it.run() }, Handler(Looper.getMainLooper()))
        val primary = CaptureConfig(true, Size(4, 3))
        val secondary = CaptureConfig(false, Size(2, 1))
        // Kind 0 gives each config an input surface whose texture the listener keeps as primary or
        // secondary.
        par(0, l, primary)
        par(0, l, secondary)
        assertSame(l.primaryTexture, shadowOf(primary.surface).surfaceTexture)
        assertSame(l.secondaryTexture, shadowOf(secondary.surface).surfaceTexture)
        val out = Surface(SurfaceTexture(3))
        val supplier = SurfaceSupplier(out)
        // Kind 1 registers the supplier's surface with the renderer and in outputSurfaces.
        par(1, l, supplier)
        assertTrue(r.outputs == listOf(out) && l.outputSurfaces[supplier] === out)
        l.onFrameAvailable(l.secondaryTexture!!)
        assertEquals(listOf(out), r.drawn)
        // The supplier's error handler drops the output; par below registers it again.
        supplier.errorHandler!!.accept(1)
        assertTrue(l.outputSurfaces.isEmpty())
        par(1, l, supplier)
        // After this, teardown waits for both input callbacks: the first leaves the renderer
        // alive, and the second frees it and the output.
        dr(0, l)
        primary.callback!!.run()
        assertFalse(r.released || primary.surface!!.isValid)
        secondary.callback!!.run()
        assertTrue(r.released && l.outputSurfaces.isEmpty() && !out.isValid)
        r.initialized = false
        // With the renderer uninitialised kind 0 throws, and the test expects the input count to
        // read 1 afterwards.
        assertThrows(IllegalStateException::class.java) { par(0, l, primary) }
        assertEquals(1, l.inputSurfaceCount)
        val res = Surface(SurfaceTexture(4))
        // Kind 1 releases each SurfaceResource in the map; a null map is accepted.
        dr(1, ResourceHolder(ResourceMap().apply { put(1, SurfaceResource(res)) }))
        dr(1, ResourceHolder(null))
        assertFalse(res.isValid)
    }

    @Test fun capturePipeline() {
        val h = SessionHolder()
        // Kind 16 does nothing while processor is null and creates sources once a processor is
        // set.
        dr(16, h)
        assertNull(h.sourceState)
        h.processor = 1
        dr(16, h)
        assertNotNull(h.sourceState)
        for (keys in listOf(null, listOf(2, 3))) {
            h.sourceState = SourceState(mapOf(1 to "a", 2 to "b"))
            h.pendingKeys = keys
            dr(16, h)
            // Null pendingKeys updates every source; keys 2 and 3 update only b, and the absent
            // key 3 is skipped.
            assertEquals(if (keys == null) listOf("a", "b") else listOf("b"), h.sourceState!!.updated)
        }
        val pc = PendingCapture()
        val cs = CaptureSession().apply { pendingCapture = pc; scheduledTask = 1 }
        dr(22, cs)
        // The second call finds nothing pending, so only one submit happens.
        dr(22, cs)
        assertTrue(cs.submitted == listOf(pc) && cs.scheduledTask == null && cs.pendingCapture == null)
        assertEquals(1, CameraSession().apply { dr(23, this) }.restarts)
        var started = 0
        dr(28, CaptureResultHolder(CaptureResultSource(ProcessingRequest(7) { started++ })))
        // A source with no request is skipped, so onCaptureStarted runs once.
        dr(28, CaptureResultHolder(CaptureResultSource(null)))
        assertEquals(1, started)
        val got = ArrayList<Any?>()
        val cb = ProcessorCallback { got.add(it) }
        val ts = listOf(ProcessorHolder(), CaptureTarget())
        // Kinds 24 and 27 each pass their own target to the callback.
        par(24, ts[0], cb)
        par(27, ts[1], cb)
        assertEquals(ts, got)
        val (a, b) = listOf(CameraStream(), CameraStream())
        par(26, a, b)
        // Kind 26 releases both streams and tolerates a null second stream.
        par(26, CameraStream(), null)
        assertTrue(a.released && b.released)
        val config = CaptureConfig(true, Size(2, 2))
        assertSame(config, ImageProcessor().apply { par(28, this, config) }.config)
    }
}
