/*
 * Holds one suspending callback with no arguments, to be invoked later.
 */
package callbacks

class CallbackHolder(val callback: suspend () -> Unit)
