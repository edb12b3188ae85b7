package com.renrirel.pup

/**
 * Interface for low-level data transport operations.
 *
 * This component handles the physical data transmission layer.
 */
interface MessageTransport {
    /**
     * Check if the transport is currently available for communication
     *
     * @return true if the transport is ready, false otherwise
     */
    fun isAvailable(): Boolean

    /**
     * Send raw byte data through the transport layer
     *
     * @param data The byte array to transmit
     * @return true if the data was successfully transmitted, false otherwise
     */
    suspend fun send(data: ByteArray): Boolean

    /**
     * Set a handler for incoming data from the transport layer
     *
     * @param handler Function to process received bytes
     */
    fun subscribe(handler: (ByteArray) -> Unit)

}
