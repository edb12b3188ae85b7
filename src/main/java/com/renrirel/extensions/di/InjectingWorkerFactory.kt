/*
 * Creates WorkManager workers through an injected map of per-class factories. The factory lookup
 * and construction run on the main thread, inline when already there and posted to the main-thread
 * executor otherwise, and the caller blocks on the result.
 */
package com.renrirel.extensions.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.renrirel.extensions.async.AppExecutors
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class InjectingWorkerFactory @Inject constructor(
    private val appExecutors: AppExecutors,
    private val workerFactories: Map<Class<out ListenableWorker>, Provider<ChildWorkerFactory>>
) :
    WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        if (removedWorkers.contains(workerClassName)) return null

        // Throws ClassNotFoundException for a name that cannot be loaded.
        val workerClass = Class.forName(workerClassName)

        val callable = Callable<ListenableWorker> {
            // Takes the first entry whose key is workerClass or a subtype of it; map order decides
            // between several matches.
            workerFactories.entries
                .firstOrNull { (key) -> workerClass.isAssignableFrom(key) }
                ?.value
                ?.get()
                ?.create(appContext, workerParameters)
                ?: throw IllegalArgumentException("Unknown worker class name: $workerClassName")
        }

        val task = FutureTask(callable)

        // Workers are created on the main thread; block until done
        if (appExecutors.isMainThread()) {
            task.run()
        } else {
            appExecutors.mainThreadExecutor.execute(task)
        }

        // Blocks until the task has run; an exception from the callable resurfaces wrapped in
        // ExecutionException.
        return task.get()
    }
}
