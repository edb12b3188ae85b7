/*
 * Builds one worker type from the context and parameters that WorkManager supplies.
 */
package com.renrirel.extensions.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

interface ChildWorkerFactory {
    fun create(appContext: Context, params: WorkerParameters): ListenableWorker
}
