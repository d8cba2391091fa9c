/*
 * One shared, read-only empty collection; the private constructor keeps INSTANCE the only one.
 */
package collections

class EmptyCollection private constructor() : Collection<Any?> by emptyList() {
    companion object {
        @JvmField
        val INSTANCE = EmptyCollection()
    }
}
