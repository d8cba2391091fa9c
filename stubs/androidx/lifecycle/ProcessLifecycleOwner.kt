// Stand-in for androidx.lifecycle's ProcessLifecycleOwner, whose fields are private: the ones DR 2 reads.
package androidx.lifecycle

/**
 * Unlike androidx's ProcessLifecycleOwner, which is a process-wide singleton with a private
 * constructor, this one can be constructed freely, and nothing here drives its counters.
 */
class ProcessLifecycleOwner : LifecycleOwner {
    val registry = LifecycleRegistry(this)
    var resumedCounter = 0
    var startedCounter = 0
    var pauseSent = false
    var stopSent = false
    override fun getLifecycle(): Lifecycle = registry
}
