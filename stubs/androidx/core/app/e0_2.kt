// Stand-in for androidx core's obfuscated listener-list holder: no registry serves this name.
package androidx.core.app

class e0_2 {
    @JvmField val i = ArrayList<Any?>()
}
