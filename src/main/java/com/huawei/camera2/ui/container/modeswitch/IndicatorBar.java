/*
 * Hosts the mode indicator and mode switcher and connects them, along with the mode edit page, the
 * mode menu info page and the more menu, to one shared ModeSwitchPresenter. The expected call
 * order is init, which creates the services and the presenter, then initView, which wires the
 * switcher and indicator and registers on the bus, then initOtherLayouts, which builds the pages.
 * On a mode change the presenter is updated at once, and two runnables are posted to a main-looper
 * handler. One decides whether to read the mode title aloud, tracked through lastModeTitle; the
 * other diffs the mode's indicator-bar elements against the views already added. Bus events, UI
 * type changes and half-fold animation callbacks adjust color, orientation, layout and
 * translation.
 */
package com.huawei.camera2.ui.container.modeswitch;

import app.mode3.ModePluginWrap;

import app.shortcut.MivoViaModeConfig;
import app.shortcut.AltProductUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.halffoldanimcontroller.IfHalfFoldAnimNotify;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uicontroller.EnableEventInterface;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.presenter.ModeSwitchPresenter;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.ui.container.modeswitch.view.ModeIndicator;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.container.modeswitch.view.modeinfo.ModeMenuInfoPage;
import com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenu;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.model.HwResourceExtModel;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class shows the current mode.
 *
 */
public class IndicatorBar extends RelativeLayout implements PluginManagerInterface.CurrentModeChangedListener, EnableEventInterface, OnUiTypeChangedCallback, IfHalfFoldAnimNotify {
    private static final String TAG = "IndicatorBar";
    /**
     * Delay in milliseconds before the live photo title is read aloud; it is added to
     * SystemClock.uptimeMillis() in postAtTime.
     */
    private static final int LIVE_PHOTO_MODE_DELAYED_READ = 500;
    private ModeIndicator modeIndicator;
    private ModeSwitcher modeSwitcher;

    /**
     * Define a member to manage the conflictables.
     */
    private ConflictManager indicatorManager = new ConflictManager();
    /**
     * Set only by initView, and only when a mode switcher exists; onEnterAnimEnd refreshes it only
     * when it is non-null.
     */
    private MoveManagerInterface refresher;

    /**
     * Filled by init only when the activity's UI service is a UiServiceImpl; initView uses it to
     * register this bar for resource-release notifications.
     */
    private UiServiceImpl uiService;
    /**
     * Main-looper handler, so announce and refresh runnables run on the UI thread in the order
     * they were posted.
     */
    private Handler delayReadModeHandler = new Handler(Looper.getMainLooper());
    /**
     * Tags only the delayed title announcements, so removeCallbacksAndMessages(delayReadToken)
     * cancels those and leaves the other posted runnables alone.
     */
    private final Object delayReadToken = new Object();
    /**
     * Views currently added from the mode's UI elements; refreshViews diffs against this list, so
     * it must match the children that were actually added.
     */
    private List<View> addedViews = new ArrayList<>(10);
    private ModeEditPage modeEditPage;
    private UserActionService userActionService;
    private ModeSwitchPresenter modeSwitchPresenter;
    /**
     * Clicking the dual-video PIP entry sets a one-shot flag, so the mode change that follows is
     * not read aloud.
     */
    private UserActionService.ActionCallback userActionReceiver = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object object) {
            if (action == UserActionService.UserAction.ACTION_CLICK_DUAL_VIDEO_PIP_ENTRY) {
                isIgnoreNextAnnounce = true;
            }
        }
    };

    /**
     * When false, dispatchTouchEvent consumes every touch without passing it to the children.
     */
    private boolean isTouchEnabled = true;

    /**
     * Read and cleared by the next handleModeChangedAnnounce, so it suppresses exactly one
     * announcement.
     */
    private boolean isIgnoreNextAnnounce = false;

    private ModeMenuInfoPage modeMenuInfoPage;

    /**
     * Null until the first title is stored, and a null value makes isReadModeTitle read the next
     * title whatever it is.
     */
    private String lastModeTitle;

    private MoreMenu moreMenu;

    /**
     * Null until onUiType runs; pages created later get onUiType only when a value has already
     * been cached here.
     */
    private UiType uiType = null;

    /**
     * The orientation received from GlobalChangeEvent.OrientationChanged.
     */
    private int currentOrientation = 0;

    /**
     * Child views are not available here; they are looked up in onFinishInflate.
     */
    public IndicatorBar(Context context) {
        super(context, null);
    }

    public IndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IndicatorBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Adds only the views not already in addedViews, each filling the bar and centered, and
     * registers Conflictable ones with the conflict manager. Example: with addedViews [A, B] and
     * views [B, C], only C is added.
     */
    private void addNewViews(List<View> views) {
        List<View> addViews = CollectionUtil.subtraction(views, addedViews);
        for (View view : addViews) {
            if (view instanceof Conflictable) {
                this.indicatorManager.addChildConflictable((Conflictable) view);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            this.addView(view, layoutParams);
        }
        // Recording the added views keeps the next refresh from adding them again, since Android
        // throws when a view that already has a parent is added.
        this.addedViews.addAll(addViews);
    }

    /**
     * Announcement when entering mode.
     *
     * @param modeTitle  modeTitle
     * @param modePlugin modePlugin
     */
    private void announceForEnterMode(String modeTitle, ModePluginWrap modePlugin) {
        // Only when the mode plugin exists and the title is not empty
        if (modePlugin != null && !StringUtil.isEmptyString(modeTitle)) {
            if (delayReadModeHandler != null) {
                // Pending delayed announcements are dropped first, so a quick switch away from
                // live photo within the delay does not read the old title after the new one. Only
                // the delayed title announcements are dropped, so refresh runnables posted by
                // onCurrentModeChanged on this handler still run.
                delayReadModeHandler.removeCallbacksAndMessages(delayReadToken);
            }
            // Only the LivePhotoMode name gets a delayed read: a switch at uptime t is announced
            // at t + 500 ms, and every other mode is announced at once.
            if (!StringUtil.isEmptyString(modePlugin.getModePlugin().getMode().getModeName()) && "com.huawei.camera2.mode.livephoto.LivePhotoMode"
                    .equals(modePlugin.getModePlugin().getMode().getModeName())) {
                if (delayReadModeHandler != null) {
                    delayReadModeHandler.postAtTime(() -> announceModeTitleNow(modeTitle), delayReadToken,
                            SystemClock.uptimeMillis() + LIVE_PHOTO_MODE_DELAYED_READ);
                }
            } else {
                // Each non-live-photo title is read straight away through the indicator view.
                modeIndicator.announceForAccessibility(modeTitle);
            }
        }
    }

    /**
     * Collects the titles of MORE_MENU_MODE entries that have both a group name and a title. The
     * LinkedHashSet keeps the presenter's order and drops duplicates, and the set is empty when
     * there is no presenter.
     */
    private Set<String> getMoreModesTitle() {
        Set<String> moreModes = new LinkedHashSet<>();
        if (modeSwitchPresenter != null) {
            for (ModeInfo menuModeInfo : modeSwitchPresenter.getShowingModes(ModeMenuType.MORE_MENU_MODE)) {
                if (menuModeInfo.getModeGroupName() != null && menuModeInfo.getModeTitle() != null) {
                    moreModes.add(menuModeInfo.getModeTitle());
                }
            }
            Log.debug(TAG, "getMoreModesTitle=" + moreModes);
        }
        return moreModes;
    }

    /**
     * Reads the stored tab-bar index (default "0") and returns the string of the enabled entry
     * with that index, or "" when none matches.
     */
    private String getTitleForIntegratedMode() {
        int index = SecurityUtil.parseInt(PreferencesUtil.readModeTabBarIndex("0"));
        String topTitle = "";
        for (MivoViaModeConfig.EntryBase entry : MivoViaModeConfig.getEnabledEntries()) {
            if (entry == null) {
                continue;
            }
            // When several enabled entries share the index, the last one wins because later
            // matches overwrite topTitle.
            if (entry.getIndex() == index) {
                topTitle = getContext().getString(entry.getResId());
            }
        }
        return topTitle;
    }

    private boolean isMoreMenuMode(String modeTitle) {
        // Whether the title belongs to a mode shown in the more menu
        Set<String> modesTitle = getMoreModesTitle();
        // The set is rebuilt from the presenter on every call, so it reflects the current
        // more-menu contents.
        if (modesTitle != null && modesTitle.size() > 0 && modesTitle.contains(modeTitle)) {
            Log.debug(TAG, "touchedTitle=" + modeTitle);
            return true;
        }
        return false;
    }

    /**
     * Check modeTitle should read to user
     * Now include more menu modes, Macro mode,
     *
     * @param modeTitle title of current
     * @return readable
     */
    private boolean isReadModeTitle(String modeTitle) {
        // A null title is never read.
        if (modeTitle == null) {
            return false;
        }

        // A repeated title is never read again, which also stops re-announcing the same mode after
        // a configuration-only change.
        if (modeTitle.equals(lastModeTitle)) {
            return false;
        }

        String macroModeTitle = getContext().getString(R.string.macro_mode);

        // Because && binds tighter than ||, a title is read when nothing was stored before, when
        // it is a more-menu mode, or when it is the macro title. Example: last "Photo" and new
        // macro title is read; last "Photo" and a new title outside the more menu that is not
        // macro is not read.
        return lastModeTitle == null || isMoreMenuMode(modeTitle) || modeTitle.equals(macroModeTitle) && !lastModeTitle
                .equals(macroModeTitle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super consumes the event, so no child view sees it while
        // touch is disabled.
        if (isTouchEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    /**
     * True only when the context is an Activity and the stored smart assistant action is non-empty
     * and equal to actionTag.
     */
    protected boolean checkModeSwitchInAvailability(String actionTag) {
        Context context = getContext();
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        String readSmartAssistantAction = PreferencesUtil.readSmartAssistantAction(activity);
        return !StringUtil.isEmptyString(readSmartAssistantAction) && readSmartAssistantAction.equals(actionTag);
    }

    /**
     * set update indicator
     *
     * @param view view whose indicator is updated
     * @param enable is forcible enable
     */
    public void forceShowViewIndicator(View view, boolean enable) {
        // The change is posted to the main thread, and it relies on the presenter having been
        // created by init before the post runs.
        HandlerThreadUtil.runOnMainThread(() -> forceShowOnMain(view, enable));
    }

    /**
     * Update the indicator of component which called this API.
     *
     * @param component Component whose need to be refreshed.
     * @param isForcibleEnable whether the component's indicator is forcibly enabled.
     */
    private void forceShowOnMain(View component, boolean isForcibleEnable) {
        // The presenter owns the per-view indicator state and applies the forced flag there.
        modeSwitchPresenter.setSpecificViewIndicator(component, isForcibleEnable);
    }

    /**
     * Set as the more menu's info-click listener; without the info page there is nothing to show
     * and no vibration.
     */
    private void showMoreMenuInfoPage() {
        if (modeMenuInfoPage == null) {
            return;
        }
        VibrateUtil.doClickWithCheck();
        // The orientation and the list width are pushed with animation before show, so the page
        // opens with the current layout.
        updateModeMenuInfoPage(true);
        this.modeMenuInfoPage.show();
    }

    /**
     * Needs both the edit page and the presenter. The page is registered with the presenter, given
     * the presenter, and only then initialized.
     */
    private void initModeEditPage(UiController uiController, PlatformService platformService) {
        if (modeEditPage == null) {
            return;
        }
        if (modeSwitchPresenter == null) {
            return;
        }
        modeSwitchPresenter.addModeSwitchView(this.modeEditPage);
        this.modeEditPage.setModeSwitchPresenter(this.modeSwitchPresenter);
        this.modeEditPage.init(uiController, platformService);
    }

    /**
     * Follows the same steps and guards as initModeEditPage, for the mode menu info page.
     */
    private void initModeMenuInfoPage(UiController uiController, PlatformService platformService) {
        if (this.modeMenuInfoPage == null) {
            return;
        }
        if (this.modeSwitchPresenter == null) {
            return;
        }
        this.modeSwitchPresenter.addModeSwitchView(this.modeMenuInfoPage);
        this.modeMenuInfoPage.setModeSwitchPresenter(this.modeSwitchPresenter);
        this.modeMenuInfoPage.init(uiController, platformService);
    }

    /**
     * Initializes the services and the mode switch presenter.
     *
     * @param pluginManager pluginManager
     * @param platformService platformService
     * @param bus bus
     * @param galleryInOutReceiver galleryInOutReceiver
     */
    public void init(@NonNull PluginManagerInterface pluginManager, @NonNull PlatformService platformService, @NonNull Bus bus, @NonNull GalleryInOutReceiver galleryInOutReceiver) {
        Log.debug(TAG, "init");
        // The guard keeps repeated init calls from registering the action callback twice.
        if (this.userActionService == null) {
            this.userActionService = platformService.getService(UserActionService.class);
            this.userActionService.addActionCallback(userActionReceiver);
        }

        // The UI service is cached only when it is the concrete UiServiceImpl that initView needs.
        if (this.uiService == null && ActivityUtil.getUiService(getContext()) instanceof UiServiceImpl) {
            this.uiService = (UiServiceImpl) ActivityUtil.getUiService(getContext());
        }
        // The presenter is created once; later init calls keep the first one together with the bus
        // and receiver it was built with.
        if (modeSwitchPresenter == null) {
            modeSwitchPresenter = new ModeSwitchPresenter(pluginManager, getContext(), bus, platformService, galleryInOutReceiver);
        }
    }

    /**
     * init view
     *
     * @param uiController    uiController
     * @param refresher       refresher
     * @param platformService platformService
     * @param bus 消息中心
     */
    public void initView(UiController uiController, MoveManagerInterface refresher, PlatformService platformService, Bus bus) {
        // Must run after init, because the presenter is dereferenced here without a null check.
        if (this.modeSwitcher != null) {
            // Connect modeSwitcher to presenter
            modeSwitchPresenter.addModeSwitchView(this.modeSwitcher);
            this.modeSwitcher.setModeSwitchPresenter(modeSwitchPresenter);
            this.indicatorManager.addChildConflictable(modeSwitcher);
            this.modeSwitcher.init(uiController, platformService);
            // Connect refresher to modeSwitcher.
            refresher.addChildMoveable(this.modeSwitcher);
            this.refresher = refresher;
            // Registers this bar for resource-release notifications; enterAnimEnd and exitAnimEnd
            // below supply the half-fold animation end runnables.
            uiService.getResourceReleaser().registerNotify(this);
        }
        if (this.modeIndicator != null) {
            // Connect modeIndicator to presenter
            modeSwitchPresenter.addModeSwitchView(this.modeIndicator);
            this.modeIndicator.setModeSwitchPresenter(modeSwitchPresenter);
            this.indicatorManager.addChildConflictable(modeIndicator);
            this.modeIndicator.init(uiController, platformService);
        }
        // Registering enables the @Subscribe handlers; because they are sticky, the latest
        // background and orientation events are delivered as soon as registration happens.
        bus.register(this);
        // The presenter is initialized only after the switcher and indicator have been added as
        // its views.
        modeSwitchPresenter.init();
    }

    /**
     * Set the switch button enable.
     *
     * @param enable enable
     */
    public void setSwitchEnable(boolean enable) {
        // Changes only the switcher's clickability; touch handling for the whole bar is controlled
        // separately by setTouchEnable.
        Log.debug(TAG, "setSwitchEnable " + isTouchEnabled);
        if (modeSwitcher != null) {
            modeSwitcher.setClickable(enable);
        }
    }

    /**
     * Updates the presenter, the accessibility announcement and the indicator views for the new mode.
     *
     * @param modePluginWrap modePluginWrap
     */
    @Override
    public void onCurrentModeChanged(@NonNull ModePluginWrap modePluginWrap) {
        // Nothing happens unless the bar lives in an Activity.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        String groupName = modePluginWrap.getSelectedName();
        if (modeSwitchPresenter != null) {
            Log log = Log.begin(TAG, "mModeSwitchPresenter.onCurrentModeChanged");
            // The presenter is updated synchronously before the posts, so
            // handleModeChangedAnnounce later reads the new current group name.
            modeSwitchPresenter.onCurrentModeChanged(modePluginWrap, groupName);
            log.end();
            // Posted rather than run inline; the announce step is queued only when a presenter
            // exists, because it dereferences the presenter.
            delayReadModeHandler.post(() -> handleModeChangedAnnounce(modePluginWrap));
        }
        // Queued after the announce runnable on the same looper, so the indicator views are
        // refreshed after the title decision.
        delayReadModeHandler.post(() -> refreshModeIndicatorUi(modePluginWrap));
    }

    private void handleModeChangedAnnounce(ModePluginWrap modePluginWrap) {
        // The flag is cleared before any check, so one ignore is used up even when the indicator
        // is missing or the title is skipped.
        boolean isIgnored = isIgnoreNextAnnounce;
        isIgnoreNextAnnounce = false;
        String lastTitle = "last mode title : ";
        Log.debug(TAG, lastTitle + lastModeTitle);
        if (modeIndicator != null && !isIgnored) {
            // A missing configuration returns early and leaves lastModeTitle unchanged.
            if (modePluginWrap.getConfiguration() == null || modePluginWrap.getConfiguration().getModeConfiguration() == null) {
                Log.warn(TAG, "Configuration or ModeConfiguration is null");
                return;
            }
            // Title precedence: the configured title, then the presenter's title for the current
            // group if that is null. A MoreMode group is overridden with its group title, and an
            // enabled integrated group is overridden with the stored tab's title.
            String modeTitle = modePluginWrap.getConfiguration().getModeConfiguration().getModeTitle();
            if (modeTitle == null) {
                modeTitle = modeSwitchPresenter.getTitleByModeGroupName(modeSwitchPresenter.getCurrentModeGroupName());
            }
            if ("com.huawei.camera2.mode.more.MoreMode".equals(modeSwitchPresenter.getCurrentModeGroupName())) {
                modeTitle = modeSwitchPresenter.getTitleByModeGroupName(modeSwitchPresenter.getCurrentModeGroupName());
            }
            if (MivoViaModeConfig.isModeEnabled(modeSwitchPresenter.getCurrentModeGroupName())) {
                modeTitle = getTitleForIntegratedMode();
            }
            // The title is stored even when it is not read, so a repeated title stays silent next
            // time.
            if (isReadModeTitle(modeTitle)) {
                announceForEnterMode(modeTitle, modePluginWrap);
            }
            // announce, then store
            lastModeTitle = modeTitle;
        }
    }

    /**
     * Runs on the caller's thread; the delayed live photo read reaches it through the handler.
     */
    private void announceModeTitleNow(String modeName) {
        modeIndicator.announceForAccessibility(modeName);
    }

    /**
     * @param modePluginWrap modePluginWrap
     */
    private void refreshModeIndicatorUi(ModePluginWrap modePluginWrap) {
        // Uses only the elements the mode places at INDICATOR_BAR.
        Log log = Log.begin(TAG, "IndicatorBar onCurrentModeChanged");
        refreshUi(modePluginWrap.getUiElements(Location.INDICATOR_BAR));
        log.end();
    }

    /**
     * @param uiElementList uiElementList
     */
    private void refreshUi(List<UiElement> uiElementList) {
        // A null or empty element list takes the removal-only path instead of the diff.
        if (indicatorManager != null) {
            if (!CollectionUtil.isEmptyCollection(uiElementList)) {
                refreshViews(uiElementList);
            } else {
                // remove all old view.
                removeOldViews(null);
            }
        }
        // Invalidate runs whatever path was taken, so the bar redraws after each mode change.
        invalidate();
    }

    /**
     * @param uiElementList list
     */
    private void refreshViews(List<UiElement> uiElementList) {
        // Stale views are removed before new ones are added, so a view kept across modes stays in
        // place and only the difference changes.
        List<View> views = UiControllerUtil.getViewsFromUiElements(uiElementList);
        removeOldViews(views);
        addNewViews(views);
    }

    /**
     * Views that are in addedViews but not in the new list are unregistered from the conflict
     * manager, removed from the layout and dropped from addedViews.
     */
    private void removeOldViews(List<View> views) {
        List<View> removeViews = CollectionUtil.subtraction(addedViews, views);
        for (View view : removeViews) {
            if (view instanceof Conflictable) {
                this.indicatorManager.remove((Conflictable) view);
            }
            this.removeView(view);
        }
        addedViews.removeAll(removeViews);
    }

    @Override
    public void setTouchEnable(boolean enable) {
        Log.debug(TAG, "setTouchEnable " + isTouchEnabled);
        // Takes effect on the next dispatchTouchEvent, covering the whole bar and its children.
        isTouchEnabled = enable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views come from the inflated layout; most callers null-check them before use.
        modeIndicator = findViewById(R.id.mode_indicator);
        modeSwitcher = findViewById(R.id.mode_switcher);
        // car products only
        if (ProductTypeUtil.isCarProduct()) {
            // On car products the switcher width is replaced with the ability_shortcut_height
            // dimension.
            modeSwitcher.getLayoutParams().width = AppUtil.getDimensionPixelSize(R.dimen.ability_shortcut_height);
        }
    }

    /**
     * When anti color background changes broadcast received, UI should be refreshed together.
     *
     * @param event AntiColorBackgroundEvent
     */
    @Subscribe(sticky = true)
    public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // Chooses the anti color on an anti-color background, otherwise the normal color, and
        // applies it to the indicator only.
        boolean isAntiColorBackground = event.isAntiBackground();
        int defaultColor = DevkitUiUtil.getNormalColor();
        int color = isAntiColorBackground ? DevkitUiUtil.getAntiColor() : defaultColor;
        modeIndicator.setColor(color);
    }

    /**
     * Synchronize for orientation.
     *
     * @param orientationChanged OrientationChanged
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        int orientation = orientationChanged.getOrientationChanged();
        // An orientation of -1 is ignored, so the last valid orientation is kept.
        if (orientation == -1) {
            return;
        }
        this.currentOrientation = orientation;
        Log.debug(TAG, "currentOrientation = " + this.currentOrientation);
        // In ALT_FOLD the orientation is still stored for later use, but the info page is not
        // updated.
        if (uiType == UiType.ALT_FOLD) {
            return;
        }
        updateModeMenuInfoPage(false);
        if (modeMenuInfoPage != null) {
            modeMenuInfoPage.updateModeInfoLayout(uiType);
        }
    }

    /**
     * Both runnables are created once per bar, so every enterAnimEnd and exitAnimEnd call returns
     * the same object.
     */
    private final Runnable mUiTypeChangeAnimEndCallback = this::runDeferredOnMain;

    private final Runnable uiTypeChangeExitAnimEndCallback = this::runMainThreadRefreshTask;

    /**
     * The UI type parameters are not used; the same enter callback is returned for any transition.
     */
    @Override
    public Optional<Runnable> enterAnimEnd(UiType endUiType, UiType startUiType) {
        return Optional.of(mUiTypeChangeAnimEndCallback);
    }

    @Override
    public Optional<Runnable> exitAnimEnd(UiType startUiType, UiType endUiType) {
        return Optional.of(uiTypeChangeExitAnimEndCallback);
    }

    /**
     * Clears the translation left by the half-fold enter animation, then lets the move manager
     * refresh its children when initView has set one.
     */
    private void onEnterAnimEnd() {
        Log.info(TAG, "indicator bar half-fold enter anim is end. " + "translationY:" + this.getTranslationY());

        this.setTranslationY(0.0f);
        Optional.ofNullable(refresher).ifPresent(moveManager -> moveManager.refresh());
    }

    /**
     * Hands onEnterAnimEnd to the main thread through HandlerThreadUtil.
     */
    private void runDeferredOnMain() {
        HandlerThreadUtil.runOnMainThread(false, this::onEnterAnimEnd);
    }

    /**
     * Unlike the enter path, this resets the translation and relayouts without refreshing the move
     * manager.
     */
    public void onExitAnimEnd() {
        Log.info(TAG, "indicator bar half-fold exit anim is end. " + "translationY:" + this.getTranslationY());

        this.setTranslationY(0.0f);
        // 对 indicator bar 重新进行布局
        this.requestLayout();
    }

    /**
     * Hands onExitAnimEnd to the main thread through HandlerThreadUtil.
     */
    private void runMainThreadRefreshTask() {
        HandlerThreadUtil.runOnMainThread(false, this::onExitAnimEnd);
    }

    @Override
    public void onUiType(UiType uiType, boolean animate) {
        // Cached for pages created later, for orientation updates and for the info page width.
        this.uiType = uiType;

        if (modeEditPage != null) {
            modeEditPage.onUiType(uiType, animate);
        }

        if (moreMenu != null) {
            moreMenu.onUiType(uiType, animate);
        }

        // On these product types the info page gets a top padding equal to the notch height before
        // its width and layout are recomputed.
        if (modeMenuInfoPage != null && (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera())) {
            UiUtil.setViewTopPadding(modeMenuInfoPage, FullscreenSizeUtil.getNotchHeightInMainView(modeMenuInfoPage.getContext()));
            updateModeMenuInfoPage(false);
            modeMenuInfoPage.updateModeInfoLayout(uiType);
        }
        if (AltProductUtil.isAltaFolded()) {
            if (modeSwitcher != null) {
                // In the folded alt state the switcher width becomes ability_shortcut_width, and
                // requestLayout applies it.
                modeSwitcher.getLayoutParams().width = AppUtil.getDimensionPixelSize(R.dimen.ability_shortcut_width);
                modeSwitcher.requestLayout();
            }
        }

        // Restore full scale and opacity
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);

        // Relayout follows the scale and alpha reset so the new UI type takes effect at once.
        requestLayout();
    }

    /**
     * Each call creates a new MoreMenu and applies any cached UI type. Without a presenter and a
     * switcher, the menu exists but is not wired or initialized.
     */
    public void initMoreMenu(UiController uiController, PlatformService platformService) {
        Log log = Log.begin(TAG, "initMoreMenu");
        moreMenu = new MoreMenu(getContext());
        if (uiType != null) {
            moreMenu.onUiType(uiType, false);
        }

        if (modeSwitchPresenter == null || modeSwitcher == null) {
            return;
        }
        modeSwitchPresenter.addModeSwitchView(moreMenu);
        moreMenu.setModeSwitchPresenter(modeSwitchPresenter);
        moreMenu.init(uiController, platformService);

        // The info button of the more menu opens the mode menu info page.
        moreMenu.setOnInfoClickedListener(this::showMoreMenuInfoPage);
        log.end();
    }

    /**
     * setOrientation
     *
     * @param orientation degree
     * @param uiType UiType
     */
    public void setOrientation(int orientation, UiType uiType) {
        // Forwards the orientation to the switcher and indicator only; currentOrientation, used by
        // the info page, is left unchanged.
        if (modeSwitcher != null) {
            modeSwitcher.setCurrentOrientation(orientation, uiType, false);
        }
        if (modeIndicator != null) {
            modeIndicator.setCurrentOrientation(orientation, uiType);
        }
    }

    /**
     * Pushes the stored orientation and UI type to the info page; isAnimation is true only when
     * the page is being shown.
     */
    private void updateModeMenuInfoPage(boolean isAnimation) {
        if (this.modeMenuInfoPage == null) {
            return;
        }
        this.modeMenuInfoPage.setCurrentOrientation(currentOrientation);
        this.modeMenuInfoPage.setMenuListViewWidth(uiType, isAnimation);
    }

    /**
     * Creates the mode edit page, the mode menu info page and the more menu.
     *
     */
    public void initOtherLayouts(PlatformService platformService) {
        // Pages are created first and then wired; without a presenter from init, the wiring steps
        // return early.
        Log log = Log.begin(TAG, "inflate mode_edit_page");
        modeEditPage = new ModeEditPage(getContext());

        if (uiType != null) {
            modeEditPage.onUiType(uiType, false);
        }
        log.end();

        log = Log.begin(TAG, "inflate mode_menu_info_page");
        // Inflated with a null root, so it gets no parent layout params; it is then bound to the
        // resource model.
        this.modeMenuInfoPage = (ModeMenuInfoPage) View.inflate(getContext(), R.layout.mode_menu_info_page, null);
        UiModelManager.getInstance(getContext()).bindModel(this.modeMenuInfoPage,  HwResourceExtModel.class);
        log.end();

        // The UI controller comes from the camera environment of the context and is shared by all
        // three pages.
        UiController uiController = ActivityUtil.getCameraEnvironment(getContext()).get(UiController.class);
        initModeEditPage(uiController, platformService);
        initModeMenuInfoPage(uiController, platformService);
        initMoreMenu(uiController, platformService);
    }

    public ModeSwitcher getModeSwitcher() {
        return modeSwitcher;
    }

    /**
     * To know is it command is available
     *
     * @return boolean true if command buffering
     */
    public boolean hasTask() {
        // False when there is no switcher; otherwise the switcher reports whether a command is
        // buffered.
        if (modeSwitcher == null) {
            return false;
        }
        return modeSwitcher.hasTask();
    }

    /**
     * When commandBuffer has command Stacked, will return true;
     *
     * @return true / false
     */
    public boolean hasTaskWaiting() {
        // False when there is no switcher; otherwise the switcher reports whether a command is
        // stacked and waiting.
        if (modeSwitcher == null) {
            return false;
        }
        return modeSwitcher.hasTaskWaiting();
    }

    /**
     * Announces the mode title at once; the static form used by dispatch runnables.
     */
    public static void announceModeTitle(IndicatorBar bar, String modeTitle) {
        // Reads at once on the caller's thread, so the delay token cannot cancel it.
        bar.announceModeTitleNow(modeTitle);
    }

    /**
     * Static form of runDeferredOnMain, called by the dispatch runnables.
     */
    public static void runDeferredMainAction(IndicatorBar bar) {
        // Goes through the main-thread hand-off, like the enter animation callback.
        bar.runDeferredOnMain();
    }

    /**
     * Static form of onEnterAnimEnd, called by the dispatch runnables.
     */
    public static void runEnterAnimEndAction(IndicatorBar bar) {
        // Runs onEnterAnimEnd on the caller's thread without a main-thread hand-off.
        bar.onEnterAnimEnd();
    }

    /**
     * Static form of runMainThreadRefreshTask, called by the dispatch runnables.
     */
    public static void runMainThreadRefresh(IndicatorBar bar) {
        // Goes through the main-thread hand-off to onExitAnimEnd, like the exit animation
        // callback.
        bar.runMainThreadRefreshTask();
    }
}
