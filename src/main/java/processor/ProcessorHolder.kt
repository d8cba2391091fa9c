/*
 * An empty marker type with no state or behaviour.
 */
package processor

class ProcessorHolder
