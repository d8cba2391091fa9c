/*
 * Wraps one collection of nullable items by reference.
 */
package sets

class CollectionHolder(val items: Collection<Any?>)
