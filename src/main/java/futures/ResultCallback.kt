/*
 * A two-method callback: success carries a typed result and failure carries a Throwable.
 */
package futures

/** Receives the outcome of an asynchronous operation. */
interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(error: Throwable)
}
