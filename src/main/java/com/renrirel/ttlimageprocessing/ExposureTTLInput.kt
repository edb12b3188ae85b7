/*
 * Immutable pair of darkCenter and pxCenter values used as TTL exposure input.
 */
package com.renrirel.ttlimageprocessing

data class ExposureTTLInput(val darkCenter: Double, val pxCenter: Double)
