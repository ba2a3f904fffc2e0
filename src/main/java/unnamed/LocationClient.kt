package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.WorkSource
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

enum class ClientOptions { DEFAULT, none }

enum class ClientSettings { defaults }

/** The location client: runs its calls on the device's LocationManager. */
class Client(context: Context, api: Any?, options: ClientOptions, settings: ClientSettings) {
    /**
     * The application context is kept, so the client never holds on to an Activity.
     */
    private val context = context.applicationContext

    /** Starts [call] and returns its task; a missing location permission fails the task. */
    fun runCall(kind: Int, call: LocationCall): TaskSource {
        val task = TaskSource()
        try {
            // The platform refuses location calls without a location permission (Robolectric's location shadow does not check).
            val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // Either fine or coarse permission is enough. Without both, the exception is caught
            // below and fails the task instead of reaching the caller.
            if (permissions.none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) throw SecurityException("Location permission is not granted.")
            call.run(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager, task)
        } catch (e: SecurityException) {
            // A SecurityException from the call itself also fails the task. Other exceptions
            // propagate.
            task.finish(null, e)
        }
        return task
    }

    companion object {
        @JvmField
        val api = "LocationServices.API"
    }
}

object Priorities {
    /**
     * Any other value throws IllegalArgumentException.
     */
    fun validate(priority: Int) = require(priority in listOf(100, 102, 104, 105)) { "priority $priority must be a Priority constant" }
}

class LocationRequest(
    @JvmField val maxAgeMs: Long, @JvmField val granularity: Int, @JvmField val priority: Int, @JvmField val durationMs: Long,
    @JvmField val bypass: Boolean, @JvmField val throttle: Int, @JvmField val workSource: WorkSource, @JvmField val impersonation: Any?,
)

/** One location operation, run against the LocationManager; it must complete the task. */
fun interface LocationCall {
    fun run(manager: LocationManager, task: TaskSource)
}

class Builder {
    var autoResolve = false
    var execute: LocationCall? = null
    var methodKey = 0

    /**
     * Throws NullPointerException when execute was never set.
     */
    fun build() = execute!!
}

/** Kind 14: the current location (the platform answers a recent fix, else waits for one with its own timeout, then null). */
class Callbacks(@JvmField val kind: Int, @JvmField val request: LocationRequest, @JvmField val token: ListenerQueue?) : LocationCall {
    override fun run(manager: LocationManager, task: TaskSource) {
        val providers = manager.getProviders(true)
        // Fused is preferred, then GPS, then network, among the enabled providers.
        val provider = listOf(LocationManager.FUSED_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull(providers::contains)
        // Before API 30 (no getCurrentLocation) and without a provider the answer is null, so the last known fix is used.
        if (provider == null || Build.VERSION.SDK_INT < 30) return task.finish(null)
        val signal = CancellationSignal()
        // When the token's payload task completes, the platform request is cancelled.
        token?.let { (it.payload as TaskSource).whenComplete { signal.cancel() } }
        // The callback runs on the main thread and may pass null.
        manager.getCurrentLocation(provider, signal, TaskThreads.main) { task.finish(it) }
    }
}

/** The newest last known location over the enabled providers, or null. */
object LastLocationCall : LocationCall {
    val instance get() = this

    override fun run(manager: LocationManager, task: TaskSource) =
        task.finish(manager.getProviders(true).mapNotNull(manager::getLastKnownLocation).maxByOrNull { it.elapsedRealtimeNanos })
}

/** Kind 15: a cancellation source; its payload task completes when it is cancelled. */
class ListenerQueue(@JvmField val kind: Int) {
    @JvmField
    val payload: Any? = TaskSource()

    /**
     * Only the first cancel has an effect, because finish ignores later calls.
     */
    fun cancel() = (payload as TaskSource).finish(null)
}

/** A task: completes once with a result, an exception or as cancelled, and runs each listener once. */
class TaskSource {
    @JvmField
    val lock = Any()

    @Volatile
    @JvmField
    var complete = false

    var result: Any? = null
    var failure: Exception? = null
    var cancelled = false

    @JvmField
    val listeners = ConcurrentLinkedQueue<TaskCompletionHandler>()

    fun finish(value: Any?, error: Exception? = null, cancel: Boolean = false) {
        synchronized(lock) {
            // The lock lets exactly one finish win; later calls return with the first outcome
            // kept.
            if (complete) return
            result = value; failure = error; cancelled = cancel; complete = true
        }
        // Listeners run outside the lock.
        flushIfComplete()
    }

    /** Delivers to the listeners not yet run, if the task is complete. */
    fun flushIfComplete() {
        // poll removes each listener before running it, so each runs at most once even when finish
        // and an add flush at the same time. Adding before flushing, with complete volatile,
        // ensures a listener added after completion still runs.
        if (complete) while (true) (listeners.poll() ?: return).onComplete(this)
    }

    fun whenComplete(action: (TaskSource) -> Unit) {
        // Runnable::run runs the action on the thread that flushes.
        listeners.add(TaskCompletionHandler(Runnable::run, action))
        flushIfComplete()
    }

    fun addSuccessListener(executor: Executor, listener: ContinuationListener) {
        // Failed and cancelled tasks never reach the success listener.
        listeners.add(TaskCompletionHandler(executor) { if (it.failure == null && !it.cancelled) listener.onSuccess(it.result) })
        flushIfComplete()
    }
}

/** A task that is cancelled when its token is. */
class TaskCompletion(token: ListenerQueue) {
    @JvmField
    val task = TaskSource()

    init {
        (token.payload as TaskSource).whenComplete { task.finish(null, cancel = true) }
    }
}

/** Copies a call's outcome into [tcs]'s task. */
class TaskCompletionListener(private val tcs: TaskCompletion) {
    fun then(source: TaskSource) = tcs.task.finish(source.result, source.failure, source.cancelled)
}

object TaskThreads {
    @JvmField
    val main = Executor { Handler(Looper.getMainLooper()).post(it) }
}

/** Runs [action] on [executor] when the task completes. */
class TaskCompletionHandler(private val executor: Executor, private val action: (TaskSource) -> Unit) {
    /**
     * After copying the outcome, [out] completes with null.
     */
    constructor(executor: Executor, listener: TaskCompletionListener, out: TaskSource) : this(executor, { listener.then(it); out.finish(null) })

    constructor(executor: Executor, listener: ContinuationComplete) : this(executor, listener::onComplete)

    /**
     * The action runs on [executor], not on the thread that polled the listener.
     */
    fun onComplete(task: TaskSource) = executor.execute { action(task) }
}

/** Kinds 0 and 1 resume the continuation with the value; kind 3 cancels the token held by the ContainerWrapper. */
class ContinuationStep(@JvmField val kind: Int, @JvmField val target: Any?) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        if (kind == 3) ((target as ContainerWrapper).target as ListenerQueue).cancel()
        else (target as CancellableContinuation<Any?>).resume(value)
    }
}

class ContinuationListener(private val step: ContinuationStep) {
    fun onSuccess(value: Any?) = step(value)
}

/** Resumes the continuation only on failure or cancellation (success goes through ContinuationListener). */
class ContinuationComplete(private val continuation: CancellableContinuation<*>, @JvmField val kind: Int) {
    fun onComplete(task: TaskSource) {
        // Success does nothing here.
        if (task.cancelled) continuation.cancel() else task.failure?.let { continuation.resumeWithException(it) }
    }
}
