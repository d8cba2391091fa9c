/*
 * A single-method receiver of any nullable data; ClientHolder.deliver calls it.
 */
package dataflow

fun interface DataCallback {
    fun onData(data: Any?)
}
