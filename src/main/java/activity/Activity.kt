/*
 * A holder for one pending Runnable, a holder whose component reference can be nulled, and a
 * LifecycleEventObserver that passes every event to a listener together with the activity it was
 * built with.
 */
package activity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RunnableHolder(var pendingRunnable: Runnable?)

class ComponentCleaner(var component: Any?) {
    companion object {
        @JvmStatic
        fun cleanUp(cleaner: ComponentCleaner?) {
            // Throws NullPointerException when cleaner is null; otherwise it only drops the
            // reference and leaves the component itself as it is.
            cleaner!!.component = null
        }
    }
}

fun interface ActivityLifecycleObserver {
    fun onEvent(activity: FragmentActivity, event: Lifecycle.Event)
}

/** Hands the activity's lifecycle events to the listener. */
class DispatcherLifecycleObserver(
    kind: Int,
    val listener: ActivityLifecycleObserver?,
    val activity: FragmentActivity
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // A null listener turns every event into a no-op.
        listener?.onEvent(activity, event)
    }
}
