/*
 * SurfaceSupplier returns one fixed Surface on every call and keeps only the most recent error
 * handler; SurfaceResource releases its surface when asked.
 */
package surface

import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

/** Supplies [surface]; errors go to the last handler given. */
class SurfaceSupplier(private val surface: Surface) {
    var errorHandler: Consumer<Any?>? = null
    fun getSurface(executor: Executor, errorHandler: Consumer<Any?>): Surface {
        this.errorHandler = errorHandler
        return surface
    }
}

class SurfaceResource(val surface: Surface) {
    fun release() = surface.release()
}
