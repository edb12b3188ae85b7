/*
 * Holds flash settings: an intensity, a Duration and an isHSS flag.
 */
package com.huawei.camera2.function.externalflash

import kotlin.time.Duration

data class FlashConfig(val intensity: Double, val duration: Duration, val isHSS: Boolean)
