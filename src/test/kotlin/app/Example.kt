/*
 * Builds a Custom Tabs intent from a small option map and prints its extras, sorted by key, and
 * its package. It then runs two dispatch runnables, one on a capture session and one on an event
 * sink, and prints their effects.
 */
package app

import app.browser.options.BrowserOptionsHolder
import app.dispatch.DispatchRunnable
import app.dispatch.PairActionRunnable
import camera.CaptureSession
import camera.PendingCapture
import channels.EventSinkWrapper
import events.EventSink
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sessions.SessionProvider

/** A caller's part, run by `mvn -q test -Dtest=Example`: prints what the library does. Not a test. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val options = BrowserOptionsHolder.parseOptions(mapOf(
            "shareState" to 1L, "showTitle" to true, "colorSchemes" to mapOf("colorScheme" to 2L),
            "browser" to mapOf("sessionPackageName" to "org.example.browser", "headers" to mapOf("Lang" to "en"))))!!
        // The session provider is empty, so no Session matches the sessionPackageName given.
        val tab = BrowserOptionsHolder(26).buildCustomTabsIntent(
            RuntimeEnvironment.getApplication(), options, SessionProvider(mapOf()))
        val extras = tab.intent.extras!!
        for (key in extras.keySet().sorted()) println("extra $key = ${extras.get(key)}")
        println("package = ${tab.intent.getPackage()}")

        // A pending capture is set first so kind 22 has something to act on; the print shows how
        // many captures moved to submitted.
        val session = CaptureSession().apply { pendingCapture = PendingCapture() }
        DispatchRunnable(22, session).run()
        println("DispatchRunnable 22: submitted ${session.submitted.size} capture, pending now ${session.pendingCapture}")
        PairActionRunnable(13, EventSinkWrapper(EventSink { println("PairActionRunnable 13: sink got $it") }), "hello").run()
    }
}
