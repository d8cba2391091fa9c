// Stand-in for a GL renderer: records what it is asked to do.
package gl

import android.view.Surface

class GlRenderer {
    var initialized = true
    var glThread: Thread = Thread.currentThread()
    var primaryTextureId = 1
    var secondaryTextureId = 2
    val outputs = ArrayList<Surface>()
    val drawn = ArrayList<Surface>()
    var released = false
    fun registerOutputSurface(surface: Surface) { outputs.add(surface) }
    fun draw(surface: Surface) { drawn.add(surface) }
    fun release() { released = true }
}
