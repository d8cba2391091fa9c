// Stand-in for Flutter's platform views controller: no registry serves it.
package io.flutter.plugin.platform

class PlatformViewsController {
    val views = ArrayList<Any?>()
    companion object {
        /** Disposes every platform view. */
        @JvmStatic fun b(controller: PlatformViewsController?) = controller!!.views.clear()
    }
}
