/*
 * Consumer that applies the accepted value to a captured target by kind: 0 runs
 * HalfFoldAnimController.notifyPreProcess for each IfHalfFoldAnimNotify, 1 sets an exposure Range
 * on an AutoExposureLockOperation, and any other kind sets an EV Range on a ProFunctionExtension.
 * The target is fixed at construction while the value changes per call, which fits forEach over
 * notifies or Optional.ifPresent on a range.
 */
package app.camera.halffold;

import android.util.Range;

import camera.exposure.AutoExposureLockOperation;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera2.function.pro.ProFunctionExtension;

import java.util.function.Consumer;

public final class RangeConsumer implements Consumer {
    public final Object target;
    public final int kind;

    public RangeConsumer(Object target, int type) {
        this.kind = type;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        Object target = this.target;
        switch (this.kind) {
            case 0:{
                HalfFoldAnimController controller = (HalfFoldAnimController)target;
                IfHalfFoldAnimNotify notify = (IfHalfFoldAnimNotify)value;
                HalfFoldAnimController.notifyPreProcess(controller, notify);
                break;
            }
            case 1:{
                AutoExposureLockOperation view = (AutoExposureLockOperation)target;
                // The Range is raw, so its bound type is not checked here.
                Range range = (Range)value;
                AutoExposureLockOperation.setExposureRange(view, range);
                break;
            }
            default:{
                ProFunctionExtension extension = (ProFunctionExtension)target;
                Range data = (Range)value;
                ProFunctionExtension.setEvRange(extension, data);
            }
        }
    }
}
