/*
 * Holds a Session whose executor sits in an AtomicReference; closed starts false and is paired
 * with lock.
 */
package values

import callbacks.ExecutorHolder
import java.util.concurrent.atomic.AtomicReference

/** A value of [session], [closed] under [lock]. */
class ValueContainer(val session: Session) {
    val lock = Any()
    var closed = false
    class Session(executor: ExecutorHolder) { val executorRef = AtomicReference(executor) }
}
