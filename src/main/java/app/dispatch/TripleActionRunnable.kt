/*
 * Kind 15 calls setupVideo with the second and third values, which raises the setup's retryCount;
 * every other kind throws NullPointerException.
 */
package app.dispatch

import recorder.RecorderSetup

/** A [Runnable] on three objects; [kind] 15 runs a recorder setup again. */
class TripleActionRunnable(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    override fun run() = when (kind) {
        15 -> (first as RecorderSetup).setupVideo(second, third)
        else -> throw NullPointerException()
    }
}
