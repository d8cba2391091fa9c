/*
 * Both surfaces only flag closure, so closing twice is harmless. StateOrdinals maps states to
 * dense indexes, for example 3 to 2 and an unknown 7 to 0.
 */
package camera

/** A surface an encoder writes to. */
class OutputSurface {
    var closed = false

    fun close() { closed = true }
}

/** A surface an encoder reads from. */
class InputSurface {
    var closed = false

    fun close() { closed = true }
}

/** Case numbers of audio source states (1 configured, 2 started, 3 released): 1 started, 2 released, else 0. */
object StateOrdinals {
    fun ordinal(state: Int) = when (state) {
        2 -> 1
        3 -> 2
        else -> 0
    }
}
