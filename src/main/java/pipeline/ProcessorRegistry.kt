/*
 * A plain container, empty at creation and changed directly by callers: registry entries, config
 * observers in a nested Config, and a listener list.
 */
package pipeline

import runtime.RegistryEntry

fun interface ProcessorCallback {
    fun onResult(result: Any?)
}

/** Registry [entries], plus the [config] observers and [listeners] of recordings. */
class ProcessorRegistry {
    val entries = ArrayList<RegistryEntry>()
    val config = Config()
    val listeners = ArrayList<Any?>()
    class Config { val observers = ArrayList<Any?>() }
}
