/*
 * Takes flash-metered still pictures from the preview stream with an external flash.
 * runTTLSequence and captureWidePicture launch their work in this manager's own coroutine scope.
 * Each frame goes through captureFrame: it registers a CaptureOperation in the shared operations
 * list, schedules the flash for a predicted frame start when one is wanted, submits a one-shot
 * request and then suspends until the capture callback and onPreViewImageAvailable complete the
 * operation, matched by sensor timestamp through isCloseEnough. setParams must run before any
 * capture, and detach cancels the running work and resets the shared state. For metering, the TTL
 * processor calls back for unlit and pre-flash lit pairs, which are converted to NV21 before
 * analysis.
 */
package com.huawei.camera2.function.externalflash

import android.graphics.ImageFormat
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.SystemClock
import android.util.Range

import com.huawei.camera2.api.cameraservice.CameraService
import com.huawei.camera2.utils.CameraUtil
import com.huawei.camera2.utils.Log
import com.renrirel.api.FStop
import com.renrirel.flash.FlashIntensityWithRange
import com.renrirel.imageprocessing.Rect
import com.renrirel.ttlimageprocessing.CameraCharacteristics
import com.renrirel.ttlimageprocessing.Exposure
import com.renrirel.ttlimageprocessing.FlashInformationProvider
import com.renrirel.ttlimageprocessing.FlashIntensityDiff
import com.renrirel.ttlimageprocessing.ImageHistogramAnalyzerNativeImpl
import com.renrirel.ttlimageprocessing.ImagePair
import com.renrirel.ttlimageprocessing.PreflashCalculatorImpl
import com.renrirel.ttlimageprocessing.PreflashCalibrationCalculatorFactory
import com.renrirel.ttlimageprocessing.TTLProcessor
import com.renrirel.ttlimageprocessing.TTLProcessorImpl
import com.renrirel.ttlimageprocessing.TTLResultsAnalyzerFactory
import com.renrirel.ttlimageprocessing.TtlResult

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.math.ceil
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.DurationUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs the through-the-lens flash metering of the external flash: it captures unlit and pre-flash
 * lit frames from the preview stream, lets the TTL processor find the exposure and main flash
 * intensity, then captures the final lit frame and hands it to the [TttListener] to save.
 *
 * Frames are matched to flashes by their sensor timestamps: each capture registers a
 * [CaptureOperation] in [operations], and the capture callback and the image reader route the
 * results of the frame close enough to its request time to it.
 */
class TtlManager(private val flash: RenrirelFlashKt) : TtlManagerListener {
    val TAG = "TtlManager"

    /**
     * Exposure of the latest preview frame; readoutTimeRaw is the rolling shutter skew.
     */
    data class CameraParams(val iso: Int, val exposure: Duration, val readoutTimeRaw: Duration)

    /**
     * Thrown by a wait on the metadata stream when the stream closed before a matching result came.
     */
    object CameraMetadataFailed : Exception("Camera metadata stream closed") {
        /**
         * Makes deserialization return the single instance, so identity checks against this object
         * still hold.
         */
        private fun readResolve(): Any = CameraMetadataFailed
    }

    /**
     * Replaced as a whole and never mutated, so one read gives a consistent ISO, exposure and
     * readout even while updateCameraParams writes from another thread; flashConfigFor and
     * scheduleFlash read it again later, so their readout can be newer than a sequence's starting
     * snapshot.
     */
    @Volatile
    var cameraParams = CameraParams(DEFAULT_ISO, DEFAULT_EXPOSURE_NS.nanoseconds, DEFAULT_READOUT_NS.nanoseconds)

    /**
     * Written by capture coroutines while the image reader and capture callbacks iterate it on
     * other threads; copy-on-write lets each iteration see a stable snapshot. An entry lives only
     * for one captureFrame call.
     */
    internal val operations = CopyOnWriteArrayList<CaptureOperation>()

    /**
     * Set only by setParams; any use before that throws.
     */
    lateinit var ttListener: TttListener

    /**
     * True from the start of a sequence until its picture has been handed over for saving.
     */
    @Volatile
    var isSavingPiture = false

    /**
     * captureFrame fails with IllegalStateException while this is null, as it is after detach
     * until the next setParams.
     */
    private var cameraService: CameraService? = null

    private var ttlImageReader: ImageReader? = null

    /**
     * A var because detach closes it and puts a new one in its place, which gives later sequences
     * fresh frame timing for expectedFrameStart.
     */
    private var captureCallback = TtlCaptureCallback(this)

    /**
     * The SupervisorJob keeps one failed sequence from cancelling the scope, and detach cancels
     * only the children, so the scope stays usable.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Flash intensity, in f-stops, chosen from the preview brightness when the capture started.
     */
    @Volatile
    private var flashIntensity = ExternalFlashUtil.INIT_INTENSITY

    /**
     * Built once and reused by every sequence.
     */
    private val ttlProcessor: TTLProcessor = TTLProcessorImpl(
        PreflashCalculatorImpl(),
        ImageHistogramAnalyzerNativeImpl(),
        TTLResultsAnalyzerFactory(PreflashCalibrationCalculatorFactory())
    )

    /**
     * A zero expected time stands for the next frame and matches any frame; otherwise the frame
     * must start within [CLOSE_ENOUGH] of the expected time.
     */
    fun isCloseEnough(expected: Duration, actual: Duration): Boolean {
        // Example: expected 100 ms and actual 101.5 ms differ by 1.5 ms and match; actual 103 ms
        // does not.
        return expected == Duration.ZERO || (expected - actual).absoluteValue <= CLOSE_ENOUGH
    }

    override fun setParams(
        cameraService: CameraService,
        ttlImageReader: ImageReader,
        flashKt: ExternalFlashListener,
        tttListener: TttListener
    ) {
        this.cameraService = cameraService
        this.ttlImageReader = ttlImageReader
        this.ttListener = tttListener
    }

    override fun updateCameraParams(iso: Int, time: Long, aperture: Long) {
        // The third value is the frame readout time of the preview, in nanoseconds.
        cameraParams = CameraParams(iso, time.nanoseconds, aperture.nanoseconds)
    }

    override suspend fun onCaptureProcessStarted(iso: Double) {
        Log.debug(TAG, "onCaptureProcessStarted flash intensity = $iso")
        // Read later inside the launched coroutines, so the value in effect when a coroutine reads
        // it is the one used.
        flashIntensity = iso
    }

    /**
     * Meters with unlit and pre-flash frames, then captures and saves the final lit picture. The
     * work runs in this manager's scope, so the call returns at once.
     */
    override suspend fun runTTLSequence(captureRange: Range<Int>?, timeRange: Range<Long>?, iso: Int) {
        val temperature = iso
        // Set before launching, so callers see true as soon as this returns; this method clears it
        // only on failure or cancellation.
        isSavingPiture = true
        scope.launch {
            try {
                val params = cameraParams
                // Exposure takes the shutter as nanoseconds in a Double, e.g. the default 33333333
                // ns becomes 3.3333333E7.
                val exposure = Exposure(params.iso, params.exposure.toDouble(DurationUnit.NANOSECONDS))
                val configuration = FlashIntensityWithRange(flashIntensity, MIN_FLASH_INTENSITY..MAX_FLASH_INTENSITY)
                val result = captureLitUnlitImages(exposure, listOf(configuration), captureRange, timeRange, temperature)
                val optimal = result.getOptimalExposure()
                Log.info(TAG, "TTL optimal exposure = $optimal")
                // The final frame keeps the main flash intensity and takes only its duration and
                // sync mode from the metered shutter.
                val captured = captureFrame(optimal, flashConfigFor(configuration.intensity, optimal), temperature)
                savePictureAfterSequence(captured)
            } catch (e: CancellationException) {
                isSavingPiture = false
                throw e
            } catch (e: Exception) {
                Log.error(TAG, "runTTLSequence failed: " + CameraUtil.getExceptionMessage(e))
                isSavingPiture = false
                ttListener.unlockFocus(false)
            }
        }
    }

    /**
     * Captures one lit frame at the preview exposure and saves it, without metering. The work runs
     * in this manager's scope, so the call returns at once.
     */
    override suspend fun captureWidePicture(apertureStatus: Int) {
        val temperature = apertureStatus
        scope.launch {
            try {
                val params = cameraParams
                val exposure = Exposure(params.iso, params.exposure.toDouble(DurationUnit.NANOSECONDS))
                val captured = captureFrame(exposure, flashConfigFor(flashIntensity, exposure), temperature)
                savePictureOnWideCapture(captured)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.error(TAG, "captureWidePicture failed: " + CameraUtil.getExceptionMessage(e))
                ttListener.unlockFocus(false)
            }
        }
    }

    /**
     * Runs the TTL processor over pairs of unlit and pre-flash lit frames; each configuration
     * gives a flash group's main flash intensity and the range its flashes may take. The pre-flash
     * fires pxToMxDiff f-stops below the main flash.
     */
    internal suspend fun captureLitUnlitImages(
        exposure: Exposure,
        flashConfigurations: List<FlashIntensityWithRange>,
        captureRange: Range<Int>? = null,
        timeRange: Range<Long>? = null,
        temperature: Int = 0
    ): TtlResult {
        // When a range is null both bounds collapse to the current exposure; e.g. ISO 50 and
        // 33333333 ns gives the same Exposure for minimum and maximum.
        val characteristics = CameraCharacteristics(
            Exposure(captureRange?.lower ?: exposure.iso, timeRange?.lower?.toDouble() ?: exposure.shutterSpeed),
            Exposure(captureRange?.upper ?: exposure.iso, timeRange?.upper?.toDouble() ?: exposure.shutterSpeed)
        )
        val provider = ConfiguredFlashInformation(flashConfigurations)
        // The lambda is how the processor gets each pair: it supplies the exposure and how many
        // f-stops the pre-flash lies below the main flash.
        return ttlProcessor.runTTLSequence(exposure, provider, characteristics) { frameExposure, pxToMxDiff ->
            val unlit = captureFrame(frameExposure, null, temperature)
            // Only the first configuration sets the pre-flash level, with flashIntensity as
            // fallback for an empty list; e.g. main 6.0 and pxToMxDiff 2.5 give a 3.5 f-stop
            // pre-flash.
            val preflash = (flashConfigurations.firstOrNull()?.intensity ?: flashIntensity) - pxToMxDiff
            val lit = try {
                captureFrame(frameExposure, flashConfigFor(preflash, frameExposure), temperature)
            } catch (e: Throwable) {
                // toImagePair, which normally closes the unlit image, never runs on this path; an
                // image left open keeps its ImageReader buffer taken.
                unlit.images.lastOrNull()?.image?.close()
                throw e
            }
            toImagePair(unlit, lit)
        }
    }

    /**
     * Captures one preview frame with the given exposure (the running auto exposure when null),
     * firing the flash during it when [flashConfig] is given, and waits for its image.
     */
    private suspend fun captureFrame(exposure: Exposure?, flashConfig: FlashConfig?, temperature: Int): CompletedCaptureResult {
        // Fails before anything is registered, so no operation is left behind.
        val service = cameraService ?: throw IllegalStateException("TTL capture without camera service")
        val request = buildRequest(exposure)
        // An unlit frame can take whatever frame comes next; a flashed frame needs a predicted
        // start so the flash can be timed to it and only that frame matches.
        val requestTime = if (flashConfig == null) {
            RequestTime.NextImage
        } else {
            RequestTime.ExactImage(expectedFrameStart())
        }
        val operation = CaptureOperation(requestTime)
        // Registered before the flash is scheduled and the request submitted, so a result that
        // arrives at once still finds its operation.
        operations.add(operation)
        try {
            if (flashConfig != null) {
                scheduleFlash(requestTime.timestamp, flashConfig, temperature)
            }
            service.capture(request, captureCallback)
            // Waits at most CAPTURE_TIMEOUT; a null result from the timeout becomes an
            // IllegalStateException.
            return withTimeoutOrNull(CAPTURE_TIMEOUT) { operation.awaitCaptureComplete() }
                ?: throw IllegalStateException("TTL capture timed out")
        } finally {
            // Removed on every outcome, including timeout and cancellation, so a stale operation
            // never claims a later frame.
            operations.remove(operation)
        }
    }

    /**
     * Builds the request from the preview request with a manual exposure when one is given; the
     * preview request gets its own exposure settings back, so the preview keeps its auto exposure.
     */
    private fun buildRequest(exposure: Exposure?): CaptureRequest {
        val builder = ttListener.initPreviewRequest()
        if (exposure == null) {
            return builder.build()
        }
        // Saved before the manual values overwrite them; each may be null if the builder never set
        // it.
        val aeMode = builder.get(CaptureRequest.CONTROL_AE_MODE)
        val sensitivity = builder.get(CaptureRequest.SENSOR_SENSITIVITY)
        val exposureTime = builder.get(CaptureRequest.SENSOR_EXPOSURE_TIME)
        // Camera2 applies SENSOR_SENSITIVITY and SENSOR_EXPOSURE_TIME only while auto exposure is
        // off.
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF)
        builder.set(CaptureRequest.SENSOR_SENSITIVITY, exposure.iso)
        // The shutter is held in nanoseconds as a Double, e.g. 8333333.4 becomes 8333333.
        builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, exposure.shutterSpeed.roundToLong())
        // build() snapshots the builder, so restoring the builder afterwards leaves this request
        // manual; a key that was unset before stays at its manual value in the builder.
        val request = builder.build()
        aeMode?.let { builder.set(CaptureRequest.CONTROL_AE_MODE, it) }
        sensitivity?.let { builder.set(CaptureRequest.SENSOR_SENSITIVITY, it) }
        exposureTime?.let { builder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, it) }
        return request
    }

    /**
     * Start of a frame [FRAMES_AHEAD] frames from now, in the phase of the latest captured frame,
     * which leaves the flash time to be scheduled before the frame is exposed.
     */
    private fun expectedFrameStart(): Duration {
        // captureCallback.FPS is used as the frame interval; until it is positive the default of
        // 33333333 ns stands in.
        val frameInterval = if (captureCallback.FPS.isPositive()) captureCallback.FPS else DEFAULT_FRAME_INTERVAL
        val now = SystemClock.elapsedRealtimeNanos().nanoseconds
        val last = captureCallback.lastPreviewStartTimestamp
        // With no frame seen yet, or a timestamp ahead of the clock, the phase is unknown and the
        // start is just three intervals from now; the comparison needs sensor timestamps in the
        // elapsedRealtime base.
        if (last == Duration.ZERO || last > now) {
            return now + frameInterval * FRAMES_AHEAD
        }
        // Example: interval 33 ms, last 1000 ms, now 1050 ms gives ceil(1.52) = 2, so the start is
        // 1000 + 33 × 5 = 1165 ms.
        val framesSinceLast = ceil((now - last) / frameInterval).toInt()
        return last + frameInterval * (framesSinceLast + FRAMES_AHEAD)
    }

    /**
     * The flash fires once the last row has started exposing and lasts until the first row ends,
     * so every row of the frame gets it; a shutter shorter than the readout needs high-speed sync.
     */
    private fun flashConfigFor(intensity: Double, exposure: Exposure): FlashConfig {
        val shutter = exposure.shutterSpeed.nanoseconds
        val readout = cameraParams.readoutTimeRaw
        // Example: readout 32 ms with a 40 ms shutter gives an 8 ms flash without HSS; a 10 ms
        // shutter gives HSS for the full 10 ms.
        val isHss = shutter <= readout
        val duration = if (isHss) shutter else shutter - readout
        return FlashConfig(intensity, duration, isHss)
    }

    private suspend fun scheduleFlash(frameStart: Duration, config: FlashConfig, temperature: Int) {
        // Throws before the request is submitted, and captureFrame still removes its operation.
        val module = flash.tripleShotModule ?: throw IllegalStateException("Flash is not synchronised")
        // Continuing the examples: a frame starting at 1165 ms with a 32 ms readout fires at 1197
        // ms, and an 8 ms flash ends at 1205 ms, when the first row's 40 ms exposure ends.
        val fireTime = if (config.isHSS) frameStart else frameStart + cameraParams.readoutTimeRaw
        Log.debug(TAG, "scheduleFlash at ${ExternalFlashUtil.getFormatTimeStamp(fireTime.inWholeNanoseconds)}")
        // Times go to the module in seconds as Doubles, with the intensity wrapped as an FStop.
        module.scheduleFlash(
            fireTime.toDouble(DurationUnit.SECONDS),
            config.duration.toDouble(DurationUnit.SECONDS),
            FStop(config.intensity),
            temperature
        )
    }

    private fun toImagePair(unlit: CompletedCaptureResult, lit: CompletedCaptureResult): ImagePair {
        // Each capture must hold at least one image; when several arrived, the last one is used.
        val unlitImage = unlit.images.last().image
        val litImage = lit.images.last().image
        try {
            // Both frames come from the same stream, so the lit frame's size serves for both.
            val width = litImage.width
            val height = litImage.height
            val face = ttListener.faceRect
            // With no face the point of interest is null.
            val poi = face?.let { Rect(it.left, it.top, it.width(), it.height()) }
            return ImagePair(
                convertYUV_420_888toNV21(unlitImage), convertYUV_420_888toNV21(litImage),
                ImageFormat.NV21, width, height, poi
            )
        } finally {
            // Closed even when conversion throws; the NV21 arrays are copies, so they outlive the
            // images.
            unlitImage.close()
            litImage.close()
        }
    }

    /**
     * Copies the image into one NV21 buffer: the full luma plane, then the chroma samples
     * interleaved V first, honouring each plane's row and pixel strides.
     */
    override fun convertYUV_420_888toNV21(image: Image): ByteArray {
        val width = image.width
        val height = image.height
        val planes = image.planes
        // Example: 1920×1080 gives 2,073,600 luma plus 2 × 960 × 540 = 1,036,800 chroma bytes,
        // 3,110,400 in all; odd sizes lose the last chroma row or column to the integer division.
        val nv21 = ByteArray(width * height + 2 * (width / 2) * (height / 2))
        var offset = 0
        val yBuffer = planes[0].buffer
        val yRowStride = planes[0].rowStride
        val yPixelStride = planes[0].pixelStride
        for (row in 0 until height) {
            for (col in 0 until width) {
                // Absolute get leaves the buffer position alone, and the row stride skips any
                // padding beyond the width.
                nv21[offset++] = yBuffer.get(row * yRowStride + col * yPixelStride)
            }
        }
        val uBuffer = planes[1].buffer
        val vBuffer = planes[2].buffer
        val chromaRowStride = planes[1].rowStride
        val chromaPixelStride = planes[1].pixelStride
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                // One index serves both chroma planes, and V is written before U as NV21 orders
                // them.
                val index = row * chromaRowStride + col * chromaPixelStride
                nv21[offset++] = vBuffer.get(index)
                nv21[offset++] = uBuffer.get(index)
            }
        }
        return nv21
    }

    /**
     * Hands the reader's next image to the capture waiting for a frame of its timestamp; an image
     * nobody waits for is closed at once.
     */
    override fun onPreViewImageAvailable(reader: ImageReader) {
        val image = try {
            // acquireNextImage throws IllegalStateException when the reader already has maxImages
            // acquired; that frame is then dropped.
            reader.acquireNextImage()
        } catch (e: IllegalStateException) {
            Log.error(TAG, "acquireNextImage failed: " + CameraUtil.getExceptionMessage(e))
            null
        } ?: return
        val timestamp = image.timestamp.nanoseconds
        // The first matching operation wins; one with a zero expected time takes any image.
        val operation = operations.firstOrNull { isCloseEnough(it.requestTime.timestamp, timestamp) }
        if (operation == null) {
            // Closing returns the buffer at once, so unclaimed frames never fill the reader.
            image.close()
            return
        }
        // The image now belongs to the operation, and the code holding it later closes it.
        operation.onImageCaptured(image.format, image)
    }

    /**
     * Stops any running sequence and ends the waits on the metadata stream.
     */
    override fun detach() {
        // Only the children are cancelled, so the scope can still launch later sequences.
        scope.coroutineContext.cancelChildren()
        // Closing the old callback ends any wait on its metadata stream before the new callback
        // replaces it.
        captureCallback.onClosed()
        captureCallback = TtlCaptureCallback(this)
        operations.clear()
        isSavingPiture = false
        // Later captures fail at captureFrame's service check until setParams runs again.
        cameraService = null
        ttlImageReader = null
    }

    /**
     * Flash information from the configured flash groups: energy doubles with each f-stop (a shift
     * is counted from the pre-flash), and the pre-flash may lie below the main flash only as far as
     * every group's range allows, never above it.
     */
    private class ConfiguredFlashInformation(
        private val configurations: List<FlashIntensityWithRange>
    ) : FlashInformationProvider {
        /**
         * Energy relative to the pre-flash; the whole flash falls inside the shutter time, so the
         * shutter speed does not change it.
         */
        override fun getFlashEnergy_kIfJnKk(intensityShift: Double, shutterSpeed: Double): Double {
            // Example: a shift of 2 gives 4 times the pre-flash energy, and −1 gives half.
            return 2.0.pow(intensityShift)
        }

        override fun getIntensityDiff(): FlashIntensityDiff {
            // The max of the minimums and the min of the maximums keep the pre-flash inside every
            // group's range; e.g. intensity 12 with range 0..10 gives at least 2 stops below,
            // intensity 6 with range 0..10 gives 0 to 6, and an empty list gives 0 to 0.
            val min = configurations.maxOfOrNull { (it.intensity - it.range.endInclusive).coerceAtLeast(0.0) } ?: 0.0
            val max = configurations.minOfOrNull { it.intensity - it.range.start } ?: 0.0
            return FlashIntensityDiff(min, max)
        }
    }

    companion object {
        private const val DEFAULT_ISO = 50
        private const val DEFAULT_EXPOSURE_NS = 33333333L
        private const val DEFAULT_READOUT_NS = 32000000L
        /**
         * Leaves three frame intervals to schedule the flash before its frame starts.
         */
        private const val FRAMES_AHEAD = 3
        private const val MIN_FLASH_INTENSITY = 0.0
        private const val MAX_FLASH_INTENSITY = 10.0
        private val CLOSE_ENOUGH = 2.milliseconds
        private val DEFAULT_FRAME_INTERVAL = DEFAULT_EXPOSURE_NS.nanoseconds
        /**
         * One bound for each single frame, applied separately to every capture of a sequence.
         */
        private val CAPTURE_TIMEOUT = 3000.milliseconds
    }
}
