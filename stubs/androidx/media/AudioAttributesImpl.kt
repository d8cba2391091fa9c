// Stand-in for androidx.media's AudioAttributesImpl and AudioAttributesImplApi21 (constructor package-private there).
package androidx.media

import android.media.AudioAttributes

interface AudioAttributesImpl

class AudioAttributesImplApi21(val audioAttributes: AudioAttributes) : AudioAttributesImpl
