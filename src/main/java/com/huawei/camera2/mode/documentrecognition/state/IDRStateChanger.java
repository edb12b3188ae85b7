package com.huawei.camera2.mode.documentrecognition.state;

/**
 * State codes passed to changeState. The values run from 0 to 3, one for each UI state.
 */
public interface IDRStateChanger {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 1;
    public static final int STATE_PROCESS = 2;
    public static final int STATE_REVIEW = 3;

    /**
     * change the state
     * @param state state want change to
     */
    void changeState(int state);

}
