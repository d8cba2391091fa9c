/*
 * VideoEncoderHolder keeps source and stop errors and writes the final state into its recording.
 * EncoderSession and RecordingOutput are minimal carriers: a terminate flag, and the target file
 * wrapped in FileOutput.
 */
package video

import recorder.VideoRecording
import java.io.File

/** The encoders of [activeRecording]; ends it with a stop code and cause. */
class VideoEncoderHolder(val activeRecording: VideoRecording) {
    var sourceError: Throwable? = null
    var stopErrorCode = 0
    var stopErrorCause: Throwable? = null

    /**
     * Writes straight into activeRecording; calling it again overwrites the code and cause.
     */
    fun finalizeRecording(code: Int, cause: Throwable?) {
        activeRecording.finished = true
        activeRecording.code = code
        activeRecording.cause = cause
    }
}

/** A video encoder session. */
class EncoderSession {
    var terminated = false

    fun terminate() { terminated = true }
}

/** Where a recording is written. */
class RecordingOutput(val fileOutput: FileOutput)

/** A recording's target file. */
class FileOutput(val file: File)
