/*
 * Image-source state for a session, shared with its subclass CameraClient; prepareSources creates
 * an empty SourceState only when none exists.
 */
package holders

/** A session's [processor] and image sources; [pendingKeys] null means all sources. */
open class SessionHolder {
    var processor: Any? = null
    var sourceState: SourceState? = null
    var pendingKeys: Collection<Any?>? = null
    fun prepareSources() { if (sourceState == null) sourceState = SourceState(HashMap()) }
}

/** Image sources by stream id; [update] records each entry it is given in [updated]. */
class SourceState(val sources: Map<Any?, Any?>) {
    val lock = Any()
    val updated = ArrayList<Any?>()
    /**
     * Entries are appended in call order, and duplicates are kept.
     */
    fun update(entry: Any?) { updated.add(entry) }
}
