// Stand-in for Firebase's installations: no registry serves it.
package com.google.firebase.installations

import java.util.UUID

class FirebaseInstallations {
    var fid: String? = null
    companion object {
        /** Creates the installation ID unless one exists. */
        @JvmStatic fun d(installations: FirebaseInstallations?) {
            // This stub makes a random UUID string, unlike Firebase, whose installation IDs are
            // shorter strings.
            installations!!.fid = installations.fid ?: UUID.randomUUID().toString()
        }
    }
}
