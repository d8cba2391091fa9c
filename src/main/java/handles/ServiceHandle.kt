/*
 * An empty marker type with no state or behaviour.
 */
package handles

class ServiceHandle
