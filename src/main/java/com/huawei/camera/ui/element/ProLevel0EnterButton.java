/*
 * Shows a pro adjust icon and, on click, switches the pro adjust bar on by setting
 * ShowProAdjustBarParameter to "on", forcing it open and committing it through the camera context.
 * Clicks within 200 ms of a handled click are ignored through a delayed handler message. The
 * button registers with its MenuParameter only so that updateUi runs; the refresh just makes it
 * visible and sets the icon.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.ShowProAdjustBarParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

public class ProLevel0EnterButton extends ImageView implements MenuUi {
    private static final String TAG = "CAMERA3_" + MenuEnterButton.class.getSimpleName();
    /**
     * Used only as a timer: message 1 is posted with a 200 ms delay and checked with hasMessages,
     * so no handler callback runs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MenuParameter mMenuParameter;
    private CameraContext mCameraContext;
    private ShowProAdjustBarParameter mShowProAdjustBar;

    public ProLevel0EnterButton(final Context context, MenuPreference menuPreference) {
        super(context);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        // Fetched once here and reused on every click, so each click changes this same parameter
        // instance.
        mShowProAdjustBar = mCameraContext.getParameter(ShowProAdjustBarParameter.class);
        AssertUtil.Assert(menuPreference != null);
        initialize(menuPreference);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A pending message means the last click was handled less than 200 ms ago.
                if (mHandler.hasMessages(1)) {
                    Log.d(TAG, "click too fast, do not handle");
                } else {
                    // The value is set and the bar forced open before the parameter is committed,
                    // so the commit carries both.
                    mShowProAdjustBar.set("on");
                    mShowProAdjustBar.forceOpen();
                    mCameraContext.setParameter(mShowProAdjustBar, false);
                    mHandler.sendEmptyMessageDelayed(1, 200);
                }
            }
        });
    }

    private void initialize(MenuPreference menuPreference) {
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(menuPreference.getParameterClass());
        // Registering lets the MenuParameter call updateUi; release removes the registration.
        mMenuParameter.addMenuUi(this);
        updateUi(false);
    }

    @Override
    public void updateUi(boolean enableAnimation) {
        // The refresh is posted so that it runs on the view's UI thread whatever thread calls
        // updateUi.
        post(new Runnable() {
            @Override
            public void run() {
                if (mMenuParameter != null) {
                    setVisibility(VISIBLE);
                    setImageResource(R.drawable.pro_adjust_icon);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setSupportIndex(int index) {

    }

    @Override
    public void release() {
        mMenuParameter.removeMenuUi(this);
    }
}
