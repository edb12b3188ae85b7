/*
 * Drives auto-exposure metering for a touched region on both the preview and capture flows. lock
 * writes the region and sends a preview capture, and unlock either rewrites a given region or
 * falls back to lastRegion and clears CONTROL_AE_LOCK on both flows. The locked flag ties the two
 * together: unlock does nothing unless an earlier lock had a non-null region. setMode must be
 * called first, since every request goes through the mode's flows. getRange reports a 0..0 range
 * and getStep null, so no manual value range is offered.
 */
package camera.focus;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Range;
import android.util.Rational;

import util.DebugLogger;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.utils.Log;

public final class AeLockOperation implements ManualOperation<Float>, ParameterSetter {
    private Mode mode = null;
    /**
     * Starts as an all-zero region and is not reassigned in this class, so an unlock without a
     * region applies this zero region.
     */
    private RectRegion lastRegion = new RectRegion(0, 0, 0, 0, 0);
    /**
     * Set only by lock with a non-null region and cleared at the end of unlock, so at most one
     * unlock acts per such lock.
     */
    private boolean locked;

    public AeLockOperation() {
    }

    @Override
    public final void setCharacteristics(SilentCameraCharacteristics characteristics) {
    }

    @Override
    public final Range<Float> getRange() {
        return Range.create(0.0f, 0.0f);
    }

    @Override
    public final Rational getStep() {
        return null;
    }

    @Override
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public final int lock(ManualOperation.FocusRegion focusRegion, RectRegion region, Float value, Object obj) {
        if (region != null) {
            DebugLogger.logDebug(new StringBuilder("ae_lock : region (")
                            .append(region.getX()).append(",")
                            .append(region.getY()).append(",")
                            .append(region.getWidth()).append(",")
                            .append(region.getHeight()), ")", AeLockOperation.class.getSimpleName());
            applyMeteringRegion(region);
            locked = true;
        }
        // The capture makes the newly set regions reach the preview request; its int result is
        // returned unchanged.
        return mode.getPreviewFlow().capture(null);
    }

    @Override
    public final void unlock(ManualOperation.FocusRegion focusRegion, RectRegion region, long j) {
        // Guarding on locked makes repeated or unmatched unlock calls no-ops.
        if (locked) {
            if (region != null) {
                DebugLogger.logDebug(new StringBuilder("ae_unlock : region(")
                                .append(region.getX()).append(",")
                                .append(region.getY()).append(",")
                                .append(region.getWidth()).append(",")
                                .append(region.getHeight()), ")", AeLockOperation.class.getSimpleName());
                applyMeteringRegion(region);
            } else {
                Log.debug(AeLockOperation.class.getSimpleName(),
                            "ae_unlock : region(" + lastRegion.getX() + ","
                                    + lastRegion.getY() + ","
                                    + lastRegion.getWidth() + ","
                                    + lastRegion.getHeight() + ","
                                    + lastRegion.getWeight() + ")");
                applyMeteringRegion(lastRegion);
                mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, false);
                mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, false);
            }
            mode.getPreviewFlow().capture(null);
            // Cleared after the capture is sent, so the next unlock is ignored until lock runs
            // again.
            locked = false;
        }
    }

    @Override
    public final void cancelUnlock() {
    }

    /**
     * Keeps exactly one region key set on each flow. A region with a negative value goes out as an
     * int array under hwAeRegions and CONTROL_AE_REGIONS is nulled; any other region goes out as a
     * single MeteringRectangle and hwAeRegions is nulled. Clearing the other key stops a region
     * from an earlier call staying active alongside the new one.
     */
    private void applyMeteringRegion(RectRegion region) {
        if (region.hasNegativeValue()) {
            mode.getCaptureFlow().setParameter(
                    CaptureMetadataKeys.hwAeRegions, region.toIntArray());
            mode.getPreviewFlow().setParameter(
                    CaptureMetadataKeys.hwAeRegions, region.toIntArray());
            mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
            mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
            return;
        }
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                new MeteringRectangle[]{region.getMeteringRectangle()});
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS,
                new MeteringRectangle[]{region.getMeteringRectangle()});
        mode.getCaptureFlow().setParameter(
                CaptureMetadataKeys.hwAeRegions, null);
        mode.getPreviewFlow().setParameter(
                CaptureMetadataKeys.hwAeRegions, null);
    }
}
