package com.huawei.camera2.impl.cameraservice.startcameratask;

import com.huawei.camera2.impl.cameraservice.utils.Log;

public class StartTaskForServiceHostQuick extends AbstractStartTask {

    private static final String TAG = "StartTaskForServiceHostQuick";

    StartTaskForServiceHostQuick(int type) {
        super(type);
    }

    /**
     * Also records modeName as current on every call, so the next call compares against it.
     */
    @Override
    public boolean needReActive(String modeName) {
        Log.info(TAG, "needReActive : " + modeName + ", current : " + currentModeName);

        // the mode differs unless the new name equals the current one (ignoring case)
        boolean needReActive = !(modeName != null && modeName.equalsIgnoreCase(currentModeName));

        // only re-activate when switching away from a previously active mode
        if (needReActive && currentModeName != null) {
            currentModeName = modeName;
            return true;
        }

        currentModeName = modeName;
        return false;
    }

    @Override
    public boolean canCancel() {
        return false;
    }
}
