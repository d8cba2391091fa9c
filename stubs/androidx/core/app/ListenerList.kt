// Stand-in for androidx core's listener-list holder: no registry serves it under this name.
package androidx.core.app

class ListenerList {
    @JvmField val listeners = ArrayList<Any?>()
}
