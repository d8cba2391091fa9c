// Stand-in for the Flutter WebRTC plugin's audio switch manager: no registry serves it.
package com.cloudwebrtc.webrtc.audio

class AudioSwitchManager {
    var selected: Class<*>? = null
    companion object {
        /** Switches to the audio device of the given class. */
        @JvmStatic fun c(manager: AudioSwitchManager?, device: Class<*>?) { manager!!.selected = device }
    }
}
