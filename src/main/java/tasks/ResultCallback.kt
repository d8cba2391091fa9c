/*
 * Keeps the last success value and the last error separately, so a success that follows an error
 * leaves both set.
 */
package tasks

/** The result the outside stand-ins complete; it keeps the value or error that came. */
class ResultCallback {
    var value: Any? = null
    var failure: Throwable? = null
    fun success(value: Any?) { this.value = value }
    fun error(error: Throwable) { failure = error }
}
