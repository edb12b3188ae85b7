/*
 * Runs the single tips button for the current camera mode. On each mode change it takes the first
 * full-screen hint view, the first on-screen text and the first click listener from the mode's
 * hint contents, and listens to the menu option linked to each so its value can switch that kind
 * on or off. updateButtonVisibility decides from these three content/flag pairs and the recording
 * state whether the button is shown; capture-process callbacks change the recording state and post
 * the update to the main looper. Clicks alternate isHintShown between opening the highest-priority
 * hint (view, then text, then listener) and closing it. Orientation events rebuild and re-add both
 * buttons' layout params.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.element.ExtendableHintView;
import com.huawei.camera2.commonui.NotchCompatible;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.processor.PositionRelativeToPreviewUpdater;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves both the tips button (registered in updateButtonVisibility) and the close
 * button built in the constructor, so it must handle both the open and the close path.
 */
class TipHintManager implements View.OnClickListener
{
    private static final String TAG = "TipHintManager";

    private final Context context;

    private final View btnShowHint;
    private final ImageView btnHideHint;
    private final UiController uiController;
    private final HintRelativeLayout fullScreenLayout;
    /**
     * Main-looper handler through which onRecordStarted and onRecordStopped post visibility
     * updates, so the view work runs on the main thread whichever thread the capture callback
     * fires on.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The hint of each kind, its linked option name and its on/off flag stay filled from one mode
     * change until the next, when they are all reset and re-read.
     */
    private View hintView = null;
    private String hintViewOption = null;
    private String hintText = null;
    private String hintTextOption = null;
    private TipConfiguration.TipsStatusListener hintOnclickListener = null;
    private String hintOnclickOption = null;
    /**
     * True while a hint opened by showHint counts as open; onClick, the blank-space click,
     * onBackPressed and hideHintView each flip it, and the close button icon follows it.
     */
    private boolean isHintShown = false;
    private boolean needNotifyOnclick = false;
    /**
     * Each flag is set to true on every mode change and later follows whether the linked menu
     * option equals "on".
     */
    private boolean needShowHintView = false;
    private boolean needShowHintText = false;

    /**
     * Any value other than "on", null included, turns the full-screen hint off; the button state
     * is then recomputed at once.
     */
    private MenuConfigurationService.MenuConfigurationListener onHintViewOptionValueChanged = new MenuConfigurationService.MenuConfigurationListener()
    {
        @Override
        public void onConfigurationChanged(int operation, String key, String newValue)
        {
            needShowHintView = "on".equals(newValue);
            updateButtonVisibility();
        }

        @Override
        public void onStoredConfigurationChanged(int operation, String key, String newValue)
        {

        }
    };

    /**
     * Same rule as the view listener, applied to the on-screen text hint.
     */
    private MenuConfigurationService.MenuConfigurationListener onHintTextOptionValueChanged = new MenuConfigurationService.MenuConfigurationListener()
    {
        @Override
        public void onConfigurationChanged(int operation, String key, String newValue)
        {
            needShowHintText = "on".equals(newValue);
            updateButtonVisibility();
        }

        @Override
        public void onStoredConfigurationChanged(int operation, String key, String newValue)
        {

        }
    };

    /**
     * Same rule again, for the click-listener kind of hint.
     */
    private MenuConfigurationService.MenuConfigurationListener onHintOnclickOptionValueChanged = new MenuConfigurationService.MenuConfigurationListener()
    {
        @Override
        public void onConfigurationChanged(int operation, String key, String newValue)
        {
            needNotifyOnclick = "on".equals(newValue);
            updateButtonVisibility();
        }

        @Override
        public void onStoredConfigurationChanged(int operation, String key, String newValue)
        {

        }
    };

    private final TipService tipService;
    private final MenuConfigurationService menuConfigurationService;
    private ModePluginWrap mCurrentMode;
    /**
     * Close button icons: tipHintDrawableIcon for the closed state, tipShowDrawableIcon for the
     * open state.
     */
    final Drawable tipHintDrawableIcon, tipShowDrawableIcon;

    /**
     * While true, updateButtonVisibility hides the button and leaves any on-screen text alone.
     */
    private boolean isInRecording;

    /**
     * hintName is the preference key for the one-time automatic opening; needShowHintViewFirstTime
     * comes from the same hint content as hintView.
     */
    private String hintName;
    private boolean needShowHintViewFirstTime;

    public TipHintManager(View btnShowHint, TipService tipService, UiController uiController, MenuConfigurationService menuConfigurationService)
    {
        this.context = btnShowHint.getContext();
        this.btnShowHint = btnShowHint;
        this.tipService = tipService;
        this.uiController = uiController;
        this.menuConfigurationService = menuConfigurationService;
        // Container that holds hintView and the close button while the hint is shown full screen;
        // a tap on its empty area closes the hint.
        this.fullScreenLayout = new HintRelativeLayout(this.context);
        this.fullScreenLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Listen to the click on blank space to hide hint view.
                if (isHintShown)
                {
                    // Close the view, flip the flag back to false and restore the closed-state
                    // icon, keeping all three in step.
                    hideFullScreenView();
                    isHintShown = !isHintShown;
                    btnHideHint.setImageDrawable(tipHintDrawableIcon);
                }
            }
        });
        // The close button copies the show button's layout params and padding so it first sits in
        // the same place; onOrientationChanged later gives it its own params.
        btnHideHint = new RotateImageView(this.context);
        btnHideHint.setId(R.id.hide_hint_btn);
        btnHideHint.setOnClickListener(this);
        btnHideHint.setLayoutParams(btnShowHint.getLayoutParams());
        btnHideHint.setPadding(btnShowHint.getPaddingLeft(), btnShowHint.getPaddingTop(), btnShowHint.getPaddingRight(), btnShowHint.getPaddingBottom());
        btnHideHint.setContentDescription(AppUtil.getString(R.string.accessibility_close_btn));
        // The closed-state icon is loaded from this context and the open-state icon from the theme
        // context.
        tipHintDrawableIcon = this.context.getDrawable(2130838353);
        tipShowDrawableIcon = AppUtil.getThemeContext().getDrawable(2130838352);
        // Whenever the close button's position relative to the preview changes, the icon that
        // matches isHintShown is applied again; isInsidePreview plays no part.
        new PositionRelativeToPreviewUpdater().bus(uiController.getBus()).setListener(btnHideHint, new PositionRelativeToPreviewUpdater.OnPositionChanged() {
            @Override
            public void onChanged(boolean isInsidePreview) {
                if (isHintShown){
                    btnHideHint.setImageDrawable(tipShowDrawableIcon);
                } else {
                    btnHideHint.setImageDrawable(tipHintDrawableIcon);
                }
            }
        }).start();
    }

    private void hideFullScreenView()
    {
        this.uiController.hideFullScreenView();
    }

    @Override
    public void onClick(final View v)
    {
        // First click: isHintShown is false, showHint runs and the flag becomes true. Second
        // click: the close branch tests the same view, text, listener order, so it closes the kind
        // that was opened, provided the flags have not changed in between.
        Log.d(TAG, "isHintShown=" + isHintShown);
        if (!isHintShown)
        {
            showHint(v);
            btnHideHint.setImageDrawable(tipShowDrawableIcon);
        }
        else
        {
            // Only the first present and enabled kind is closed, the same priority showHint uses.
            if (hintView != null && needShowHintView)
            {
                uiController.hideFullScreenView();
            }
            else if (hintText != null && needShowHintText)
            {
                tipService.hideOnScreenHint(hintText);
            }
            else if (hintOnclickListener != null && needNotifyOnclick)
            {
                hintOnclickListener.onClick(v);
            }
            v.setContentDescription(AppUtil.getString(R.string.accessibility_close_btn));
            // Needs mCurrentMode, so onCurrentModeChanged must have run before any click.
            ReporterWrap.atModeIntroduceStatus(mCurrentMode.getModeConfiguration().getName(), "close");
            btnHideHint.setImageDrawable(tipHintDrawableIcon);
        }
        isHintShown = !isHintShown;
    }

    /**
     * Opens exactly one kind of hint; isHintShown is not changed here, since the caller owns it.
     */
    private void showHint(View v)
    {
        // When both a text and an extendable view exist, the text either goes into the view as an
        // item or the view is cleared, so it appears inside the full-screen hint and not as a
        // separate on-screen hint.
        if (hintText != null && hintView != null && hintView instanceof ExtendableHintView)
        {
            if (needShowHintText)
            {
                ((ExtendableHintView)hintView).addItem(null, hintText);
            }
            else
            {
                ((ExtendableHintView)hintView).reset();
            }
        }
        // removeAllViews comes first because a View can have only one parent; adding hintView or
        // the close button again while still attached would throw IllegalStateException.
        if (hintView != null && needShowHintView)
        {
            fullScreenLayout.removeAllViews();
            fullScreenLayout.addView(hintView);
            fullScreenLayout.addView(btnHideHint);
            this.uiController.showFullScreenView(new HintFullScreenView(fullScreenLayout));
            ReporterWrap.reportCameraTipModeName(mCurrentMode.getModeConfiguration().getName());
        }
        else if (hintText != null && needShowHintText)
        {
            tipService.showOnScreenHint(hintText);
        }
        else if (hintOnclickListener != null && needNotifyOnclick)
        {
            hintOnclickListener.onClick(v);
        }
        // The accessibility text switches to the open string here; the close path in onClick
        // switches it back.
        v.setContentDescription(AppUtil.getString(R.string.accessibility_open_btn));
        ReporterWrap.atModeIntroduceStatus(mCurrentMode.getModeConfiguration().getName(), "open");
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    public void onCurrentModeChanged(final ModePluginWrap currentMode)
    {
        Log.begin(TAG, "TipHintManager onCurrentModeChanged");
        // Only capture flows that are Recorders get the callback that tracks recording; a new
        // callback is added on each such mode change.
        if (currentMode.getModePlugin().getMode().getCaptureFlow() instanceof Recorder)
        {
            currentMode.getModePlugin().getMode().getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback()
            {
                @Override
                public void onCaptureProcessPrepare()
                {
                    super.onCaptureProcessPrepare();
                    // For the super slow motion mode, recording counts as started already at the
                    // prepare stage, so the button is hidden before capture begins.
                    if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentMode.getModeConfiguration().getName()))
                    {
                        // Super slow motion recording is tracked from the prepare stage
                        onRecordStarted();
                    }
                }

                @Override
                public void onCaptureProcessPrepareFailed()
                {
                    // A failed prepare, completion, cancel or failure each end recording and bring
                    // the button back.
                    super.onCaptureProcessPrepareFailed();
                    // recording cannot be in progress after prepare failed
                    onRecordStopped();
                }

                @Override
                public void onCaptureProcessStarted(Mode.UserEventType type)
                {
                    super.onCaptureProcessStarted(type);
                    onRecordStarted();
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result)
                {
                    super.onCaptureProcessCompleted(captureParameter, result);
                    onRecordStopped();
                }

                @Override
                public void onCaptureProcessCanceled()
                {
                    super.onCaptureProcessCanceled();
                    onRecordStopped();
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure)
                {
                    super.onCaptureProcessFailed(failure);
                    onRecordStopped();
                }
            });
        }

        // Listeners linked to the previous mode's option names are removed before those names are
        // cleared; otherwise old options would keep changing this mode's flags.
        mCurrentMode = currentMode;
        if (hintViewOption != null)
        {
            menuConfigurationService.removeMenuConfigurationListener(onHintViewOptionValueChanged, hintViewOption);
        }
        if (hintTextOption != null)
        {
            menuConfigurationService.removeMenuConfigurationListener(onHintTextOptionValueChanged, hintTextOption);
        }
        if (hintOnclickOption != null)
        {
            menuConfigurationService.removeMenuConfigurationListener(onHintOnclickOptionValueChanged, hintOnclickOption);
        }


        // mOldMode holds the previous mode's configuration name. An open hint is closed on the
        // first call or when the name differs, so entering the same mode again leaves it open.
        if(mOldMode == null || !mOldMode.equals(mCurrentMode.getModeConfiguration().getName())) {
            hideHintView();
        }


        this.hintView = null;
        this.hintViewOption = null;
        this.hintText = null;
        this.hintTextOption = null;
        this.hintOnclickListener = null;
        this.hintOnclickOption = null;
        // Flags start true, so a hint kind with no linked option name is always enabled.
        this.needShowHintView = true;
        this.needShowHintText = true;
        this.needNotifyOnclick = true;
        this.isInRecording = false;
        this.needShowHintViewFirstTime = false;
        // With every hint field now null, this hides the button, drops its click listener and
        // clears on-screen text until the new contents are read.
        updateButtonVisibility();
        List<TipConfiguration.HintContent> hintContents = currentMode.getHintContents();
        // For each kind, the first content that provides it wins, and its option name comes from
        // that same content. Example: contents [A{text "t", option "x"}, B{view v, option "y"}]
        // give hintText "t" gated by "x" and hintView v gated by "y".
        for (TipConfiguration.HintContent hintContent : hintContents)
        {
            if (hintView == null && hintContent.getView() != null)
            {
                hintView = hintContent.getView();
                hintName = hintContent.getName();
                hintViewOption = hintContent.getOptionConfigurationName();
                needShowHintViewFirstTime = hintContent.isNeedShowFirstTime();
            }
            if (hintText == null && hintContent.getText() != null)
            {
                hintText = hintContent.getText();
                hintTextOption = hintContent.getOptionConfigurationName();
            }
            if (hintOnclickListener == null && hintContent.getTipsOnclickListener() != null)
            {
                hintOnclickListener = (TipConfiguration.TipsStatusListener)hintContent.getTipsOnclickListener();
                hintOnclickOption = hintContent.getOptionConfigurationName();
            }
        }
        // With a linked option, the flag is left to the listener; with none, the button is
        // refreshed now while the flag is still true.
        if (hintView != null)
        {
            if (hintViewOption != null)
            {
                menuConfigurationService.addMenuConfigurationListener(onHintViewOptionValueChanged, hintViewOption);
            }
            else
            {
                updateButtonVisibility();
            }
        }
        if (hintText != null)
        {
            if (hintTextOption != null)
            {
                menuConfigurationService.addMenuConfigurationListener(onHintTextOptionValueChanged, hintTextOption);
            }
            else
            {
                updateButtonVisibility();
            }
        }
        if (hintOnclickListener != null)
        {
            // The listener is given the tips button view.
            hintOnclickListener.setTipsView(btnShowHint);
            if (hintOnclickOption != null)
            {
                menuConfigurationService.addMenuConfigurationListener(onHintOnclickOptionValueChanged, hintOnclickOption);
            }
            else
            {
                updateButtonVisibility();
            }
        }
        // Kept for the next call's same-mode check.
        mOldMode = mCurrentMode.getModeConfiguration().getName();
        Log.end(TAG, "TipHintManager onCurrentModeChanged");
    }

    private void onRecordStarted()
    {
        isInRecording = true;
        mHandler.post(() -> updateButtonVisibility());
    }

    private void onRecordStopped()
    {
        isInRecording = false;
        mHandler.post(() -> updateButtonVisibility());
    }

    /**
     * Called on every state change: mode switch, option change, recording start or stop.
     */
    private void updateButtonVisibility()
    {
        if (!isInRecording)
        {
            // Passing null clears the on-screen text hint whenever no recording is running.
            tipService.hideOnScreenHint(null);
        }
        // The button shows when at least one kind is present and enabled and no recording runs.
        // Example: view present but off, text present and on, not recording: the button shows and
        // a click shows the text.
        if ((hintView != null && needShowHintView || hintText != null && needShowHintText || hintOnclickListener != null
                && needNotifyOnclick)
                && !isInRecording)
        {
            btnShowHint.setOnClickListener(this);
            // One-time auto-open: if no value is stored under hintName in "persist_never_restore",
            // a click is simulated (this listener was set just above, so it reaches onClick) and
            // "done" is written so later calls skip it.
            if (needShowHintViewFirstTime)
            {
                String name = hintName;
                Log.d(TAG, "hintname: " + hintName);
                String introduction = PreferencesUtil.readString("persist_never_restore", name, null);
                if (introduction == null)
                {
                    btnShowHint.callOnClick();
                    PreferencesUtil.writeString("persist_never_restore", name, "done");
                }
            }
            if (btnShowHint instanceof VisibleConflictable)
            {
                ((VisibleConflictable)btnShowHint).setVisible(true, 2);
            }
            // The accessibility label is set only on the visible path.
            btnShowHint.setContentDescription(context.getString(R.string.more_popmenu_item_title_tipes));
        }
        else
        {
            // Removing the listener makes taps on the hidden button do nothing.
            btnShowHint.setOnClickListener(null);
            if (btnShowHint instanceof VisibleConflictable)
            {
                ((VisibleConflictable)btnShowHint).setVisible(false, 2);
            }
        }
    }

    /**
     * Clears only the on-screen text hint; an open full-screen hint and isHintShown stay as they
     * are.
     */
    public void onPause()
    {
        tipService.hideOnScreenHint(null);
    }

    /**
     * Wraps fullScreenLayout so uiController can show it; back presses and visibility changes keep
     * the rest of the screen and the close button in step.
     */
    private class HintFullScreenView extends SimpleFullScreenView
    {
        private final Context context;

        public HintFullScreenView(final View view)
        {
            super(view);
            this.context = view.getContext();
        }

        @Override
        public boolean onBackPressed()
        {
            // A back press flips isHintShown and the close icon to match.
            isHintShown = !isHintShown;
            if (isHintShown)
            {
                btnHideHint.setImageDrawable(tipShowDrawableIcon);
            }
            else
            {
                btnHideHint.setImageDrawable(tipHintDrawableIcon);
            }
            return false;
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas()
        {
            // The list holds only NONE.
            List<FullScreenView.MainUiAears> hideAears = new ArrayList<FullScreenView.MainUiAears>();
            hideAears.add(FullScreenView.MainUiAears.NONE);
            return hideAears;
        }

        @Override
        public void onVisibilityChanged(int visibility)
        {
            // The context must be an Activity whose layout contains preview_area, since
            // previewArea is used directly below.
            PreviewArea previewArea = (PreviewArea)((Activity)context).findViewById(R.id.preview_area);
            View tipScreenArea = ((Activity)context).findViewById(R.id.tip_screen_area_container);
            View waveLayout = ((Activity)context).findViewById(R.id.wave_layout);
            // While the hint is visible, the tip screen area, the wave layout on curve screens,
            // the preview overlay and (in the two pro modes) the close button are hidden; all are
            // restored when it goes away.
            if (visibility == View.VISIBLE)
            {
                if (tipScreenArea instanceof VisibleConflictable)
                {
                    ((VisibleConflictable)tipScreenArea).setVisible(false, 2);
                }
                if (Util.isCurveScreen(context) && waveLayout != null)
                {
                    waveLayout.setVisibility(View.GONE);
                }
                previewArea.hidePreviewOverlay();
                updateBtnHideHintVisibility(View.GONE);
            }
            else
            {
                if (tipScreenArea instanceof VisibleConflictable)
                {
                    ((VisibleConflictable)tipScreenArea).setVisible(true, 2);
                }
                if (Util.isCurveScreen(context) && waveLayout != null)
                {
                    waveLayout.setVisibility(View.VISIBLE);
                }
                previewArea.showPreviewOverlay();
                updateBtnHideHintVisibility(View.VISIBLE);
            }
        }

        public void updateBtnHideHintVisibility(int visibility)
        {
            // Only the pro video and pro photo modes have their close button shown or hidden here;
            // in other modes it is left as it is.
            String modeName = mCurrentMode.getModeConfiguration().getName();
            if ("com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName)
                    || "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName))
            {
                btnHideHint.setVisibility(visibility);
            }
        }
    }

    /**
     * Layout that meets notch adaptation by padding hintView's top by the screen top height; it
     * does nothing when no hint view is set.
     */
    private class HintRelativeLayout extends RelativeLayout implements NotchCompatible
    {

        public HintRelativeLayout(Context context)
        {
            super(context, null);
        }

        @Override
        public void adaptLayoutForNotch(int screenTopHeight)
        {
            if (hintView != null)
            {
                UIUtil.setViewTopPadding(hintView, screenTopHeight);
            }
        }
    }

    /**
     * Runs for every event on landscape products, otherwise only when the reported orientation
     * value is 0.
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event)
    {
        if (CustomConfigurationUtil.isLandScapeProduct() || event.getOrientationChanged() == 0)
        {
            final RelativeLayout.LayoutParams lpBtnShow = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Spacing and margin pass through toBaseDimension here; moreMenuOffsetPreviewRight
            // stays a raw pixel size and is converted only for the landscape top margin.
            int itemVerticalSpacing = AppUtil.toBaseDimension(context.getResources().getDimensionPixelSize(R.dimen.top_menu_item_vertical_spacing));
            int marginValue = AppUtil.toBaseDimension(context.getResources().getDimensionPixelOffset(R.dimen.tip_hint_margin));
            int moreMenuOffsetPreviewRight = AppUtil.getDimensionPixelSize(R.dimen.more_menu_offset_preview_right);
            int degree = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(event.getOrientationChanged());
            if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct())
            {
                itemVerticalSpacing = AppUtil.toBaseDimension(context.getResources().getDimensionPixelSize(R.dimen.top_menu_item_vertical_spacing_plus));
            }
            lpBtnShow.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpBtnShow.topMargin = itemVerticalSpacing;
            // On non-landscape products with no 4:3 preview top margin, the button is pushed down
            // by one more popup item interval.
            if (!CustomConfigurationUtil.isLandScapeProduct() && UIUtil.get4To3PreviewMarginTop((Activity) context)
                    == 0)
            {
                lpBtnShow.topMargin += AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.more_popupwindow_item_hor_interval));
            }
            if (CustomConfigurationUtil.isLandScapeProduct() && !AppUtil.isPortraitTabProduct()) {
                lpBtnShow.topMargin = AppUtil.toBaseDimension(moreMenuOffsetPreviewRight);
            }
            final RelativeLayout.LayoutParams lpBtnHide;
            // Degrees 0 and 180 take the right/end branch; 90 and 270 align the button to the
            // parent's left.
            if (degree % 180 == 0)
            {
                if (CustomConfigurationUtil.isLandScapeProduct())
                {
                    lpBtnShow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lpBtnShow.rightMargin = moreMenuOffsetPreviewRight;
                    // The close button params start as a copy of the show button's, then shift by
                    // the 4:3 preview margin so the close button lines up with the preview inside
                    // the full-screen layout.
                    lpBtnHide = new RelativeLayout.LayoutParams(lpBtnShow);
                    lpBtnHide.rightMargin += UIUtil.get4To3PreviewMarginRight((Activity) context);
                }
                else
                {
                    lpBtnShow.addRule(RelativeLayout.ALIGN_PARENT_END);
                    lpBtnShow.rightMargin = marginValue;
                    lpBtnShow.leftMargin = marginValue;
                    // Non-landscape: the close button keeps the end alignment and moves down by
                    // the preview top margin.
                    lpBtnHide = new RelativeLayout.LayoutParams(lpBtnShow);
                    lpBtnHide.topMargin += UIUtil.get4To3PreviewMarginTop((Activity) context);
                }
            }
            else
            {
                lpBtnShow.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                if (CustomConfigurationUtil.isLandScapeProduct())
                {
                    lpBtnShow.leftMargin = moreMenuOffsetPreviewRight;
                }
                else
                {
                    lpBtnShow.leftMargin = marginValue;
                }
                // The close button shifts left on landscape products and down otherwise.
                lpBtnHide = new RelativeLayout.LayoutParams(lpBtnShow);
                if (CustomConfigurationUtil.isLandScapeProduct())
                {
                    lpBtnHide.leftMargin += UIUtil.get4To3PreviewMarginLeft((Activity) context);
                }
                else
                {
                    lpBtnHide.topMargin += UIUtil.get4To3PreviewMarginTop((Activity) context);
                }
            }

            //flush layout cache for btnShowHint
            btnShowHint.setLayoutParams(lpBtnShow);
            // Removing and re-adding makes the parent lay the button out again with the new
            // params; addView appends it, so the button ends up last among its parent's children.
            ViewParent showHintParent = btnShowHint.getParent();
            if (showHintParent != null && showHintParent instanceof ViewGroup)
            {
                ((ViewGroup)showHintParent).removeView(btnShowHint);
                ((ViewGroup)showHintParent).addView(btnShowHint);
            }

            //flush layout cache for btnHideHint
            btnHideHint.setLayoutParams(lpBtnHide);
            // Same refresh for the close button; it is skipped while the close button has no
            // parent, that is, while the hint is not on screen.
            ViewParent parent = btnHideHint.getParent();
            if (parent != null && parent instanceof ViewGroup)
            {
                ((ViewGroup)parent).removeView(btnHideHint);
                ((ViewGroup)parent).addView(btnHideHint);
            }
        }
    }


    /**
     * Closes only a full-screen hint that is open; an on-screen text hint or listener-driven hint
     * is left as it is.
     */
    public void hideHintView()
    {
        if (hintView != null)
        {
            if(isHintShown){
                uiController.hideFullScreenView();
                isHintShown = !isHintShown;
                btnHideHint.setImageDrawable(tipHintDrawableIcon);
            }
        }

    }

    /**
     * Shifts the close button left by marginWidth pixels, posted to the UI thread.
     */
    public void setMarginWidth(int marginWidth){
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnHideHint.setTranslationX(-marginWidth);
            }
        });
    }

    /**
     * Null until the first mode change, which makes the first call close any open hint.
     */
    private String mOldMode;

}
