/*
 * Decides whether the current mode's help tip button is shown and what a tap on it opens. On each
 * mode change, onCurrentModeChanged resets all hint state, then collects the hint view, hint text
 * and tips listener from the mode's hint contents, unless an external hint view takes over. It
 * also subscribes to the menu options that switch each of these on or off. updateHintVisibility
 * combines those flags with captureInProgress, which CaptureProcessListener sets and clears around
 * captures, to show or hide the tip view. onClick opens or closes the chosen hint, and isHintShown
 * is kept in step by FullScreenHintView's visibility callback. The treasure box is lowered while a
 * hint opens and raised again afterwards.
 */
package app.ui.container;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.mode3.ModePluginWrap;

import com.huawei.camera.R;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.commonui.NotchCompatible;
import com.huawei.camera2.function.pro.ProModeTipsView;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.element.ExtendableHintView;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.TreasureBoxUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

public final class TipHintManager implements View.OnClickListener {
    /**
     * While frontPanoramaMode is set and the current mode matches this name, updateHintVisibility
     * leaves the on-screen hint alone instead of hiding it.
     */
    private static final String FD_APP_NAME = "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode";
    private static final String TAG = "TipHintManager";
    /**
     * Static handler on the main looper. The capture state helpers post their follow-up work
     * through it onto the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Package-private because HintClickListener reads it. FullScreenHintView.onVisibilityChanged
     * sets and clears it, and onCurrentModeChanged may also clear it.
     */
    boolean isHintShown;
    /**
     * Recomputed on each mode change from DebugLogger.isMode applied to the new mode and the
     * previous mode's name. While it is set, a mode change does not close a shown full-screen
     * hint.
     */
    private boolean frontPanoramaMode;
    private final UiServiceImpl uiService;
    private final MenuConfigurationService menuConfigService;
    private final View tipView;
    private final Context context;
    private View hintView;
    private String hintText;
    private String hintName;
    /**
     * When non-null, this view replaces the hint view collected from the mode's hint contents.
     */
    private View externalHintView;
    /**
     * Each of the three enable flags is reset to true on every mode change. The matching option
     * listener then sets it to true only for the value "on".
     */
    private boolean hintViewEnabled;
    private boolean textHintEnabled;
    private boolean tipsEnabled;
    /**
     * While true, the tip view stays hidden and the on-screen hint is not hidden by
     * updateHintVisibility.
     */
    private boolean captureInProgress;
    /**
     * Each option name is non-null only while its listener is registered under it, so the next
     * mode change can unregister that listener.
     */
    private String viewOptionName;
    private String textOptionName;
    private String tipsOptionName;
    private String lastModeName;
    private TipConfiguration.TipsStatusListener tipsStatusListener;
    /**
     * When true, updateHintVisibility opens the hint automatically, at most once for each
     * hintName.
     */
    private boolean showFirstTime;
    /**
     * Records that setTreasureBoxElevated(true) dropped the box's elevation, so that a later false
     * call restores it only in that case.
     */
    private boolean treasureBoxRaised;
    private final HintLayout hintLayout;
    private ModePluginWrap currentMode;
    private UiTypeCallback uiTypeListener = new UiTypeCallback(this);

    /**
     * Stored configuration changes are ignored; only live changes update the flag and recompute
     * visibility. The same holds for the two listeners below.
     */
    private MenuConfigurationService.MenuConfigurationListener viewOptionListener = new MenuConfigurationService.MenuConfigurationListener() {

        @Override
        public void onConfigurationChanged(int index, @NonNull String key, @NonNull String value) {
            TipHintManager.this.hintViewEnabled = "on".equals(value);
            updateHintVisibility();
        }

        @Override
        public void onStoredConfigurationChanged(int index, @NonNull String key, @NonNull String value) {
        }
    };

    private MenuConfigurationService.MenuConfigurationListener textOptionListener = new MenuConfigurationService.MenuConfigurationListener() {

        @Override
        public void onConfigurationChanged(int index, @NonNull String key, @NonNull String value) {
            TipHintManager.this.textHintEnabled = "on".equals(value);
            updateHintVisibility();
        }

        @Override
        public void onStoredConfigurationChanged(int index, @NonNull String key, @NonNull String value) {
        }
    };

    private MenuConfigurationService.MenuConfigurationListener tipsOptionListener = new MenuConfigurationService.MenuConfigurationListener() {

        @Override
        public void onConfigurationChanged(int index, @NonNull String key, @NonNull String value) {
            TipHintManager.this.tipsEnabled = "on".equals(value);
            updateHintVisibility();
        }

        @Override
        public void onStoredConfigurationChanged(int index, @NonNull String key, @NonNull String value) {
        }
    };
    private final TipService tipService;

    /**
     * The click listener on hintLayout lets a tap on the open full-screen hint close it. The UI
     * type callback is registered only when uiService is non-null.
     */
    public TipHintManager(ImageView tipView, TipService tipService, MenuConfigurationService menuConfigService,
            UiServiceImpl uiService) {
        this.context = tipView.getContext();
        this.uiService = uiService;
        this.tipView = tipView;
        this.tipService = tipService;
        this.menuConfigService = menuConfigService;
        this.hintLayout = new HintLayout(this.context);
        this.hintLayout.setOnClickListener(new HintClickListener(this));
        if (uiService != null) {
            uiService.addUiTypeCallback(this.uiTypeListener);
        }
    }

    /**
     * Reused container that wraps the current hint view while it is shown full screen. On notch
     * adaptation it pads the hint view's top by the given height.
     */
    private final class HintLayout extends RelativeLayout implements NotchCompatible {
        HintLayout(Context context) {
            super(context, null);
        }

        @Override
        public void adaptLayoutForNotch(int screenTopHeight) {
            if (TipHintManager.this.hintView != null) {
                UiUtil.setViewTopPadding(TipHintManager.this.hintView, screenTopHeight);
            }
        }
    }

    /**
     * Full-screen wrapper around hintLayout. Its visibility callback keeps isHintShown and the
     * surrounding UI in step with the hint.
     */
    private final class FullScreenHintView extends SimpleFullScreenView {
        private final Context context;

        FullScreenHintView(View mainUiView) {
            super(mainUiView);
            this.context = mainUiView.getContext();
        }

        @Override
        public boolean onBackPressed() {
            // On back press the treasure box elevation is restored on the main thread before the
            // method returns false.
            HandlerThreadUtil.runOnMainThread(() -> TipHintManager.setTreasureBoxElevated(TipHintManager.this, false));
            return false;
        }

        /**
         * When shown, it hides the mode menu under conflict key 2, hides the preview overlay and
         * sets isHintShown; when hidden, it reverses all three. If the context is not an Activity,
         * nothing changes, including isHintShown.
         */
        @Override
        public void onVisibilityChanged(int visibility) {
            Context conText = this.context;
            if (conText instanceof Activity) {
                View modeModeView = ((Activity) conText).findViewById(R.id.mode_menu);
                if (visibility == View.VISIBLE) {
                    if (modeModeView instanceof VisibleConflictable) {
                        ((VisibleConflictable) modeModeView).setVisible(false, 2);
                    }
                    TipHintManager.this.uiService.getUiLayoutManager().hidePreviewOverlay(true);
                    TipHintManager.this.isHintShown = true;
                } else {
                    if (modeModeView instanceof VisibleConflictable) {
                        ((VisibleConflictable) modeModeView).setVisible(true, 2);
                    }
                    TipHintManager.this.uiService.getUiLayoutManager().showViewsOnPreview();
                    TipHintManager.this.isHintShown = false;
                }
            } else {
                return;
            }
        }

        @Override
        public List<FullScreenView.MainUiAears> needHideAreas() {
            // Returns one entry, NONE; 10 is only the list's initial capacity.
            ArrayList<FullScreenView.MainUiAears> hideMainUiAears = new ArrayList(10);
            hideMainUiAears.add(FullScreenView.MainUiAears.NONE);
            return hideMainUiAears;
        }
    }

    public static void refreshView(TipHintManager hintManager) {
        hintManager.updateHintVisibility();
    }

    public static void showExternalHint(TipHintManager hintManager) {
        hintManager.showExternalHintView();
    }

    /**
     * Acts only while the hint is shown, unlike dismissFullScreenView, which always hides.
     */
    public static void dismissFullScreenHint(TipHintManager hintManager) {
        if (hintManager.isHintShown) {
            hintManager.uiService.hideFullScreenView();
            HandlerThreadUtil.runOnMainThread(() -> TipHintManager.setTreasureBoxElevated(hintManager, false));
        }
    }

    /**
     * Needs the treasure box view to exist with MarginLayoutParams. Example: with a translationZ
     * of 8, a true call sets it to 0 and records treasureBoxRaised; a later false call sets it to
     * 100 and clears the record. If translationZ is already 0, a true call records nothing, so the
     * false call changes nothing.
     */
    public static void setTreasureBoxElevated(TipHintManager hintManager, boolean status) {
        View treasureBoxView = TreasureBoxUtil.getTreasureBoxLayout(hintManager.context);
        if (treasureBoxView != null && (treasureBoxView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            if (status) {
                if (treasureBoxView.getTranslationZ() > 0.0f) {
                    hintManager.treasureBoxRaised = true;
                    treasureBoxView.setTranslationZ(0.0f);
                    return;
                }
            } else if (hintManager.treasureBoxRaised) {
                treasureBoxView.setTranslationZ(100.0f);
                hintManager.treasureBoxRaised = false;
            }
        }
    }

    public static void refreshAndHideScreenHint(TipHintManager hintManager) {
        hintManager.updateHintVisibility();
        // A null argument is passed so any shown on-screen hint is hidden.
        hintManager.tipService.hideOnScreenHint(null);
    }

    /**
     * Tracks the capture lifecycle of the mode it was registered for. Prepare and start set
     * captureInProgress. For modes listed in SHOW_VIEWS_AFTER_POST_PROCESS_MODES, the flag is
     * cleared only when post-processing ends; for other modes it is cleared when the capture
     * process completes. Failure, cancellation and prepare failure clear it in every mode.
     */
    private final class CaptureProcessListener extends CameraCaptureProcessCallback {
        private String modeName;

        CaptureProcessListener(String modeName) {
            this.modeName = modeName;
        }

        @Override
        public void onCapturePostProcessCompleted() {
            if (ConstantValue.SHOW_VIEWS_AFTER_POST_PROCESS_MODES.contains(this.modeName)) {
                TipHintManager.clearCaptureInProgress(TipHintManager.this);
            }
        }

        @Override
        public void onCapturePostProcessCanceled() {
            // A canceled post-process clears the flag just as a completed one does.
            onCapturePostProcessCompleted();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter param, TotalCaptureResult result) {
            if (!ConstantValue.SHOW_VIEWS_AFTER_POST_PROCESS_MODES.contains(this.modeName)) {
                TipHintManager.clearCaptureInProgress(TipHintManager.this);
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            TipHintManager.clearCaptureInProgress(TipHintManager.this);
        }

        @Override
        public void onCaptureProcessCanceled() {
            TipHintManager.clearCaptureInProgress(TipHintManager.this);
        }

        @Override
        public void onCaptureProcessPrepare() {
            TipHintManager.markCaptureInProgress(TipHintManager.this);
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            TipHintManager.clearCaptureInProgress(TipHintManager.this);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            TipHintManager.markCaptureInProgress(TipHintManager.this);
        }
    }

    /**
     * Closes a shown full-screen hint and drops the hint view before recomputing visibility, so
     * the tip view reflects only the text and tips sources.
     */
    public static void resetHintView(TipHintManager hintManager) {
        hintManager.hideFullScreenIfShown();
        hintManager.hintView = null;
        hintManager.updateHintVisibility();
    }

    /**
     * Returns true whenever an external view is set, even if it is already current;
     * onCurrentModeChanged uses that to skip the mode's own hint contents. showFirstTime comes
     * from the view's free_pano_show_first tag, and a missing or non-Boolean tag defaults it to
     * true.
     */
    private boolean showExternalHintView() {
        if (this.externalHintView == null) {
            return false;
        }
        if (this.hintView != this.externalHintView) {
            Log.debug(TAG, "showExternalHintView");
            this.hintView = this.externalHintView;
            Object tag = this.hintView.getTag(R.id.free_pano_show_first);
            if (tag instanceof Boolean) {
                this.showFirstTime = ((Boolean) tag).booleanValue();
            } else {
                this.showFirstTime = true;
            }
            updateHintVisibility();
        }
        return true;
    }

    static void dismissFullScreenView(TipHintManager hintManager) {
        hintManager.uiService.hideFullScreenView();
        HandlerThreadUtil.runOnMainThread(() -> setTreasureBoxElevated(hintManager, false));
    }

    /**
     * The flag is set at once so visibility checks see it. The posted task then runs on the main
     * thread.
     */
    static void markCaptureInProgress(TipHintManager hintManager) {
        hintManager.captureInProgress = true;
        mainHandler.post(new TaskRunnable(hintManager, 1));
    }

    /**
     * Two separate decisions are made here. First, the on-screen hint is hidden unless a capture
     * is in progress or a front panorama condition holds. Second, the tip view is shown only when
     * at least one hint source exists with its flag enabled and no capture is running. Example: a
     * hint view with hintViewEnabled false, no text and no tips listener leaves the tip view
     * hidden.
     */
    private void updateHintVisibility() {
        boolean showTipView = true;
        boolean isOnScreenHintVisible = (this.captureInProgress
                || (this.frontPanoramaMode
                        && appflags.DebugLogger.isMode(this.currentMode, FD_APP_NAME))
                || (this.frontPanoramaMode && AppUtil.getIsFromMoreMenuToOtherMode())) ? false : true;
        if (isOnScreenHintVisible) {
            this.tipService.hideOnScreenHint(null);
        }
        boolean isFullHintScreenVisible = (this.hintView != null && this.hintViewEnabled)
                || (this.hintText != null && this.textHintEnabled) || (this.tipsStatusListener != null && this.tipsEnabled);
        View v = this.tipView;
        if (!isFullHintScreenVisible || this.captureInProgress) {
            showTipView = false;
        }
        if (showTipView) {
            v.setOnClickListener(this);
            // An absent preference for hintName means this hint was never opened. callOnClick runs
            // onClick to open it, and writing "done" stops it from opening again.
            if (this.showFirstTime) {
                String key = this.hintName;
                Log.debug(TAG, "hintname: " + this.hintName);
                // Open the hint automatically only once per hint name.
                if (PreferencesUtil.readString("persist_never_restore", key, null) == null) {
                    v.callOnClick();
                    PreferencesUtil.writeString("persist_never_restore", key, "done");
                }
            }
            // Conflict key 2 is the same one FullScreenHintView uses for the mode menu.
            if (v instanceof VisibleConflictable) {
                ((VisibleConflictable) v).setVisible(showTipView, 2);
            }
            v.setContentDescription(this.context.getString(R.string.mode_menu_help));
            return;
        }
        // Removing the listener keeps a hidden tip view from opening a hint.
        v.setOnClickListener(null);
        if (v instanceof VisibleConflictable) {
            ((VisibleConflictable) v).setVisible(showTipView, 2);
        }
    }

    static void clearCaptureInProgress(TipHintManager hintManager) {
        hintManager.captureInProgress = false;
        mainHandler.post(new ThreadRunnable(hintManager, 0));
    }

    /**
     * Only a full-screen hint view is closed here. An on-screen text hint needs
     * tipService.hideOnScreenHint instead.
     */
    public void hideFullScreenIfShown() {
        if (this.hintView != null && this.isHintShown) {
            this.uiService.hideFullScreenView();
        }
    }

    /**
     * Needs currentMode to be set by onCurrentModeChanged, because every branch reports its name.
     * When opening, an enabled hint view takes priority and is shown full screen; otherwise
     * enabled text becomes an on-screen hint; otherwise an enabled tips listener gets the click.
     * Closing follows the same priority. For the hint view, isHintShown is cleared later through
     * onVisibilityChanged.
     */
    @Override
    public void onClick(View v) {
        VibrateUtil.doClick();
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isHintShown="), this.isHintShown, TAG);
        if (!this.isHintShown) {
            String text;
            // When text exists and the hint view is extendable, the text is added to it as an
            // item, or the view is reset if text hints are off.
            if (this.hintText != null) {
                View view = this.hintView;
                if (view != null && (view instanceof ExtendableHintView)) {
                    ExtendableHintView extendableHintView = (ExtendableHintView) view;
                    if (this.textHintEnabled) {
                        extendableHintView.addItem(null, this.hintText);
                    } else {
                        extendableHintView.reset();
                    }
                }
            }
            if (this.hintView == null || !this.hintViewEnabled) {
                text = this.hintText;
                if (text == null || !this.textHintEnabled) {
                    TipConfiguration.TipsStatusListener tipsStatusListener = this.tipsStatusListener;
                    if (tipsStatusListener == null || !this.tipsEnabled) {
                        Log.pass();
                    } else {
                        tipsStatusListener.onClick(v);
                    }
                } else {
                    this.tipService.showOnScreenHint(text);
                }
            } else {
                // The layout is emptied first because it is reused, and a view that still has a
                // parent cannot be added again.
                this.hintLayout.removeAllViews();
                View view2 = this.hintView;
                // A pro mode tips view is scrolled back to the top and its list width is set for
                // the current UI type before it is shown.
                if (view2 instanceof ProModeTipsView) {
                    ((ProModeTipsView) view2).resetListScroll();
                    UiServiceImpl uiServiceImpl = this.uiService;
                    if (uiServiceImpl != null) {
                        ((ProModeTipsView) this.hintView).setMenuListViewWidth(uiServiceImpl.getUiType(), true);
                    }
                }
                this.hintLayout.addView(this.hintView);
                this.uiService.showFullScreenView(new FullScreenHintView(this.hintLayout));
                if (this.hintView instanceof ExtendableHintView) {
                    ((ExtendableHintView) this.hintView).sendAccessibilityFocus();
                }
                ReporterWrap.reportCameraTipModeName(this.currentMode.getModeConfiguration2().getName());
            }
            ReporterWrap.atModeIntroduceStatus(this.currentMode.getModeConfiguration2().getName(), "open");
            // The treasure box is lowered after every open attempt, including when no hint source
            // was enabled.
            HandlerThreadUtil.runOnMainThread(() -> setTreasureBoxElevated(this, true));
        } else if (this.hintView == null || !this.hintViewEnabled) {
            String text = this.hintText;
            if (text == null || !this.textHintEnabled) {
                TipConfiguration.TipsStatusListener tipsStatusListener2 = this.tipsStatusListener;
                if (tipsStatusListener2 == null || !this.tipsEnabled) {
                    Log.pass();
                } else {
                    tipsStatusListener2.onClick(v);
                }
            } else {
                // The text is passed along to hide the on-screen hint that was opened with it.
                this.tipService.hideOnScreenHint(text);
            }
            ReporterWrap.atModeIntroduceStatus(this.currentMode.getModeConfiguration2().getName(), "close");
        } else {
            this.uiService.hideFullScreenView();
            ReporterWrap.atModeIntroduceStatus(this.currentMode.getModeConfiguration2().getName(), "close");
        }
        v.setContentDescription(AppUtil.getString(R.string.mode_menu_help));
    }

    /**
     * Order matters here: old option listeners are removed, the full-screen hint is closed unless
     * an external view or front panorama mode keeps it, and all state is reset before visibility
     * is recomputed. If no external view exists, the first non-null view, the first non-null text
     * and the first TipsStatusListener among the hint contents are each taken with their own
     * option name. Each source with an option name then gets its listener; a source without one
     * makes visibility recompute at once.
     */
    @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    public void onCurrentModeChanged(@NonNull ModePluginWrap modeService) {
        Log begin = Log.begin(TAG, "TipHintManager onCurrentModeChanged");
        // Only recorder capture flows get a CaptureProcessListener, and a new one is added on
        // every change to such a mode.
        if (CaptureFlowUtil.getCaptureFlow2(modeService) instanceof Recorder) {
            CaptureFlowUtil.getCaptureFlow2(modeService).addCaptureProcessCallback(new CaptureProcessListener(modeService.getModeConfiguration2().getName()));
        }
        this.currentMode = modeService;
        if (this.viewOptionName != null) {
            this.menuConfigService.removeMenuConfigurationListener(this.viewOptionListener, this.viewOptionName);
        }
        if (this.textOptionName != null) {
            this.menuConfigService.removeMenuConfigurationListener(this.textOptionListener, this.textOptionName);
        }
        if (this.tipsOptionName != null) {
            this.menuConfigService.removeMenuConfigurationListener(this.tipsOptionListener, this.tipsOptionName);
        }
        String previousModeName = this.lastModeName;
        if (previousModeName != null) {
            // This is left unchanged on the first mode change, when there is no previous name.
            this.frontPanoramaMode = appflags.DebugLogger.isMode(this.currentMode, previousModeName);
        }
        if (this.externalHintView == null && !this.frontPanoramaMode) {
            hideFullScreenIfShown();
            // Clears isHintShown when there is hint text, no hint view and the flag is still set.
            // hideFullScreenIfShown skips this case because it needs a hint view.
            if (!(this.hintView != null || this.hintText == null || !this.isHintShown)) {
                this.isHintShown = false;
            }
        }
        this.hintView = null;
        this.viewOptionName = null;
        this.hintText = null;
        this.textOptionName = null;
        this.tipsStatusListener = null;
        this.tipsOptionName = null;
        // The flags default to on, so a source without an option name counts as enabled.
        this.hintViewEnabled = true;
        this.textHintEnabled = true;
        this.tipsEnabled = true;
        this.captureInProgress = false;
        this.showFirstTime = false;
        // With every source cleared, this hides the tip view and removes its click listener until
        // new contents are loaded.
        updateHintVisibility();
        // The name is stored only after the frontPanoramaMode comparison above, so it serves as
        // the previous name on the next change.
        this.lastModeName = this.currentMode.getModeConfiguration2().getName();
        if (!showExternalHintView()) {
            Log.debug(TAG, "showInternalHintView");
            for (TipConfiguration.HintContent content
                    : modeService.getHintContents()) {
                if (!(this.hintView != null || content.getView() == null)) {
                    this.hintView = content.getView();
                    this.hintName = content.getName();
                    View view = this.hintView;
                    if (view instanceof ProModeTipsView) {
                        // A pro mode tips view's close button gets a click listener bound to this
                        // manager.
                        ImageView closeIv = (ImageView) view.findViewById(R.id.rule_pro_mode_tip_close);
                        if (closeIv != null) {
                            closeIv.setOnClickListener(new ViewClickListener(this));
                        }
                    }
                    this.viewOptionName = content.getOptionConfigurationName();
                    this.showFirstTime = content.isNeedShowFirstTime();
                }
                if (!(this.hintText != null || content.getText() == null)) {
                    this.hintText = content.getText();
                    this.textOptionName = content.getOptionConfigurationName();
                }
                View.OnClickListener tipsStatusListener = content.getTipsOnclickListener();
                // Only listeners that are TipsStatusListener instances are accepted, and the first
                // one found is kept.
                if (!(this.tipsStatusListener != null || tipsStatusListener == null
                        || !(tipsStatusListener instanceof TipConfiguration.TipsStatusListener))) {
                    this.tipsStatusListener = (TipConfiguration.TipsStatusListener) tipsStatusListener;
                    this.tipsOptionName = content.getOptionConfigurationName();
                }
            }
            if (this.hintView != null) {
                if (this.viewOptionName != null) {
                    this.menuConfigService.addMenuConfigurationListener(this.viewOptionListener, this.viewOptionName);
                } else {
                    updateHintVisibility();
                }
            }
            if (this.hintText != null) {
                if (this.textOptionName != null) {
                    this.menuConfigService.addMenuConfigurationListener(this.textOptionListener, this.textOptionName);
                } else {
                    updateHintVisibility();
                }
            }
            if (this.tipsStatusListener != null) {
                // The tips listener receives the tip view before its option listener is
                // registered.
                this.tipsStatusListener.setTipsView(this.tipView);
                if (this.tipsOptionName != null) {
                    this.menuConfigService.addMenuConfigurationListener(this.tipsOptionListener, this.tipsOptionName);
                } else {
                    updateHintVisibility();
                }
            }
        }
        begin.end();
    }

    /**
     * Hides any on-screen hint and any shown full-screen hint view, without changing the tip
     * view's visibility.
     */
    public void clearHint() {
        this.tipService.hideOnScreenHint(null);
        hideFullScreenIfShown();
    }

    /**
     * The field is set at once, and the follow-up work is posted to the main thread. A null view
     * selects a different runnable from a non-null one.
     */
    public void setExternalHintView(View hintView) {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("setExternalHintView "), hintView != null, TAG);
        this.externalHintView = hintView;
        if (hintView != null) {
            HandlerThreadUtil.runOnMainThread(new ActionRunnable(this, 0));
        } else {
            HandlerThreadUtil.runOnMainThread(new PreviewRunnable(this, 0));
        }
    }
}
