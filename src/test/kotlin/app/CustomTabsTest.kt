/*
 * Checks that option maps parse into option objects and that those objects become a Custom Tabs
 * intent with the expected extras, start bundle and target package, under Robolectric. The maps
 * are built the way the parser reads them, with whole numbers as Long and sizes as Double. The
 * package checks call browser to register packages in the shadow package manager, which only
 * grows, so their order inside intent matters. Bad values must fail with a single
 * IllegalArgumentException message format.
 */
package app

import android.content.*
import android.graphics.Bitmap
import android.os.Bundle
import app.browser.options.BrowserOptionsHolder
import app.browser.options.BrowserOptionsHolder.Companion.parseOptions
import colors.ColorParams
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sessions.Session
import sessions.SessionProvider

@RunWith(RobolectricTestRunner::class)
class CustomTabsTest {
    /**
     * Extra key prefixes for the androidx and support-library keys; the assertions join one of
     * these with a key suffix.
     */
    val x = "androidx.browser.customtabs.extra."
    val s = "android.support.customtabs.extra."
    val side = "activitySideSheet"
    /**
     * Reports the framework package name, so names such as ic_delete and fade_in resolve to
     * android resources; the start bundle is expected to hold android.R.anim.fade_in.
     */
    val ctx = object : ContextWrapper(RuntimeEnvironment.getApplication()) { override fun getPackageName() = "android" }
    /**
     * Session for package s.p; its color params give toolbar color 9 when no color scheme is set.
     */
    val sess = mapOf("s.p" to Session(ColorParams(9, null, null, null)))
    /**
     * Sets every option once, in the order the parsed classes declare their fields, which parse
     * depends on; 600.7 stays a Double until the intent truncates it.
     */
    val full = mapOf(
        "colorSchemes" to mapOf("colorScheme" to 2L, "lightParams" to mapOf("toolbarColor" to 1L),
            "darkParams" to mapOf("secondaryToolbarColor" to 2L),
            "defaultParams" to mapOf("navigationBarColor" to 3L, "navigationBarDividerColor" to 4L)),
        "urlBarHidingEnabled" to true, "shareState" to 1L, "showTitle" to false, "instantAppsEnabled" to false,
        "bookmarksButtonEnabled" to false, "downloadButtonEnabled" to true, "shareIdentityEnabled" to true,
        "closeButton" to mapOf("icon" to "ic_delete", "position" to 2L),
        "animations" to mapOf("startEnter" to "fade_in", "startExit" to "fade_out", "endEnter" to "fade_in",
            "endExit" to "fade_out"),
        "browser" to mapOf("prefersExternalBrowser" to true, "prefersDefaultBrowser" to false,
            "fallbackCustomTabs" to listOf("p"), "headers" to mapOf("h" to "v"), "sessionPackageName" to "s.p"),
        "partial" to mapOf("initialHeight" to 300.0, "activityHeightResizeBehavior" to 1L, "initialWidth" to 400.0,
            "${side}Breakpoint" to 600.7, "${side}MaximizationEnabled" to true, "${side}Position" to 1L,
            "${side}DecorationType" to 3L, "${side}RoundedCornersPosition" to 2L, "cornerRadius" to 16L,
            "backgroundInteractionEnabled" to true))

    /**
     * Registers p as a Custom Tabs service; with def it also handles http VIEW intents, so it can
     * be chosen as the default browser.
     */
    fun browser(p: String, def: Boolean = false) = with(shadowOf(ctx.packageManager)) {
        val cn = ComponentName(p, "B")
        addServiceIfNotPresent(cn)
        addIntentFilterForService(cn, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        if (def) {
            addActivityIfNotPresent(cn)
            addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http") })
        }
    }

    fun build(m: Map<String, Any>, ss: Map<String, Session> = mapOf()) =
        BrowserOptionsHolder(26).buildCustomTabsIntent(ctx, parseOptions(m)!!, SessionProvider(ss))

    fun pkg(vararg b: Pair<String, Any>) = build(mapOf("browser" to mapOf(*b))).intent.getPackage()

    // Leaf values, in declaration order.
    fun fields(o: Any?): List<Any?> = if (o == null || o.javaClass.name.startsWith("java")) listOf(o)
        else o.javaClass.declaredFields.flatMap { it.isAccessible = true; fields(it.get(o)) }

    /**
     * Flattens a map into what fields should return: nested maps in order, Long narrowed to Int
     * and lists turned into sets. The headers map, found by key h, is kept whole.
     */
    fun leaves(o: Any?): List<Any?> = when (o) {
        is Map<*, *> -> if (o["h"] != null) listOf(o) else o.values.flatMap(::leaves)
        is Long -> listOf(o.toInt())
        is List<*> -> listOf(o.toSet())
        else -> listOf(o)
    }

    @Test
    fun parse() {
        assertEquals(leaves(full), fields(parseOptions(full)).filterNotNull())
        assertNull(parseOptions(null))
        assertEquals(listOf(null), fields(parseOptions(mapOf<Any, Any>())).distinct())
    }

    @Test
    fun intent() {
        val t = build(full, sess)
        val e = t.intent.extras!!
        val start = t.startAnimationBundle!!
        val d = "org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_"
        assertEquals(listOf("s.p", 1, true, android.R.anim.fade_in, true, true, "v"), listOf(t.intent.getPackage(),
            e.getSparseParcelableArray<Bundle>(x + "COLOR_SCHEME_PARAMS")!![1].getInt(s + "TOOLBAR_COLOR"),
            e.get(s + "CLOSE_BUTTON_ICON") is Bitmap, start.getInt("android:activity.animEnterRes"),
            start.get("android:activity.shareIdentity"), e.getBundle(s + "EXIT_ANIMATION_BUNDLE") != null,
            e.getBundle("com.android.browser.headers")!!.getString("h")))
        // Pairs of key and expected text. showTitle false gives TITLE_VISIBILITY 0, the bookmarks,
        // download and background flags come out inverted as DISABLE keys, and breakpoint 600.7
        // becomes 600.
        val a = x + "ACTIVITY_SIDE_SHEET_"
        ("${x}COLOR_SCHEME 2 ${x}NAVIGATION_BAR_COLOR 3 ${x}NAVIGATION_BAR_DIVIDER_COLOR 4 ${s}ENABLE_URLBAR_HIDING true " +
            "${x}SHARE_STATE 1 ${s}TITLE_VISIBILITY 0 ${s}EXTRA_ENABLE_INSTANT_APPS false ${d}STAR_BUTTON true " +
            "${d}DOWNLOAD_BUTTON false ${x}CLOSE_BUTTON_POSITION 2 ${x}INITIAL_ACTIVITY_HEIGHT_PX 300 " +
            "${x}ACTIVITY_HEIGHT_RESIZE_BEHAVIOR 1 ${x}INITIAL_ACTIVITY_WIDTH_PX 400 ${a}BREAKPOINT_DP 600 " +
            "${a}ENABLE_MAXIMIZATION true ${a}POSITION 1 ${a}DECORATION_TYPE 3 ${a}ROUNDED_CORNERS_POSITION 2 " +
            "${x}TOOLBAR_CORNER_RADIUS_DP 16 ${x}DISABLE_BACKGROUND_INTERACTION false").split(" ").chunked(2)
            .forEach { (k, v) -> assertEquals(k, v, "${e.get(k)}") }
        // shareState 0 leaves SHARE_MENU_ITEM absent, 1 sets it true and 2 sets it false.
        for (i in 0..2) assertEquals(listOf(null, true, false)[i],
            build(mapOf("shareState" to i.toLong())).intent.extras!!.get(s + "SHARE_MENU_ITEM"))
        assertEquals(9, build(mapOf("browser" to mapOf("sessionPackageName" to "s.p")), sess).intent
            .getIntExtra(s + "TOOLBAR_COLOR", 0))
        // With no browser options the package is f.a, the only registered package that also
        // handles http VIEW.
        browser("com.android.chrome")
        browser("f.a", true)
        assertEquals("f.a", pkg())
        browser("b.a")
        val f = "fallbackCustomTabs"
        val set = listOf("no.p", "b.a", "f.a")
        val def = "prefersDefaultBrowser" to true
        // no.p is not installed, so the list picks b.a, its first installed entry.
        // prefersDefaultBrowser moves the choice to f.a, yet with only no.p listed no package is
        // set.
        assertEquals(listOf("b.a", "f.a", null),
            listOf(pkg(f to set), pkg(f to set, def), pkg(f to listOf("no.p"), def)))
        // sec names the nested map that holds the pairs; an empty sec puts them at the top level,
        // where shareState is read.
        fun bad(arg: String, vararg p: Pair<String, Any>, sec: String = "partial") = assertEquals(
            "Invalid value for the $arg argument", assertThrows(IllegalArgumentException::class.java) {
                build(if (sec == "") mapOf(*p) else mapOf(sec to mapOf(*p))) }.message)
        // Each rejected value lies outside what the full map uses, such as colorScheme 3 against 2
        // or cornerRadius 17 against 16; shareState -1 is below 0.
        bad("colorScheme", "colorScheme" to 3L, sec = "colorSchemes")
        bad("shareState", "shareState" to -1L, sec = "")
        bad("position", "position" to 3L, sec = "closeButton")
        bad("initialWidthPx", "initialWidth" to 0.2)
        bad("initialWidthPx", "${side}Breakpoint" to 0.9)
        bad("sideSheetPosition", "${side}Position" to 3L)
        bad("decorationType", "${side}DecorationType" to 4L)
        bad("roundedCornersPosition./", "${side}RoundedCornersPosition" to 3L)
        bad("cornerRadiusDp", "cornerRadius" to 17L)
    }

    @Test
    fun chromeRefused() {
        assertThrows(IllegalArgumentException::class.java) { BrowserOptionsHolder(setOf("x.p", "com.chrome.beta")) }
    }
}
