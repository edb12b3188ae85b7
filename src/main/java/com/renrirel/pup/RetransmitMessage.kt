/*
 * Gives messages default retry settings of three retransmissions and a 300 ms timeout.
 */
package com.renrirel.pup

interface RetransmitMessage {
    val retransmissionCount: Int
        get() = 3

    val timeoutMs: Int
        get() = 300
}
