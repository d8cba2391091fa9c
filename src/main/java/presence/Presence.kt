/*
 * Mutable presence and collection state that teardown resets. CameraTest expects active to become
 * false, current null, count 0 and entries empty. It also expects collecting to become false, with
 * collectJob cancelled and set to null.
 */
package presence

import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicBoolean

/** Which streams are present: the [current] one, a [count] and the [entries]. */
class StreamPresenceHolder {
    @Volatile var active = true
    val lock = Any()
    var current: Any? = null
    var count = 0
    val entries = ArrayList<Any?>()
}

/** Collects camera IDs in [collectJob] while [collecting]. */
class CameraIdFlow {
    val collecting = AtomicBoolean()
    var collectJob: Job? = null
}
