package com.renrirel.extensions.async

import java.util.concurrent.Executor

/**
 * Global object that helps reducing number of various executors in the app.
 */
@Suppress("KDocMissingDocumentation")
interface AppExecutors {

    /** Executor thread-pool optimized for IO work, such as IO and network calls. */
    val ioExecutor: Executor

    /** Executor that schedules its tasks for execution on the main/UI thread */
    val mainThreadExecutor: Executor

    /**
     * Executor thread-pool optimized for tasks that prepare data for the UI/UX, such as parsing,
     * initializing objects, transforming data types and heavy arithmetic.
     */
    val uiBackgroundExecutor: Executor

    /** Helper method used to identify if a call is running on the UI thread or not. */
    fun isMainThread(): Boolean

    /** Creates single thread executor used for running FIFO queues for background tasks. */
    fun newSingleThreadExecutor(): Executor

}
