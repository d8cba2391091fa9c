/*
 * Converts loosely typed maps into ColorParams and a Bundle of strings.
 */
package parsing

import android.os.Bundle
import colors.ColorParams

/** Reads Custom Tabs values from maps. */
object MapParser {
    @JvmStatic
    fun parseColorParams(map: Map<*, *>?): ColorParams? = map?.let {
        ColorParams(
            (it["toolbarColor"] as Long?)?.toInt(),
            (it["secondaryToolbarColor"] as Long?)?.toInt(),
            (it["navigationBarColor"] as Long?)?.toInt(),
            (it["navigationBarDividerColor"] as Long?)?.toInt())
    }

    @JvmStatic
    fun toBundle(map: Map<*, *>): Bundle {
        val bundle = Bundle()
        // Every key must be a String and every value a String or null, or the casts throw.
        for ((k, v) in map) bundle.putString(k as String, v as String?)
        return bundle
    }
}
