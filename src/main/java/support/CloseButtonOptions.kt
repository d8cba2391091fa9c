package support

/** Close button icon name and position. */
class CloseButtonOptions(val icon: String?, val position: Int?)
