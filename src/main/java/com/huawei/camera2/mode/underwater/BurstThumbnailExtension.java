/*
 * While attached to burst mode, hands the mode to the shared thumbnail keeper and adds a
 * post-capture handler that counts results and reports each count through the shared BurstCounter.
 * Counts are capped at the camera's supported burst maximum. Detaching signals the end of the
 * burst and tells the keeper the mode is inactive. The keeper and counter are set through the
 * chained setters before attach.
 */
package com.huawei.camera2.mode.underwater;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import android.content.Context;

/**
 * <br> This is extension for burst mode.
 */
public class BurstThumbnailExtension extends FunctionBase {

    private ThumbnailDataKeeper mThumbnailDataKeeper;
    private BurstCounter mBurstCounter;

    public BurstThumbnailExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(final Mode mode) {
        super.attach(mode);
        if (null != mThumbnailDataKeeper) {
            mThumbnailDataKeeper.onModeActive(mode);
        }

        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        // A missing characteristics object or key gives a maximum of 0, so no count is ever
        // reported.
        Integer value = characteristics != null ? characteristics.get(CameraCharacteristicsEx.HUAWEI_BURST_COUNT_SUPPORTED) : null;
        final int maxBurstCount = value != null ? value : 0;

        mode.getCaptureFlow().addPostCaptureHandler(new Mode.CaptureFlow.PostCaptureHandler() {
            // Each attach adds a new handler whose count starts at zero.
            int count = 0;

            @Override
            public int getRank() {
                // Rank 20, distinct from the rank 30 used by the keeper's handler.
                return 20;
            }

            @Override
            public void handle(CaptureData data, Promise promise) {
                // Results with duration -2 are skipped and do not advance the count. Because of
                // short-circuiting, count only advances while a counter is set. With a maximum of
                // 3, counts 1 to 3 are reported and a fourth result is not.
                if (data.getDuration() != -2L
                        && mBurstCounter != null && ++count <= maxBurstCount) {
                    mBurstCounter.onBurstCountChanged(count);
                }

                // The promise is completed for every result so the capture flow continues.
                if (promise != null){
                    promise.done();
                }
            }
        });
    }

    @Override
    public void detach() {
        super.detach();
        // There is no null check here, so a BurstCounter must have been set before detach.
        mBurstCounter.onBurstFinished();
        if (null != mThumbnailDataKeeper) {
            mThumbnailDataKeeper.onModeDeactive();
        }
    }

    public BurstThumbnailExtension thumbnailDataKeeper(ThumbnailDataKeeper keeper) {
        mThumbnailDataKeeper = keeper;
        return this;
    }

    public BurstThumbnailExtension burstCounter(BurstCounter burstCounter) {
        mBurstCounter = burstCounter;
        return this;
    }
}
