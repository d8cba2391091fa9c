/*
 * UPDATER does compare-and-set on value, which newUpdater requires to be volatile and named
 * exactly as given.
 */
package atomic

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicValue(@Volatile @JvmField var value: Any?) {
    companion object {
        @JvmField
        val UPDATER: AtomicReferenceFieldUpdater<AtomicValue, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(AtomicValue::class.java, Any::class.java, "value")
    }
}
