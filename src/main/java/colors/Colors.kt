/*
 * Turns colour settings into Custom Tabs intent extras. ColorParams writes only its non-null
 * colours to a Bundle. TabIntentBuilder uses that Bundle as the default scheme and, for each
 * scheme number, as an entry in a SparseArray. build gathers all extras into the intent and, on
 * new enough platforms, puts identity sharing into the returned ActivityOptions.
 */
package colors

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import intents.TabIntent

/** The colours of one Custom Tabs colour scheme. */
class ColorParams(
    val toolbarColor: Int?,
    val secondaryToolbarColor: Int?,
    val navigationBarColor: Int?,
    val navigationBarDividerColor: Int?
) {
    /** The set colours as Custom Tabs colour extras. */
    fun toDefaultParams(): Bundle {
        val bundle = Bundle()
        toolbarColor?.let { bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", it) }
        secondaryToolbarColor?.let { bundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", it) }
        navigationBarColor?.let { bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", it) }
        navigationBarDividerColor?.let {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_DIVIDER_COLOR", it)
        }
        return bundle
    }
}

/** Builds a Custom Tabs intent; starts from the session's colours. */
class TabIntentBuilder(sessionColors: ColorParams?) {
    val intent = Intent(Intent.ACTION_VIEW)
    private val schemeParams = SparseArray<Bundle>()
    /**
     * Null when there are no session colours; build then adds no default colour extras unless a
     * caller sets this later.
     */
    var defaultColorParams: Bundle? = sessionColors?.toDefaultParams()
    var shareState: Int? = null
    var instantAppsEnabled: Boolean? = null
    var shareIdentityEnabled: Boolean? = null
    var startAnimation: ActivityOptions? = null

    fun setColorSchemeParams(scheme: Int, params: ColorParams) {
        schemeParams.put(scheme, params.toDefaultParams())
    }

    fun setInitialActivityHeight(px: Int, resizeBehavior: Int) {
        intent.putExtra("androidx.browser.customtabs.extra.INITIAL_ACTIVITY_HEIGHT_PX", px)
        intent.putExtra("androidx.browser.customtabs.extra.ACTIVITY_HEIGHT_RESIZE_BEHAVIOR", resizeBehavior)
    }

    fun build(): TabIntent {
        // The protocol wants the session extra even without a session.
        val extras = Bundle()
        extras.putBinder("android.support.customtabs.extra.SESSION", null)
        // Default colours go in as top-level keys, while per-scheme colours stay nested in the
        // sparse array below.
        defaultColorParams?.let { extras.putAll(it) }
        if (schemeParams.size() > 0) {
            extras.putSparseParcelableArray("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", schemeParams)
        }
        shareState?.let { extras.putInt("androidx.browser.customtabs.extra.SHARE_STATE", it) }
        instantAppsEnabled?.let { extras.putBoolean("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", it) }
        // putExtras merges into the intent's existing extras, so height extras from
        // setInitialActivityHeight are kept.
        intent.putExtras(extras)
        val share = shareIdentityEnabled
        // Identity sharing is applied only from Android 14 on, and only when it is not null.
        if (share != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startAnimation = (startAnimation ?: ActivityOptions.makeBasic()).setShareIdentityEnabled(share)
        }
        // The options Bundle is null when no animation was set and identity sharing did not apply.
        return TabIntent(intent, startAnimation?.toBundle())
    }
}
