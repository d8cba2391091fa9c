// Stand-in for Chromium's WebView support-library boundary interfaces: no registry serves them.
package org.chromium.support_lib_boundary

import java.lang.reflect.InvocationHandler

/**
 * Declares only three getters of the real factory interface.
 */
interface WebViewProviderFactoryBoundaryInterface {
    val supportedFeatures: Array<String>
    val statics: InvocationHandler
    val webkitToCompatConverter: InvocationHandler
}
/**
 * Empty here, unlike Chromium's, which declares the static WebView calls.
 */
interface StaticsBoundaryInterface
interface WebkitToCompatConverterBoundaryInterface
interface WebSettingsBoundaryInterface {
    fun setPaymentRequestEnabled(enabled: Boolean)
}
