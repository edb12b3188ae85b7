/*
 * Wraps one Long timestamp, and data-class equality compares only that value.
 */
package com.huawei.camera2.function.externalflash

data class StartedCaptureResult(val timestamp: Long)
