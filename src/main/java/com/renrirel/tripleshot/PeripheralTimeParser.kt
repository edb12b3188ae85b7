/*
 * Contract that derives one shot's peripheral time from a PKC5 response and a connection interval.
 */
package com.renrirel.tripleshot

interface PeripheralTimeParser {
    fun parse_4yMdhZY(shotIndex: Int, response: PKC5, connectionInterval: Double): Double
}
