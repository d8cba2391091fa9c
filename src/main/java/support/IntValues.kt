/*
 * Boxes an Int as Any, which gives Java callers an Integer object.
 */
package support

object IntValues {
    @JvmStatic
    fun of(i: Int): Any = i
}
