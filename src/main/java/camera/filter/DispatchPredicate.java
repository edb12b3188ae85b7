/*
 * Routes test() by the mode fixed at construction. Mode 0 treats the operand as a CameraIdProvider
 * and checks isFrontLogical on camera characteristics. Mode 1 passes a View operand and
 * AutoRotateParams to AutoRotateAdapter.isUnboundParams. Every other mode passes a
 * VideoResolutionSupport and a string to matchesResolution. The operand and the argument must have
 * the types their mode expects, or the casts throw ClassCastException.
 */
package camera.filter;

import android.hardware.camera2.CameraCharacteristics;
import android.view.View;

import com.huawei.camera2.commonui.AutoRotateAdapter;
import com.huawei.camera2.function.resolution.uiservice.VideoResolutionSupport;

import java.util.function.Predicate;

public final class DispatchPredicate implements Predicate {
    public final int mode;
    public final Object operand;

    public DispatchPredicate(Object operand, int type) {
        this.mode = type;
        this.operand = operand;
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.mode) {
            case 0:
                return ((CameraIdProvider) this.operand).isFrontLogical((CameraCharacteristics) obj);
            case 1:
                return AutoRotateAdapter.isUnboundParams((View) this.operand, (AutoRotateAdapter.AutoRotateParams) obj);
            default:
                return VideoResolutionSupport.matchesResolution((VideoResolutionSupport) this.operand, (String) obj);
        }
    }
}
