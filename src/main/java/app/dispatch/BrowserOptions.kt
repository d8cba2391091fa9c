package app.dispatch

/** Which browser opens the tab, and the headers it gets. */
class BrowserOptions(
    val prefersExternalBrowser: Boolean?,
    val prefersDefaultBrowser: Boolean?,
    val fallbackCustomTabs: Set<*>?,
    val headers: Map<*, *>?,
    val sessionPackageName: String?
)
