/*
 * Injectable ImageHistogramAnalyzer that delegates the lit/unlit histogram analysis to
 * analyzeLitUnlitImages, passing the unlit image before the lit one, plus the image size and POI.
 * It logs elapsedRealtimeNanos under the Capture tag before and after the call, bracketing it with
 * timestamps.
 */
package com.renrirel.ttlimageprocessing

import android.os.SystemClock
import android.util.Log
import com.renrirel.imageprocessing.TTLResult
import com.renrirel.imageprocessing.analyzeLitUnlitImages
import javax.inject.Inject

class ImageHistogramAnalyzerNativeImpl @Inject constructor() : ImageHistogramAnalyzer {
    override fun analyzeImageHistograms(input: ImagePair): TTLResult {
        Log.d("Capture", "analyzeImageHistogramsKotlinOptimized start ${SystemClock.elapsedRealtimeNanos()}")
            val result = analyzeLitUnlitImages(
                input.unlit,
                input.lit,
                input.size.width,
                input.size.height,
                input.poi,
            )
        Log.d("Capture", "analyzeImageHistogramsKotlinOptimized end ${SystemClock.elapsedRealtimeNanos()}")
            return result
    }
}
