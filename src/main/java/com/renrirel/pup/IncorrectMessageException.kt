/*
 * Unchecked exception with no message, thrown as one shared instance.
 */
package com.renrirel.pup

object IncorrectMessageException : RuntimeException()
