/*
 * collectEvent returns the event once, then null until an event is set again.
 */
package events

fun interface EventSink {
    fun success(event: Any?)
}

/** Holds an event until it is collected. */
class EventSinkHolder(var eventSink: EventSink?, var event: Any?) {
    fun collectEvent(): Any? = event.also { event = null }
}
