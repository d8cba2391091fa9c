/*
 * Three accessors: feature names as strings, and boundary interface objects for statics and for
 * webkit-to-compat conversion.
 */
package webview

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

/** The WebView compat provider's entry points. */
interface ProviderFactory {
    fun getFeatures(): Array<String>
    fun getStatics(): StaticsBoundaryInterface
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface
}
