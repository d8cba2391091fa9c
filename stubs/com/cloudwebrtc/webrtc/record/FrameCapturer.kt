// Stand-in for the Flutter WebRTC plugin's frame capturer: no registry serves it.
package com.cloudwebrtc.webrtc.record

class FrameCapturer {
    var frames = 0
    companion object {
        /** Captures one frame. */
        @JvmStatic fun a(capturer: FrameCapturer?) { capturer!!.frames++ }
    }
}
