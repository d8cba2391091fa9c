// Stand-in for Firebase Firestore's listener registration and a stream session's owner (which keeps the item set it is given): no registry serves them.
package com.google.firebase.firestore

class ListenerRegistration(val listeners: MutableCollection<Any?>, val listener: Any?) {
    fun remove() { listeners.remove(listener) }
}
open class SessionOwner {
    var items: Set<Any?> = emptySet()
    fun update(items: Set<Any?>) { this.items = items }
}
