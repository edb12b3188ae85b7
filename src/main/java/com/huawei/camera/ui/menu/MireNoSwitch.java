/*
 * A Switch that swallows touch events while MireNoMenu reports a MireNo change in progress, so it
 * cannot be toggled again until the worker thread reports that the change is finished.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Switch;

import com.huawei.camera.util.Log;

public class MireNoSwitch extends Switch implements MireNoMenu.MireNoStateListener {
    private static final String TAG = "CAMERA3_" + MireNoSwitch.class.getSimpleName();
    /**
     * Written from the worker thread in MireNoMenu and read on the UI thread; the field is
     * not volatile.
     */
    boolean mIsMireNoStateChanging = false;

    public MireNoSwitch(Context context) {
        super(context);
    }

    public MireNoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so the switch neither toggles nor passes the touch
        // on.
        if (mIsMireNoStateChanging)
            return true;
        return super.onTouchEvent(ev);
    }

    @Override
    public void onMireNoStateChanged(boolean stateChanging) {
        Log.d(TAG, "onMireNoStateChanged:" + stateChanging);
        // Set to true at the start of a change and to false when it finishes.
        mIsMireNoStateChanging = stateChanging;
    }

}
