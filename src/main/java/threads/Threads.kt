/*
 * True only when the calling thread is the one running the main looper.
 */
package threads

import android.os.Looper

object Threads {
    fun isMainThread() = Looper.getMainLooper().isCurrentThread
}
