package com.huawei.camera.ui.page.objectrecognition;

/**
 * OR Idle State
 *
 */
public class ORIdleState extends ORUIState {

    /**
     * The constructor of this class.
     *
     * @param stateChanger OR state changer
     */
    public ORIdleState(IORStateChanger stateChanger) {
        // The page builds a new idle state on every switch to it, so nothing carries over between
        // uses.
        super(stateChanger);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onBackPressed() {
        // Returning false lets the page treat back as unhandled and cancel the review.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShow() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHide() {
        // Do nothing
    }
}
