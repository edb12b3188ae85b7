/*
 * Timer task that fires one round of A, B and C shots per run.
 */
package com.renrirel.tripleshot

import java.util.TimerTask

class FireAbcShotsTask(private val impl: TripleShotModuleImpl) : TimerTask() {
    override fun run() {
        impl.fireABCShots()
    }
}
