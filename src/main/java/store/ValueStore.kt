/*
 * An empty marker type with no state or behaviour.
 */
package store

class ValueStore
