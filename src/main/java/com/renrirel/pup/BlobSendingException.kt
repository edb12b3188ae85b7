/*
 * Singleton exception with fixed text; its stack trace is captured once, when the object is
 * initialized.
 */
package com.renrirel.pup

object BlobSendingException : Exception("Failed to send blob")
