/*
 * A single-method listener that receives the outcome of a failed connection.
 */
package listeners

import connection.ConnectionOutcome

fun interface FailureListener {
    fun onConnectionFailed(result: ConnectionOutcome)
}
