package com.renrirel.ttlimageprocessing

import com.renrirel.imageprocessing.TTLResult

/**
 * Analyzes image histograms and calculate flash metadata.
 * */
fun interface ImageHistogramAnalyzer {
    /**
     * Compares the unlit and lit images to produce a TTL result.
     */
    fun analyzeImageHistograms(input: ImagePair): TTLResult
}
