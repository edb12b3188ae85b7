package com.renrirel.pup

/**
 * Error occurring for a particular message id
 */
class MessageIdException(val wrappedException: Exception, val counter: Int) : Exception()
