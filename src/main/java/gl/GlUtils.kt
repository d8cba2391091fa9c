/*
 * Both checks throw IllegalStateException: the first when the init flag differs from expected, the
 * second when called off the given thread.
 */
package gl

object GlUtils {
    fun checkInitialized(initialized: Boolean, expected: Boolean) = check(initialized == expected) { "GL initialized: $initialized" }
    fun checkGlThread(thread: Thread) = check(Thread.currentThread() === thread) { "Not on the GL thread" }
}
