/*
 * Adapts MeteringOperationImpl to the ManualOperator interface and pairs it with an Indicator; the
 * constructor creates the operation and hands it to the indicator. Region, range, step, lock and
 * unlock calls are forwarded to that single owned operation. Assist show, reset and hide calls go
 * to the indicator, and the master and persist methods are empty. unlock always forwards a null
 * region, so it always takes the operation's default-region path, which also releases AE lock.
 */
package com.huawei.camera2.function.focus.operation.metering;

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

public class MeteringOperatorImpl implements ManualOperator<Float>, ParameterSetter {

    private final Indicator indicator;
    private final MeteringOperationImpl meteringOperation;

    public MeteringOperatorImpl(Indicator indicator) {
        this.indicator = indicator;
        meteringOperation = new MeteringOperationImpl();
        if (indicator != null) {
            indicator.setOperation(meteringOperation);
        }
    }

    @Override
    public void setCharacteristics(SilentCameraCharacteristics characteristics) {
        meteringOperation.setCharacteristics(characteristics);
    }

    @Override
    public Range<Float> getRange() {
        return meteringOperation.getRange();
    }

    @Override
    public void setMode(Mode mode) {
        meteringOperation.setMode(mode);
    }

    @Override
    public void setAssistPersist(boolean persist) {
        // do nothing
    }

    @Override
    public void showAssist(Point position) {
        // Shows the indicator at the tapped position with fixed boolean flags.
        indicator.show(position, true, false);
    }

    /**
     * {@inheritDoc}
     *
     * <p> If the position equals null, the metering region is unlocked.
     * </p>
     *
     */
    @Override
    public void applyAssistFunction(Point position) {
        // Only a null position has an effect; any non-null position is ignored.
        if (position == null) {
            meteringOperation.unlock(null, null, 0);
        }
    }

    @Override
    public void resetAssist(long delay) {
        indicator.reset(delay);
    }

    @Override
    public void keepMaster() {
        // do nothing
    }

    @Override
    public void hideOnMaster() {
        // do nothing
    }

    @Override
    public void resetMaster(long delay) {
        // do nothing
    }

    @Override
    public void hideAssist(boolean animated) {
        // The animated argument is not used; the indicator always gets true for both flags.
        indicator.hide(true, true);
    }

    @Override
    public void hideMaster() {
        // do nothing
    }

    @Override
    public Rational getStep() {
        return meteringOperation.getStep();
    }

    @Override
    public void unlock(ManualOperation.FocusRegion focusRegion, RectRegion region, long delay) {
        // The caller's region is dropped, so the operation restores its default region and turns
        // AE lock off instead of applying a new region.
        meteringOperation.unlock(focusRegion, null, delay);
    }

    @Override
    public void cancelUnlock() {
        meteringOperation.cancelUnlock();
    }

    @Override
    public int lock(ManualOperation.FocusRegion focusRegion, RectRegion region, Float value, Object metaData) {
        // metaData is replaced with null, and the int returned is the preview capture result from
        // the operation.
        return meteringOperation.lock(focusRegion, region, value, null);
    }

    @Override
    public void destroy() {
        // cancelUnlock is a no-op in the operation; the indicator is then reset with zero delay.
        meteringOperation.cancelUnlock();
        indicator.reset(0);
    }
}
