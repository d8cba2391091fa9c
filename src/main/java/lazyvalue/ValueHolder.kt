package lazyvalue

/** A value made on first read. */
class ValueHolder(init: () -> Any?) : Lazy<Any?> by lazy(init)
