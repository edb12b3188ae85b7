/*
 * Drives camera autofocus by writing AF parameters to the current mode's preview and capture flows
 * and reporting each change through OperationCallback. lock either starts an AF trigger over a
 * chosen region or turns AF off and sets a fixed lens focus distance. unlock and scheduleUnlock
 * record an unlock region, then run unlockRunnable at once or post it on a main-looper Handler.
 * isLockImmediately tries device-specific lock paths chosen by capability flags from
 * setCharacteristics. lockRegion and unlockRegion are shared so each side can reuse the other's
 * last region, and the binder lock flags link locking to later unlocks.
 */
package com.huawei.camera2.function.focus.operation.focus;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.focus.IfocusContext;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;

import mivovia.material.HwCameraAdapterWrap;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

public final class FocusOperationImpl implements ManualOperation<Float>, ParameterSetter {
    private static final String TAG = FocusOperationImpl.class.getSimpleName();

    /**
     * Receives the sequence numbers returned by preview capture calls, so results can be matched
     * to a lock or unlock; onUnlock gets -1 when an unlock is ignored.
     */
    interface OperationCallback {
        void onFocusModeChanged(int afMode);
        void onLock(int sequence);
        void onUnlock(int sequence);
    }

    /**
     * Static, so all instances share one counter; nextSequence pre-increments it, so the first
     * value handed out is 1.
     */
    private static int sequence = 0;
    private final FocusOperationImpl.OperationCallback callback;
    /**
     * Stays null until setCharacteristics is called, and every capability check treats null as
     * unsupported.
     */
    private SilentCameraCharacteristics characteristics = null;
    /**
     * Bound to the main looper, so delayed unlocks run on the main thread whatever thread
     * scheduled them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as an EmptyMode instead of null, and setMode keeps it non-null.
     */
    private Mode mode = new EmptyMode();
    private IfocusContext focusContext;

    /**
     * Last region chosen by lock; scheduleUnlock with LastLockedRegion copies it into
     * unlockRegion.
     */
    private RectRegion lockRegion;
    /**
     * Last region chosen by scheduleUnlock; lock with LastUnlockedRegion copies it into
     * lockRegion.
     */
    private RectRegion unlockRegion;

    /**
     * When false, unlockRunnable writes no AF parameters and sends no capture, and it reports
     * onUnlock(-1) only if notifyOnUnlock is set.
     */
    private boolean unlockable = true;
    private boolean notifyOnUnlock = false;
    /**
     * Recomputed on each lock call; it is false only when resetMode is Boolean false.
     */
    private boolean resetModeOnLock;
    /**
     * Overwritten by every scheduleUnlock; when true, the unlock also sends an AF trigger cancel.
     */
    private boolean resetAfOnUnlock = false;

    // Whether AF is currently locked through the binder interface
    private boolean binderAfLocked = false;
    // Set when the binder AF lock was made while setting a manual focus distance; cleared when the mode is set
    private boolean binderLockPending = false;

    /**
     * Performs the unlock, either directly or later from the handler, and always clears
     * binderAfLocked first. On cameras with AF it sets both flows to AF mode 4 and applies
     * unlockRegion. It cancels the AF trigger when resetAfOnUnlock or a pending binder lock calls
     * for it, then stamps a new sequence. Cameras with AE but no AF skip all of that. Both cases
     * end with one preview capture, whose sequence goes to onUnlock along with the mode change.
     */
    private Runnable unlockRunnable = () -> {
        FocusOperationImpl.this.clearBinderAfLocked();
        if (FocusOperationImpl.this.mode == null) {
            Log.error(TAG, "unlockRunnable, mode is null");
            return;
        }
        if (!FocusOperationImpl.this.unlockable) {
            Log.debug(TAG, "isUnlockable is " + FocusOperationImpl.this.unlockable + ", af_unlock is ignored.");
            if (FocusOperationImpl.this.notifyOnUnlock) {
                FocusOperationImpl.this.callback.onUnlock(-1);
            }
            return;
        } else if (!FocusOperationImpl.this.focusContext.getIsCameraAeWithoutAf()) {
            FocusOperationImpl.this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 4);
            FocusOperationImpl.this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 4);
            RectRegion region = FocusOperationImpl.this.unlockRegion;
            if (region != null) {
                Log.debug(TAG, "af_unlock (region: " + region.getX() + "," + region.getY() + "," + region.getWidth() + "," + region.getHeight() + ").");
                // Regions with a negative value are sent only through the hwAfRegions int array,
                // and CONTROL_AF_REGIONS is reset. Other regions use a MeteringRectangle, and the
                // array is reset. The other region key is thus cleared or zeroed rather than left
                // stale.
                if (region.hasNegativeValue()) {
                    FocusOperationImpl.this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAfRegions, region.toIntArray());
                    FocusOperationImpl.this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAfRegions, region.toIntArray());
                    FocusOperationImpl.this.resetAfRegions();
                } else {
                    FocusOperationImpl.this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{region.getMeteringRectangle()});
                    FocusOperationImpl.this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{region.getMeteringRectangle()});
                    FocusOperationImpl.this.resetAfRegionArray();
                }
            }
            // A binder lock made while setting a focus distance is released by this same trigger
            // cancel. The pending flag is then cleared so later locks may use the binder again.
            if (FocusOperationImpl.this.resetAfOnUnlock || FocusOperationImpl.this.binderLockPending) {
                FocusOperationImpl.this.unlockAfWithTrigger();
                FocusOperationImpl.this.clearBinderLockPending();
            }

            FocusOperationImpl.this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.syncAfTimestamp, FocusOperationImpl.nextSequence());
        }
        // capture(null) returns the request's sequence id, which is what onUnlock receives.
        int seq = FocusOperationImpl.this.mode.getPreviewFlow().capture(null);
        FocusOperationImpl.this.callback.onUnlock(seq);
        FocusOperationImpl.this.callback.onFocusModeChanged(4);
    };

    public static int nextSequence() {
        return ++sequence;
    }

    public FocusOperationImpl(FocusOperationImpl.OperationCallback callback, IfocusContext focusContext) {
        this.callback = callback;
        this.focusContext = focusContext;
    }

    /**
     * True only when characteristics exist and the serviceHostQcomAfLockSupported byte is exactly
     * 1; a missing key counts as unsupported.
     */
    private boolean supportsQcomAfLock() {
        if (this.characteristics == null) {
            Log.error(TAG, "characteristics is null");
            return false;
        }
        Byte byteVal = this.characteristics.get(CameraCapabilityKeys.serviceHostQcomAfLockSupported);
        if (byteVal == null || byteVal != 1) {
            return false;
        }
        return true;
    }

    /**
     * True only when characteristics exist and tafEdgeNeedNull is exactly 1; it decides whether AF
     * regions are cleared with a zero region or with null.
     */
    private boolean needsTafEdgeNull() {
        if (this.characteristics == null) {
            Log.error(TAG, "characteristics is null");
            return false;
        }
        Integer isNeedSet = this.characteristics.get(CameraCapabilityKeys.tafEdgeNeedNull);
        Log.debug(TAG, "isTafEdgeNeedNull: " + isNeedSet);
        if (isNeedSet == null || isNeedSet != 1) {
            return false;
        }
        return true;
    }

    /**
     * Clears the standard AF regions on both flows. On devices flagged by needsTafEdgeNull it
     * writes a zero-size region instead of null.
     */
    private void resetAfRegions() {
        if (needsTafEdgeNull()) {
            RectRegion region = new RectRegion(0, 0, 0, 0, 0);
            this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{region.getMeteringRectangle()});
            this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{region.getMeteringRectangle()});
        } else {
            this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, null);
            this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, null);
        }
    }

    /**
     * The hwAfRegions counterpart of resetAfRegions, with the same choice between a zero region
     * and null.
     */
    private void resetAfRegionArray() {
        if (needsTafEdgeNull()) {
            RectRegion region = new RectRegion(0, 0, 0, 0, 0);
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAfRegions, region.toIntArray());
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAfRegions, region.toIntArray());
        } else {
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAfRegions, null);
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAfRegions, null);
        }
    }

    /**
     * Returns false without sending anything when characteristics are missing or
     * afLockBinderizedSupported is not exactly 1. Otherwise it sends extended command 20 with a
     * fresh sequence and sets binderAfLocked. With makeLockPending it also sets binderLockPending,
     * which makes isLockImmediately skip the binder. That flag holds until unlockRunnable's
     * trigger cancel or setMode clears it.
     */
    private boolean lockAfByBinder(boolean makeLockPending) {
        if (this.characteristics == null) {
            return false;
        }

        Byte isAfLockBinderized = this.characteristics.get(CameraCapabilityKeys.afLockBinderizedSupported);
        if (isAfLockBinderized == null || isAfLockBinderized != 1) {
            return false;
        }

        Log.info(TAG, "setCommandLockAf: AF lock by binder");
        HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(20, new Object[]{nextSequence()});
        this.binderAfLocked = true;
        if (makeLockPending) {
            this.binderLockPending = true;
        }
        return true;
    }

    /**
     * Always sets CONTROL_AF_TRIGGER to cancel on the preview flow. In back panorama mode with
     * Qcom AF lock support it also clears isAFLock, undoing the byte set by isLockImmediately. It
     * sends no capture itself, so the values go out with the next preview capture.
     */
    public void unlockAfWithTrigger() {
        if (supportsQcomAfLock() && ModeUtil.isBackPanoramaMode(this.mode)) {
            Log.info(TAG, "Unlock AF under back Panorama mode using Q's TAG");
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.isAFLock, Byte.valueOf((byte) 0));
        }
        Log.info(TAG, "Unlock AF with trigger");
        this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
    }

    /**
     * Removes only a still-queued delayed unlock; an unlock that has already run is not undone.
     */
    @Override
    public void cancelUnlock() {
        handler.removeCallbacks(unlockRunnable);
    }

    @Override
    public Range<Float> getRange() {
        // Both ends are 0, and getStep returns null, so this operation offers a single value and
        // no step size.
        Float zero = 0.0F;
        return Range.create(zero, zero);
    }

    @Override
    public Rational getStep() {
        return null;
    }

    public boolean isBinderAfLocked() {
        return binderAfLocked;
    }

    /**
     * Returns true as soon as one lock path applies, checked in this order. First, cameras with AE
     * but no AF count as locked. A null mode or an IxdeZo mode returns false. Back panorama with
     * Qcom support sets isAFLock and captures. Next comes the binder lock, unless one is pending,
     * then the afTriggerLock byte with a capture. Only the first matching path runs, so a
     * binder-capable device never also gets afTriggerLock.
     */
    public boolean isLockImmediately() {
        if (this.focusContext != null && this.focusContext.getIsCameraAeWithoutAf()) {
            Log.info(TAG, "isLockImmediately: isCameraAeWithoutAf");
            return true;
        }

        if (this.mode == null || ModeUtil.isIxdeZoMode(this.mode.getModeName())) {
            Log.info(TAG, "isLockImmediately: ignore LockImmediately mode = " + this.mode);
            return false;
        }
        // Send capture if QCOM AF lock is supported
        if (supportsQcomAfLock()) {
            Log.info(TAG, "isLockImmediately: AF lock by Qcom capture request");
            if (ModeUtil.isBackPanoramaMode(this.mode)) {
                Log.info(TAG, "isLockImmediately: " + "mode = " + this.mode);
                this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.isAFLock, Byte.valueOf((byte) 1));
                this.mode.getPreviewFlow().capture(null);
                return true;
            }
        }
        // Lock AF with binder interface if supported
        if (!this.binderLockPending && lockAfByBinder(false)) {
            return true;
        }

        // Like the earlier checks, missing characteristics count as unsupported.
        Byte isAfTriggerLock = this.characteristics == null ? null : this.characteristics.get(CameraCapabilityKeys.afTriggerLockSupported);
        if (isAfTriggerLock != null && isAfTriggerLock == 1) {
            Log.info(TAG, "isLockImmediately: AF lock by Huawei capture request");
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.afTriggerLock, Byte.valueOf((byte) 1));
            this.mode.getPreviewFlow().capture(null);
            return true;
        }
        Log.info(TAG, "isLockImmediately: false");
        return false;
    }

    /**
     * Cancels any queued unlock first so it can't undo this lock, then picks lockRegion; unknown
     * region types keep the previous lockRegion. resetMode null or a String gives true, and only
     * Boolean false gives false. A null focusDistance means autofocus and returns the preview
     * capture's sequence. Any other value sets a fixed distance and returns -1 without calling
     * onLock.
     */
    @Override
    public int lock(ManualOperation.FocusRegion type, RectRegion region, Float focusDistance, Object resetMode) {
        this.cancelUnlock();
        if (type == ManualOperation.FocusRegion.DefaultRegion) {
            this.lockRegion = new RectRegion(0, 0, 0, 0, 0);
        } else if (type == ManualOperation.FocusRegion.LastUnlockedRegion) {
            this.lockRegion = this.unlockRegion;
        } else if (type == ManualOperation.FocusRegion.SpecificRegion) {
            this.lockRegion = region;
        } else {
            Log.debug(TAG, "Ignore this case.");
        }

        // Set flag whether to reset mode
        this.resetModeOnLock = resetMode == null || !(resetMode instanceof Boolean) || (Boolean) resetMode;

        FocusOperationImpl.OperationCallback callback = this.callback;
        if (focusDistance == null) {
            RectRegion r = this.lockRegion;
            Log.info(TAG, "autoFocusAndLock");
            boolean isCameraAeWithoutAf = false;
            if (this.focusContext != null) {
                isCameraAeWithoutAf = this.focusContext.getIsCameraAeWithoutAf();
            }
            // onFocusModeChanged(1) fires even on AE-only cameras, where no AF mode parameter was
            // written.
            if (this.resetModeOnLock) {
                if (!isCameraAeWithoutAf) {
                    this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 1);
                    this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 1);
                }
                callback.onFocusModeChanged(1);
            }

            if (r != null) {
                Log.debug(TAG, "af_lock (region: {}, {}, {}, {}). isNeedResetMode={}, isNeedSetParamFalse={}", r.getX(), r.getY(), r.getWidth(), r.getHeight(), resetModeOnLock, isCameraAeWithoutAf);
                if (!isCameraAeWithoutAf) {
                    if (r.hasNegativeValue()) {
                        this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.hwAfRegions, r.toIntArray());
                        this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.hwAfRegions, r.toIntArray());
                        this.resetAfRegions();
                    } else {
                        this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{r.getMeteringRectangle()});
                        this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{r.getMeteringRectangle()});
                        this.resetAfRegionArray();
                    }
                }
            }
            if (!isCameraAeWithoutAf) {
                // Trigger type 2 also sends extended command 10 before the AF start trigger.
                if (this.focusContext != null && this.focusContext.getFocusTriggerType() == 2) {
                    HwCameraAdapterWrap.getHwExtendCommand().sendCommand(10);
                }
                this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.syncAfTimestamp, nextSequence());
            }

            // The capture is sent even when every AF parameter was skipped, so onLock always
            // receives a capture's sequence.
            int sequence = this.mode.getPreviewFlow().capture(null);
            callback.onLock(sequence);
            return sequence;
        } else {
            // Turns AF off on both flows and sets LENS_FOCUS_DISTANCE to the given value, both
            // applied by a single preview capture.
            float focusDistanceVal = (float) focusDistance;
            if (this.mode == null) {
                Log.error(TAG, "setFocusDistance, mode is null");
            } else {
                this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 0);
                this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 0);
                this.mode.getPreviewFlow().setParameter(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistanceVal);
                this.mode.getCaptureFlow().setParameter(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistanceVal);
                this.mode.getPreviewFlow().capture(null);
                // 0 is CONTROL_AF_MODE_OFF
                callback.onFocusModeChanged(0);
            }
            // Lock AF with binder interface if supported
            if (this.mode != null && "com.huawei.camera2.mode.lightpainting.LightPaintingMode".equals(this.mode.getModeName())) {
                // Only the light painting mode binder-locks here, with makeLockPending set, so
                // isLockImmediately won't lock again and the next unlock sends a trigger cancel.
                if (!this.binderLockPending) {
                    lockAfByBinder(true);
                }
            }
            return -1;
        }
    }

    public void clearBinderLockPending() {
        this.binderLockPending = false;
    }

    public void setNotifyOnUnlock(boolean notifyOnUnlock) {
        this.notifyOnUnlock = notifyOnUnlock;
    }

    @Override
    public void setCharacteristics(SilentCameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * A null mode becomes an EmptyMode. Any pending binder lock is forgotten, but binderAfLocked
     * keeps its value.
     */
    @Override
    public void setMode(Mode mode) {
        this.mode = mode == null ? new EmptyMode() : mode;
        this.binderLockPending = false;
    }

    /**
     * Delegates with resetAfOnUnlock true, so this public unlock always cancels the AF trigger
     * when it runs.
     */
    @Override
    public void unlock(ManualOperation.FocusRegion type, RectRegion region, long delay) {
        this.scheduleUnlock(type, region, delay, true);
    }

    public void clearBinderAfLocked() {
        this.binderAfLocked = false;
    }

    /**
     * Maps FocusMode ordinals 0, 1 and 2 to AUTO, CONTINUOUS_PICTURE and OFF; any other ordinal
     * returns with nothing changed. Reordering the enum would change this mapping. The chosen mode
     * is written to both flows, applied by one preview capture and reported to the callback.
     */
    public void setFocusMode(FocusService.FocusMode mode) {
        if (this.mode == null) {
            Log.warn(TAG, "setFocusMode mode is null");
            return;
        }
        int targetAfMode;
        switch (mode.ordinal()) {
            case 0:
                targetAfMode = CameraMetadata.CONTROL_AF_MODE_AUTO;
                break;
            case 1:
                targetAfMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
                break;
            case 2:
                targetAfMode = CameraMetadata.CONTROL_AF_MODE_OFF;
                break;
            default:
                return;
        }
        this.mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, targetAfMode);
        this.mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, targetAfMode);
        this.mode.getPreviewFlow().capture(null);
        this.callback.onFocusModeChanged(targetAfMode);
    }

    public void setUnlockable(final boolean unlockable) {
        this.unlockable = unlockable;
    }

    /**
     * Stores resetAfOnUnlock before anything else, so the runnable reads the newest value.
     * Cancelling first means only the latest scheduled unlock runs. SpecificRegion with a null
     * region falls back to a zero region, and unknown types keep the previous unlockRegion.
     */
    public void scheduleUnlock(ManualOperation.FocusRegion type, RectRegion region, long delay, boolean resetAfOnUnlock) {
        this.resetAfOnUnlock = resetAfOnUnlock;

        this.cancelUnlock();
        if (type == ManualOperation.FocusRegion.DefaultRegion) {
            this.unlockRegion = new RectRegion(0, 0, 0, 0, 0);
        } else if (type == ManualOperation.FocusRegion.LastLockedRegion) {
            this.unlockRegion = this.lockRegion;
        } else if (type == ManualOperation.FocusRegion.SpecificRegion) {
            if (region != null) {
                this.unlockRegion = region;
            } else {
                this.unlockRegion = new RectRegion(0, 0, 0, 0, 0);
            }
        } else {
            Log.debug(TAG, "Ignore this case.");
        }

        // A delay of 0 or less runs the unlock synchronously on the caller's thread. For example,
        // 500 posts it to the main looper 500 ms later, where cancelUnlock or another schedule can
        // still remove it.
        if (delay <= 0L) {
            this.unlockRunnable.run();
        } else {
            this.handler.postDelayed(this.unlockRunnable, delay);
        }
    }
}
