package com.renrirel.ttlimageprocessing

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.DurationUnit

/**
 * Number of Newton steps after which the last estimate is returned as it stands.
 */
private const val MAX_ITERATIONS = 20
/**
 * The iteration stops once the difference is below half an iso, which getIso's rounding cannot
 * tell apart.
 */
private const val ISO_TOLERANCE = 0.5

/**
 * Result of a TTL sequence: from the image intensities measured without and with the preflash, it
 * gives the exposures that bring the image to [DesiredEnergy] with the main flash.
 *
 * The ambient part of the intensity grows with iso times shutter speed; the flash part grows with
 * iso and with the flash energy that the provider gives for the main flash and the shutter speed.
 *
 * @param input intensities measured without (dark) and with (preflash) the flash.
 * @param exposure the exposure the intensities were measured with.
 * @param pxToMxDiff preflash to main flash intensity difference.
 * @param provider flash information.
 * @param characteristics the camera's exposure range.
 */
internal class CalculatedTtlResult(
    private val input: ExposureTTLInput,
    private val exposure: Exposure,
    private val pxToMxDiff: Double,
    private val provider: FlashInformationProvider,
    private val characteristics: CameraCharacteristics
) : TtlResult {

    /**
     * Gives the iso that brings the image to the desired intensity at the given shutter duration.
     */
    fun getIsoForDuration(duration: Duration): Double {
        val shutterSpeed = duration.toDouble(DurationUnit.NANOSECONDS)
        // Ambient light scales with iso times shutter speed. Example: darkCenter 40 at iso 100 and
        // 10_000_000 ns gives 0.8 per iso at 20_000_000 ns.
        val ambientPerIso = input.darkCenter * shutterSpeed / exposure.exposureValue
        // The preflash energy is taken at difference 0 and the measured shutter speed, as the
        // reference for the main flash.
        val preflashEnergy = provider.getFlashEnergy_kIfJnKk(0.0, exposure.shutterSpeed)
        val mainFlashEnergy = provider.getFlashEnergy_kIfJnKk(pxToMxDiff, shutterSpeed)
        // With no preflash energy the flash part is dropped instead of dividing by zero.
        val flashRatio = if (preflashEnergy > 0.0) mainFlashEnergy / preflashEnergy else 0.0
        // A preflash image darker than the dark one adds no flash light instead of subtracting
        // some.
        val flashPerIso = (input.pxCenter - input.darkCenter).coerceAtLeast(0.0) / exposure.iso * flashRatio
        val perIso = ambientPerIso + flashPerIso
        // When no light reaches the image, the camera's highest iso is returned.
        return if (perIso > 0.0) DesiredEnergy / perIso else characteristics.maxCameraExposure.iso.toDouble()
    }

    /**
     * Finds by Newton's method the shutter speed, in nanoseconds, at which the given iso brings the
     * image to the desired intensity, starting from the measured exposure's shutter speed.
     */
    override fun getShutterSpeed(iso: Int): Double {
        val isoDifference = IsoDifference(this, iso)
        var shutterSpeed = exposure.shutterSpeed
        val derivative = CentralDifference(isoDifference, shutterSpeed)
        for (i in 0 until MAX_ITERATIONS) {
            val difference = isoDifference(shutterSpeed)
            if (abs(difference) < ISO_TOLERANCE) {
                break
            }
            val slope = derivative(shutterSpeed)
            // A flat or NaN slope gives no usable Newton step, so the current estimate is kept.
            if (slope == 0.0 || slope.isNaN()) {
                break
            }
            val next = shutterSpeed - difference / slope
            // The shutter speed stays positive: a step past zero halves the current value instead.
            shutterSpeed = if (next > 0.0) next else shutterSpeed / 2
        }
        // The result is clamped to the camera's range even if the difference never fell below
        // ISO_TOLERANCE.
        return shutterSpeed.coerceIn(
            characteristics.minCameraExposure.shutterSpeed, characteristics.maxCameraExposure.shutterSpeed
        )
    }

    override fun getIso(shutterSpeed: Double): Int {
        // shutterSpeed is in nanoseconds, and the iso is rounded to the nearest whole number.
        return getIsoForDuration(shutterSpeed.nanoseconds).roundToInt()
    }

    /**
     * Keeps the measured shutter speed when the iso it needs lies in the camera's range;
     * otherwise the iso is clamped and the shutter speed found for it.
     */
    override fun getOptimalExposure(): Exposure {
        val iso = getIso(exposure.shutterSpeed)
        val clampedIso = iso.coerceIn(characteristics.minCameraExposure.iso, characteristics.maxCameraExposure.iso)
        // Example: with a range of 100 to 3200, a needed iso of 50 becomes 100 and the shutter
        // speed is found again. A needed iso of 400 keeps the measured shutter speed.
        return if (clampedIso == iso) {
            Exposure(iso, exposure.shutterSpeed)
        } else {
            Exposure(clampedIso, getShutterSpeed(clampedIso))
        }
    }
}
