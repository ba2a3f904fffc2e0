package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Trace
import androidx.concurrent.futures.ResolvableFuture
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.updateAll
import androidx.work.Data
import androidx.work.DelegatingWorkerFactory
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers

/**
 * The app's WorkManager: unique periodic work, each request run on the serial executor every interval (first at the
 * start of its flex window), its worker made from (Context, WorkerParameters); retry runs again after the backoff.
 */
class WorkService private constructor(@JvmField val context: Context) {
    @JvmField val config = WorkConfig(TraceHandle())
    @JvmField val taskExecutor = TaskExecutors(SerialTaskExecutor())

    /** The enqueued requests by unique name. */
    @JvmField val work = ConcurrentHashMap<String, PeriodicRequest>()

    /** Enqueues [request] as [name] unless work of that name exists (policy KEEP). */
    fun enqueueUniquePeriodic(name: String, request: PeriodicRequest) {
        // Durations are in milliseconds. putIfAbsent keeps an existing request, and only a new one
        // is scheduled. The first run comes at the start of the flex window: with a 15 min
        // interval and a 5 min flex it starts after 600000 ms.
        if (work.putIfAbsent(name, request) == null) schedule(request, request.spec.intervalDuration - request.spec.flexDuration, 0)
    }

    private fun schedule(request: PeriodicRequest, delay: Long, attempt: Int) {
        // Every run and every reschedule goes through this one-thread executor, so two runs of one
        // request never overlap.
        taskExecutor.serialExecutor.schedule(delay) {
            // A retry reschedules with the backoff of the next attempt. Success and failure both
            // wait a full interval and reset the attempt count to 0.
            if (run(request, attempt) == ListenableWorker.Result.retry()) {
                // The first retry waits delayFor(1), which is 30000 ms under the default policy.
                schedule(request, request.spec.backoff.delayFor(attempt + 1), attempt + 1)
            } else {
                schedule(request, request.spec.intervalDuration, 0)
            }
        }
    }

    /** Runs the worker of [request] once; without the required network it asks to retry. */
    fun run(request: PeriodicRequest, attempt: Int = 0): ListenableWorker.Result {
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork
        // Only the active network is checked, not the network request. A missing network turns
        // into a retry, so it backs off like a worker's own retry.
        if (request.spec.constraints.networkType != 0 && network == null) return ListenableWorker.Result.retry()
        val executor = taskExecutor.serialExecutor
        val factory = DelegatingWorkerFactory()
        // The worker sees attempt as its run attempt count. Its background executor and task
        // executor are this same serial executor.
        val parameters = WorkerParameters(request.id, Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), attempt, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), factory, NoUpdates, NoUpdates)
        // With no delegates added, the factory falls back to building workerClass reflectively
        // from (Context, WorkerParameters).
        val worker = factory.createWorkerWithDefaultFallback(context, request.spec.workerClass.name, parameters)
        return try {
            // This blocks until the worker's future completes. An exception from the worker or its
            // future is reported as failure.
            worker.startWork().get()
        } catch (e: Exception) {
            ListenableWorker.Result.failure()
        }
    }

    companion object {
        private var instance: WorkService? = null

        /** The service of this application; one of an earlier application is shut down. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkService {
            val application = context.applicationContext
            // Identity of the application context decides reuse. A different application gets a
            // new service, and the old executor is stopped so its pending runs never fire.
            instance?.let { if (it.context === application) return it else it.taskExecutor.serialExecutor.shutdownNow() }
            return WorkService(application).also { instance = it }
        }
    }
}

/** Progress and foreground requests, which this WorkService does not take: each is answered with a failed future. */
private object NoUpdates : ProgressUpdater, ForegroundUpdater {
    override fun updateProgress(context: Context, id: UUID, data: Data) = refused()

    override fun setForegroundAsync(context: Context, id: UUID, info: ForegroundInfo) = refused()

    /**
     * Each call gets its own future, already failed with UnsupportedOperationException.
     */
    private fun refused() = ResolvableFuture.create<Void>().apply { setException(UnsupportedOperationException()) }
}

class WorkConfig(@JvmField val tracing: TraceHandle)

class TaskExecutors(@JvmField val serialExecutor: SerialTaskExecutor)

class TraceHandle {
    fun begin(label: String) = Trace.beginSection(label)

    fun end() = Trace.endSection()
}

/** Runs tasks one at a time, in order, on one background thread. */
class SerialTaskExecutor : Executor {
    /**
     * A single daemon thread gives strict ordering and does not keep the process alive.
     */
    private val scheduler = ScheduledThreadPoolExecutor(1) { Thread(it, "WorkService").apply { isDaemon = true } }

    override fun execute(command: Runnable) = scheduler.execute(command)

    fun schedule(delayMillis: Long, command: Runnable) {
        // A delay of zero or less runs the command as soon as the thread is free.
        scheduler.schedule(command, delayMillis, TimeUnit.MILLISECONDS)
    }

    fun shutdownNow() {
        // This drops every pending scheduled run and interrupts the one in progress.
        scheduler.shutdownNow()
    }
}

object Operations {
    /** Runs [block] on [executor] inside a trace section [label]; the future tells success or failure. */
    @JvmStatic
    fun launch(tracing: TraceHandle, label: String, executor: SerialTaskExecutor, block: NoArgFunction): CompletableFuture<Any?> =
        CompletableFuture.supplyAsync({
            // begin and end must run on the same thread, so both sit inside the one task. The
            // finally block closes the section even when block throws, and that exception then
            // fails the future.
            tracing.begin(label)
            try {
                block.invoke()
            } finally {
                tracing.end()
            }
        }, executor)
}

/** Mode 22: enqueues [request] as the unique periodic work "weather_widget_periodic_refresh", keeping an existing one. */
class WorkLambda(@JvmField val mode: Int, private val service: WorkService, private val request: PeriodicRequest) : NoArgFunction {
    override fun invoke(): Any {
        // An existing "weather_widget_periodic_refresh" is kept, so calling this again is
        // harmless.
        service.enqueueUniquePeriodic("weather_widget_periodic_refresh", request)
        return VoidResult.INSTANCE
    }
}

abstract class RequestBuilder(@JvmField var workSpec: Any) {
    abstract fun build(): Any
}

class PeriodicRequestBuilder(mode: Int, workerClass: Class<*>) : RequestBuilder(WorkSpecification(workerClass)) {
    /**
     * Each build gets a fresh random id, but it holds the builder's own spec object, not a copy.
     */
    override fun build(): Any = PeriodicRequest(UUID.randomUUID(), workSpec as WorkSpecification)
}

class PeriodicRequest(@JvmField val id: UUID, @JvmField val spec: WorkSpecification)

class WorkSpecification(@JvmField val workerClass: Class<*>) {
    /**
     * Both durations are in milliseconds and start at 0.
     */
    @JvmField var intervalDuration = 0L
    @JvmField var flexDuration = 0L
    /**
     * Network type 0 means no network is needed, so by default run never asks to retry for lack of
     * a network.
     */
    @JvmField var constraints = WorkConstraints(RequestCompat(null), 0, false, false, false, false, -1, -1, emptySet<Any>())
    @JvmField var backoff = DEFAULT_BACKOFF

    companion object {
        /**
         * Exponential, starting at 30 s.
         */
        @JvmField val DEFAULT_BACKOFF = BackoffPolicyRef(true, 30_000)
    }
}

/** Retry delays: [delayMillis] doubled per attempt when [exponential], else times the attempt; at most 5 hours. */
class BackoffPolicyRef(@JvmField val exponential: Boolean, @JvmField val delayMillis: Long) {
    /**
     * The exponential delays are 30000, 60000, 120000 ms for attempts 1 to 3. Linear attempt 3
     * gives 90000. Capping the shift at 20 keeps the product from overflowing before the 18000000
     * ms (5 h) limit.
     */
    fun delayFor(attempt: Int) = minOf(if (exponential) delayMillis shl minOf(attempt - 1, 20) else delayMillis * attempt, 18_000_000L)
}

/** The optional network request a work needs. */
class RequestCompat(@JvmField val request: NetworkRequest?)

/** Network type 0 needs no network; any other value needs a connected one. The other constraints are not used. */
class WorkConstraints(
    @JvmField val request: RequestCompat,
    @JvmField val networkType: Int,
    requiresCharging: Boolean,
    requiresDeviceIdle: Boolean,
    requiresBatteryNotLow: Boolean,
    requiresStorageNotLow: Boolean,
    triggerDelay: Long,
    triggerMaxDelay: Long,
    triggerUris: Set<*>,
)

object WidgetUpdates {
    suspend fun updateAll(widget: GlanceAppWidget, context: Context) = widget.updateAll(context)
}

/** The weather a widget shows. */
class WeatherState(
    @JvmField val icon: String,
    @JvmField val temperature: Any,
    @JvmField val condition: String,
    @JvmField val subtitle: String?,
    @JvmField val humidity: Int?,
    @JvmField val uvIndex: Int?,
)
