/*
 * Kind 4 counts the latch down only after task returns, so a waiter on latch sees task's effects;
 * other kinds run nothing.
 */
package runtime

import java.util.concurrent.CountDownLatch

/** Kind 4 runs [task], then counts [latch] down. */
class LatchedRunnable(val kind: Int, private val task: Runnable, private val latch: CountDownLatch) : Runnable {
    override fun run() {
        if (kind == 4) {
            task.run()
            latch.countDown()
        }
    }
}

class RegistryEntry(val owner: Any)
