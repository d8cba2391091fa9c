// Stand-in for CallBundle's Android plugin: no registry serves it.
package com.callbundle.callbundle_android

class CallBundlePlugin(var pending: Runnable?) {
    companion object {
        /** Runs the plugin's pending call once. */
        @JvmStatic fun a(plugin: CallBundlePlugin?) { plugin!!.pending?.run(); plugin.pending = null }
    }
}
