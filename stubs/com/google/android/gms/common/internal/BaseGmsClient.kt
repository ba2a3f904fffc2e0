// Stand-in for com.google.android.gms.common.internal.BaseGmsClient (Play services, not on Maven Central): non-generic, only the members the app calls.
package com.google.android.gms.common.internal

abstract class BaseGmsClient {
    open val scopes: Set<*> = emptySet<Any>()
    var failedListener: ListenerHolder? = null

    abstract fun getRemoteService(accessor: Any?, scopes: Set<*>)

    /** Holds the connection-failed listener. */
    class ListenerHolder(@JvmField val payload: Any?)
}
