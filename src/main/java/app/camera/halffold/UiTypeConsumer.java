/*
 * Consumer with a captured target: kind 0 passes each OnUiTypeChangedCallback with the captured
 * controller to HalfFoldAnimController.notifyUiTypeChanged, and any other kind sets the accepted
 * String as the title of the captured TemplateInfo through TemplateManager.setTitle.
 */
package app.camera.halffold;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.shared.story.template.TemplateInfo;
import com.huawei.camera2.shared.story.template.TemplateManager;

import java.util.function.Consumer;

public final class UiTypeConsumer implements Consumer {
    public final Object target;
    public final int type;

    public UiTypeConsumer(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        Object target = this.target;
        // Kind 1 and every other non-zero value take the default branch.
        switch (this.type) {
            case 0: {
                HalfFoldAnimController controller = (HalfFoldAnimController)target;
                OnUiTypeChangedCallback callback = (OnUiTypeChangedCallback)value;
                HalfFoldAnimController.notifyUiTypeChanged(controller, callback);
                break;
            }
            default: {
                TemplateInfo templateInfo = (TemplateInfo)target;
                String text = (String)value;
                TemplateManager.setTitle(templateInfo, text);
            }
        }
    }
}
