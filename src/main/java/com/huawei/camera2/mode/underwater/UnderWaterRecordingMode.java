/*
 * Runs video recording with the under-water request parameter set, and drives it from the physical
 * volume keys instead of on-screen controls. active() sets the parameter on both flows, shows a
 * full-screen overlay whose hint labels line up with the volume keys, and registers a key callback
 * and a mode-switch callback; deactive() removes what active() added. Volume-up toggles pause and
 * resume, volume-down calls capture(null), and the end of a mode switch also calls capture(null).
 * The key callback and the switch callback share hasPaused and mPauseResumeEnableTime, and several
 * posted runnables share the measured label sizes. Recorder lifecycle overrides relabel the
 * volume-up hint on the main thread, and finishing a recording returns to the UnderWaterMode
 * group.
 */
package com.huawei.camera2.mode.underwater;

import com.huawei.camera.R;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.sound.SoundUtil;
import com.huawei.camera2.commonui.AutoRotateAdapter;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import android.content.Context;

public class UnderWaterRecordingMode extends AbstractVideoMode {
    private static final String TAG = "OSGI_NCAM_" + UnderWaterRecordingMode.class.getSimpleName();
    private View mContentView;
    /**
     * True after a volume-up press paused the recorder, so the next press resumes it; reset to
     * false when a mode switch ends.
     */
    private boolean hasPaused = false;

    private UserActionService mUserActionService;
    private ThumbnailDataKeeper mThumbnailDataKeeper;
    private ModeSwitchService mModeSwitchService;
    /**
     * Wall-clock millis of the last accepted pause/resume toggle or switch end; volume-up presses
     * less than 700 ms after it are ignored.
     */
    private long mPauseResumeEnableTime = 0;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public UnderWaterRecordingMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    protected void onRecordingStarted() {
        // Hops to the main thread because setPauseResumeText touches views.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setPauseResumeText(R.string.pause_recording);
            }
        });
    }

    /**
     * Filled by a runnable posted after the layout is first inflated in active(); they stay 0
     * until it runs, and the rotate params and top margins read them.
     */
    int stopTVRealHeight;
    int pauseTVRealHeight;
    /**
     * Pixel span between the two volume key positions minus the record margin. For example, keys
     * at 900 px and 600 px with a 40 px margin give 260 px.
     */
    int maxWidthAfterRotate90Degree;

    @Override
    public void onPaused() {
        super.onPaused();
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // While paused, the volume-up label offers resuming.
                setPauseResumeText(R.string.resume_recording);
            }
        });
    }

    /**
     * Compares the resolved string with the current text, so a call with the label already shown
     * does nothing. On a change it hides the label, waits one post for the new text to be laid
     * out, and re-registers it with a recomputed right-aligned translation before showing it
     * again. It needs mContentView, which only exists after active() has run.
     */
    private void setPauseResumeText(int id) {
        TextView volumeUpTextView = mContentView.findViewById(R.id.volume_up_tv_selector);
        String textNow = volumeUpTextView.getText().toString();
        if (!Objects.equals(context.getString(id), textNow)) {
            volumeUpTextView.setText(id);
            mContentView.findViewById(R.id.volume_up_tv_selector).setAlpha(0f);
            volumeUpTextView.post(new Runnable() {
                @Override
                public void run() {
                    // The post may run after the mode has lost its context, so registration is
                    // skipped then.
                    if (context == null) {
                        return;
                    }
                    // The new text has a different width, so the right-aligned translateX is
                    // recalculated and re-added under the same view.
                    AutoRotateAdapter.getInstance(context).add(new AutoRotateAdapter.AutoRotateParams
                            (mContentView.findViewById(R.id.volume_up_tv_selector))
                            .setTranslateX(AutoRotateAdapter.calcAlignRightTranslateX(mContentView.findViewById(R.id.volume_up_tv_selector)))
                            .setViewSizeData(pauseTVRealHeight, maxWidthAfterRotate90Degree));
                    AutoRotateAdapter.getInstance(context).forceRefresh();
                    mContentView.findViewById(R.id.volume_up_tv_selector).setAlpha(1f);
                }
            });
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setPauseResumeText(R.string.pause_recording);
            }
        });
    }

    @Override
    protected void onRecordingFinished() {
        HandlerThreadUtil.runOnMainThread(true, new Runnable() {
            @Override
            public void run() {
                // The label is reset before leaving, so the next recording starts with the pause
                // text.
                setPauseResumeText(R.string.pause_recording);
                pluginManagerController.setCurrentModeGroup("com.huawei.camera2.mode.underwater.UnderWaterMode", false);
            }
        });
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment, PluginManagerController pluginManagerController) {
        super.init(cameraEnvironment, pluginManagerController);
        // Not shown in the mode menu; onRecordingFinished switches back to the UnderWaterMode
        // group.
        attributes.modeName = "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode";
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 48;
        attributes.supportedCamera = 2;
        attributes.showInModeMenu = false;
        attributes.modeTitle = context.getString(R.string.mode_under_water_recording);
        attributes.modeTitleId = R.string.mode_under_water_recording;
        attributes.modeIcon = context.getDrawable(R.drawable.mode_under_water_recording);
        attributes.modeIconId = R.drawable.mode_under_water_recording;
        attributes.modeDesc = pluginContext.getString(R.string.mode_under_water_recording_desc);
        attributes.backToModeName = getBackToModeName();

        // active() and deactive() use both services without null checks, so init must run first.
        mUserActionService = platformService.getService(UserActionService.class);
        mModeSwitchService = platformService.getService(ModeSwitchService.class);
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // A fixed list that does not depend on the environment argument.
        return Arrays.asList(
                FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.SETTING_ENTRY,
                FeatureId.VIDEO_RESOLUTION,
                FeatureId.VIDEO_ENCODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE
        );
    }

    @Override
    public Configuration getConfiguration() {
        Configuration result = super.getConfiguration();
        // Adds this mode's attributes to the configuration built by the base class.
        result.add(attributes);
        return result;
    }

    @Override
    public void active() {
        super.active();
        // Capture and preview flows both get the same value, so the recorded video and the preview
        // are set up alike.
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_UNDER_WATER_MODE, (byte) 1);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_UNDER_WATER_MODE, (byte) 1);
        // thumbnailDataKeeper() must have been called before active(), because the keeper is used
        // here without a null check.
        mThumbnailDataKeeper.onModeActive(mode);
        // The layout is inflated once and reused across activations, so the size measurement below
        // is posted only on the first activation.
        if (mContentView == null) {
            mContentView = View.inflate(context, R.layout.under_water_picture_mode_layout, null);
            if (CustomConfigurationUtil.isDMSupported()) {
                HandlerThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.setLKTypeFace(context, (TextView) mContentView.findViewById(R.id.volume_down_tv_selector));
                        Util.setLKTypeFace(context, (TextView) mContentView.findViewById(R.id.volume_up_tv_selector));
                    }
                });
            }
            // Posted because measured sizes are 0 until the view has been measured. The posts on
            // this view run in order, so this runs before the registration posted below.
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    stopTVRealHeight = mContentView.findViewById(R.id.volume_down_tv_selector).getMeasuredHeight();
                    pauseTVRealHeight = mContentView.findViewById(R.id.volume_up_tv_selector).getMeasuredHeight();
                    maxWidthAfterRotate90Degree = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition())
                            - AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition())
                            - AppUtil.getDimensionPixelSize(R.dimen.under_water_record_margin);
                }
            });
        }

        // Kept invisible until the main-thread post below has applied the key-aligned margins, so
        // the labels do not show at their default spot.
        mContentView.setAlpha(0f);
        // Both labels are registered with the rotate adapter on every activation; deactive()
        // removes them.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                AutoRotateAdapter.getInstance(context).add(new AutoRotateAdapter.AutoRotateParams
                        (mContentView.findViewById(R.id.volume_down_tv_selector))
                        .setTranslateX(AutoRotateAdapter.calcAlignRightTranslateX(mContentView.findViewById(R.id.volume_down_tv_selector)))
                        .setViewSizeData(stopTVRealHeight, maxWidthAfterRotate90Degree));
                AutoRotateAdapter.getInstance(context).add(new AutoRotateAdapter.AutoRotateParams
                        (mContentView.findViewById(R.id.volume_up_tv_selector))
                        .setTranslateX(AutoRotateAdapter.calcAlignRightTranslateX(mContentView.findViewById(R.id.volume_up_tv_selector)))
                        .setViewSizeData(pauseTVRealHeight, maxWidthAfterRotate90Degree));
                AutoRotateAdapter.getInstance(context).forceRefresh();
            }
        });
        if (uiController != null) {
            // Back is handed to the mode and consumed by returning true. The listed main UI areas
            // are hidden, and the overlay accepts events with capture enabled.
            uiController.showFullScreenView(new SimpleFullScreenView(mContentView) {
                @Override
                public boolean onBackPressed() {
                    UnderWaterRecordingMode.this.onBackPressed();
                    return true;
                }

                @Override
                public List<FullScreenView.MainUiAears> needHideAreas() {
                    return  Arrays.asList(
                            FullScreenView.MainUiAears.EFFECT_BAR,
                            FullScreenView.MainUiAears.FOOTER_BAR,
                            FullScreenView.MainUiAears.INDICATOR_BAR,
                            FullScreenView.MainUiAears.TAB_BAR,
                            FullScreenView.MainUiAears.CURVE_BAR,
                            FullScreenView.MainUiAears.FOOT_HEAD_BG);
                }

                @Override
                public boolean canAcceptEvent() {
                    return true;
                }
            }.enableCapture(true));
        }
        // Each label and guide key is centred on its volume key: topMargin is the key position
        // minus half the view height. For example, a key at 600 px and a 40 px label give a 580 px
        // margin.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        mContentView.setAlpha(1f);
                        // Line up the hint texts and guide keys with the physical volume keys
                        ((ViewGroup.MarginLayoutParams) mContentView.findViewById(R.id.volume_down_tv_selector).getLayoutParams()).topMargin
                                = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition()) - stopTVRealHeight / 2;
                        ((ViewGroup.MarginLayoutParams) mContentView.findViewById(R.id.stop_recording_guide_key).getLayoutParams()).topMargin
                                = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition()) - mContentView.findViewById(R.id.stop_recording_guide_key).getMeasuredHeight() / 2;

                        ((ViewGroup.MarginLayoutParams) mContentView.findViewById(R.id.volume_up_tv_selector).getLayoutParams()).topMargin
                                = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition()) - pauseTVRealHeight / 2;
                        ((ViewGroup.MarginLayoutParams) mContentView.findViewById(R.id.pause_recording_guide_key).getLayoutParams()).topMargin
                                = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition()) - mContentView.findViewById(R.id.pause_recording_guide_key).getMeasuredHeight() / 2;
                        // The layout params were edited in place, so a layout pass must be
                        // requested for them to take effect.
                        mContentView.requestLayout();
                    }
                });
            }
        });
        // The same callback instances are removed in deactive(), so these fields must keep their
        // identity.
        mUserActionService.addKeyEventCallback(stopRecordingOnVolumeKey);
        mModeSwitchService.addModeSwitchCallback(startRecordingWhenModeSwitchEnd);
        if (uiController != null && uiController.getRecorderTimer() != null) {
            // Set to 1 here and set back to 0 in deactive().
            uiController.getRecorderTimer().setPositionType(1);
        }
    }

    @Override
    public void deactive() {
        super.deactive();
        // Removal is posted so it runs after any registration post still queued on the view.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                AutoRotateAdapter.getInstance(context).remove(mContentView.findViewById(R.id.volume_down_tv_selector));
                AutoRotateAdapter.getInstance(context).remove(mContentView.findViewById(R.id.volume_up_tv_selector));
            }
        });
        mThumbnailDataKeeper.onModeDeactive();
        mUserActionService.removeKeyEventCallback(stopRecordingOnVolumeKey);
        mModeSwitchService.removeModeSwitchCallback(startRecordingWhenModeSwitchEnd);
        // Removes the overlay shown by active().
        uiController.hideFullScreenView();
        if (uiController.getRecorderTimer() != null) {
            uiController.getRecorderTimer().setPositionType(0);
        }
    }

    private UserActionService.KeyEventCallback stopRecordingOnVolumeKey = new UserActionService.KeyEventCallback() {
        @Override
        public void onKeyEvent(KeyEvent event, UserActionService.KeyEventFrom from) {
            // Repeats from holding a key are dropped, so one hold gives at most one toggle or
            // capture.
            if (event.getRepeatCount() > 0) {
                return;
            }
            int code = event.getKeyCode();
            int action = event.getAction();
            if (KeyEvent.KEYCODE_VOLUME_UP == code) {
                if (action == KeyEvent.ACTION_DOWN) {
                    long now = System.currentTimeMillis();
                    // With the last toggle at t=1000, a press at 1500 is ignored (500 < 700) and a
                    // press at 1800 is accepted.
                    if (now - mPauseResumeEnableTime >= 700) {
                        // Pause and resume exist only on a Recorder flow; hasPaused chooses which
                        // one this press calls.
                        if (mode.getCaptureFlow() instanceof Recorder) {
                            if (hasPaused) {
                                SoundUtil.playSound(context, 1);
                                ((Recorder) mode.getCaptureFlow()).resume();
                                hasPaused = false;
                            } else {
                                SoundUtil.playSound(context, 7);
                                ((Recorder) mode.getCaptureFlow()).pause();
                                hasPaused = true;
                            }
                        }
                        // The throttle window restarts even when the flow is not a Recorder.
                        mPauseResumeEnableTime = System.currentTimeMillis();
                    }
                }
            } else if (KeyEvent.KEYCODE_VOLUME_DOWN == code) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // Volume-down has no throttle; each non-repeat press calls capture(null).
                    UnderWaterRecordingMode.this.capture(null);
                }
            }
        }
    };

    private ModeSwitchService.ModeSwitchCallback startRecordingWhenModeSwitchEnd = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(String inModeName, String inModeGroup, String outModeName, String outModeGroup) {

        }

        @Override
        public void onSwitchModeEnd() {
            // A switch ends with the recording not paused, and the throttle window restarts so a
            // volume-up within 700 ms is ignored.
            hasPaused = false;
            mPauseResumeEnableTime = System.currentTimeMillis();
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setPauseResumeText(R.string.pause_recording);
                }
            });
            // Called after the state reset, so a key press after it sees hasPaused false.
            UnderWaterRecordingMode.this.capture(null);
        }
    };

    /**
     * Setter-style injection that returns this plugin so the call can be chained; it must run
     * before active().
     */
    public ModePlugin thumbnailDataKeeper(ThumbnailDataKeeper thumbnailDataKeeper) {
        this.mThumbnailDataKeeper = thumbnailDataKeeper;
        return this;
    }
}
