/*
 * Runs DispatchRunnable and PairActionRunnable kinds against plugin-side types from the Flutter,
 * WebRTC and Firebase packages. Effects are recorded in a shared ran list, in result callbacks and
 * in fields. The ran checks depend on order, because the activity stop callbacks add their entries
 * only once the activity is stopped.
 */
package app

import androidx.fragment.app.FragmentActivity
import app.dispatch.DispatchRunnable as DR
import app.dispatch.PairActionRunnable as PR
import com.callbundle.callbundle_android.CallBundlePlugin
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager
import com.cloudwebrtc.webrtc.record.FrameCapturer
import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.core.TransactionRunner
import com.google.firebase.installations.FirebaseInstallations
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.flutter.plugins.firebase.firestore.FlutterFirebaseFirestorePlugin
import io.flutter.plugins.firebase.firestore.GeneratedAndroidFirebaseFirestore.VoidResult
import io.flutter.plugins.webviewflutter.JavaScriptChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tasks.ResultCallback

@RunWith(RobolectricTestRunner::class)
class StandInsTest {
    @Test
    fun pluginCallbacksReachTheirStandIns() {
        val ran = ArrayList<String>()
        val plugin = CallBundlePlugin { ran += "call" }
        // Running kind 4 twice adds call once, so the second run has no effect.
        DR(4, plugin).run()
        DR(4, plugin).run()
        val capturer = FrameCapturer().also { DR(5, it).run() }
        val listeners = arrayListOf<Any?>("l")
        DR(6, ListenerRegistration(listeners, "l")).run()
        DR(7, TransactionRunner { ran += "tx" }).run()
        val fid = FirebaseInstallations().also { DR(8, it).run() }.fid
        val controller = PlatformViewsController().apply { views += "v" }
        DR(21, controller).run()
        assertEquals(listOf("call", "tx"), ran)
        // Kind 8 set a non-empty fid, the capturer holds one frame, the registration removed l and
        // the controller cleared its views.
        assertTrue(fid!!.isNotEmpty() && capturer.frames == 1 && listeners.isEmpty() && controller.views.isEmpty())

        // Six result callbacks, each filled by one kind below and compared by value at the end.
        val r = List(6) { ResultCallback() }
        val switcher = AudioSwitchManager()
        PR(2, switcher, String::class.java).run()
        PR(3, AnyThreadResult(r[0]), "result").run()
        PR(4, AnyThreadSink(r[1]), "event").run()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Kinds 5 and 6 defer their runnable to the activity's stop, so ran stays at two entries
        // until pause and stop.
        PR(5, activity.get(), Runnable { ran += "stop5" }).run()
        PR(6, activity.get(), Runnable { ran += "stop6" }).run()
        assertEquals(2, ran.size)
        activity.pause().stop()
        assertEquals(setOf("call", "tx", "stop5", "stop6"), ran.toSet())

        val client = FirestoreClient()
        val user = User()
        PR(8, client, user).run()
        // Kind 8 has set the user, kind 7 delivers that user to the callback, and kind 9 records
        // the writes.
        PR(7, client, r[2]).run()
        PR(9, client, listOf("w")).run()
        val app = FirebaseApp()
        FirebaseApp.apps["a"] = app
        FlutterFirebasePluginRegistry.constants[app] = "constants"
        // Kind 19 looks up the app by the name a in FirebaseApp.apps, kind 20 returns its registry
        // constants, and kind 21 returns the plugin's settings.
        PR(19, "a", r[3]).run()
        PR(20, app, r[4]).run()
        PR(21, FlutterFirebaseFirestorePlugin("settings"), r[5]).run()
        assertEquals(listOf("result", "event", user, app, "constants", "settings"), r.map { it.value })
        assertEquals(String::class.java, switcher.selected)
        assertEquals(listOf("w"), client.writes)

        val ok = VoidResult()
        val failed = VoidResult()
        // true completes the result as a success, and false completes it with a failure set.
        PR(22, true, ok).run()
        PR(22, false, failed).run()
        assertTrue(ok.succeeded && ok.failure == null && !failed.succeeded && failed.failure != null)
        val channel = JavaScriptChannel()
        PR(23, channel, "message").run()
        assertEquals(listOf("message"), channel.messages)
    }
}
