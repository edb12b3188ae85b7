/*
 * Routes auto-exposure metering regions into both the preview and capture request flows of the
 * current Mode, and tracks whether a region is locked. lock writes a non-null region, marks the
 * state locked and triggers one preview capture. unlock acts only while locked: it either writes
 * the supplied region, or restores the default region and turns AE lock off in both flows, and
 * then captures and clears the flag. setMode must run before lock or unlock, because mode starts
 * as null. The range, step and characteristics methods do nothing.
 */
package com.huawei.camera2.function.focus.operation.metering;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Range;
import android.util.Rational;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * focus operation Implement through metering parameter
 */
public class MeteringOperationImpl implements ManualOperation<Float>, ParameterSetter {
    private static final String COMMA = ",";
    private static final String END = ")";

    /**
     * Region that unlock falls back to when it gets no region; the shown code never reassigns it.
     */
    private RectRegion unlockRegion = new RectRegion(0, 0, 0, 0, 0);
    private Mode mode = null;
    /**
     * Set only by lock with a non-null region and cleared by unlock, so a second unlock with no
     * lock in between does nothing.
     */
    private boolean isLocked;

    /**
     * A region with any negative value goes through the vendor key as a raw int array, and any
     * other region goes through the standard CONTROL_AE_REGIONS key as a single MeteringRectangle.
     * The unused key is nulled in both flows, so only one region key is set at a time.
     */
    private void setModeParam(RectRegion region) {
        if (region.hasNegativeValue()) {
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, region.toIntArray());
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, region.toIntArray());
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
        } else {
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                new MeteringRectangle[] {region.getMeteringRectangle()});
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                new MeteringRectangle[] {region.getMeteringRectangle()});
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, null);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_CONTROL_AE_REGIONS, null);
        }
    }

    @Override
    public void setCharacteristics(SilentCameraCharacteristics characteristics) {
        // do nothing
    }

    @Override
    public Range<Float> getRange() {
        return Range.create(0.0f, 0.0f);
    }

    @Override
    public void cancelUnlock() {
        // do nothing
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void unlock(ManualOperation.FocusRegion focusRegion, RectRegion region, long delay) {
        if (isLocked) {
            if (region != null) {
                Log.debug(MeteringOperationImpl.class.getSimpleName(), "ae_unlock : region(" + region.getX() + COMMA +
                    region.getY() + COMMA + region.getWidth() + COMMA + region.getHeight() + END);
                setModeParam(region);
            } else {
                Log.debug(MeteringOperationImpl.class.getSimpleName(), "ae_unlock : region(" + unlockRegion.getX() +
                    COMMA + unlockRegion.getY() + COMMA + unlockRegion.getWidth() + COMMA + unlockRegion.getHeight() +
                    COMMA + unlockRegion.getWeight() + END);
                setModeParam(unlockRegion);
                mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, false);
                mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, false);
            }
            // One preview capture pushes the new parameters before the flag is cleared.
            mode.getPreviewFlow().capture(null);
            isLocked = false;
        }
    }

    @Override
    public int lock(ManualOperation.FocusRegion focusRegion, RectRegion region, Float value, Object metaData) {
        // A null region changes neither the parameters nor isLocked, but a preview capture still
        // runs and its int result is returned.
        if (region != null) {
            Log.debug(MeteringOperationImpl.class.getSimpleName(), "ae_lock : region (" + region.getX() + COMMA +
                region.getY() + COMMA + region.getWidth() + COMMA + region.getHeight() + END);
            setModeParam(region);
            isLocked = true;
        }
        return mode.getPreviewFlow().capture(null);
    }

    @Override
    public Rational getStep() {
        return null;
    }
}
