package com.huawei.camera.ui.page.objectrecognition;

import android.view.ViewGroup;

import com.huawei.camera.model.CameraContext;

/**
 * OR State interface.
 * Define state id and necessary methods for states.
 *
 */
public interface IORStateChanger {
    /**
     * State ids accepted by changeState. Any other value pauses the current state and leaves it
     * current with nothing resumed.
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_REVIEW = 1;
    public final static int STATE_UPLOAD = 2;

    void changeState(int id);
    CameraContext getCameraContext();
    ObjectRecognitionDataManager getDataManager();
    ViewGroup getLayout();
}
