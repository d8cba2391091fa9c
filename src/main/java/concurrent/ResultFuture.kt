/*
 * Shorthand for a Guava ListenableFuture whose result is any nullable value.
 */
package concurrent

typealias ResultFuture = com.google.common.util.concurrent.ListenableFuture<Any?>
