/*
 * Scores a flash exposure by comparing a frame taken without flash to one taken with it, both read
 * as one unsigned byte per pixel in row-major order. Pixels inside the region of interest that
 * brighten enough under flash fill one histogram per frame, and every other pixel is zeroed in
 * both input arrays. The share of affected pixels, the overexposure rates and the centers of mass
 * of the two histograms then pick a Usefulness verdict.
 */
package com.renrirel.imageprocessing

/**
 * Both arrays must hold at least originalWidth * originalHeight bytes and are changed in place.
 * Every rate is divided by the POI area width * height.
 */
fun analyzeLitUnlitImages(unlitImage: ByteArray, litImage: ByteArray,
                          originalWidth: Int, originalHeight: Int, poi: Rect): TTLResult {
    val unlitHistogram = IntArray(HISTOGRAM_SIZE) { 0 }
    val litHistogram = IntArray(HISTOGRAM_SIZE) { 0 }

    val top = poi.top
    val left = poi.left
    val width = poi.width
    val height = poi.height

    var affectedPixelCount = 0
    var litOverexposedPixels = 0
    var darkOverexposedPixels = 0

    val imagesSize = originalWidth * originalHeight
    for (idx in 0 until imagesSize) {
        val x = idx % originalWidth
        val y = idx / originalWidth
        // Example: with width 640, idx 1300 gives x 20 and y 2.
        val isOutOfPoi = x < left || x >= left + width || y < top || y >= top + height
        // Pixels out of the POI are never used.
        if (!isOutOfPoi) {
            val unlitValue = unlitImage[idx].toPositiveInt()
            val litValue = litImage[idx].toPositiveInt()

            // These counts are taken before the too-bright filter, so they include pixels that
            // never reach a histogram.
            if (litValue >= OVEREXPOSED_PIXELS_START) {
                litOverexposedPixels++
            }
            if (unlitValue >= OVEREXPOSED_PIXELS_START) {
                darkOverexposedPixels++
            }

            // Exclude too bright pixels.
            val tooBright = unlitValue >= OVER_BRIGHTNESS_THRESHOLD && litValue >= OVER_BRIGHTNESS_THRESHOLD
            // The values are integers, so a pixel is skipped here only when both frames read 179
            // or more.
            if (!tooBright) {
                if (litValue >= OVERSATURATED_PIXELS_START) {
                    // Oversaturated pixels count as affected but stay out of the histograms.
                    affectedPixelCount++
                } else if (litValue - unlitValue > BRIGHTNESS_THRESHOLD) {
                    // The Int difference is compared to 12.5, so lit must exceed unlit by at least
                    // 13: unlit 40 with lit 53 counts, but lit 52 does not. The continue step
                    // keeps these pixels from being zeroed.
                    affectedPixelCount++

                    unlitHistogram[unlitValue]++
                    litHistogram[litValue]++
                    continue
                }
            }
        }
        // Blank out pixels that don't contribute to the histograms.
        unlitImage[idx] = 0
        litImage[idx] = 0
    }

    val affectedPixels = affectedPixelCount / (width * height).toDouble()
    // Example: 400 affected pixels in a 100x100 POI give 0.04, which is at or under 0.05, so the
    // result is Bad.
    if (affectedPixels <= MIN_AFFECTED_PIXELS) {
        return TTLResult(
            darkCenter = 0.0, pxCenter = 0.0,
            usefulness = Usefulness.Bad(Usefulness.Reason.NotEnoughPixels(affectedPixels, DESIRED_AFFECTED_PIXELS)),
        )
    }
    val litOverexposedRate = litOverexposedPixels / (width * height).toDouble()
    // A frame with 10% or more of its POI at 254 or above gets the wider range 1..255 instead of
    // 1..252.
    val darkOverexposed = darkOverexposedPixels / (width * height).toDouble() >= MAX_OVEREXPOSURE_RATE
    val litExposed = litOverexposedRate >= MAX_OVEREXPOSURE_RATE

    val unlitRange = decideOnRange(darkOverexposed)
    val pxRange = decideOnRange(litExposed)
    val unlitCenter = calculateCenterOfMass(unlitHistogram, unlitRange)
    val pxCenter = calculateCenterOfMass(litHistogram, pxRange)

    val histogramCentersDiff = pxCenter - unlitCenter

    // The order breaks ties, so an overexposed lit frame reports PxHigh even if its center is also
    // low. pxCenter is 0.0 when the lit histogram is empty in range, for instance when every
    // affected pixel was oversaturated. Example: an unlit center of 40 with a lit center of 120 is
    // Good, while a lit center of 60 gives PxLow.
    return when {
        litExposed ->
            TTLResult(
                darkCenter = unlitCenter, pxCenter = pxCenter, usefulness = Usefulness.PxHigh(litOverexposedRate)
            )

        // Skip flash because it seems off.
        pxCenter == 0.0 || histogramCentersDiff < MIN_HISTOGRAM_CENTERS_DIFF ->
            TTLResult(
                darkCenter = unlitCenter, pxCenter = pxCenter,
                usefulness = Usefulness.Bad(Usefulness.Reason.NoFlash(histogramCentersDiff))
            )

        unlitCenter >= UNLIT_MAX_BRIGHTNESS ->
            TTLResult(
                darkCenter = unlitCenter, pxCenter = pxCenter, usefulness = Usefulness.DarkHigh(unlitCenter)
            )

        pxCenter <= LIT_MIN_BRIGHTNESS ->
            TTLResult(
                darkCenter = unlitCenter, pxCenter = pxCenter, usefulness = Usefulness.PxLow(pxCenter, DESIRED_MASS_CENTER.toDouble())
            )

        else -> // Good.
            TTLResult(darkCenter = unlitCenter, pxCenter = pxCenter, usefulness = Usefulness.Good)
    }
}

/**
 * Index 0 is left out in both cases, so black pixels never pull a center down.
 */
private fun decideOnRange(isOverexposed: Boolean): IntRange =
    if (isOverexposed) {
        // Disregard pixels that are 0.
        1..HISTOGRAM_SIZE - 1
    } else {
        // Disregard overexposed pixels.
        1..HISTOGRAM_SIZE - 4
    }

/**
 * Returns the mean index weighted by the counts, or 0.0 when the range holds no counts. For
 * example, 2 counts at 10 and 1 count at 40 give (20 + 40) / 3 = 20.0.
 */
private fun calculateCenterOfMass(histogram: IntArray, range: IntRange): Double {
    var sum = 0L
    var sumProduct = 0L
    for (i in range.first..range.last) {
        sum += histogram[i]
        sumProduct += i * histogram[i]
    }
    if (sum == 0L) {
        return 0.0
    }
    return sumProduct / sum.toDouble()
}

/**
 * Reads a signed byte as unsigned, so -1 becomes 255.
 */
private fun Byte.toPositiveInt(): Int = toInt() and 0xff

const val BRIGHTNESS_THRESHOLD = 12.5
const val HISTOGRAM_SIZE = 256

private const val DESIRED_AFFECTED_PIXELS = 0.5
private const val MIN_AFFECTED_PIXELS = 0.05
private const val MIN_HISTOGRAM_CENTERS_DIFF = 5
private const val MAX_OVEREXPOSURE_RATE = 0.1
private const val OVER_BRIGHTNESS_THRESHOLD = 178.5

private const val OVEREXPOSED_PIXELS_START = 254
private const val OVERSATURATED_PIXELS_START = 252
private const val LIT_MIN_BRIGHTNESS = 75
private const val DESIRED_MASS_CENTER = 136

private const val UNLIT_MAX_BRIGHTNESS = 200

/**
 * Writes the tag and the message to standard output, joined by a semicolon and a space.
 */
fun log(tag: String, message: String) {
    println("$tag; $message")
}
