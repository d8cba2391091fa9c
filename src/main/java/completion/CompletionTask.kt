/*
 * A single-method callback with no arguments and no result, usable as a Kotlin lambda.
 */
package completion

/** Work run when an operation succeeds. */
fun interface CompletionTask {
    fun run()
}
