/*
 * Exception type that takes only a text, passed on to Exception.
 */
package com.renrirel.pup

class BadMessageException(msg: String) : Exception(msg)
