/*
 * EMPTY is completed with null when it is created, so waiting on it never blocks.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import concurrent.ResultFuture

object CompletedFutures {
    val EMPTY: ResultFuture = CallbackToFutureAdapter.getFuture { it.set(null) }
}
