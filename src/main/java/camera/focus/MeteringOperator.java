/*
 * Adapts one AeLockOperation to the manual-operator interface used for metering. Lock and unlock
 * go to the operation, assist calls drive the indicator, and the master methods do nothing. The
 * constructor hands the same operation to the indicator, so both act on one instance. setMode must
 * reach the operation before any lock.
 */
package camera.focus;

import android.graphics.Point;
import android.util.Range;
import android.util.Rational;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.function.focus.ui.MeteringIndicator;

public final class MeteringOperator implements ManualOperator, ParameterSetter {
    private final Indicator indicator;
    private final AeLockOperation operation;

    public MeteringOperator(MeteringIndicator indicator) {
        this.indicator = indicator;
        this.operation = new AeLockOperation();
        // A null indicator is accepted here, but destroy, showAssist, resetAssist and hideAssist
        // call it without a check, so they need a non-null indicator.
        if (indicator != null) {
            indicator.setOperation(this.operation);
        }
    }

    @Override
    public final void destroy() {
        operation.getClass();
        indicator.reset(0);
    }

    @Override
    public final void setCharacteristics(SilentCameraCharacteristics characteristics) {
        operation.getClass();
    }

    @Override
    public final void setMode(Mode mode) {
        operation.setMode(mode);
    }

    @Override
    public final void resetMaster(long delay) {
    }

    @Override
    public final void hideMaster() {
    }

    @Override
    public final void keepMaster() {
    }

    @Override
    public final void hideOnMaster() {
    }

    @Override
    public final Range<Float> getRange() {
        return operation.getRange();
    }

    @Override
    public final Rational getStep() {
        operation.getClass();
        return null;
    }

    @Override
    public final int lock(ManualOperation.FocusRegion focusRegion, RectRegion region, Comparable value, Object obj) {
        // value must be a Float or null, otherwise the cast throws ClassCastException. obj is
        // replaced by null.
        return operation.lock(focusRegion, region, (Float) value, null);
    }

    @Override
    public final void unlock(ManualOperation.FocusRegion focusRegion, RectRegion region, long delay) {
        // The region is always dropped, so the operation takes its fallback path: it applies its
        // stored region and clears the AE lock on both flows. The delay is passed on but not used
        // there.
        operation.unlock(focusRegion, null, delay);
    }

    @Override
    public final void cancelUnlock() {
        operation.getClass();
    }

    @Override
    public final void setAssistPersist(boolean doNothing) {
    }

    @Override
    public final void showAssist(Point point) {
        indicator.show(point, true, false);
    }

    @Override
    public final void resetAssist(long delay) {
        indicator.reset(delay);
    }

    @Override
    public final void hideAssist(boolean doNothing) {
        // The argument is ignored, and both hide flags are always true.
        indicator.hide(true, true);
    }

    @Override
    public final void applyAssistFunction(Point point) {
        // Only a null point ends metering; a non-null point does nothing here.
        if (point == null) {
            operation.unlock(null, null, 0L);
        }
    }
}
