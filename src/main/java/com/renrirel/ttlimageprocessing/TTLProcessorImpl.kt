/*
 * Drives a TTL preflash metering loop. It estimates a starting intensity diff, then repeatedly
 * captures an image pair, analyses its histograms and lets a results analyzer decide whether to
 * retry with a new diff or stop. The public entry point prepares the per-sequence state and hands
 * off to a recursive internal overload that runs each round. The analyzer lives in a field that is
 * replaced at the start of every run.
 */
package com.renrirel.ttlimageprocessing

import android.util.Log
import com.renrirel.imageprocessing.TTLResult
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TTLProcessorImpl @Inject constructor(
    private val preflashCalculator: PreflashCalculator,
    private val imageHistogramAnalyzer: ImageHistogramAnalyzer,
    private val ttlResultsAnalyzerFactory: TTLResultsAnalyzerFactory,
) : TTLProcessor {

  /**
   * Assigned by the public runTTLSequence; calling the internal overload first throws because this
   * lateinit is still unset.
   */
  private lateinit var ttlResultsAnalyzer: TTLResultsAnalyzer

  override suspend fun runTTLSequence(
      cameraExposure: Exposure,
      flashInformationProvider: FlashInformationProvider,
      cameraCharacteristics: CameraCharacteristics,
      provideUnlitAndLitImages: suspend (Exposure, Double) -> ImagePair
  ): TtlResult {
    val groupFlashIntensityDiff = flashInformationProvider.getIntensityDiff()
    val estimatedPreflashIntensity = preflashCalculator.estimatePreflashIntensity(
        cameraExposure,
        cameraCharacteristics,
        groupFlashIntensityDiff
    )
    val preflashSettings =
        PreflashSettings(groupFlashIntensityDiff, estimatedPreflashIntensity)

    // A new analyzer per sequence, built from the settings' intensityDiff, so no earlier run's
    // submitted results carry over.
    ttlResultsAnalyzer =
        ttlResultsAnalyzerFactory.create(preflashSettings.intensityDiff)

    return runTTLSequence(
        cameraExposure,
        flashInformationProvider,
        preflashSettings,
        cameraCharacteristics,
        provideUnlitAndLitImages
    )
  }

  /**
   * Runs one round per call and recurses, changing only pxToMxDiff, until the analyzer returns
   * CalculateFinalExposure; nothing else ends the loop.
   */
  internal suspend fun runTTLSequence(
      exposure: Exposure,
      provider: FlashInformationProvider,
      settings: PreflashSettings,
      characteristics: CameraCharacteristics,
      provideUnlitAndLitImages: suspend (Exposure, Double) -> ImagePair
  ): TtlResult {
    val litUnlitImages = provideUnlitAndLitImages(exposure, settings.pxToMxDiff)
    // Histogram analysis runs on the Default dispatcher, while the capture callback above runs in
    // the caller's context.
    val ttlResult = withContext(Dispatchers.Default) {
      analyzePreflashResult(litUnlitImages)
    }
    // One call both records this round's result and decides the next step.
    return when (
      val action =
        ttlResultsAnalyzer.submitResultAndCalculateAction(ttlResult, settings.pxToMxDiff)
        .also { Log.d("TTL", "Action ${it}") }
    ) {
      is CalibrationAction.AdjustPreflashSettings -> {
        runTTLSequence(
            exposure, provider, settings.copy(pxToMxDiff = action.pxToMxDiff), characteristics,
            provideUnlitAndLitImages
        )
      }
      is CalibrationAction.CalculateFinalExposure -> {
        // Uses the analyzer's best result rather than this round's ttlResult.
        val finalExposure = ttlResultsAnalyzer.getBestResult().let {
          ExposureTTLInput(it.darkCenter, it.pxCenter)
        }.also {
          Log.d("TTL", "Params for final exposure: ttl input; $it exposure: $exposure")
        }
        // settings.pxToMxDiff here is the diff used in the final round.
        CalculatedTtlResult(finalExposure, exposure, settings.pxToMxDiff, provider, characteristics)
      }
    }
  }

  internal fun analyzePreflashResult(input: ImagePair): TTLResult {
    return imageHistogramAnalyzer.analyzeImageHistograms(input)
  }
}
