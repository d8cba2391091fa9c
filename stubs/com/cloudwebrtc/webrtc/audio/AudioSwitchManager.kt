// Stand-in for the Flutter WebRTC plugin's audio switch manager: no registry serves it.
package com.cloudwebrtc.webrtc.audio

class AudioSwitchManager {
    var selected: Class<*>? = null
    companion object {
        /** Switches to the audio device of the given class. */
        @JvmStatic fun c(m: AudioSwitchManager?, device: Class<*>?) { m!!.selected = device }
    }
}
