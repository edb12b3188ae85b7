/*
 * Sorts an analysis verdict into Good, Undefined, or one of several problems, each carrying the
 * numbers that led to it.
 */
package com.renrirel.imageprocessing

sealed class Usefulness {
    sealed class Reason {
        data class NoFlash(val centersDiff: Double) : Reason()

        data class NotEnoughPixels(val affectedPixels: Double, val targetAffectedPixels: Double) : Reason() {
            /**
             * This is 0 at the target and 1 when no pixels are affected; for example, 0.04 against
             * 0.5 gives 0.92.
             */
            val distanceToTarget = 1.0 - affectedPixels / targetAffectedPixels
        }
    }

    object Good : Usefulness()
    object Undefined : Usefulness()
    data class Bad(val reason: Reason) : Usefulness()
    data class PxHigh(val overexposureRate: Double) : Usefulness()
    data class DarkHigh(val darkCenter: Double) : Usefulness()
    data class PxLow(val pxCenter: Double, val targetPxCenter: Double) : Usefulness() {
        /**
         * The fraction by which the lit center falls short of the target; for example, 60 against
         * 136 gives about 0.56.
         */
        val distanceToTarget = 1.0 - pxCenter / targetPxCenter
    }
}
