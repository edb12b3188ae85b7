/*
 * Tracks whether the light painting help has been read, using the menu values "needRead" and
 * "hasRead".
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

import java.util.ArrayList;
import java.util.List;

public class LightPaintingHelpShowParameter extends AbstractMenuParameter {

    private static final String TAG = "CAMERA3_" + LightPaintingHelpShowParameter.class.getSimpleName();

    public LightPaintingHelpShowParameter(CameraContext context) {
        super(context);
    }

    @Override
    public List<String> getSupportedValues() {
        // A new list is built on every call.
        List<String> supports = new ArrayList<String>();
        supports.add("needRead");
        supports.add("hasRead");
        return supports;
    }

    public boolean isRead() {
        String value = get();
        // The comparison ignores case, so a stored "HASREAD" counts as read and null counts as
        // unread.
        return "hasRead".equalsIgnoreCase(value) ? true : false;
    }

    public void hasRead() {
        set("hasRead");
    }

}
