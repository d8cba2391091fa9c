package pipeline

/** A stream whose recorder state a session follows. */
class RecorderStateHolder
