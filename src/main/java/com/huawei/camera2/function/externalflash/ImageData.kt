/*
 * Pairs a captured Image with the format code it arrived with.
 */
package com.huawei.camera2.function.externalflash

import android.media.Image

data class ImageData(val image: Image, val format: Int)
