/*
 * Lists installed apps that offer a Custom Tabs service and removes the fixed package names below,
 * leaving the remaining providers.
 */
package browsers

import android.content.Context
import android.content.Intent

/** Chrome's package names and the other Custom Tabs browsers. */
object BrowserPackages {
    @JvmField
    val CHROME_PACKAGES = setOf(
        "com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.chrome.canary",
        "com.google.android.apps.chrome")

    /**
     * Queries with flags 0; an app with several matching services appears only once because of
     * toSet.
     */
    @JvmStatic
    fun getNonChromePackages(context: Context): Set<String> =
        context.packageManager.queryIntentServices(Intent("android.support.customtabs.action.CustomTabsService"), 0)
            .map { it.serviceInfo.packageName }.filter { it !in CHROME_PACKAGES }.toSet()
}
