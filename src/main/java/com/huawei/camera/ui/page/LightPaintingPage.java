/*
 * Runs the light painting sub mode controls on top of the wrapped mode page: a sub mode button
 * whose label follows the current ExposureModesParameter value, a help view, and the first-entry
 * menu. resume() looks up the views, builds the help component and then calls init() and
 * addListener() in that order to register for capture events, mode switch events and focus and
 * zoom bar status; pause() removes those listeners and resets both flags. The button is hidden
 * while capturing, while the focus or zoom bar is shown, and for the "default" and "super-night"
 * exposure values, and it is shown again when capture finishes or a bar hides. mIsCapturing and
 * mSwitchCaptureModeStart block the button click so the menu cannot open during capture or a mode
 * switch.
 */
package com.huawei.camera.ui.page;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.TimerState;
import com.huawei.camera.model.capture.ocr.OcrMode;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingCapturingState;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.model.parameter.menu.FocusLockedParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.component.LightPaintingHelpComponent;
import com.huawei.camera.ui.element.AbstractHwSeekBar;
import com.huawei.camera.ui.element.ButtonEventListener;
import com.huawei.camera.ui.element.ButtonEventNotifier;
import com.huawei.camera.ui.element.FocusBar;
import com.huawei.camera.ui.element.ZoomBar;
import com.huawei.camera.util.ActivityUtil;

import java.util.List;

/**
 * Page of the light painting mode: shows the sub mode button and its help.
 */
public class LightPaintingPage extends SlowShutterPage implements CaptureEventListener, CaptureModeSwitchEventListener,
        AbstractHwSeekBar.OnBarStatusChangedListener {
    private static final String TAG = "CAMERA3_" + LightPaintingPage.class.getSimpleName();

    /**
     * The wrapped mode page; it supplies the views and the UiManager that every step here goes
     * through.
     */
    private ModePage mPage;

    private View mLightPaintingButton;

    /**
     * Read on resume; its current value selects which support title becomes the button label.
     */
    private ExposureModesParameter mLightPaintingSubModeParameter;

    private TextView mLightPaintingButtonTextView;

    private FocusBar mFocusBar;

    private ZoomBar mZoomBar;

    private LightPaintingHelpComponent mLightPaintingHelpComponent;

    /**
     * Set by onCapturePrepare and onCaptureStart, cleared by onCaptureCanceled, onCaptureStop and
     * pause; while true, button clicks are ignored.
     */
    private boolean mIsCapturing = false;

    /**
     * True between onCaptureModeSwitchStart and onCaptureModeSwitchFinish, and reset on resume and
     * pause so a stale value cannot block clicks.
     */
    private boolean mSwitchCaptureModeStart = false;

    /**
     * Gets its fold listener in init() and loses it again in pause().
     */
    private ButtonEventNotifier mFlashButton;

    /**
     * some future operations need page object, so initialize the page object.
     * 
     * @param page
     *            page
     */
    public LightPaintingPage(ModePage page) {
        super(page);
        mPage = page;
    }

    @Override
    public void resume() {
        // The button is found by a raw resource id and its label by R.id.light_painting_text;
        // either may be null, and later steps check for that.
        mLightPaintingButton = mPage.getView().findViewById(2131623957);
        mLightPaintingButtonTextView = (TextView) mPage.getView().findViewById(R.id.light_painting_text);
        mFlashButton = (ButtonEventNotifier) mPage.getUiManager().findViewById(R.id.flash_button);

        // Without a camera context or activity, the method returns before the help component,
        // parameter and listeners are set up, so later calls rely on their own null checks.
        if (mPage.getUiManager() == null
                || mPage.getUiManager().getCameraContext() == null || mPage.getUiManager().getCameraContext().getActivity() == null) {
            return;
        }
        mLightPaintingHelpComponent = new LightPaintingHelpComponent(mPage.getUiManager().getCameraContext()
                .getActivity());
        if (mLightPaintingButton != null) {
            mLightPaintingButton.setVisibility(View.VISIBLE);
        }
        mLightPaintingSubModeParameter = mPage.getUiManager().getCameraContext()
                .getParameter(ExposureModesParameter.class);
        // init() must run first, because addListener() registers on the focus and zoom bars that
        // init() looks up.
        init();
        addListener();
        mSwitchCaptureModeStart = false;
    }

    @Override
    public void pause() {
        super.pause();
        if (mLightPaintingButton != null) {
            mLightPaintingButton.setVisibility(View.GONE);
        }
        CaptureModeParameter captureMode = mPage.getUiManager().getCameraContext()
                .getParameter(CaptureModeParameter.class);
        // Outside OCR mode the flash top menu is shown again when this page pauses; in OCR mode it
        // is left as it is.
        if (!OcrMode.class.getName().equals(captureMode.get())) {
            showTopButtonWhenLightPaintFlashGroupFold();
        }
        ((CameraListener) mPage.getUiManager().getCameraContext()).removeCaptureEventListener(this);
        if (mFocusBar != null) {
            mFocusBar.removeBarStatusChangedListener(this);
        }
        if (mZoomBar != null) {
            mZoomBar.removeBarStatusChangedListener(this);
        }
        ((CameraListener) mPage.getUiManager().getCameraContext()).removeCaptureModeSwitchEventListener(this);
        // Reset so the next resume does not start with clicks blocked.
        mIsCapturing = false;
        mSwitchCaptureModeStart = false;
        if (mFlashButton != null) {
            mFlashButton.setButtonEventListener(null);
        }
    }

    /**
     * Does nothing when the sub mode button was not found, so the bars, click handler, flash
     * listener and first-entry menu all depend on it.
     */
    private void init() {
        if (mLightPaintingButton != null) {
            mZoomBar = (ZoomBar) mLightPaintingButton.getRootView().findViewById(R.id.zoom_bar);
            mFocusBar = (FocusBar) mLightPaintingButton.getRootView().findViewById(R.id.focus_container);
            // The indicator layer is shown on entry; the capture callbacks below hide it and show
            // it again when isLocked() is true.
            mPage.getUiManager().showLayers(UiManager.LayerId.INDICATOR);
            mLightPaintingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Clicks during a capture or a capture mode switch are dropped so the menu
                    // cannot open over them.
                    if (mIsCapturing || mSwitchCaptureModeStart) {
                        return;
                    }
                    mPage.getUiManager().showLightPaintingMenu();
                }
            });
            if (mFlashButton != null) {
                mFlashButton.setButtonEventListener(new ButtonEventListener() {

                    @Override
                    public void onFold() {
                    }

                    @Override
                    public void onUnfold(int parent, Rect enableRect) {
                        // Only an unfold of the flash button group shows the help.
                        if (parent == R.id.flash_button && mLightPaintingHelpComponent != null) {
                            mLightPaintingHelpComponent.showHelp();
                        }
                    }
                });
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mPage.getUiManager()
                    .getCameraContext().getActivity());
            // The key defaults to true, so the menu opens on the first entry only; false is then
            // stored and later entries skip this step.
            if (preferences.getBoolean("first_enter_light_painting_key", true)) {
                mPage.getUiManager().showLightPaintingMenu();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("first_enter_light_painting_key", false);
                editor.apply();
                editor.commit();
            }
        }
    }

    private void addListener() {
        // The label is set from the current value before listening, so it is right even if no
        // change event follows.
        refreshLightPaintingButton(mLightPaintingSubModeParameter);
        if (mFocusBar != null) {
            mFocusBar.addBarStatusChangedListener(this);
        }
        if (mZoomBar != null) {
            mZoomBar.addBarStatusChangedListener(this);
        }
        ((CameraListener) mPage.getUiManager().getCameraContext()).addCaptureEventListener(this);
        ((CameraListener) mPage.getUiManager().getCameraContext()).addCaptureModeSwitchEventListener(this);
    }

    @Override
    public void hide() {
        if (mLightPaintingButton != null) {
            mLightPaintingButton.setVisibility(View.GONE);
        }
        mPage.hide();
    }

    @Override
    public void show() {
        if (mLightPaintingButton != null) {
            mLightPaintingButton.setVisibility(View.VISIBLE);
        }
        mPage.show();
    }

    @Override
    public void onParameterChanged(final Parameter parameter, final boolean restart) {
        if (parameter instanceof ExposureModesParameter) {
            // For these two values the method returns early, which also skips
            // super.onParameterChanged and the label refresh.
            if ((parameter.get().equals("default")
                    || parameter.get().equals("super-night"))) {
                setLayoutVisibility(View.GONE);
                return;
            } else {
                setLayoutVisibility(View.VISIBLE);
            }
            refreshLightPaintingButton((ExposureModesParameter) parameter);
        } else if (parameter instanceof CaptureModeParameter) {
            // Any capture mode other than LightPaintingMode hides the button, and the help is
            // hidden on every capture mode change.
            if (!LightPaintingMode.class.getName().equals(parameter.get())) {
                setLayoutVisibility(View.GONE);
            }
            if (mLightPaintingHelpComponent != null) {
                mLightPaintingHelpComponent.hideHelp();
            }
        }
        super.onParameterChanged(parameter, restart);
    }

    /**
     * Uses the title of the first support whose value equals the current value; for example, a
     * current value matching the second of three supports sets the label to that support's title.
     * With no match, or a null parameter or list, the label stays as it was.
     */
    private void refreshLightPaintingButton(ExposureModesParameter mode) {
        if (mode != null) {
            String oneMode = mode.get();
            List<Support> supports = mode.getSupports();
            if (supports != null) {
                for (int i = 0; i < supports.size(); i++) {
                    if (supports.get(i).getValue().equals(oneMode)) {
                        String title = supports.get(i).getTitle();
                        if (mLightPaintingButtonTextView != null) {
                            mLightPaintingButtonTextView.setText(title);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // Once the light painting capture is running, the button and help are hidden; a timer
        // state hides the indicator when isLocked() is true.
        if (captureState instanceof LightPaintingCapturingState) {
            setLayoutVisibility(View.GONE);
            if (mLightPaintingHelpComponent != null) {
                mLightPaintingHelpComponent.hideHelp();
            }
        } else if (captureState instanceof TimerState) {
            if (isLocked()) {
                mPage.getUiManager().hideLayers(UiManager.LayerId.INDICATOR);
            }
        }
        super.onCaptureStateChanged(captureState);
    }

    private void setLayoutVisibility(int visible) {
        // Returns early when the button is missing or already in the requested state, so no
        // UI-thread post is made.
        if (mLightPaintingButton == null || mLightPaintingButton.getVisibility() == visible) {
            return;
        }
        Parameter captureMode = mPage.getUiManager().getCameraContext().getParameter(CaptureModeParameter.class);
        // Hiding is always allowed, but showing only happens while the capture mode is
        // LightPaintingMode; a null capture mode parameter skips both. The change is posted
        // through ActivityUtil.runOnUiThread on the button's activity.
        if (captureMode != null && (visible != View.VISIBLE || LightPaintingMode.class.getName().equals(captureMode.get()))) {
            Activity act = (Activity) mLightPaintingButton.getContext();
            ActivityUtil.runOnUiThread(act, new Runnable() {
                @Override
                public void run() {
                    mLightPaintingButton.setVisibility(visible);
                }
            });
        }
    }

    private void showTopButtonWhenLightPaintFlashGroupFold() {
        mPage.getUiManager().showViews(R.id.flash_top_menu);
    }

    @Override
    public void onCapturePrepare() {
        mIsCapturing = true;
        // The flag is set before hiding, so a click that arrives meanwhile is already blocked.
        setLayoutVisibility(View.GONE);
    }

    @Override
    public void onCaptureCanceled() {
        mIsCapturing = false;
    }

    @Override
    public void onCaptureStart() {
        mIsCapturing = true;
        // The indicator layer is hidden under the same isLocked() condition that onCaptureFinished
        // uses to show it again.
        if (isLocked()) {
            mPage.getUiManager().hideLayers(UiManager.LayerId.INDICATOR);
        }
        setLayoutVisibility(View.GONE);
    }

    private boolean isLocked() {
        // Returns true when the parameter exists and its value is anything other than
        // "manual-locked"; a missing parameter gives false.
        FocusLockedParameter locked = mCameraContext.getParameter(FocusLockedParameter.class);
        if (locked != null && !"manual-locked".equals(locked.get())) {
            return true;
        }
        return false;
    }

    @Override
    public void onCaptureStop() {
        mIsCapturing = false;
    }

    @Override
    public void onCaptureFinished() {
        if (isLocked()) {
            mPage.getUiManager().showLayers(UiManager.LayerId.INDICATOR);
        }
        // setLayoutVisibility only shows the button while the capture mode is still
        // LightPaintingMode.
        setLayoutVisibility(View.VISIBLE);
    }

    @Override
    public void onFakeDataReport(int current, int max) {
    }

    @Override
    public void onShow(View view) {
        // Called when the focus or zoom bar is shown, so the button never overlaps a visible bar;
        // onHide brings it back.
        setLayoutVisibility(View.GONE);
    }

    @Override
    public void onHide(View view) {
        setLayoutVisibility(View.VISIBLE);
    }

    @Override
    public void onCaptureModeSwitchStart(boolean finish) {
        mSwitchCaptureModeStart = true;
    }

    @Override
    public void onCaptureModeSwitchFinish(boolean finish) {
        mSwitchCaptureModeStart = false;
    }

    @Override
    public boolean onBackPressed() {
        // When the page view is missing or not visible, back is not consumed; otherwise the help
        // gets the first chance, then the parent page.
        if (mPage.getView() == null || mPage.getView().getVisibility() != View.VISIBLE) {
            return false;
        }

        if (mLightPaintingHelpComponent != null && mLightPaintingHelpComponent.onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }
}
