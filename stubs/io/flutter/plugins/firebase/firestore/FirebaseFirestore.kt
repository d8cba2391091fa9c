// Stand-in for the Flutter Firebase Firestore plugin and its generated result: no registry serves them.
package io.flutter.plugins.firebase.firestore

import tasks.ResultCallback

class FlutterFirebaseFirestorePlugin(var settings: Any?) {
    companion object {
        @JvmStatic fun D(p: FlutterFirebaseFirestorePlugin?, r: ResultCallback?) = r!!.success(p!!.settings)
        @JvmStatic fun E(ok: Boolean?, r: GeneratedAndroidFirebaseFirestore.VoidResult?) =
            if (ok == true) r!!.success() else r!!.error(Exception("Task failed"))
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
