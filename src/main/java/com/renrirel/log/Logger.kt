/*
 * Logging contract with debug, warning and error levels for text or throwables.
 */
package com.renrirel.log

interface Logger {
    fun d(msg: String)
    fun w(msg: String)
    fun e(msg: String)

    fun w(e: Throwable)
    fun e(throwable: Throwable)
}
