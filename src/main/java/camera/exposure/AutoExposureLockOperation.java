/*
 * Applies and releases auto-exposure metering for a camera mode. lock writes a metering region
 * into both the capture and preview flows, adds an exposure compensation value when enabled, then
 * fires a preview capture. unlock picks a region from the focus-region kind, and CENTER metering
 * overrides that choice. It then either runs the shared unlock task at once or posts it on a
 * main-looper handler after a delay, and cancelUnlock removes any pending post. Call setMode
 * before lock or unlock, and setCharacteristics before getRange or getStep, because those fields
 * start null.
 */
package camera.exposure;

import app.ui.CaptureMetadataKeys;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;

import app.camera.halffold.RangeConsumer;
import app.feature.aperture.ProParameterTables;
import app.uicallback.DebugLogger;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.MeteringService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.utils.Log;

/**
 * Auto exposure lock operation.
 */
public final class AutoExposureLockOperation implements ManualOperation<Float>, ParameterSetter {
    /**
     * Zero-valued region that replaces any caller region whenever metering mode is CENTER; unlock
     * also stores it for DefaultRegion.
     */
    private static final RectRegion CENTER_REGION = new RectRegion(0, 0, 0, 0, 0);
    private final boolean exposureEnabled;
    private MeteringService.MeteringMode meteringMode = MeteringService.MeteringMode.TOUCH_POINT;
    /**
     * Filled by setExposureRange and read by getRange; it starts null.
     */
    private Range<Integer> exposureRange;
    private SilentCameraCharacteristics characteristics = null;
    /**
     * Bound to the main looper, so a delayed unlock runs on the main thread, while a zero-delay
     * unlock runs on the caller's thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Mode mode = null;
    private RectRegion region = new RectRegion(0, 0, 0, 0, 0);
    /**
     * Reads the region field when it runs. A null region, as set for LastLockedRegion, skips the
     * region writes, so only compensation is reset and a preview capture is sent.
     */
    private Runnable unlockTask = new Runnable() {
        @Override
        public final void run() {
            if (AutoExposureLockOperation.this.region != null) {
                Log.debug("a", "ae_unlock (region: " + AutoExposureLockOperation.this.region.getX() + "," + AutoExposureLockOperation.this.region.getY() + "," + AutoExposureLockOperation.this.region.getWidth() + "," + AutoExposureLockOperation.this.region.getHeight() + ").");
                // A region with negative values goes through hwAeRegions with
                // CONTROL_AE_REGIONS cleared; otherwise the reverse. The two keys are never set
                // together, and capture and preview always get the same values.
                if (AutoExposureLockOperation.this.region.hasNegativeValue()) {
                    AutoExposureLockOperation.this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAeRegions, AutoExposureLockOperation.this.region.toIntArray());
                    AutoExposureLockOperation.this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAeRegions, AutoExposureLockOperation.this.region.toIntArray());
                    AutoExposureLockOperation.this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
                    AutoExposureLockOperation.this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
                } else {
                    AutoExposureLockOperation.this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{AutoExposureLockOperation.this.region.getMeteringRectangle()});
                    AutoExposureLockOperation.this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{AutoExposureLockOperation.this.region.getMeteringRectangle()});
                    AutoExposureLockOperation.this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAeRegions, null);
                    AutoExposureLockOperation.this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAeRegions, null);
                }
            }
            // Compensation is zeroed under the same flag that lets lock write it.
            if (AutoExposureLockOperation.this.exposureEnabled) {
                AutoExposureLockOperation.this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.exposureCompValue, Float.valueOf(0.0f));
                AutoExposureLockOperation.this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.exposureCompValue, Float.valueOf(0.0f));
            }
            // The result of this preview capture is dropped here, whereas lock returns it.
            AutoExposureLockOperation.this.mode.getPreviewFlow().capture(null);
        }
    };

    public AutoExposureLockOperation(boolean enabled) {
        if (enabled) {
            this.exposureEnabled = true;
        } else {
            this.exposureEnabled = false;
        }
    }

    /**
     * Static setter that takes the target instance as an argument and stores the range that
     * getRange converts to floats.
     */
    public static void setExposureRange(AutoExposureLockOperation autoExposureLockOperation, Range range) {
        autoExposureLockOperation.exposureRange = range;
    }

    @Override
    public final void cancelUnlock() {
        // Removes a pending delayed unlock task, if there is one.
        this.handler.removeCallbacks(this.unlockTask);
    }

    public final MeteringService.MeteringMode getMeteringMode() {
        return this.meteringMode;
    }

    /**
     * Returns the result of the preview flow's capture call. For example, under TOUCH_POINT
     * metering with a region that has no negative values, both flows get a one-element
     * CONTROL_AE_REGIONS array and hwAeRegions is cleared. Under CENTER metering the passed region
     * is only logged, and CENTER_REGION is written instead. A null region under non-CENTER
     * metering leaves both region keys untouched.
     */
    @Override
    public final int lock(ManualOperation.FocusRegion focusRegion, RectRegion region, Float metadata, Object frameInfo) {
        if (region != null) {
            DebugLogger.appendAndLogDebug(new StringBuilder("ae_lock (region: (").append(region.getX()).append(",").append(region.getY()).append(",").append(region.getWidth()).append(",").append(region.getHeight()), ").", "a");
        }
        RectRegion region2;
        if (this.meteringMode == MeteringService.MeteringMode.CENTER) {
            region2 = CENTER_REGION;
        } else {
            region2 = region;
        }
        if (region2 != null) {
            if (region2.hasNegativeValue()) {
                this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAeRegions, region2.toIntArray());
                this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAeRegions, region2.toIntArray());
                this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
                this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, null);
            } else {
                this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{region2.getMeteringRectangle()});
                this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{region2.getMeteringRectangle()});
                this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAeRegions, null);
                this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAeRegions, null);
            }
        }
        Log.debug("a", "ae_lock (region: " + region2 + ").");
        if (this.exposureEnabled) {
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.exposureCompValue, metadata);
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.exposureCompValue, metadata);
        }
        return this.mode.getPreviewFlow().capture(null);
    }

    public final void setMeteringMode(MeteringService.MeteringMode meteringMode) {
        this.meteringMode = meteringMode;
        // Reapplies the default region at once with zero delay and cancels any pending unlock;
        // DefaultRegion resolves to CENTER_REGION.
        unlock(ManualOperation.FocusRegion.DefaultRegion, null, 0);
    }

    @Override
    public final Range<Float> getRange() {
        // Passes any EV range computed from the compensation range and step to a RangeConsumer
        // built on this instance. The result is then read from exposureRange, which throws
        // NullPointerException if that field is still null.
        ProParameterTables.computeEvRange(this.characteristics, this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE),
                this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP))
                .ifPresent(new RangeConsumer(this, 1));
        return new Range<>(this.exposureRange.getLower().floatValue(), this.exposureRange.getUpper().floatValue());
    }

    @Override
    public final Rational getStep() {
        return this.characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
    }

    @Override
    public final void setCharacteristics(SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public final void unlock(ManualOperation.FocusRegion focusRegion, RectRegion region, long unlockDelay) {
        cancelUnlock();
        // DefaultRegion gives CENTER_REGION and LastLockedRegion gives null. Any other kind gives
        // the passed region, or a new zero region when that region is null.
        if (focusRegion == ManualOperation.FocusRegion.DefaultRegion) {
            this.region = CENTER_REGION;
        } else if (focusRegion == ManualOperation.FocusRegion.LastLockedRegion) {
            this.region = null;
        } else if (region != null) {
            this.region = region;
        } else {
            this.region = new RectRegion(0, 0, 0, 0, 0);
        }
        // CENTER metering overrides every choice above, including the null from LastLockedRegion.
        if (this.meteringMode == MeteringService.MeteringMode.CENTER) {
            this.region = CENTER_REGION;
        }
        // A delay of zero or less runs the task synchronously; a delay of 500 posts it to run 500
        // ms later on the main thread.
        if (unlockDelay <= 0) {
            this.unlockTask.run();
        } else {
            this.handler.postDelayed(this.unlockTask, unlockDelay);
        }
    }
}
