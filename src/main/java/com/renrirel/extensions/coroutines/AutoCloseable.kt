package com.renrirel.extensions.coroutines

/**
 * A common interface and method name for asynchronous closing of resources.
 */
interface AutoCloseable {

    /** Closes this resource, releasing any underlying resources */
    suspend fun close()

}
