/*
 * An empty marker type with no state or behaviour.
 */
package base

class Component
