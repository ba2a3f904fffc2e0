// Stands in for androidx.work (WorkManager's worker API): the members the app's worker and WorkService use.
package androidx.work

import android.content.Context
import java.util.UUID

/** What WorkService hands a worker for one run. */
class WorkerParameters(@JvmField val id: UUID, @JvmField val runAttemptCount: Int)

abstract class ListenableWorker(context: Context, @JvmField val params: WorkerParameters) {
    val applicationContext: Context = context.applicationContext

    sealed class Result {
        object Success : Result()
        object Retry : Result()
        object Failure : Result()

        companion object {
            @JvmStatic fun success(): Result = Success
            @JvmStatic fun retry(): Result = Retry
            @JvmStatic fun failure(): Result = Failure
        }
    }
}

abstract class CoroutineWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    abstract suspend fun doWork(): Result
}
