/*
 * Adds to SessionHolder the client state that CameraTest expects shutdown to clear: the camera
 * holder, pending init, shutdown future, cache and bindings.
 */
package core

import android.content.Context
import concurrent.ResultFuture
import holders.SessionHolder

/** A camera client: its camera holder, context, pending init, shutdown future, cache and bindings. */
class CameraClient(var cameraHolder: Any?, var context: Context?) : SessionHolder() {
    val lock = Any()
    var pendingInit: Any? = null
    var shutdownFuture: ResultFuture? = null
    val cache = HashMap<Any?, Any?>()
    val bindings = HashSet<Any?>()
    /**
     * Points the client at a new holder and context without clearing the cache or bindings.
     */
    fun update(cameraHolder: Any?, context: Context?) {
        this.cameraHolder = cameraHolder
        this.context = context
    }
}
