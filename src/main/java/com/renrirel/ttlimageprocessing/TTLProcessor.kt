/*
 * Contract for a full TTL metering sequence, where the caller supplies a suspend callback that
 * captures an unlit/lit image pair for a given exposure and diff.
 */
package com.renrirel.ttlimageprocessing

interface TTLProcessor {

  suspend fun runTTLSequence(
      cameraExposure: Exposure,
      flashInformationProvider: FlashInformationProvider,
      cameraCharacteristics: CameraCharacteristics,
      provideUnlitAndLitImages: suspend (Exposure, Double) -> ImagePair
  ): TtlResult
}
