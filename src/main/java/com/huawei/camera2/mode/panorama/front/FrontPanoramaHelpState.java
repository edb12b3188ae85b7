/*
 * Help state for front panorama that inflates a help layout, binds its remind checkbox and start
 * button, and then moves on to PanoramaPreviewState, which is where every exit path in this class
 * leads. Two booleans, stored as the strings "true" or "false" in the persist_forever store, steer
 * onStart: the remind value set by the checkbox, and a flag recording whether the full-screen path
 * was taken. While a countdown reported through onCountDownStart is running, onStart only records
 * which switch it wanted. onCountDownStop then performs that switch.
 */
package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera.R;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaMode;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.mode.panorama.state.IPanoramaStateChanger;
import com.huawei.camera2.mode.panorama.state.PanoramaPreviewState;
import com.huawei.camera2.mode.panorama.ui.front.FrontPanoramaHelpComponent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public class FrontPanoramaHelpState extends AbstractPanoramaState {
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaHelpState.class.getSimpleName();

    /**
     * Main-thread handler that the start button uses to run the hide-and-switch work on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout mFrontPanoramaHelpComponentLayout = null;
    private FrontPanoramaHelpComponent mFrontPanoramaHelpComponentView;
    private CheckBox mFrontPanoramaHelpRemindCheckBox;
    private Button mFrontPanoramaHelpComponentButton;
    /**
     * In-memory copy of the persisted is_show_full_screen_provider flag; it is reloaded in each
     * onStart and written back together with the stored value.
     */
    private boolean isShowFullScreenProvider = false;


    private Handler mAfterJiongJiongShowHelpHandler = new Handler(Looper.getMainLooper());
    /**
     * Delayed copy of onStart's else branch, posted 100 ms after a countdown stops. The
     * current-state check makes it do nothing if the state changed during the delay, and
     * cleanRunnable can cancel it before it runs.
     */
    private Runnable mAfterJiongJionShowHelpRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
                @Override
                public void run() {
                    if (mContext.getCurrentState() instanceof FrontPanoramaHelpState) {
                        mStateChanger.changeState(PanoramaPreviewState.class);
                        isShowFullScreenProvider = true;
                        writeIsShowFullScreenFroviderValue(true);
                    }
                }
            });
        }
    };

    /**
     * The two need* flags record a switch that onStart deferred; onCountDownStop clears each one
     * once it has carried that switch out.
     */
    private boolean isCountDownStart = false;
    private boolean isCountDownStop = true;
    private boolean needShowAfterCountDownStop = false;
    private boolean needChangeStateAfterCountDownStop = false;

    public FrontPanoramaHelpState(PanoramaMode mode, IPanoramaModeContext context, IPanoramaStateChanger stateChanger) {
        super(mode, context,stateChanger);
        this.mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()  help");

        initFrontPanoramaHelpComponentView();

        // Both values default to false when nothing is stored, so a first run takes the else
        // branch.
        isShowFullScreenProvider = readIsShowFullScreenFroviderValue();
        boolean needShow = readFrontPanoramaHelpRemindValue();

        if (needShow && !isShowFullScreenProvider) {
            Log.d(TAG, "onStart()  help changeState PanoramaPreviewState");
            // 这个地方需要做延时处理。等倒计时停止后再切换状态到PanoramaPreviewState。
            if (isCountDownStart) {
                // This deferred switch leaves the flag unchanged, and onCountDownStop performs it
                // at once, with no delay.
                needChangeStateAfterCountDownStop = true;
            } else {
                mStateChanger.changeState(PanoramaPreviewState.class);
            }
        } else {
            // 这个地方需要做延时处理。等倒计时停止后再切换状态到PanoramaPreviewState。
            if (isCountDownStart) {
                // Example: with a countdown running and the remind value false, this flag is set,
                // the runnable fires 100 ms after the stop, switches to preview and stores true.
                needShowAfterCountDownStop = true;
            } else {
                // Switches only while this state is still current, then sets the full-screen flag
                // to true both in memory and in preferences.
                ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        if (mContext.getCurrentState() instanceof FrontPanoramaHelpState) {
                            mStateChanger.changeState(PanoramaPreviewState.class);
                            isShowFullScreenProvider = true;
                            writeIsShowFullScreenFroviderValue(true);
                        }
                    }
                });
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Removes a delayed switch queued by onCountDownStop; if none is queued, it has no effect.
     */
    public void cleanRunnable(){
        mAfterJiongJiongShowHelpHandler.removeCallbacks(mAfterJiongJionShowHelpRunnable);
    }


    /**
     * Inflates only when a plugin context exists. The layout field is not cleared first, so a
     * layout from an earlier call is bound again, and with no layout at all the views stay
     * unbound.
     */
    private void initFrontPanoramaHelpComponentView() {
        if (mContext.getPluginContext() != null) {
            mFrontPanoramaHelpComponentLayout = (RelativeLayout) mContext.getPluginContext().inflateLayout(
                    R.layout.front_panorama_help_component_layout, null);
        }

        if (mFrontPanoramaHelpComponentLayout != null) {
            mFrontPanoramaHelpComponentView = (FrontPanoramaHelpComponent) mFrontPanoramaHelpComponentLayout
                    .findViewById(R.id.front_panorama_help_component);
            mFrontPanoramaHelpComponentView.setContext(mContext);

            mFrontPanoramaHelpRemindCheckBox = (CheckBox) mFrontPanoramaHelpComponentLayout
                    .findViewById(R.id.front_panorama_help_remind_checkbox);
            boolean value = readFrontPanoramaHelpRemindValue();
            // The checkbox starts from the stored remind value, so it shows the last choice saved
            // by its click listener.
            mFrontPanoramaHelpRemindCheckBox.setChecked(value);
            // 点击时保存“不再提示”的勾选状态
            mFrontPanoramaHelpRemindCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writeFrontPanoramaHelpRemindValue(mFrontPanoramaHelpRemindCheckBox.isChecked());
                }
            });

            mFrontPanoramaHelpComponentButton = (Button) mFrontPanoramaHelpComponentLayout
                    .findViewById(R.id.start_capture);
            mFrontPanoramaHelpComponentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mContext.getUIController() != null) {
                                mContext.getUIController().hideFullScreenView();
                            }
                            // Clearing the flag lets the next onStart take the first branch
                            // whenever the remind value is true.
                            isShowFullScreenProvider = false;
                            writeIsShowFullScreenFroviderValue(false);
                            mStateChanger.changeState(PanoramaPreviewState.class);
                        }
                    });
                }
            });
        }
    }

    private boolean readIsShowFullScreenFroviderValue() {
        String ret = PreferencesUtil.readString("persist_forever", "is_show_full_screen_provider",
                "false");
        // Any stored text other than exactly "true" reads as false.
        return "true".equals(ret);
    }

    private void writeIsShowFullScreenFroviderValue(boolean value) {
        String strValue = "false";
        if (value) {
            strValue = "true";
        }
        PreferencesUtil.writeString(mContext.getPreferences(), "persist_forever", "is_show_full_screen_provider", strValue);
    }

    private boolean readFrontPanoramaHelpRemindValue() {
        String ret = PreferencesUtil.readString("persist_forever", "front_panorama_help_remind_value",
                "false");
        return "true".equals(ret);
    }

    private void writeFrontPanoramaHelpRemindValue(boolean value) {
        String strValue = "false";
        if (value) {
            strValue = "true";
        }

        PreferencesUtil.writeString(mContext.getPreferences(), "persist_forever", "front_panorama_help_remind_value", strValue);
    }

    // 倒计时期间推迟状态切换，倒计时结束后再执行
    public void onCountDownStart() {
        isCountDownStart = true;
        isCountDownStop = false;
    }

    // 倒计时结束，执行倒计时期间推迟的显示或状态切换
    public void onCountDownStop() {
        // The countdown marks are cleared first, so a state started after this call switches at
        // once instead of deferring.
        isCountDownStop = true;
        isCountDownStart = false;
        if (needShowAfterCountDownStop) {
            // The full-screen path waits 100 ms and passes through the runnable's state check,
            // while the plain switch below happens immediately.
            mAfterJiongJiongShowHelpHandler.postDelayed(mAfterJiongJionShowHelpRunnable, 100);
            needShowAfterCountDownStop = false;
        }
        if (needChangeStateAfterCountDownStop) {
            mStateChanger.changeState(PanoramaPreviewState.class);
            needChangeStateAfterCountDownStop = false;
        }
    }
}
