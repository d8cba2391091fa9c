/*
 * Recorder state holders. Building a RecorderSetup registers it in its AudioRecorder, replacing
 * any earlier setup. The other classes are flags, counters and plain carriers that record what the
 * recording side asked of them, such as pausing, stream updates, release requests and the finish
 * code.
 */
package recorder

import androidx.concurrent.futures.CallbackToFutureAdapter
import media.AudioRecorder
import pipeline.RecorderStateHolder
import java.util.function.Consumer

/** The video setup of [recorder], which it becomes the setup of. */
class RecorderSetup(val recorder: AudioRecorder, val surfaceRequest: Any?, val timebase: Any?) {
    var cancelled = false
    var retryCount = 0

    init { recorder.setup = this }

    /**
     * The arguments are not stored; retryCount grows by 1 on each call.
     */
    fun setupVideo(surfaceRequest: Any?, timebase: Any?) { retryCount++ }
}

/** A recording session following [currentStream]. */
class RecorderSession {
    var paused = false
    var currentStream: RecorderStateHolder? = null
    var streamUpdates = 0

    /**
     * Only clears paused; other state stays as it is.
     */
    fun resume() { paused = false }

    /**
     * Counts every update, including repeats for the same stream.
     */
    fun onStreamUpdated() { streamUpdates++ }
}

/** Completes a surface request. */
class SurfaceRequestHolder(val completer: CallbackToFutureAdapter.Completer<Any?>)

/** Holds a recorder's audio source. */
class RecorderHolder(val audioSource: RecorderAudioSource)

/** A recorder's audio source; state 2 is idle. */
class RecorderAudioSource(var state: Int) {
    var releaseRequested = false
    var released = false

    /**
     * Only sets released; state and releaseRequested stay as they are.
     */
    fun release() { released = true }
}

/** Passes recorder states to [stateListener]. */
class RecorderCallback(val stateListener: Consumer<RecorderState?>)

/** A recorder state. */
class RecorderState

/** A recording; ended with a code and cause. */
class VideoRecording {
    var finished = false
    var code = 0
    var cause: Throwable? = null
}
