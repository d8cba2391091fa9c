// Stand-in for Firebase Firestore's core client, transaction runner and activity scope: no registry serves them.
package com.google.firebase.firestore.core

import android.app.Activity
import android.os.Bundle
import android.app.Application.ActivityLifecycleCallbacks as Callbacks
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.firebase.firestore.auth.User
import tasks.ResultCallback

/** Runs a runnable when the activity stops. */
object ActivityScope {
    @JvmStatic fun a(activity: FragmentActivity?, runnable: Runnable?) = activity!!.lifecycle.addObserver(
        LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) runnable!!.run() })

    @JvmStatic fun b(activity: Activity?, runnable: Runnable?) =
        activity!!.registerActivityLifecycleCallbacks(object : Callbacks {
            override fun onActivityStopped(stopped: Activity) = runnable!!.run()
            override fun onActivityCreated(created: Activity, savedState: Bundle?) {}
            override fun onActivityStarted(started: Activity) {}
            override fun onActivityResumed(resumed: Activity) {}
            override fun onActivityPaused(paused: Activity) {}
            override fun onActivitySaveInstanceState(saved: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(destroyed: Activity) {}
        })
}
class FirestoreClient {
    var user: User? = null
    val writes = ArrayList<Any?>()
    companion object {
        /** Hands the current user to the result. */
        @JvmStatic fun o(client: FirestoreClient?, result: ResultCallback?) = result!!.success(client!!.user)
        @JvmStatic fun v(client: FirestoreClient?, user: User?) { client!!.user = user }
        @JvmStatic fun s(writes: List<*>?, client: FirestoreClient?) { client!!.writes.addAll(writes!!) }
    }
}
class TransactionRunner(val transaction: Runnable) {
    companion object {
        @JvmStatic fun b(runner: TransactionRunner?) = runner!!.transaction.run()
    }
}
