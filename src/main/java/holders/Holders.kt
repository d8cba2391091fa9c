/*
 * Two wrappers, each carrying a nullable ListenerHolder scope.
 */
package holders

import concurrency.ListenerHolder

class FutureHolder(val scope: ListenerHolder?)

class TaskHolder(val scope: ListenerHolder?)
