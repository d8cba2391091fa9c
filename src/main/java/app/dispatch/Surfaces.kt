/*
 * Ties GL drawing to surface lifetimes. Each input frame is drawn to every registered output.
 * Outputs and the renderer are torn down only when the listener is marked released and every input
 * surface has been returned. SurfaceCallback is the return path for one input, and ErrorHandler
 * kind 0 unregisters a failing output.
 */
package app.dispatch

import android.graphics.SurfaceTexture
import android.os.Handler
import android.view.Surface
import gl.GlRenderer
import surface.SurfaceSupplier
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Feeds camera frames from its input textures through [renderer] to [outputSurfaces]. */
class SurfaceListener(val renderer: GlRenderer, val glExecutor: Executor, val glHandler: Handler) : SurfaceTexture.OnFrameAvailableListener {
    var released = false
    var inputSurfaceCount = 0
    var primaryTexture: SurfaceTexture? = null
    var secondaryTexture: SurfaceTexture? = null
    val outputSurfaces = HashMap<SurfaceSupplier, Surface>()
    override fun onFrameAvailable(texture: SurfaceTexture) {
        // updateTexImage must run before the draws, so that every output gets the newest frame.
        texture.updateTexImage()
        for (surface in outputSurfaces.values) renderer.draw(surface)
    }
    /**
     * Example: with two inputs open and released set, the first SurfaceCallback leaves the count
     * at 1 and nothing happens. The second brings it to 0 and frees all outputs and the renderer.
     */
    fun releaseIfNeeded() {
        if (released && inputSurfaceCount == 0) {
            for (surface in outputSurfaces.values) surface.release()
            outputSurfaces.clear()
            renderer.release()
        }
    }
}

/** Run when an input surface is done: frees it and its texture. */
class SurfaceCallback(val listener: SurfaceListener, val texture: SurfaceTexture, val surface: Surface) : Runnable {
    override fun run() {
        texture.release()
        surface.release()
        // The decrement comes before the check, so the last input to return is the one that
        // triggers teardown.
        listener.inputSurfaceCount--
        listener.releaseIfNeeded()
    }
}

/** Kind 0 drops the output surface of supplier [second] from listener [first]; others pass the value to consumer [first]. */
class ErrorHandler(val kind: Int, val first: Any?, val second: Any?) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            // Removes the entry by supplier key; the surface is not released here, it only stops
            // receiving draws.
            0 -> (first as SurfaceListener).outputSurfaces.remove(second)
            else -> (first as Consumer<Any?>).accept(value)
        }
    }
}

class ResourceMap : HashMap<Any?, Any?>()

class ResourceHolder(var resources: ResourceMap?)
