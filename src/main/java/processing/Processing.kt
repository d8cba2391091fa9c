/*
 * A request pairs an id with the callback that is told when its capture starts.
 */
package processing

fun interface CaptureCallbacks {
    fun onCaptureStarted()
}

class ProcessingRequest(val requestId: Int, val captureCallbacks: CaptureCallbacks)

class ProcessingRequestHolder
