/*
 * Carries only the integer error code of a connection outcome.
 */
package connection

class ConnectionOutcome(val errorCode: Int)
