/*
 * Menu parameter that keeps a one-shot flag in preferences beside its value. Setting the value to
 * "off" arms the flag, and needShowStartFailureToast reads the flag and disarms it. So the toast
 * check answers true once per arming.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class MireNoParameter extends AbstractMenuParameter {
    public static final String NEED_SHOW_START_FAILURE_TOAST = "need_show_start_failure_toast";

    public MireNoParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void set(String value) {
        super.set(value);
        if ("off".equals(value)) {
            getPreferences().writeBoolean(generateShowStartFailureToastKey(), true);
        }
    }

    public boolean needShowStartFailureToast() {
        // The default is true, so before any write the first call also returns true. Later calls
        // return false until set("off") writes true again.
        boolean ret = getPreferences().getBoolean(generateShowStartFailureToastKey(), true);
        if (ret) {
            getPreferences().writeBoolean(generateShowStartFailureToastKey(), false);
        }
        return ret;
    }

    private String generateShowStartFailureToastKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(MireNoParameter.class.getName()).append("_");
        builder.append("restore_when_exit").append("_");
        builder.append(NEED_SHOW_START_FAILURE_TOAST);
        return builder.toString();
    }
}
