/*
 * Receives camera2 capture callbacks for TTL work. Each completed result refreshes the manager's
 * camera parameters, goes to the first pending operation with a matching timestamp, and is then
 * posted to a conflated channel. Capture starts update a frame interval and reach every matching
 * operation. The wait functions drain stale results and suspend on that channel until a predicate
 * accepts one.
 */
package com.huawei.camera2.function.externalflash

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.util.Log

import com.huawei.camera2.utils.CameraUtil

import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Capture callback that forwards capture events to the manager's pending operations
 * and queues completed capture metadata for the wait functions.
 */
class TtlCaptureCallback(private val ttlManager: TtlManager) :
    CameraCaptureSession.CaptureCallback() {
    /**
     * Conflated so offer never fails while open; only the latest completed result is kept when
     * nobody is waiting.
     */
    private val _metadataOld = Channel<CaptureResult>(Channel.CONFLATED)
    /**
     * Receivers here compete with waitUntil, since each queued result goes to only one receiver.
     */
    val metadataOld: ReceiveChannel<CaptureResult> = _metadataOld

    var lastPreviewStartTimestamp = Duration.ZERO
    var FPS = Duration.ZERO

    override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {
        process(partialResult)
    }

    override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
        // Missing keys fall back to fixed values (ISO 50, the listed exposure and skew in
        // nanoseconds, timestamp zero), and the manager's parameters are replaced before any
        // operation is notified.
        val iso = result[CaptureResult.SENSOR_SENSITIVITY] ?: 50
        val exposure = ((result[CaptureResult.SENSOR_EXPOSURE_TIME] ?: 33333333L).nanoseconds)
        val readoutTimeRaw = (result[CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW] ?: 32000000L).nanoseconds
        val timeStamp = (result[CaptureResult.SENSOR_TIMESTAMP] ?: 0L).nanoseconds
        result[CaptureResult.SENSOR_NEUTRAL_COLOR_POINT].toVector3()
        // update metadata
        ttlManager.cameraParams = TtlManager.CameraParams(iso = iso,
                exposure = exposure,
                readoutTimeRaw = readoutTimeRaw)

        process(result)

        // notify about TotalCaptureResult
        val manager = ttlManager
        // Only the first operation whose request timestamp is close enough to this result's
        // timestamp receives the completed result; the logging runs for each operation checked
        // until a match.
        val firstOrNull = manager.operations.firstOrNull {
            Log.d(manager.TAG, "onCaptureCompleted operations = ${manager.operations.size}")
            Log.d(manager.TAG, " timeStamp = ${ExternalFlashUtil.getFormatTimeStamp(timeStamp.inWholeNanoseconds)}")
            Log.d(manager.TAG, "firstOrNull it.requestTime.timestamp = ${ExternalFlashUtil.getFormatTimeStamp(it.requestTime.timestamp.inWholeNanoseconds)}")
            Log.d(manager.TAG, "firstOrNull = ${manager.isCloseEnough(it.requestTime.timestamp, timeStamp)}")
            manager.isCloseEnough(it.requestTime.timestamp, timeStamp)
        }
        firstOrNull?.onCaptureCompleted(session, request, result)

        // Posted after the operation is notified, so waiters see the result only after the
        // operation's callback has returned.
        postMetadata(result)
    }

    override fun onCaptureStarted(session: CameraCaptureSession, request: CaptureRequest, timestamp: Long, frameNumber: Long) {
        super.onCaptureStarted(session, request, timestamp, frameNumber)

        // For example, starts at 1,000,000,000 ns and 1,033,000,000 ns give 33 ms; the first start
        // yields its whole timestamp because the previous value is zero.
        FPS = timestamp.nanoseconds - lastPreviewStartTimestamp
        lastPreviewStartTimestamp = timestamp.nanoseconds

        // Unlike completion, every matching operation is notified; a CaptureFailedException from
        // one is logged and skips the operations after it.
        try {
            ttlManager.operations.filter { ttlManager.isCloseEnough(it.requestTime.timestamp, timestamp.nanoseconds) }.forEach {
                it.onCaptureStarted(session, request, timestamp, frameNumber)
            }
        } catch (e: CaptureFailedException) {
            Log.d(ttlManager.TAG, CameraUtil.getExceptionMessage(e))
        }
    }

    private fun process(result: CaptureResult) {

    }

    private fun postMetadata(result: CaptureResult) {
        // A conflated channel fails trySend only once onClosed has closed it, so a result
        // completing after close throws here.
        if (!_metadataOld.trySend(result).isSuccess) {
            throw IllegalStateException("Can't post camera metadata")
        }
    }

    fun onClosed() {
        _metadataOld.close()
    }

    suspend fun waitUntil(accepted: (CaptureResult) -> Boolean): CaptureResult {
        // Results queued before this wait began describe an earlier state; discard them.
        while (_metadataOld.tryReceive().isSuccess) {
        }
        // Iteration suspends for each new result; if onClosed closes the channel before any result
        // is accepted, CameraMetadataFailed is thrown. Results arriving while a predicate runs can
        // be replaced by later ones.
        for (result in metadataOld) {
            if (accepted(result)) {
                return result
            }
        }

        throw TtlManager.CameraMetadataFailed
    }

    suspend fun waitForAfLocked(): CaptureResult = waitUntil(WaitForAfLockedPredicate(ttlManager))

    suspend fun waitForAeConverged(): CaptureResult = waitUntil(WaitForAeConvergedPredicate.AE_CONVERGED_PREDICATE)

    suspend fun waitForSettingsApplied(request: CaptureRequest): CaptureResult = waitUntil(WaitForSettingsAppliedPredicate(request))
}
