/*
 * A relative layout holding a lottie icon that shows and toggles the audio status. Status texts,
 * the animation path and the toggle action come from an AudioPresenter or from a
 * TwinsAudioSwitcher, so initService or setDependencies must run before the view is attached or
 * clicked. On attach, and after each successful click, it refreshes the content description and
 * plays the animation again. A successful click also posts the status text to the main thread.
 * Visibility and layout changes are handed to the main thread as runnables, and the view always
 * measures to a fixed square of ICON_SIZE.
 */
package com.huawei.camera2.function.ixdezo.audio;

import tasks.PrepareRecorderTask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera.controller.hm.ModeActionRunnable;
import com.huawei.camera2.api.internal.UiActionRunnable;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.util.Optional;

/**
 * switch the audio status
 */
public class AudioSwitcherLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * the lottie audio status icon
     */
    private LottieShadowView lottieView;

    public static final int DEFAULT_STATE = 0;

    /**
     * Icon side in pixels, computed once at class load from 24dp; onMeasure forces both dimensions
     * to this value.
     */
    private static final int ICON_SIZE = AppUtil.dpToPixel(24);

    private TwinsAudioSwitcher model;

    private TipsPlatformService tipsService;

    /**
     * Set only through initService; while null the layout follows model.
     */
    private AudioPresenter presenter;

    public AudioSwitcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the message text, the "dual_video_pip" tag and 3000 to the tips service. The message
     * is unwrapped and cast without a check, so it must hold a String, and tipsService must
     * already be set.
     */
    public static void showTips(AudioSwitcherLayout self, Optional message) {
        self.tipsService.showToast((String) message.get(), "dual_video_pip", 3000);
    }

    /**
     * get optional string
     *
     * @param textId
     * @return optional
     */
    private Optional<String> getTextOrNull(int textId) {
        String text = null;
        try {
            // A missing resource is caught and logged, so an id with no resource, such as 0, gives
            // an empty Optional instead of throwing.
            text = getContext().getString(textId);
        } catch (Resources.NotFoundException e) {
            Log.error("AudioSwitcherLayout", "not found " + textId);
        }
        return Optional.ofNullable(text);
    }

    public final void setDependencies(TwinsAudioSwitcher model, TipsPlatformService tips) {
        this.model = model;
        this.tipsService = tips;
    }

    /**
     * Binds the layout to a presenter that drives it instead of a TwinsAudioSwitcher: clicks toggle
     * the presenter's audio status, and texts and animation come from its current status.
     *
     * @param presenter the presenter that owns this layout
     * @param tips tips service for the toast shown after a toggle
     */
    public final void initService(AudioPresenter presenter, TipsPlatformService tips) {
        this.presenter = presenter;
        this.tipsService = tips;
    }

    private int getStatusIndex() {
        // When the presenter is null these delegates read model, which then must have been set
        // through setDependencies.
        return presenter != null ? presenter.getCurrentAnnounce() : model.getStatusIndex();
    }

    private int getStatusLevel() {
        return presenter != null ? presenter.getCurrentToast() : model.getStatusLevel();
    }

    private Optional<String> getDirectionParameter() {
        return presenter != null ? presenter.getCurrentAnimationPath() : model.getDirectionParameter();
    }

    private boolean sendAudioParameters() {
        return presenter != null ? presenter.onAudioStatusChanged() : model.sendAudioParameters();
    }

    public final void setVisible(boolean visible) {
        Log.debug("AudioSwitcherLayout", "setVisible " + visible);
        // Nothing is changed inline; the flag and the code 1 are wrapped in a ModeActionRunnable
        // and handed to HandlerThreadUtil.runOnMainThread.
        HandlerThreadUtil.runOnMainThread(new ModeActionRunnable(this, visible, 1));
    }

    public final void updateLayout(RectF layoutRect) {
        Log.debug("AudioSwitcherLayout", "updateLayout: " + layoutRect);
        // A null rect is dropped here, so no runnable is posted for it.
        if (layoutRect == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(new UiActionRunnable(2, this, layoutRect));
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is set on attach and cleared on detach, so clicks are handled only while
        // the view is attached.
        setOnClickListener(this);

        Optional<String> resId = getTextOrNull(getStatusIndex());
        if (resId.isPresent()) {
            setContentDescription(resId.get());
        }

        // lottieView stays null when onFinishInflate found no lottie child, and then no animation
        // is started.
        if (lottieView != null) {
            lottieView.setAndPlayAnimation(getDirectionParameter().get(), true);
            SuitableAgingUtil.showLargeAtLongPressLottieView(getContext(), this, lottieView, null, true);
        }
    }

    @Override
    public final void onClick(View view) {
        if (lottieView == null) {
            Log.error("AudioSwitcherLayout", "lottieShadowView is null");
            return;
        }

        // The status is toggled first, and texts and animation are read afterwards so they reflect
        // the new status; nothing is refreshed when the toggle reports failure.
        boolean flag = sendAudioParameters();

        Log.debug("AudioSwitcherLayout", "onAudioStatusChanged success = " + flag);
        if (flag) {
            Optional<String> message = getTextOrNull(getStatusLevel());
            if (message.isPresent()) {
                // The message Optional, code 5 and this view are wrapped in a PrepareRecorderTask
                // and handed to the main thread instead of being used directly.
                HandlerThreadUtil.runOnMainThread(
                        new PrepareRecorderTask(5, this, message));
            }

            Optional<String> resId = getTextOrNull(getStatusIndex());
            if (resId.isPresent()) {
                setContentDescription(resId.get());
            }

            lottieView.setAndPlayAnimation(getDirectionParameter().get(), false);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnClickListener(null);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Looks the child up by a fixed view id, so the inflated layout must contain a
        // LottieShadowView with that id.
        lottieView = (LottieShadowView) findViewById(2131362670);
        Log.debug("AudioSwitcherLayout", "onFinishInflate " + lottieView);
        if (lottieView == null) {
            return;
        }

        ViewGroup.LayoutParams params = lottieView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            // Pins the icon to the parent's start edge, picking ALIGN_PARENT_END under
            // right-to-left layout and ALIGN_PARENT_START otherwise.
            int rule = (AppUtil.isLayoutDirectionRtl()) ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_START;
            ((RelativeLayout.LayoutParams) params).addRule(rule);
            lottieView.setLayoutParams(params);
        } else {
            Log.error("AudioSwitcherLayout", "lottieLp= " + params);
        }
    }

    @Override
    protected final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // This replaces whatever the superclass measured, so layout params cannot make the view
        // larger or smaller than ICON_SIZE.
        setMeasuredDimension(ICON_SIZE, ICON_SIZE);
    }
}
