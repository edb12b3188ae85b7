/*
 * Routes test() by the mode given at construction. Mode 1 checks AutoRotateParams against a View
 * operand with AutoRotateAdapter.isMatchingParams. Every other mode, 0 included, treats the
 * operand as a mode name string and passes it, with the tested ResolutionFilter, to
 * ResolutionFilter.isMode.
 */
package camera.filter;

import android.view.View;

import com.huawei.camera2.commonui.AutoRotateAdapter;
import com.huawei.camera2.function.resolution.photo.ResolutionFilter;

import java.util.function.Predicate;

public final class ResolutionDispatchPredicate implements Predicate {
    public final int mode;
    public final Object operand;

    public ResolutionDispatchPredicate(Object operand, int type) {
        this.mode = type;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.mode) {
            case 1:
                return AutoRotateAdapter.isMatchingParams((View) this.operand, (AutoRotateAdapter.AutoRotateParams) obj);
            default:
                String modeName = (String) this.operand;
                return ResolutionFilter.isMode(modeName, (ResolutionFilter) obj);
        }
    }
}
