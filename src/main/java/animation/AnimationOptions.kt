/*
 * A plain mutable holder whose four names all stay null until a caller sets them.
 */
package animation

/** Anim resource names for the start and exit transitions. */
class AnimationOptions {
    var startEnter: String? = null
    var startExit: String? = null
    var endEnter: String? = null
    var endExit: String? = null
}
