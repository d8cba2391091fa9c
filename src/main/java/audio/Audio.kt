/*
 * A numeric source state that only setState can change, and a stopped flag that stopInternal
 * raises and nothing here clears.
 */
package audio

/** An audio source; states 1 configured, 2 started, 3 released. */
class AudioSourceController(state: Int) {
    var state = state
        private set
    var stopped = false

    fun setState(state: Int) { this.state = state }

    fun stopInternal() { stopped = true }
}

/** An error raised by an audio source. */
class AudioSourceException(message: String?) : Exception(message)
