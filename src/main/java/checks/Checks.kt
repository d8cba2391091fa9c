/*
 * checkState throws IllegalStateException carrying message when state is false.
 */
package checks

object Checks {
    fun checkState(state: Boolean, message: String) = check(state) { message }
}
