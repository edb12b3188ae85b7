/*
 * State with no side effects: entering and leaving do nothing, and back presses are left unhandled
 * by returning false.
 */
package com.huawei.camera2.mode.documentrecognition.state;

public class DRIdleState extends DRUIState {

    public DRIdleState(IDRStateChanger stateChanger) {
        super(stateChanger);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
