/*
 * Log helpers plus resolvePackage, which picks the first candidate package that answers the Custom
 * Tabs service intent and tries the system default browser first unless ignoreDefault is set.
 */
package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.browser.options.BrowserOptionsHolder

/** Logging and Custom Tabs package choice. */
object Utils {
    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun logWarning(tag: String, msg: String, error: Throwable?) {
        Log.w(tag, msg, error)
    }

    @JvmStatic
    fun resolvePackage(context: Context, ignoreDefault: Boolean, packages: BrowserOptionsHolder): String? {
        val pm = context.packageManager
        // Unchecked cast; any element that is not a String fails only when it is used.
        val set = packages.value as Set<String>
        val default = if (ignoreDefault) null
            else pm.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)?.activityInfo?.packageName
        // Example: default b with set {a, b} gives [b, a, b], so b is tried first; the repeat is
        // harmless.
        val candidates = if (default in set) listOf(default!!) + set else set
        val service = Intent("android.support.customtabs.action.CustomTabsService")
        // setPackage changes the one shared intent on each try; the result is null when no
        // candidate resolves.
        return candidates.firstOrNull { pm.resolveService(service.setPackage(it), 0) != null }
    }
}
