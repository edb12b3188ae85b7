package com.renrirel.ttlimageprocessing

import android.graphics.Bitmap

/**
 * Describes how calculated exposure should be saved during TTL process.
 * */
fun interface DebugImageSaver {
    /**
     * Called with the image to keep for debugging.
     */
    fun saveBitmap(bitmap: Bitmap)
}
