/*
 * Thin wrappers over the d, w and e levels of android.util.Log; error accepts a null Throwable.
 */
package logging

import android.util.Log

/** Writes to android.util.Log. */
object Logger {
    fun debug(tag: String, msg: String) { Log.d(tag, msg) }

    fun warn(tag: String, msg: String) { Log.w(tag, msg) }

    fun error(tag: String, msg: String, error: Throwable?) { Log.e(tag, msg, error) }
}
