/*
 * Wraps one non-null EventSink reference and adds no behaviour of its own.
 */
package channels

import events.EventSink

class EventSinkWrapper(val sink: EventSink)
