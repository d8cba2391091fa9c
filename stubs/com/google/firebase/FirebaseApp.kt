// Stand-in for Firebase's app: no registry serves it.
package com.google.firebase

class FirebaseApp {
    companion object {
        @JvmField val apps = HashMap<String?, FirebaseApp>()
    }
}
