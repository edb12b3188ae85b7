/*
 * Shared base for the object recognition states, holding the state changer and the layout, camera
 * context and data manager it supplies.
 */
package com.huawei.camera.ui.page.objectrecognition;

import android.view.ViewGroup;

import com.huawei.camera.model.CameraContext;

/**
 * OR State
 * Define members and initialization methods for states.
 *
 */
public abstract class ORUIState implements IORUIState {

    protected IORStateChanger mStateChanger;
    protected ViewGroup mLayout;
    protected CameraContext mCameraContext;
    protected ObjectRecognitionDataManager mDataManager;

    /**
     * Copies these once, so the changer's layout must exist before a state is built.
     */
    public ORUIState(IORStateChanger stateChanger) {
        mStateChanger = stateChanger;
        mLayout = stateChanger.getLayout();
        mCameraContext = stateChanger.getCameraContext();
        mDataManager = stateChanger.getDataManager();
    }

}
