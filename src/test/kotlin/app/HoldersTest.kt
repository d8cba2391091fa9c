/*
 * Runs BrowserOptionsHolder, DispatchRunnable and PairActionRunnable, with each kind picked by the
 * leading number, against small holder types whose fields record what happened, then checks those
 * fields. Runs are synchronous, and several checks need run to block until the work ends: threads
 * gone, executors terminated, coroutines done.
 */
package app

import activity.*
import android.os.HandlerThread
import androidx.core.app.ListenerList
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle.Event.*
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.ProcessLifecycleOwner
import app.browser.options.BrowserOptionsHolder
import app.dispatch.DispatchRunnable
import app.dispatch.PairActionRunnable
import atomic.AtomicValue
import callbacks.CallbackHolder
import camera.ValueTracker
import channels.EventSinkWrapper
import concurrency.*
import connection.ConnectionOutcome
import core.*
import dataflow.DataCallback
import events.*
import holders.*
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.concurrent.*
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import listeners.FailureListener
import org.chromium.support_lib_boundary.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import remote.ScopedServiceClient

@RunWith(RobolectricTestRunner::class)
class HoldersTest {
    /**
     * Boxes a value in Kotlin's Ref.ObjectRef, the type that captured mutable locals live in; kind
     * 11 takes two of these.
     */
    private fun ref(v: Any?) = Ref.ObjectRef<Any?>().apply { element = v }

    @Test fun webViewProvider() {
        val h1 = InvocationHandler { _, _, _ -> null }
        val h2 = InvocationHandler { _, _, _ -> null }
        val boh = BrowserOptionsHolder(0, object : WebViewProviderFactoryBoundaryInterface {
            override val supportedFeatures = arrayOf("F")
            override val statics = h1
            override val webkitToCompatConverter = h2
        })
        // Features are returned as given, while statics and the converter come back as proxies
        // around the factory's handlers, so identity is checked on the handler.
        assertArrayEquals(arrayOf("F"), boh.getFeatures())
        assertSame(h1, Proxy.getInvocationHandler(boh.getStatics()))
        assertSame(h2, Proxy.getInvocationHandler(boh.getWebkitToCompatConverter()))
        var paid = false
        BrowserOptionsHolder(0, object : WebSettingsBoundaryInterface {
            override fun setPaymentRequestEnabled(enabled: Boolean) { paid = enabled }
        }).setPaymentEnabled(true)
        assertTrue(paid)
    }

    @Test fun serviceBinding() {
        val scopes = setOf(Scope())
        val failed = ArrayList<ConnectionOutcome>()
        val client = ScopedServiceClient(BrowserOptionsHolder(0, FailureListener { failed.add(it) }), scopes)
        val boh = BrowserOptionsHolder(client)
        // Outcome 0 leads to one request with the scopes. Outcome 7 goes to the failure listener
        // instead and adds no request. A client with a null listener takes a failing outcome
        // without throwing.
        boh.onServiceBinding(ConnectionOutcome(0))
        val bad = ConnectionOutcome(7)
        boh.onServiceBinding(bad)
        assertEquals(listOf(scopes), client.requests)
        assertEquals(listOf(bad), failed)
        BrowserOptionsHolder(ScopedServiceClient(null, scopes)).onServiceBinding(bad)
    }

    @Test fun holderStates() {
        val boh = BrowserOptionsHolder(Sequencer())
        val state = boh.value as AtomicValue
        boh.markCreated()
        assertEquals(CreationState.CREATED, state.value)
        state.value = CreationState.CREATING
        assertThrows(NullPointerException::class.java) { boh.markCreated() }
        assertEquals(CreationState.CREATED, state.value)
        var refreshes = 0
        // Three flushes give one refresh: the second has nothing pending, and the third, with 5
        // pending again, does not refresh either. Each flush leaves pendingValue null.
        val tracker = ValueTracker { refreshes++; 5 }
        val flush = BrowserOptionsHolder(0, tracker)
        tracker.pendingValue.set(5)
        flush.flushPending()
        flush.flushPending()
        tracker.pendingValue.set(5)
        flush.flushPending()
        assertEquals(1, refreshes)
        assertNull(tracker.pendingValue.get())
        val list = ListenerList()
        val keep = RemovableListener(true)
        val drop = RemovableListener(false)
        list.listeners.addAll(listOf(keep, drop))
        // The flag given to RemovableListener decides the outcome: the true one stays in the list
        // after removeListener, and the false one is removed.
        BrowserOptionsHolder(0, list).run { removeListener(keep); removeListener(drop) }
        assertEquals(listOf(keep), list.listeners)
        assertEquals(5, BrowserOptionsHolder.ofKind(9).kind)
    }

    @Test fun lifecycle() {
        val o = ProcessLifecycleOwner()
        // Kind 2 moves the owner down one step per run as the counters drop to zero. A zero
        // resumed count gives STARTED with no stop sent, then a zero started count gives CREATED
        // and sets stopSent.
        o.registry.handleLifecycleEvent(ON_RESUME)
        o.resumedCounter = 1
        DispatchRunnable(2, o).run()
        assertEquals(State.RESUMED, o.registry.currentState)
        o.resumedCounter = 0
        o.startedCounter = 1
        DispatchRunnable(2, o).run()
        assertEquals(State.STARTED, o.registry.currentState)
        assertFalse(o.stopSent)
        o.startedCounter = 0
        DispatchRunnable(2, o).run()
        assertEquals(State.CREATED, o.registry.currentState)
        assertTrue(o.stopSent)
        var runs = 0
        // The first run throws and pendingRunnable stays set, so the next run retries and clears
        // it; a third run does nothing, leaving runs at 2.
        val holder = RunnableHolder { if (++runs == 1) throw IllegalStateException() }
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(11, holder).run() }
        assertNotNull(holder.pendingRunnable)
        DispatchRunnable(11, holder).run()
        DispatchRunnable(11, holder).run()
        assertEquals(2, runs)
        assertNull(holder.pendingRunnable)
        val cleaner = ComponentCleaner("c")
        DispatchRunnable(12, cleaner).run()
        assertNull(cleaner.component)
        val events = ArrayList<Any>()
        val ctl = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The activity is already resumed, so the observer first gets ON_CREATE, ON_START and
        // ON_RESUME as catch-up, each with the activity itself, and then ON_PAUSE.
        PairActionRunnable(10, ctl.get(), ActivityLifecycleObserver { a, e ->
            assertSame(ctl.get(), a)
            events.add(e)
        }).run()
        ctl.pause()
        assertEquals(listOf(ON_CREATE, ON_START, ON_RESUME, ON_PAUSE), events)
    }

    @Test fun threadsAndExecutors() {
        val t = HandlerThread("t").apply { start() }
        // Kind 13 returns only after the thread has ended, and kind 14 only after the executor has
        // terminated.
        DispatchRunnable(13, t).run()
        assertFalse(t.isAlive)
        val one = Executors.newSingleThreadExecutor()
        DispatchRunnable(14, one).run()
        assertTrue(one.isTerminated)
        val a = Executors.newSingleThreadExecutor()
        val b = Executors.newSingleThreadExecutor()
        val started = CountDownLatch(1)
        // a's task ignores interrupts and ends only once b is shut down.
        a.execute { started.countDown(); while (!b.isShutdown) Thread.onSpinWait() }
        started.await()
        val t0 = System.nanoTime()
        // a cannot finish until b is shut down, so kind 15 must shut down every executor before
        // waiting on any. Waiting on a first would block, and the 800 ms bound catches that.
        DispatchRunnable(15, arrayListOf(a, b)).run()
        assertTrue(System.nanoTime() - t0 < 800_000_000)
        assertTrue(a.isTerminated && b.isTerminated)
        val queued = ArrayList<Runnable>()
        val r = Runnable {}
        PairActionRunnable(14, Executor { queued.add(it) }, r).run()
        assertEquals(listOf(r), queued)
    }

    @Test fun cancellationAndDelivery() {
        val holders = List(4) { ListenerHolder() }
        DispatchRunnable(9, FutureHolder(holders[0])).run()
        DispatchRunnable(10, TaskHolder(holders[1])).run()
        PairActionRunnable(11, ref(holders[2]), ref(holders[3])).run()
        // The future, the task and both boxed holders all end inactive; two null boxes are
        // accepted without error.
        assertTrue(holders.none { it.isActive })
        PairActionRunnable(11, ref(null), ref(null)).run()
        var ran = false
        // ran is true right after run returns, so kind 20 waits for the suspending callback, delay
        // included, to finish.
        DispatchRunnable(20, CallbackHolder { delay(20); ran = true }).run()
        assertTrue(ran)
        val got = ArrayList<Any?>()
        PairActionRunnable(18, ClientHolder("c"), DataCallback { got.add(it) }).run()
        assertEquals(listOf("c"), got)
    }

    @Test fun eventSinks() {
        val sent = ArrayList<Any?>()
        val sink = EventSink { sent.add(it) }
        val h = EventSinkHolder(sink, "e")
        // With a sink, kind 3 sends the event and clears it; with no sink the event is kept.
        DispatchRunnable(3, h).run()
        assertNull(h.event)
        val idle = EventSinkHolder(null, "f")
        DispatchRunnable(3, idle).run()
        assertEquals("f", idle.event)
        PairActionRunnable(13, EventSinkWrapper(sink), "v").run()
        assertEquals(listOf("e", "v"), sent)
    }
}
