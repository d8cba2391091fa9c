// Stand-in for the Flutter Firebase Firestore plugin and its generated result: no registry serves them.
package io.flutter.plugins.firebase.firestore

import tasks.ResultCallback

class FlutterFirebaseFirestorePlugin(var settings: Any?) {
    companion object {
        @JvmStatic fun D(plugin: FlutterFirebaseFirestorePlugin?, result: ResultCallback?) = result!!.success(plugin!!.settings)
        @JvmStatic fun E(ok: Boolean?, result: GeneratedAndroidFirebaseFirestore.VoidResult?) =
            if (ok == true) result!!.success() else result!!.error(Exception("Task failed"))
    }
}
class GeneratedAndroidFirebaseFirestore {
    class VoidResult {
        var succeeded = false
        var failure: Throwable? = null
        fun success() { succeeded = true }
        fun error(error: Throwable) { failure = error }
    }
}
