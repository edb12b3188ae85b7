/*
 * Base state for the panorama state machine: each handler here only logs or returns a default, so
 * a concrete state overrides just the events it reacts to. States move by passing another state
 * class to mStateChanger and act on the shared PanoramaMode in mCurrentMode.
 */
package com.huawei.camera2.mode.panorama.state;

import com.huawei.camera2.mode.panorama.IPanoramaEventListener;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.utils.Log;

public abstract class AbstractPanoramaState implements IPanoramaEventListener, IPanoramaState{
    private static final String TAG = "OSGI_NCAM_" + AbstractPanoramaState.class.getSimpleName();

    protected PanoramaMode mCurrentMode;
    protected IPanoramaModeContext mContext;
    protected IPanoramaStateChanger mStateChanger;

    public AbstractPanoramaState(PanoramaMode mode, IPanoramaModeContext context, IPanoramaStateChanger stateChanger){
        mStateChanger = stateChanger;
        mContext = context;
        mCurrentMode = mode;
    }

    @Override
    public void onStart(){}

    @Override
    public void onStop(){}

    /**
     * False from onBackPressed, onCapture and onInterrupt is the default for states that do not
     * handle the event.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void onFocusLost() {
        Log.d(TAG, "onFocusLost in " + getClassName());
    }

    public boolean onCapture() {
        return false;
    }

    public boolean onInterrupt(boolean fromBackPress) {
        Log.d(TAG, "Call onInterrupt in "+getClassName());
        return false;
    }

    @Override
    public void onPanoramaStopped() {
        Log.d(TAG, "Call onPanoramaStopped in "+getClassName());
    }

    @Override
    public void onPanoramaFinished(){
        Log.d(TAG, "Call onPanoramaFinished in "+getClassName());
    }

    @Override
    public void onPanoramaCanceled(){
        Log.d(TAG, "Call onPanoramaCanceled in "+getClassName());
    }

    @Override
    public void onCaptureAvailable(){
        Log.d(TAG, "Call onCaptureAvailable in "+getClassName());
    }

    /**
     * Simple name of the concrete subclass, so log lines show which state got the event.
     */
    protected String getClassName(){
        return this.getClass().getSimpleName();
    }

}
