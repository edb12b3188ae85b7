/*
 * Menu parameter that decides the value of the pro-mode adjust bar. With no conflicts, get returns
 * the stored value. With conflicts it returns "on" when forced open, and otherwise the first value
 * from the conflicts that the supports list contains. The force flag is cleared by set, conflict
 * and unConflict, and each conflict change also passes ProMenuLevel0Parameter back to the context.
 */
package com.huawei.camera.model.parameter;

import com.huawei.camera.menu.Conflict;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.model.parameter.menu.ProMenuLevel0Parameter;
import com.huawei.camera.util.CollectionUtil;

import java.util.List;

public class ShowProAdjustBarParameter extends AbstractMenuParameter {

    /**
     * Set only by forceOpen and cleared by set, conflict and unConflict, so a forced "on" lasts
     * until the next value or conflict change.
     */
    private boolean mForceOpen = false;

    public ShowProAdjustBarParameter(CameraContext cameraContext) {
        super(cameraContext);

    }

    @Override
    public String get() {
        List<Conflict> conflictList = getConflicts();
        if (conflictList == null || conflictList.size() == 0) {
            return super.get();
        }
        List<Support> supports = getSupports();
        // An empty supports list gives null even when the bar is forced open.
        if (CollectionUtil.isEmptyCollection(supports)) {
            return null;
        } else if (mForceOpen) {
            return "on";
        } else {
            Conflict conflict;
            // Scans from the last conflict in the list back to the first, e.g. conflicts [A
            // offering "off", B offering "on"] with "on" supported return "on" from B before A is
            // checked.
            for (int i = conflictList.size() - 1; i >= 0; i--) {
                conflict = conflictList.get(i);
                List<String> values = conflict.getSupportedValues();
                for (String value : values) {
                    if (CollectionUtil.containsSupportValue(supports, value)) {
                        return value;
                    }
                }
            }
            // No conflict value is supported, so the bar has no value.
            return null;
        }
    }

    @Override
    public void set(String value) {
        super.set(value);
        mForceOpen = false;
    }

    public void forceOpen() {
        mForceOpen = true;
    }

    @Override
    public void conflict(Conflict conflict) {
        super.conflict(conflict);
        mForceOpen = false;
        ProMenuLevel0Parameter level0Parameter = mCameraContext
                .getParameter(ProMenuLevel0Parameter.class);

        // After a conflict is added, ProMenuLevel0Parameter is handed back to the context with
        // false as the second argument.
        mCameraContext.setParameter(level0Parameter, false);
    }

    @Override
    public boolean unConflict(Conflict conflict) {
        boolean unConflict = super.unConflict(conflict);
        mForceOpen = false;
        ProMenuLevel0Parameter level0Parameter = mCameraContext
                .getParameter(ProMenuLevel0Parameter.class);
        // unConflict does the same follow-up as conflict, and still returns the result from super.
        mCameraContext.setParameter(level0Parameter, false);
        return unConflict;
    }
}
