package com.renrirel.extensions.coroutines

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Runs [block] on this resource and then closes it in a [NonCancellable] context,
 * whether [block] completes normally or throws.
 */
inline suspend fun <T : AutoCloseable, R> T.use(crossinline block: (T) -> R): R {
    try {
        return block(this@use)
    } finally {
        // NonCancellable lets close finish even when the coroutine was cancelled.
        withContext(NonCancellable) {
            close()
        }
    }
}
