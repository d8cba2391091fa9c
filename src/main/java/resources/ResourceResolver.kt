/*
 * Looks up a resource id by type and name in the app's own package; a null name gives 0, and
 * getIdentifier also gives 0 for an unknown name.
 */
package resources

import android.content.Context

/** Finds resource ids by name in the app's package. */
class ResourceResolver {
    companion object {
        @JvmStatic
        fun findResourceId(context: Context, type: String, name: String?): Int =
            if (name == null) 0 else context.resources.getIdentifier(name, type, context.packageName)
    }
}
