package com.renrirel.tripleshot

/**
 * One round of clock synchronisation: for each of the shots A, B and C, the master clock time at
 * which it was written and the peripheral time at which the device received it, in seconds.
 */
data class TripleShot(val centralTimes: List<Double>, val peripheralTimes: List<Double>) {
    /**
     * Peripheral minus central time of each shot; the transmission delay makes each one at least
     * the true clock offset.
     */
    val offsets: List<Double>
        get() = centralTimes.zip(peripheralTimes) { central, peripheral -> peripheral - central }
}
