/*
 * Static helpers that wrap a value in an AtomicValue and give a list's last index, which is -1 for
 * an empty list. They also build a dynamic proxy that implements exactly one interface and is
 * loaded by that interface's own class loader.
 */
package common

import atomic.AtomicValue
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object Helpers {
    @JvmStatic
    fun atomicOf(value: Any?) = AtomicValue(value)

    @JvmStatic
    fun lastIndex(list: List<*>) = list.size - 1

    /** A proxy of the boundary interface that hands every call to the handler. */
    @JvmStatic
    fun castBoundary(type: Class<*>, handler: InvocationHandler): Any =
        Proxy.newProxyInstance(type.classLoader, arrayOf(type), handler)
}
