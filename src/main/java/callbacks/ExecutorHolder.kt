/*
 * Owns an ExecutorService; close starts an orderly shutdown and does not wait for running tasks.
 */
package callbacks

import java.util.concurrent.ExecutorService

class ExecutorHolder(val executor: ExecutorService) {
    fun close() = executor.shutdown()
}
