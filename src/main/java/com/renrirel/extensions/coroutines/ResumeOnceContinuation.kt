package com.renrirel.extensions.coroutines

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * This is a wrapper around [kotlin.coroutines.Continuation] that keeps track of whether it has
 * been resumed, so that [resumeIfActive] only resumes it once.
 */
class ResumeOnceContinuation<T>(
    private val continuation: Continuation<T>

) : Continuation<T> by continuation {

    /** Keeps track of whether this continuation has been resumed or not */
    private val resumed = AtomicBoolean()

    /** @return `true` if any of the `resume` methods in this object has been called. `false` otherwise. */
    val isResumed: Boolean
        get() = resumed.get()

    /**
     * See the [Continuation.resumeWith] docs and [the Result type][kotlin.Result] helper.
     */
    override fun resumeWith(result: Result<T>) {
        // Marks resumed before delegating, so a later resumeIfActive returns false.
        resumed.set(true)
        // Unlike resumeIfActive, resuming twice through here still reaches the wrapped
        // continuation.
        continuation.resumeWith(result)
    }

    /**
     * Resumes the continuation with [value] only if it has not been resumed yet.
     *
     * @return **`true`** if the call successfully resumed a continuation that was not previously
     *         resumed. **`false`** if the continuation was already resumed previously.
     */
    fun resumeIfActive(value: T): Boolean {
        // compareAndSet lets exactly one caller win when several threads race to resume.
        return if (resumed.compareAndSet(false, true)) {
            continuation.resume(value)
            true
        } else {
            false
        }
    }

}
