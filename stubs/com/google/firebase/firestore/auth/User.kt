// Stand-in for Firebase Firestore's user: no registry serves it.
package com.google.firebase.firestore.auth

/**
 * Empty in this stub, unlike Firestore's auth User, which carries a uid.
 */
class User
