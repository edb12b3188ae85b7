/*
 * Declares the hooks of a TTL manager. setParams hands it the camera service, an ImageReader, the
 * flash and a TttListener. Suspend members run the TTL sequence and the wide capture, and most
 * other members default to empty bodies.
 */
package com.huawei.camera2.function.externalflash

import android.media.Image
import android.media.ImageReader
import android.util.Range
import com.huawei.camera2.api.cameraservice.CameraService

interface TtlManagerListener {
    fun setParams(
        cameraService: CameraService,
        ttlImageReader: ImageReader,
        flashKt: ExternalFlashListener,
        tttListener: TttListener
    ) {
    }

    /**
     * Both ranges are nullable, so implementations must handle a missing capture or time range.
     */
    suspend fun runTTLSequence(captureRange: Range<Int>?, timeRange: Range<Long>?, iso: Int) {
    }

    fun updateCameraParams(iso: Int, time: Long, aperture: Long) {

    }

    fun convertYUV_420_888toNV21(image: Image): ByteArray? {
        TODO("Not yet implemented")
    }

    fun onPreViewImageAvailable(reader: ImageReader) {

    }

    suspend fun captureWidePicture(apertureStatus: Int) {}

    /**
     * This is the only member without a body, so every implementer must supply it.
     */
    suspend fun onCaptureProcessStarted(iso: Double)

    fun detach() {}
}
