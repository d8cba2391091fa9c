/*
 * Plain option records for a Custom Tab. TabOptions groups every parsed setting, with nullable
 * types where the map may leave a value out. PartialOptions holds the sizing and sheet behaviour
 * of a partial tab, and every field stays null until set.
 */
package tabs

import animation.AnimationOptions
import app.dispatch.BrowserOptions
import schemes.ColorSchemes
import support.CloseButtonOptions

/** Custom Tabs options read from a map. */
class TabOptions(
    val colorSchemes: ColorSchemes,
    val urlBarHidingEnabled: Boolean?,
    val shareState: Int?,
    val showTitle: Boolean?,
    val instantAppsEnabled: Boolean?,
    val bookmarksButtonEnabled: Boolean?,
    val downloadButtonEnabled: Boolean?,
    val shareIdentityEnabled: Boolean?,
    val closeButton: CloseButtonOptions,
    val animations: AnimationOptions,
    val browser: BrowserOptions,
    val partial: PartialOptions
)

/** Bottom and side sheet options of a partial Custom Tab. */
class PartialOptions {
    /**
     * Held as Double, while TabIntentBuilder.setInitialActivityHeight takes whole Int pixels, so a
     * caller has to convert before passing it on.
     */
    var initialHeight: Double? = null
    var activityHeightResizeBehavior: Int? = null
    var initialWidth: Double? = null
    var activitySideSheetBreakpoint: Double? = null
    var activitySideSheetMaximizationEnabled: Boolean? = null
    var activitySideSheetPosition: Int? = null
    var activitySideSheetDecorationType: Int? = null
    var activitySideSheetRoundedCornersPosition: Int? = null
    var cornerRadius: Int? = null
    var backgroundInteractionEnabled: Boolean? = null
}
