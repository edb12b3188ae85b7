/*
 * Shows the current mode's title as a text label and hides it while a video capture runs.
 * updateTitle sets the text on the UI thread and leaves it empty for the photo mode group or a
 * missing configuration. show and hide only change the flag that needShow returns, then ask the
 * refresher supplied through setRefresher to refresh. setVisible applies a visibility and also
 * toggles the mode close button and the indicator bar background. For video modes,
 * onCurrentModeChanged registers a capture callback that posts hide when capture starts and show
 * when it completes or fails.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Util;

public class ModeIndicatorView extends TextView implements IPluginManager.CurrentModeChangedListener, Conflictable {
    private Refresher refresher;
    /**
     * Starts false, so needShow reports the label as hidden until show is called.
     */
    private boolean needShow = false;

    /**
     * Bound to the main looper so hide and show triggered by capture callbacks run there, whatever
     * thread delivers the callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public ModeIndicatorView(Context context) {
        super(context);
    }

    public ModeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setTypeFace(){
        Util.setLKTypeFace(getContext(), this);
        if (Util.isLKSupportedLanguages(getContext()) && CustomConfigurationUtil.isDMSupported()) {
            // The margin is changed only when layout params exist; if they are null, the typeface
            // is still applied without the margin.
            android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            if (null != layoutParams) {
                layoutParams.topMargin = AppUtil.getDimensionPixelSize(R.dimen.lktypeface_textview_margin_top_offset);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Posted so setTypeFace runs after the current inflation pass, when the view is more
        // likely to have its layout params.
        post(new Runnable() {
            public void run() {
                setTypeFace();
            }
        });
    }

    private boolean isNeedShown(ModeConfiguration attributes) {
        // Null counts as shown, and only a configuration whose modeGroupName is the photo mode
        // group hides the title. updateTitle filters out null before it calls this.
        if (attributes == null) {
            return true;
        }
        return !"com.huawei.camera2.mode.photo.PhotoMode".equals(attributes.modeGroupName);
    }

    @Override
    public void onCurrentModeChanged(ModePluginWrap currentMode) {
        if (null == currentMode) {
            return;
        }
        if (currentMode.isVideo()) {
            // Hide the indicator while recording and show it again once the capture ends
            currentMode.getModePlugin().getMode().getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessStarted(Mode.UserEventType eventType) {
                    // Posted rather than called directly so hide runs on the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hide();
                        }
                    });
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure reason) {
                    // A failed capture is handled like a completed one, so the label comes back
                    // even when capture fails.
                    onCaptureProcessCompleted(null, null);
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });                }
            });
        }
    }

    public void updateTitle(final ModePluginWrap currentMode) {
        // The cast requires the view's context to be an Activity. currentMode is only read inside
        // the runnable, so a null argument fails there rather than at the call.
        ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                ModeConfiguration configuration = currentMode.getModeConfiguration();
                if (configuration != null && isNeedShown(configuration)) {
                    String title = configuration.getModeTitle();
                    title = Util.toUpperCase(title, getContext());
                    // A null title becomes an empty string, so neither branch passes null to
                    // setText.
                    setText(title != null ? title : "");
                } else {
                    setText("");
                }
            }
        });
    }

    @Override
    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public boolean needShow() {
        return needShow;
    }

    @Override
    public int getPriority() {
        return 5;
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the label's space in the layout while it is hidden.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        final Activity act = (Activity)getContext();
        // The close button is looked up in the Activity and the bar in this view's root; if either
        // is missing it is skipped.
        View modeCloseButton = act.findViewById(R.id.mode_close_button);
        RelativeLayout modeIndicatorBar = (RelativeLayout) getRootView().findViewById(R.id.mode_indicator_bar);
        if (null != modeCloseButton){
            modeCloseButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (null != modeIndicatorBar) {
            if (visible) {
                modeIndicatorBar.setBackgroundResource(R.drawable.bg_camera_closebutton_background_emui);
            } else {
                modeIndicatorBar.setBackground(null);
            }
        }
    }

    /**
     * Records the request and asks for a refresh; with no refresher set, only the flag changes.
     */
    public void show() {
        needShow = true;
        if (refresher != null) {
            refresher.refresh();
        }
    }

    public void hide() {
        needShow = false;
        if (refresher != null) {
            refresher.refresh();
        }
    }
}
