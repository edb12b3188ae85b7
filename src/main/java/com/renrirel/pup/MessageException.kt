package com.renrirel.pup

/**
 * Error occurring for a particular pup message
 */
class MessageException(val wrappedException: Exception, val counter: Int, val id: Int) : Exception()
