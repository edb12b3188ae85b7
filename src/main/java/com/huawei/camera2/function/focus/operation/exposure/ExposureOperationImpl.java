/*
 * Applies auto-exposure metering regions and an optional exposure compensation value to a camera
 * mode, writing each setting to both the capture and preview flows and then issuing a preview
 * capture so they take effect. `lock` applies a region and compensation value right away. `unlock`
 * picks a default, last-locked or given region and applies it either at once or later through a
 * main-looper Handler; `cancelUnlock` drops a pending delayed unlock. CENTER metering replaces the
 * region in both paths. `setMode` and `setCharacteristics` must be called first, since the other
 * methods dereference `mode` and `characteristics`.
 */
package com.huawei.camera2.function.focus.operation.exposure;

import outline.helper.log.text.LogHelper;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.MeteringService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.function.pro.ProParamsManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

public class ExposureOperationImpl implements ManualOperation<Float>, ParameterSetter {
    private static final String TAG = "ExposureOperationImpl";
    private static final String SPLIT = ",";
    private static final String END = ").";
    /**
     * Shared region used for the default unlock and whenever metering mode is CENTER.
     */
    private static final RectRegion CENTER_REGION = new RectRegion(0, 0, 0, 0, 0);
    /**
     * When true, `lock` writes the caller's compensation value and the unlock runnable resets it
     * to 0 on both flows.
     */
    private final boolean isNeedSetCompValue;
    /**
     * Holds the last range produced by `calculateUxRange`; `getRange` keeps the previous value
     * when that calculation returns an empty Optional.
     */
    private Range<Integer> realEvRange;
    /**
     * Region the unlock runnable applies; `unlock` assigns it before running or posting the
     * runnable.
     */
    private RectRegion unlockRegion = new RectRegion(0, 0, 0, 0, 0);
    private RectRegion lockingRegion;
    private MeteringService.MeteringMode meteringMode = MeteringService.MeteringMode.TOUCH_POINT;
    /**
     * Bound to the main looper, so delayed unlocks run on the main thread whichever thread called
     * `unlock`.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads `unlockRegion` when it runs rather than when it is posted, so it always applies the
     * latest region assigned by `unlock`.
     */
    private Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            final RectRegion regionRect = unlockRegion;
            if (regionRect != null) {
                Log.debug(TAG, LogHelper.begin("ae_unlock (region: ").append(regionRect.getX()).append(SPLIT)
                        .append(regionRect.getY()).append(SPLIT).append(regionRect.getWidth()).append(SPLIT)
                        .append(regionRect.getHeight()).append(END).toString());
                // Regions with negative values go through the vendor key instead of the standard one
                if (regionRect.hasNegativeValue()) {
                    mode.getCaptureFlow().setParameter(
                            CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, regionRect.toIntArray());
                    mode.getPreviewFlow().setParameter(
                            CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, regionRect.toIntArray());
                    // Clearing the other key means only one of the two region keys carries a
                    // region at a time.
                    mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
                    mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
                } else {
                    mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                            new MeteringRectangle[]{regionRect.getMeteringRectangle()});
                    mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                            new MeteringRectangle[]{regionRect.getMeteringRectangle()});
                    mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, null);
                    mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, null);
                }
            }
            // The reset to 0 applies on every unlock, whatever compensation value the preceding
            // `lock` used.
            if (isNeedSetCompValue) {
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, Float.valueOf(0));
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, Float.valueOf(0));
            }
            // The preview capture pushes the new parameters; the capture flow only holds them for
            // later still captures.
            mode.getPreviewFlow().capture(null);
        }
    };
    private Mode mode = null;
    private SilentCameraCharacteristics characteristics = null;

    public ExposureOperationImpl(boolean isNeedSetCompValue) {
        this.isNeedSetCompValue = isNeedSetCompValue;
    }

    @Override
    public void cancelUnlock() {
        handler.removeCallbacks(unlockRunnable);
    }

    public MeteringService.MeteringMode getMeteringMode() {
        return meteringMode;
    }

    @Override
    public android.util.Range<Float> getRange() {
        // Integer bounds become floats directly, with no scaling by the step, so a computed range
        // of [-4, 4] is returned as [-4.0, 4.0].
        Range<Integer> currentQualifiedRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Rational evStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        ProParamsManager.calculateUxRange(this.characteristics, currentQualifiedRange, evStep)
                .ifPresent((range) -> realEvRange = range);
        return new android.util.Range<>(
                realEvRange.getLower().floatValue(),
                realEvRange.getUpper().floatValue());
    }

    @Override
    public Rational getStep() {
        // The raw step is returned so callers can turn range indices into EV values themselves.
        return characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    }

    @Override
    public void setCharacteristics(SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public boolean setMeteringMode(MeteringService.MeteringMode meteringMode) {
        this.meteringMode = meteringMode;
        // Changing the metering mode immediately re-applies exposure with no delay; if the new
        // mode is CENTER, `unlock` forces the center region anyway. The method always returns
        // true.
        unlock(ManualOperation.FocusRegion.DefaultRegion, null, 0L);
        return true;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void unlock(ManualOperation.FocusRegion mode, RectRegion region, long delayTime) {
        // Cancelling first guarantees at most one delayed unlock is pending, so an earlier delayed
        // request cannot fire after this one.
        cancelUnlock();
        if (mode == ManualOperation.FocusRegion.DefaultRegion) {
            unlockRegion = CENTER_REGION;
        } else if (mode == ManualOperation.FocusRegion.LastLockedRegion) {
            unlockRegion = lockingRegion;
        } else {
            // A custom region request without a region falls back to a fresh all-zero region
            // rather than leaving `unlockRegion` null.
            if (null == region) {
                unlockRegion = new RectRegion(0, 0, 0, 0, 0);
            } else {
                unlockRegion = region;
            }
        }

        // Center metering always overrides the requested region
        if (meteringMode == MeteringService.MeteringMode.CENTER) {
            unlockRegion = CENTER_REGION;
        }
        // A zero or negative delay runs the unlock synchronously on the caller's thread instead of
        // through the handler.
        if (delayTime <= 0) {
            unlockRunnable.run();
        } else {
            handler.postDelayed(unlockRunnable, delayTime);
        }
    }

    @Override
    public int lock(ManualOperation.FocusRegion focusMode, RectRegion region,
                    Float exposureValue, Object focusValue) {
        // Only the caller's region is logged here; the region actually applied may differ when
        // metering mode is CENTER.
        if (region != null) {
            StringBuilder regionPrint = LogHelper.begin("ae_lock (region: (")
                    .append(region.getX()).append(SPLIT)
                    .append(region.getY()).append(SPLIT)
                    .append(region.getWidth()).append(SPLIT)
                    .append(region.getHeight());
            LogHelper.report(regionPrint, END, TAG);
        }
        RectRegion regionRect = region;
        // CENTER metering overrides the caller's region, even a null one, so a region is always
        // written in that mode.
        if (meteringMode == MeteringService.MeteringMode.CENTER) {
            regionRect = CENTER_REGION;
        }
        // A null region in a non-CENTER mode leaves both region keys as they were and only updates
        // compensation.
        if (regionRect != null) {
            if (regionRect.hasNegativeValue()) {
                mode.getCaptureFlow().setParameter(
                        CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, regionRect.toIntArray());
                mode.getPreviewFlow().setParameter(
                        CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, regionRect.toIntArray());
                mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
                mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
            } else {
                mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                        new MeteringRectangle[]{regionRect.getMeteringRectangle()});
                mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                        new MeteringRectangle[]{regionRect.getMeteringRectangle()});
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, null);
                mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, null);
            }

        }
        Log.debug(TAG, "ae_lock (region: " + regionRect + ").");
        // `exposureValue` is passed through unchanged with no range check against `getRange`.
        if (isNeedSetCompValue) {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, exposureValue);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, exposureValue);
        }
        // Returns the int result of the preview capture call to the caller.
        return mode.getPreviewFlow().capture(null);
    }

}
