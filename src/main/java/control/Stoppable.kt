/*
 * A one-method stop callback, usable as a Kotlin lambda.
 */
package control

/** Something that can be stopped. */
fun interface Stoppable {
    fun stop()
}
