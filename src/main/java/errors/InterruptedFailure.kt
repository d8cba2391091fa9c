/*
 * An unchecked exception that keeps an InterruptedException as its cause.
 */
package errors

class InterruptedFailure(cause: InterruptedException) : RuntimeException(cause)
