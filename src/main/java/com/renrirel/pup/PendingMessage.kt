package com.renrirel.pup

import com.renrirel.api.Response
import com.renrirel.bluetooth.OutgoingMessage
import kotlinx.coroutines.CompletableDeferred

/**
 * A message waiting in the send queue, with the deferred that receives its final response.
 */
internal class PendingMessage(
    val message: OutgoingMessage,
    val deferred: CompletableDeferred<Response>,
)
