// Stand-in for the Flutter WebView plugin's JavaScript channel: no registry serves it.
package io.flutter.plugins.webviewflutter

class JavaScriptChannel {
    val messages = ArrayList<String?>()
    companion object {
        /** Posts a message to the channel. */
        @JvmStatic fun a(channel: JavaScriptChannel?, message: String?) { channel!!.messages.add(message) }
    }
}
