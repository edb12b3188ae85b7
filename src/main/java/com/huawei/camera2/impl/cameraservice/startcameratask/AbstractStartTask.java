/*
 * Default start task whose type is fixed at construction. It asks for re-activation whatever the
 * mode name is, and it can never be cancelled, so cancel does nothing.
 */
package com.huawei.camera2.impl.cameraservice.startcameratask;

import com.huawei.camera2.impl.cameraservice.utils.Log;

public class AbstractStartTask implements StartTask {

    private static final String TAG = "AbstractStartTask";
    // current mode.
    protected String currentModeName;
    private int type;

    AbstractStartTask(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean needReActive(String modeName) {
        Log.info(TAG, "needReActive : " + modeName + ", current : " + currentModeName);
        // The mode name is only logged here; StartTaskForServiceHostQuick overrides this to
        // compare it with currentModeName.
        return true;
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public void cancel() {
        // do nothing
    }
}
