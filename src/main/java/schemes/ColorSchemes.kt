package schemes

import colors.ColorParams

/** The colour scheme and its light, dark and default colours. */
class ColorSchemes(
    val colorScheme: Int?,
    val lightParams: ColorParams?,
    val darkParams: ColorParams?,
    val defaultParams: ColorParams?
)
