/*
 * Consumer that holds two captured objects and combines them with the accepted value by kind. Kind
 * 0 forwards a controller, a UiType and the accepted IfHalfFoldAnimNotify to
 * HalfFoldAnimController.notifyWithNoAnim; kind 1 passes a DMSDPDeviceService, a Runnable and the
 * accepted String to HmCameraControllerService.runIfServiceIdMatches; any other kind appends text
 * to a captured StringBuilder through LogUtil.appendAll.
 */
package app.camera.halffold;

import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.hm.HmCameraControllerService;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.dmsdpsdk.DMSDPDeviceService;

import java.util.function.Consumer;

public final class ContextConsumer implements Consumer {
    public final Object obj1;
    public final Object obj2;
    public final int kind;

    public ContextConsumer(int kind, Object obj1, Object obj2) {
        this.kind = kind;
        this.obj1 = obj1;
        this.obj2 = obj2;
    }

    @Override
    public final void accept(Object value) {
        Object obj1 = this.obj1;
        Object obj2 = this.obj2;
        // Both captured objects are cast per branch, so they must match the types the kind expects
        // or accept throws ClassCastException.
        switch (this.kind) {
            case 0:{
                HalfFoldAnimController controller = (HalfFoldAnimController)obj1;
                UiType type = (UiType)obj2;
                IfHalfFoldAnimNotify notify = (IfHalfFoldAnimNotify)value;
                HalfFoldAnimController.notifyWithNoAnim(controller, type, notify);
                break;
            }
            case 1:{
                DMSDPDeviceService service = (DMSDPDeviceService)obj1;
                Runnable runnable = (Runnable)obj2;
                String text = (String)value;
                HmCameraControllerService.runIfServiceIdMatches(service, runnable, text);
                break;
            }
            default:{
                StringBuilder builder = (StringBuilder)obj1;
                String text1 = (String)obj2;
                String text2 = (String)value;
                // The order is the literal label, then the accepted value, then the captured text:
                // with value "a" and obj2 "b" the builder gains "Changelog:ab".
                LogUtil.appendAll(builder, "Changelog:", text2, text1);
            }
        }
    }
}
