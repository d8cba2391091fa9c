/*
 * Wraps one nullable value; of is a static factory for Java callers.
 */
package boxes

class ValueBox(val value: Any?) {
    companion object {
        @JvmStatic
        fun of(value: Any?) = ValueBox(value)
    }
}
