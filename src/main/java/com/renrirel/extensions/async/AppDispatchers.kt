package com.renrirel.extensions.async

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Provides common coroutine dispatchers configured for different kind of jobs.
 */
interface AppDispatchers {

    /** Executor thread-pool optimized for IO work, such as IO and network calls. */
    val ioDispatcher: CoroutineDispatcher

    /** Dispatcher used for network calls. */
    val networkExecutor: CoroutineDispatcher

    /** Executor that schedules its tasks for execution on the main/UI thread */
    val mainThreadDispatcher: CoroutineDispatcher

    /**
     * Executor thread-pool optimized for tasks that prepare data for the UI/UX, such as parsing,
     * initializing objects, transforming data types and heavy arithmetic.
     */
    val cpuDispatcher: CoroutineDispatcher

}
