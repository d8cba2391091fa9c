// Stand-in for the Flutter Firebase core plugin and its plugin registry: no registry serves them.
package io.flutter.plugins.firebase.core

import com.google.firebase.FirebaseApp
import tasks.ResultCallback

object FlutterFirebaseCorePlugin {
    /** Hands the app of that name to the result. */
    @JvmStatic fun m(result: ResultCallback?, name: String?) = result!!.success(FirebaseApp.apps[name])
}
object FlutterFirebasePluginRegistry {
    @JvmField val constants = HashMap<FirebaseApp?, Any?>()
    @JvmStatic fun b(app: FirebaseApp?, result: ResultCallback?) = result!!.success(constants[app])
}
