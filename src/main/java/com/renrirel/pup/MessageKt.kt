package com.renrirel.pup

const val RETRANSMISSION_TIMEOUT_MS : Int = 300
const val TRANSMIT_COUNT_MAX : Int = 3 //Max number of attempts to (re)transmit a message
/**
 * Sentinel for no message id.
 */
const val InvalidId = -1
