/*
 * Groups the stream presence, camera-id flow and lazy value that a camera teardown resets; stopped
 * starts false.
 */
package state

import lazyvalue.ValueHolder
import presence.CameraIdFlow
import presence.StreamPresenceHolder
import java.util.concurrent.atomic.AtomicBoolean

/** What a camera's callbacks hold until [stopped]. */
class CallbackState(val presence: StreamPresenceHolder, val cameraIdFlow: CameraIdFlow, val lazyValue: ValueHolder) {
    val stopped = AtomicBoolean()
}
