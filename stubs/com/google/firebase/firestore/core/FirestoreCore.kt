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
    @JvmStatic fun a(a: FragmentActivity?, r: Runnable?) = a!!.lifecycle.addObserver(
        LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_STOP) r!!.run() })

    @JvmStatic fun b(a: Activity?, r: Runnable?) = a!!.registerActivityLifecycleCallbacks(object : Callbacks {
        override fun onActivityStopped(x: Activity) = r!!.run()
        override fun onActivityCreated(x: Activity, s: Bundle?) {}
        override fun onActivityStarted(x: Activity) {}
        override fun onActivityResumed(x: Activity) {}
        override fun onActivityPaused(x: Activity) {}
        override fun onActivitySaveInstanceState(x: Activity, s: Bundle) {}
        override fun onActivityDestroyed(x: Activity) {}
    })
}
class FirestoreClient {
    var user: User? = null
    val writes = ArrayList<Any?>()
    companion object {
        /** Hands the current user to the result. */
        @JvmStatic fun o(c: FirestoreClient?, r: ResultCallback?) = r!!.success(c!!.user)
        @JvmStatic fun v(c: FirestoreClient?, u: User?) { c!!.user = u }
        @JvmStatic fun s(writes: List<*>?, c: FirestoreClient?) { c!!.writes.addAll(writes!!) }
    }
}
class TransactionRunner(val transaction: Runnable) {
    companion object {
        @JvmStatic fun b(r: TransactionRunner?) = r!!.transaction.run()
    }
}
