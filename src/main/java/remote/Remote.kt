/*
 * Binding callbacks, a service client that appends each requested scope set to requests without
 * contacting any service, a subclass that fixes its scopes, and a non-null assertion.
 */
package remote

import app.browser.options.BrowserOptionsHolder
import connection.ConnectionOutcome
import core.Scope

interface ServiceBindingCallbacks {
    fun onServiceBinding(result: ConnectionOutcome)
}

/** A client of a remote service; with no service here, requests are recorded. */
open class ServiceClient(val failureListener: BrowserOptionsHolder?) {
    val requests = ArrayList<Set<Scope>>()
    fun requestRemoteService(accessor: Any?, scopes: Set<Scope>) {
        requests.add(scopes)
    }
}

class ScopedServiceClient(failureListener: BrowserOptionsHolder?, val scopes: Set<Scope>) :
    ServiceClient(failureListener)

object Assert {
    @JvmStatic
    fun notNull(value: Any?): Any = value!!
}
