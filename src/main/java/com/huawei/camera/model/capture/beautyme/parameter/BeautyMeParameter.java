/*
 * String parameter holding the beauty-me selection, which starts as "None" and is reset to "None"
 * on every pause; it also carries a flag, true by default, that says whether a close button should
 * be shown.
 */
package com.huawei.camera.model.capture.beautyme.parameter;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.AbstractParameter;

public class BeautyMeParameter extends AbstractParameter<String> {

    boolean mNeedShowCloseButton = true;

    public BeautyMeParameter(CameraContext cameraContext) {
        super(cameraContext);
        set("None");
    }

    public void setNeedShowCloseButton(boolean show) {
        mNeedShowCloseButton = show;
    }

    public boolean needShowCloseButton() {
        return mNeedShowCloseButton;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        set("None");
    }

}
