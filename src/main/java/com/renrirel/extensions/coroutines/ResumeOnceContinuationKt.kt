package com.renrirel.extensions.coroutines

import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * See [suspendCoroutine] for documentation on this function.
 * See [ResumeOnceContinuation] for more info on the benefits of this wrapper.
 */
suspend inline fun <T> suspendCoroutineResumeOnce(
    crossinline block: (continuation: ResumeOnceContinuation<T>) -> Unit

): T = suspendCoroutine {
    // The wrapper is created per suspension, so its resumed flag starts false.
    block(ResumeOnceContinuation(it))
}

/**
 * See [suspendCancellableCoroutine] for documentation on this function.
 * See [ResumeOnceContinuation] for more info on the benefits of this wrapper.
 */
suspend inline fun <T> suspendCancellableCoroutineResumeOnce(
    crossinline block: (continuation: ResumeOnceContinuation<T>) -> Unit

): T = suspendCancellableCoroutine {
    // Cancellation does not set the resumed flag; only a resume call does.
    block(ResumeOnceContinuation(it))
}
