/*
 * Tracks one camera capture request: it acts as the request's capture callback and also collects
 * the images that arrive separately through onImageCaptured. The sensor start timestamp resolves
 * the start deferred. The complete deferred resolves only once both the result metadata and the
 * expected single image are present, in whichever order they arrive. A capture failure closes the
 * images already held and fails both deferreds with CaptureFailedException, so coroutines awaiting
 * either one receive that error. A helper at the end converts a three-element Rational array to a
 * Vector3.
 */
package com.huawei.camera2.function.externalflash

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.Image
import android.os.SystemClock
import android.util.Rational
import android.view.Surface
import com.huawei.camera2.utils.Log
import com.renrirel.imageprocessing.math.Vector3
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CopyOnWriteArrayList

internal class CaptureOperation(val requestTime: RequestTime) :
    CameraCaptureSession.CaptureCallback() {
    private val TAG:String = CaptureOperation::class.java.simpleName

    // Captured images and result metadata of this capture
    private val images = CopyOnWriteArrayList<ImageData>()
    /**
     * Set by onCaptureFailed; any image that arrives afterwards is closed instead of kept.
     */
    private var captureFailed = false
    private var metadata: TotalCaptureResult? = null

    /**
     * If the capture fails before these complete, awaiters of either deferred get
     * CaptureFailedException.
     */
    private val captureStartDeferred = CompletableDeferred<StartedCaptureResult>()
    private val captureCompleteDeferred = CompletableDeferred<CompletedCaptureResult>()

    suspend fun awaitCaptureStart(): StartedCaptureResult {
        return captureStartDeferred.await()
    }

    suspend fun awaitCaptureComplete(): CompletedCaptureResult {
        return captureCompleteDeferred.await()
    }

    fun onImageCaptured(format: Int, image: Image) {
        if (captureFailed) {
            Log.d(TAG, " onImageCaptured = failed")
            // Closed here because no completed result will ever hand this image to a consumer.
            image.close()
            return
        }

        images.add(ImageData(image, format))
        Log.d(TAG, " onImageCaptured = success")
        checkIfCompleted()
    }

    override fun onCaptureStarted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        timestamp: Long,
        frameNumber: Long
    ) {
        captureStartDeferred.complete(
            StartedCaptureResult(timestamp)
        )
    }

    override fun onCaptureProgressed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        partialResult: CaptureResult
    ) {

    }


    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {

        // Metadata may arrive before or after the image, so both paths call checkIfCompleted; here
        // it runs before the diagnostic logging below.
        metadata = result
        checkIfCompleted()

        val duration : Long? = result.get(CaptureResult.SENSOR_FRAME_DURATION)
        val timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP)
        Log.d(TAG, " onCaptureCompleted SENSOR_EXPOSURE_TIME = ${duration!! / 1_000_000}")
        Log.d(TAG, " onCaptureCompleted timeStamp = ${timestamp?.let { ExternalFlashUtil.getFormatTimeStamp(it) }}")
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Milliseconds between now and the sensor timestamp: for example, 5000 ms now minus
        // 4_990_000_000 ns / 1_000_000 gives 10.
        Log.d(TAG, " onCaptureCompleted shift = ${(elapsedRealtime) - timestamp!! / 1_000_000}")
    }

    override fun onCaptureFailed(
        session: CameraCaptureSession,
        request: CaptureRequest,
        failure: CaptureFailure
    ) {
        captureFailed = true
        // Releases the images already received; images that arrive later are closed in
        // onImageCaptured.
        images.forEach { it.image.close() }
        Log.d(TAG, "onCaptureFailed = ${failure.reason}")
        captureStartDeferred.completeExceptionally(CaptureFailedException(failure))
        captureCompleteDeferred.completeExceptionally(CaptureFailedException(failure))
    }

    override fun onCaptureBufferLost(
        session: CameraCaptureSession,
        request: CaptureRequest,
        target: Surface,
        frameNumber: Long
    ): Nothing {
        throw IllegalStateException("onCaptureBufferLost must be not be passed to CaptureOperation")
    }

    private fun checkIfCompleted() {
        val metadata = this.metadata
        Log.d(TAG, "checkIfCompleted images.size =${images.size} formats.size =${listOf(ImageFormat.YUV_420_888).size}")
        // The expected count is the size of a one-element list, so one image plus metadata
        // completes the deferred; a repeated complete call has no effect.
        if (metadata != null && images.size == listOf(ImageFormat.YUV_420_888).size) {
            captureCompleteDeferred.complete(
                CompletedCaptureResult(
                    metadata,
                    images
                )
            )
        }
    }
}

/**
 * Converts an [Array] of [Rational] to an [Vector3] if there are exactly 3 components;
 * returns null otherwise.
 */
fun Array<Rational>?.toVector3(): Vector3? {
    if (this == null || this.size != 3)
        return null
    // For example, [1/2, 3/4, 2/1] becomes (0.5, 0.75, 2.0).
    return Vector3(this.map { it.toDouble() }.toDoubleArray())
}
