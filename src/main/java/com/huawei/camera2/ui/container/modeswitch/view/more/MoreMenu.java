/*
 * Builds and drives the "more" menu of camera modes: a paged grid of mode items in a RecyclerView
 * placed inside the activity's more_menu_holder, shown and hidden with MoreMenuAnimation. Each
 * show, resume or UiType change tears down the holder's children and inflates a layout chosen by
 * the current UiType on the main thread. The grid is refilled from the presenter's MORE_MENU_MODE
 * list, padded with empty cells on paged layouts. Item clicks, long clicks and the edit and
 * download buttons become mode-group switches through StartPreviewInterface, so init and
 * setModeSwitchPresenter must run before the user can touch the menu. While shown, a key-event
 * barrier and a resume callback are installed; hide removes both.
 */
package com.huawei.camera2.ui.container.modeswitch.view.more;

import app.belmetra.CameraLogHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeCustomService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeItemInformation;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface;
import com.huawei.camera2.ui.container.modeswitch.model.MoreModePageTurningTip;
import com.huawei.camera2.ui.container.modeswitch.model.NewModeGuidance;
import com.huawei.camera2.ui.container.modeswitch.view.edit.MoreMenuRecyclerView;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.indicator.DotsIndicator;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.CustGridLayoutManager;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.PageGridSnapHelper;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwoverscrolllayout.widget.HwOverScrollLayout;

import app.shortcut.AltProductUtil;

import camera.service.ModeCustomServiceImpl;

import plugin.info.RemotePluginInfoModel;

import tripod.VideoHdrOffRequest;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * used for mode menu item data and UI control of the more menu.<br>
 * <br>
 */
@SuppressFBWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
public class MoreMenu implements ModeSwitchViewInterface, MoreMenuAdapter.OnItemClickListener, OnUiTypeChangedCallback,
        MoreMenuHolderView.MotionEventListener, ModeItemInformation{
    private static final String TAG = "MoreMenu";
    private final Context context;
    private final ViewGroup moreMenuHolder;
    /**
     * Reassigned on every inflation in initRecyclerView, so it always points at the grid of the
     * most recently built layout.
     */
    private MoreMenuRecyclerView moreMenuRecyclerView;
    /**
     * Created once in the constructor and reused by every re-inflated grid; resetMoreMenuHolder
     * detaches it from the old grid before the views are dropped.
     */
    private MoreMenuAdapter moreMenuAdapter;
    private MoreMenuAnimation moreMenuAnimation;
    private ModeSwitchPresenterInterface modeSwitchPresenter;
    private ViewGroup menuLayout;
    private LinearLayout lytMoreMenuRecyclerView;
    /**
     * Set in init only when the user action service also implements ActionCallback; stays null
     * otherwise, and every use is guarded by a null check.
     */
    private UserActionService.ActionCallback userActionCallback;
    private HwOverScrollLayout hwOverScrollLayout;
    private ModeCustomService modeCustomService;
    private DotsIndicator dotsIndicator;
    private ActivityLifeCycleService activityLifeCycleService;
    private Runnable onInfoClickedRunnable;
    /**
     * Rebuilt on each inflation; on portrait layouts initNormalMoreMenuRecyclerViewParam replaces
     * the one first made in initRecyclerView.
     */
    private CustGridLayoutManager custLayoutManager;
    private StartPreviewInterface startPreviewInterface;
    /**
     * True when the download or info button leaves the menu, so the next upMoreMenuPageUi restores
     * the current page instead of going back to page 0; it is consumed once there and cleared by
     * show.
     */
    private boolean isKeepPageIndex;
    /**
     * Reads the uiType field each time offsets are computed, so it follows the latest onUiType.
     * Phone-style offsets apply only on an infold product with a landscape front camera in PHONE
     * or ALT_MULTI_WINDOW; all other cases get pad offsets.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, @NonNull RecyclerView parent, RecyclerView.State state) {
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                    && (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW)) {
                UiUtil.calcModeMenuItemOffsetForAltaPhone(outRect);
            } else {
                UiUtil.calcModeMenuItemOffsetForPad(outRect);
            }
        }
    };
    /**
     * Added instead of itemDecoration only on portrait layouts when uiType is ALT_FOLD.
     */
    private RecyclerView.ItemDecoration itemDecorationAlta = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, @NonNull RecyclerView parent, RecyclerView.State state) {
            UiUtil.calcModeMenuItemOffsetForAltFold(outRect);
        }
    };
    /**
     * Inserted while the menu is shown and removed in hide, so key events go through
     * UserActionService's barrier only during that window.
     */
    private final UserActionBarrier barrierKeyEvent = new UserActionBarrier(UserActionBarrier.Type.KEY_EVENT);

    /**
     * alta folded MoreMenu edit button spacing
     */
    private final int editButtonSpacingAlta = 6;
    /**
     * Null until the first onUiType call; isPortrait(null) is false, so a build before that takes
     * the landscape path.
     */
    private UiType uiType = null;
    /**
     * -1 means no press is being tracked; handleActionMove ignores moves while it holds -1.
     */
    private float touchDownX = -1;

    /**
     * Constructor function.<br>
     * @param context context
     */
    public MoreMenu(Context context) {
        this.context = context;
        // Starts empty; real items arrive through updateModes once the presenter is set and
        // updateUi runs.
        List<MoreMenuItem> list = new ArrayList<>(10);
        this.moreMenuAdapter = new MoreMenuAdapter(this.context, list, this);
        // The context must be an Activity, since the holder is looked up once here and kept for
        // the object's lifetime.
        this.moreMenuHolder = ((Activity) this.context).findViewById(R.id.more_menu_holder);
        // Touch forwarding to the mode switcher works only when the holder is a
        // MoreMenuHolderView; with a plain ViewGroup onMotionEvent is never called.
        if (this.moreMenuHolder instanceof MoreMenuHolderView) {
            ((MoreMenuHolderView) this.moreMenuHolder).setMotionEventListener(this);
        }
        this.moreMenuAnimation = new MoreMenuAnimation(this.moreMenuHolder);
        // Registering subscribes onOrientationChanged; being sticky, the last orientation event is
        // delivered as soon as registration happens.
        Bus bus = ActivityUtil.getBus(this.context);
        if (bus != null) {
            bus.register(this);
        }
    }

    /**
     * handle orientation changed
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        int orientation = event.getOrientationChanged();
        // The event can come in on any thread, so the adapter is only touched after posting to the
        // main thread.
        HandlerThreadUtil.runOnMainThread(() -> applyOrientation(orientation));
    }

    @Override
    public int getModeMiddle() {
        // Returns the vertical center of the grid in window coordinates, e.g. top 400 and bottom
        // 1000 give 700; 0 before any layout has been built.
        if (moreMenuRecyclerView != null) {
            Rect rect = DevkitUiUtil.getLocationInWindow(moreMenuRecyclerView);
            return (rect.top + rect.bottom) / 2;
        }
        return 0;
    }

    @Override
    public Rect getModeRect(String mode) {
        // Group name is mapped to its title and the title to an adapter position; a negative
        // position means the mode is not in the menu and an empty Rect is returned.
        int postion = moreMenuAdapter.getModePosition(modeSwitchPresenter.getTitleByModeGroupName(mode));
        if (postion < 0) {
            Log.warn(TAG, "found no mode name");
            return new Rect();
        }
        View item = custLayoutManager.findViewByPosition(postion);
        Rect rect = DevkitUiUtil.getLocationInWindow(item);
        Log.info(TAG, " adapter position for " + mode + " is " + postion + ", rect is:" + rect);
        return rect;
    }

    @Override
    public String getModeTitle(String mode) {
        return modeSwitchPresenter.getTitleByModeGroupName(mode);
    }

    @Override
    public ModeSwitchViewInterface.Type getType() {
        return Type.MORE_MENU;
    }

    @Override
    public void hide() {
        // Nothing happens when the holder is already hidden, so a second hide does not replay the
        // animation or send the hide notification again.
        if (moreMenuHolder.getVisibility() != View.VISIBLE) {
            return;
        }
        Log.debug(TAG, "hide");
        // Views are removed and the holder set GONE only when the out-animation ends, so the
        // content stays visible while it animates.
        moreMenuAnimation.animOut(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug(TAG, "do hide onAnimationEnd");
                resetMoreMenuHolder();
                moreMenuHolder.setVisibility(View.GONE);
            }
        });
        // Tells listeners the menu is no longer shown and lifts the key-event barrier inserted by
        // show.
        if (userActionCallback != null && userActionCallback instanceof UserActionService) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_MORE_MENU_SHOW, false);
            ((UserActionService) userActionCallback).removeBarrier(barrierKeyEvent);
        }
        // Stops the resume-time rebuild registered in show.
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(lifeCycleCallback);
        }
    }

    @Override
    public void init(UiController uiController, PlatformService platformService) {
        // The service is stored only if it implements ActionCallback, which show and hide rely on
        // to report ACTION_MORE_MENU_SHOW.
        if (platformService != null && platformService.getService(UserActionService.class) instanceof UserActionService.ActionCallback) {
            userActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        }
        if (platformService != null) {
            modeCustomService = platformService.getService(ModeCustomService.class);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        }
        // Every mode switch from this menu goes through this StartPreviewManager, so init must run
        // before any click handler.
        startPreviewInterface = ActivityUtil.getCameraEnvironment(context).get(StartPreviewManager.class);
    }

    public boolean isShown() {
        // View.isShown is true only when the holder and all its ancestors are visible, not merely
        // when the holder itself is VISIBLE.
        return moreMenuHolder.isShown();
    }

    public void notifyMoreMenuHasShown() {
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_MORE_MENU_SHOW, true);
        }
    }

    @Override
    public void onItemClick(String title) {
        Log.debug(TAG, "onItemClick {}", title);
        // Clicks before a presenter is set are only logged; the title cannot be mapped to a mode
        // group without it.
        if (modeSwitchPresenter != null) {
            VibrateUtil.doClick();
            String mode = modeSwitchPresenter.getModeGroupNameByTitle(title);
            ValueUtil.debugLog("onItemClick: ", mode, TAG);
            // May swap a slow-motion group for the plain slow-motion group before switching.
            mode = getSuperSlowActualMode(mode, context);

            // In the shown code checkBeforeClickItemMode returns true on every path, so this
            // branch only exits if that method changes.
            if (!checkBeforeClickItemMode(mode, userActionCallback)) {
                return;
            }
            startPreviewInterface.setCurrentModeGroup(mode, modeSwitchPresenter, context, null, true);
            // Records that a mode was used from the more menu after the switch request has been
            // issued.
            ModeCustomUtils.activeMoreModeUsed(context);
        } else {
            Log.error(TAG, "onItemClick ignored.");
        }
    }

    /**
     * Returns the mode unchanged unless it is one of the two slow-motion group names and the back
     * camera supports the second slow-motion scheme. Then, if super slow motion is disabled, or
     * the MTK arch2 algorithm is active and the stored fps is not a super-slow fps, the
     * slow-motion group is persisted and returned instead. Example: super slow mode requested,
     * support true, arch2 true and stored fps rejected by isMtkSuperSlowMotionFps gives
     * SlowMotionMode.
     */
    public static String getSuperSlowActualMode(String mode, Context context) {
        if (context == null || StringUtil.isEmptyString(mode)) {
            return mode;
        }
        if (!"com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(mode)
                && !"com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(mode)) {
            return mode;
        }

        // The stored fps string defaults to "120" when no value was saved; it is read before the
        // support check, even when it is not used.
        int fps = SecurityUtil.parseInt(PreferencesUtil.readString("persist_on_awhile", "high_speed_slow_motion_fps", "120"));
        if (!CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
            return mode;
        }
        if (AppUtil.isSuperSlowMotionDisable(0)
                || (Util.isMtkSlowMotionAlgoArch2() && !CameraMtkUtil.isMtkSuperSlowMotionFps(fps))) {
            Log.debug(TAG, "getModeGroupPersistMode:2 MODE_NAME_SLOW_MOTION");
            PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.slowmotion.SlowMotionMode", context, true);
            return "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
        }
        return mode;
    }

    @Override
    public void onLongClick(int position) {
        // Long click enters edit mode: page reset to 0, mode-custom service told entry type 1 with
        // the pressed position, then a switch to the edit mode group.
        if (modeSwitchPresenter != null) {
            // Ignored when the activity was not entered through the normal main entry, matching
            // initView hiding the edit button in that case.
            if (context instanceof Activity && !ActivityUtil.isEntryMainNormal((Activity) context)) {
                return;
            }
            if (custLayoutManager != null) {
                custLayoutManager.setCurrentPageIndex(0);
            }

            if (modeCustomService != null && modeCustomService instanceof ModeCustomServiceImpl) {
                ((ModeCustomServiceImpl) modeCustomService).onEnterModeCustom(1, position);
            }
            startPreviewInterface.setCurrentModeGroup("com.huawei.camera2.mode.EditMode", modeSwitchPresenter, context, null, true);
        }
    }

    @Override
    public void onModeClick(String mode) {
        if (modeSwitchPresenter != null) {
            onItemClick(modeSwitchPresenter.getTitleByModeGroupName(mode));
        }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        ModeSwitcher modeSwitcher = null;
        if (context instanceof Activity) {
            modeSwitcher = ((Activity) context).findViewById(R.id.mode_switcher);
        }
        if (modeSwitcher == null) {
            return;
        }
        if (custLayoutManager == null) {
            return;
        }
        int firstVisibleItemPosition = custLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition != 0 && firstVisibleItemPosition != -1) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The press position is stored so later moves can be compared with it; the down is
                // always forwarded so the switcher sees a complete gesture.
                touchDownX = event.getX();
                modeSwitcher.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(touchDownX, event.getX(), modeSwitcher, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing to -1 stops stray moves after the gesture ends from being forwarded.
                touchDownX = -1;
                modeSwitcher.dispatchTouchEvent(event);
                break;
        }
    }

    /**
     * Forwards a move only when it heads toward the previous page, which does not exist on the
     * first page. Example in LTR: down at 100, move at 160 gives +60 and is forwarded; move at 80
     * gives -20 and stays with the grid. In RTL the sign is mirrored.
     */
    private void handleActionMove(float startX, float xUpdate, ModeSwitcher modeSwitcher, MotionEvent event) {
        if (startX == -1) {
            return;
        }
        boolean isLayoutDirectionRtl = AppUtil.isLayoutDirectionRtl();
        if ((!isLayoutDirectionRtl && xUpdate - startX > 0) || (isLayoutDirectionRtl && xUpdate - startX < 0)) {
            modeSwitcher.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onUiType(UiType type, boolean isPad) {
        uiType = type;
        setRowAccordingHeight();
        ModeCustomUtils.setAltaRowsInRecyclerview(type);
        if (moreMenuAdapter != null) {
            moreMenuAdapter.setUiType(uiType);
        }
        reAddViewOnUiTypeChanged();
        updateUi(true);
    }

    @Override
    public boolean updateUiForAvailableModesChanged() {
        updateUi(false);
        return true;
    }

    @Override
    public void updateUiForModeChanged(String newModeGroupName, String oldModeGroupName) {
    }

    @Override
    public void setModeSwitchPresenter(ModeSwitchPresenterInterface presenter) {
        modeSwitchPresenter = presenter;
    }

    /**
     * set callback
     * @param runnable
     */
    public void setOnInfoClickedListener(Runnable runnable) {
        onInfoClickedRunnable = runnable;
    }

    @Override
    public void show() {
        updateUi(true);
        Log.debug(TAG,"show");
        moreMenuAnimation.animIn();
        if (userActionCallback != null) {
            userActionCallback.onAction(UserActionService.UserAction.ACTION_MORE_MENU_SHOW, true);
            ((UserActionService) userActionCallback).insertBarrier(barrierKeyEvent);
        }
        if (activityLifeCycleService != null) {
            // Registered only while shown so that returning to the activity rebuilds the menu;
            // hide removes it.
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }
        refresh();
        moreMenuHolder.setVisibility(View.VISIBLE);
        isKeepPageIndex = false;
    }

    private void altaMoreMenuItemBarTranslation(){
        // Returns early when called before initView has assigned menuLayout.
        if (menuLayout == null){
            return;
        }
        // Only on folded products reported by AltProductUtil.isAltaFolded: the LTR bottom bar's
        // children are reversed and the bar shifted by a dimension, negated for RTL, plus a fixed
        // vertical offset.
        if (AltProductUtil.isAltaFolded()) {
            LinearLayout fullmodeGrid = menuLayout.findViewById(R.id.more_menu_buttom_bar_ltr);
            AltProductUtil.reverseChildViews(fullmodeGrid);
            int translationX = AppUtil.getDimensionPixelSize(R.dimen.pro_more_menu_info_btn_bottom_margin);
            translationX = AppUtil.isLayoutDirectionRtl() ? -translationX : translationX;
            fullmodeGrid.setTranslationX(translationX);

            int translationY = AppUtil.getDimensionPixelSize(R.dimen.more_menu_buttom_bar_fold_translation_y);
            fullmodeGrid.setTranslationY(translationY);
        }
    }

    private void initNormalCameraButton(View downloadBtn, View editBtnView) {
        // Download is offered only on non-HiSi builds and when the plugin market lists at least
        // one mode.
        boolean showDownloadBtn = !AppUtil.isHisiVersion() && AppUtil.getPluginMarketAllModes().size() != 0;
        downloadBtn.setVisibility(showDownloadBtn ? View.VISIBLE : View.GONE);
        downloadBtn.setOnClickListener(view -> {
            if (modeSwitchPresenter == null) {
                return;
            }
            if ((context != null) && AppUtil.isTabletProduct()) {
                RemotePluginInfoModel.getInstance(context.getApplicationContext());
            }
            VibrateUtil.doClickWithCheck();
            // Keeps the current grid page so coming back from the download mode lands on the same
            // page.
            isKeepPageIndex = true;
            startPreviewInterface.setCurrentModeGroup("com.huawei.camera2.mode.more.DownloadMode", modeSwitchPresenter, context, null, true);
        });

        editBtnView.setOnClickListener(this::onEditButtonClick);
    }

    private boolean isPortrait(UiType uiType) {
        // Five UiType values count as portrait; all others, including TAH_FULL, LAND_PAD and null,
        // take the landscape path.
        return uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW
                || uiType == UiType.BAL_FOLD || uiType == UiType.ALT_FOLD
                || uiType == UiType.PORTRAIT_PAD;
    }

    private void initRecyclerView(ViewGroup rootView, UiType type) {
        moreMenuRecyclerView = rootView.findViewById(R.id.more_menu_recycler_view);
        setRecyclerParams(moreMenuRecyclerView, type);
        boolean isPortrait = isPortrait(type);
        HwViewPager easyModePager = rootView.findViewById(R.id.more_menu_page_viewpager);
        HwDotsPageIndicator easyModePagerIndicator = rootView.findViewById(R.id.more_menu_page_indicator);
        dotsIndicator = new DotsIndicator(easyModePager, easyModePagerIndicator, context);
        // Span is the row count in portrait and the column count otherwise, with horizontal
        // orientation; !isPortrait is passed as the last argument.
        custLayoutManager = new CustGridLayoutManager(context, isPortrait?ModeCustomUtils.getRows():ModeCustomUtils.getCols(), RecyclerView.HORIZONTAL, !isPortrait);
        // Landscape grids are pinned to the first item with scrolling turned off.
        if (!isPortrait) {
            moreMenuRecyclerView.scrollToPosition(0);
            custLayoutManager.setScrollEnabled(false);
        }
        if (!isPortrait) {
            moreMenuRecyclerView.setLayoutManager(custLayoutManager);
            moreMenuRecyclerView.addItemDecoration(itemDecoration);
            moreMenuRecyclerView.setAdapter(moreMenuAdapter);
        }else{
            // Portrait grids get a new layout manager with page listener and dots in that method,
            // replacing the one built above.
            initNormalMoreMenuRecyclerViewParam(rootView);
        }
        moreMenuRecyclerView.setUserActionCallBack(userActionCallback);
        lytMoreMenuRecyclerView = rootView.findViewById(R.id.more_menu_recycler_view_frame);
        // Portrait grids sit above the area below the preview; landscape ones clear both top and
        // bottom margins.
        if(isPortrait){
            updateMoreMenuRecyclerViewMarginBottom(lytMoreMenuRecyclerView);
        }else{
            ((ViewGroup.MarginLayoutParams) lytMoreMenuRecyclerView.getLayoutParams()).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) lytMoreMenuRecyclerView.getLayoutParams()).bottomMargin = 0;
        }

        // Must come after lytMoreMenuRecyclerView is assigned, since it reads that frame's layout
        // params.
        initRecyclerViewPos(type);
        // A snap helper is attached in both orientations so scrolling settles on whole pages.
        PageGridSnapHelper snapHelper = new PageGridSnapHelper();
        snapHelper.attachToRecyclerView(moreMenuRecyclerView);
        hwOverScrollLayout = rootView.findViewById(R.id.more_menu_overScrollLayout);
        if (hwOverScrollLayout != null) {
            // Over-fling is turned off on both sides; the over-scroll layout is optional in the
            // inflated layout.
            hwOverScrollLayout.setLeftOverFlingEnable(false);
            hwOverScrollLayout.setRightOverFlingEnable(false);
        }

    }

    private void initRecyclerViewPos(UiType uiType) {
        // On folded products the grid frame is wrapped to its content, turned 180 degrees and
        // pushed down by preview bottom minus half the main view height minus four bar dimensions.
        // Example: preview bottom 1800 and main height 2400 give 1800 - 1200 = 600 before the
        // dimensions are subtracted.
        if (AltProductUtil.isAltaFolded()) {
            ViewGroup.LayoutParams lp = lytMoreMenuRecyclerView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lytMoreMenuRecyclerView.setLayoutParams(lp);
            lytMoreMenuRecyclerView.setRotation(180);
            float previewHeight = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).bottom
                    - ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight
                    * 0.5F - AppUtil.getDimensionPixelSize(R.dimen.more_menu_title_bar_fold_height)
                    - AppUtil.getDimensionPixelSize(R.dimen.modeswitcher_top_margin)
                    - AppUtil.getDimensionPixelSize(R.dimen.pro_more_menu_info_btn_height)
                    - AppUtil.getDimensionPixelSize(R.dimen.more_menu_buttom_bar_fold_height);
            lytMoreMenuRecyclerView.setTranslationY(previewHeight);
        }else{
            // Other products clear rotation and both translations so the frame keeps its layout
            // position.
            lytMoreMenuRecyclerView.setRotation(0);
            lytMoreMenuRecyclerView.setTranslationY(0);
            lytMoreMenuRecyclerView.setTranslationX(0);
        }

    }

    private View initView(Context context, UiType uiType) {
        Log begin = Log.begin(TAG, "initView");
        ViewGroup presetModeView;
        // TAH_FULL and LAND_PAD use the full landscape layout; its bottom area is as tall as the
        // gap below the preview, e.g. main height 2400 and preview bottom 1800 give 600.
        if (uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) {
            presetModeView = (ViewGroup) View.inflate(context, R.layout.more_menu_layout_landscape_full, null);
            LinearLayout bottomLayout = presetModeView.findViewById(R.id.bottom_layout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            params.height = ((UiInfo) ZoomTypeAdapter.currentUiInfo(this.context)).mainViewHeight - ((Rect)CameraLogHelper.getPreviewPlaceholderRect(this.context)).bottom;
            bottomLayout.setLayoutParams(params);
            LinearLayout bottomLayoutRtl = presetModeView.findViewById(R.id.more_menu_buttom_bar_rtl);
            LinearLayout bottomLayoutLtr = presetModeView.findViewById(R.id.more_menu_buttom_bar_ltr);
            // Only one of the two bottom bars is visible, chosen by layout direction; the button
            // lookups further down follow the same choice.
            if (DevkitUiUtil.isLayoutDirectionRtl(this.context)) {
                bottomLayoutRtl.setVisibility(View.VISIBLE);
                bottomLayoutLtr.setVisibility(View.GONE);
            } else {
                bottomLayoutRtl.setVisibility(View.GONE);
                bottomLayoutLtr.setVisibility(View.VISIBLE);
            }
        } else {
            presetModeView = (ViewGroup) View.inflate(context, R.layout.more_menu_layout, null);
            // Other layouts are bound to BaseUiModel through UiModelManager.
            UiModelManager.getInstance(this.context).bindModel(presetModeView, BaseUiModel.class);
        }
        // Assigned before altaMoreMenuItemBarTranslation, which reads this field.
        menuLayout = presetModeView;
        View downloadBtn = presetModeView.findViewById(R.id.more_menu_download_btn);
        View editBtn = presetModeView.findViewById(R.id.more_menu_edit_btn);
        altaMoreMenuItemBarTranslation();
        initRecyclerView(presetModeView, uiType);
        // In full landscape RTL the buttons in the visible RTL bar replace the LTR ones found
        // above.
        if ((uiType == UiType.TAH_FULL || uiType == UiType.LAND_PAD) && DevkitUiUtil.isLayoutDirectionRtl(this.context)) {
            downloadBtn = presetModeView.findViewById(R.id.more_menu_download_btn_rtl);
            editBtn = presetModeView.findViewById(R.id.more_menu_edit_btn_rtl);
        }
        // Outside the normal main entry, edit and download are hidden and get no click handlers;
        // the info button is still wired in initTopButtonSpacing.
        if (context instanceof Activity && !ActivityUtil.isEntryMainNormal((Activity) context)) {
            editBtn.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
        } else {
            initNormalCameraButton(downloadBtn, editBtn);
        }

        initTopButtonSpacing(presetModeView,downloadBtn, editBtn, uiType);

        begin.end();
        return presetModeView;
    }

    private void initNormalMoreMenuRecyclerViewParam(ViewGroup rootView) {
        if (rootView == null) {
            return;
        }

        // Built with the current row count and not reversed; replaces the manager made in
        // initRecyclerView.
        custLayoutManager = new CustGridLayoutManager(context, ModeCustomUtils.getRows(), RecyclerView.HORIZONTAL, false);
        moreMenuRecyclerView.setLayoutManager(custLayoutManager);

        if(uiType == UiType.ALT_FOLD){
            moreMenuRecyclerView.addItemDecoration(itemDecorationAlta);
        }else{
            moreMenuRecyclerView.addItemDecoration(itemDecoration);
        }

        moreMenuRecyclerView.setAdapter(moreMenuAdapter);
        custLayoutManager.setPageListener(new CustGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int size) {
            }

            @Override
            public void onPageSelect(int pageIndex) {
                // Dots and paging are enabled only when the item count minus
                // ModeCustomUtils.getEmptyNum() exceeds one page's capacity, e.g. 10 real items on
                // 8-item pages; otherwise the dots are hidden and the scroll state is left as it
                // was.
                if (moreMenuAdapter.getItemCount() - ModeCustomUtils.getEmptyNum() > ModeCustomUtils.getPageItemNum()) {
                    dotsIndicator.setVisibility(View.VISIBLE);
                    dotsIndicator.setCurrentItem(pageIndex);
                    setMoreMenuScrollEnable(true);
                } else {
                    dotsIndicator.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Every new grid starts at page 0; upMoreMenuPageUi may move it to a kept page later.
        custLayoutManager.setCurrentPageIndex(0);
    }

    private void initTopButtonSpacing(ViewGroup rootView, View downloadBtn, View editBtn, UiType type) {
        View moreMenuInfoBtn;
        moreMenuInfoBtn = rootView.findViewById(R.id.more_menu_info_btn);
        // Pad and full layouts in RTL use the info button in the RTL bar.
        if (ActivityUtil.isPadOrFull(type) && DevkitUiUtil.isLayoutDirectionRtl(context)) {
            moreMenuInfoBtn = rootView.findViewById(R.id.more_menu_info_btn_rtl);
        }
        // Wired before the null check so the info button works even when the other buttons are
        // missing.
        moreMenuInfoBtn.setOnClickListener(this::onInfoButtonClick);
        if (downloadBtn == null || editBtn == null) {
            return;
        }

        if (type == UiType.PHONE || type == UiType.ALT_MULTI_WINDOW || type == UiType.BAL_FOLD) {
            // Phone-like layouts split the screen into five button slots: spacing is half of slot
            // width minus button width, e.g. 1080 / 5 = 216, minus 120 gives 96, so 48 px on each
            // side.
            int edgeSpacing = AppUtil.getScreenWidth() / 5 - AppUtil.getDimensionPixelSize(R.dimen.more_menu_button_width);
            setParamsForTopButton(downloadBtn, editBtn, moreMenuInfoBtn, (int) (edgeSpacing * 0.5f));
        }

        if (type == UiType.ALT_FOLD) {
            setParamsForTopButton(downloadBtn, editBtn, moreMenuInfoBtn, AppUtil.dpToPixel(editButtonSpacingAlta));
        }
    }

    /**
     * Gives each button the same spacing on both sides; stops at the first button whose params are
     * not LinearLayout params, leaving later buttons untouched.
     */
    private void setParamsForTopButton(View downloadBtn, View editBtn, View moreMenuInfoBtn, int buttonSpacing) {
        ViewGroup.LayoutParams infoParams = moreMenuInfoBtn.getLayoutParams();
        if (!(infoParams instanceof LinearLayout.LayoutParams)) {
            Log.warn(TAG, "moreMenuInfoBtnParams is null" );
            return;
        }
        LinearLayout.LayoutParams moreMenuInfoBtnParams = (LinearLayout.LayoutParams) infoParams;
        moreMenuInfoBtnParams.rightMargin = buttonSpacing;
        moreMenuInfoBtnParams.leftMargin = buttonSpacing;
        // Uses the uiType field, not the caller's type. When edit and download are hidden on
        // ALT_FOLD, the info button's right margin becomes two button widths plus five spacings,
        // e.g. 2 * 120 + 5 * 18 = 330 px, with no left margin.
        if (context instanceof Activity && !ActivityUtil.isEntryMainNormal((Activity) context) && uiType == UiType.ALT_FOLD) {
            moreMenuInfoBtnParams.rightMargin = AppUtil.getDimensionPixelSize(R.dimen.more_menu_button_width) * 2 + (buttonSpacing * 5);
            moreMenuInfoBtnParams.leftMargin = 0;
        }
        moreMenuInfoBtn.setLayoutParams(moreMenuInfoBtnParams);
        ViewGroup.LayoutParams downParams = downloadBtn.getLayoutParams();
        if (!(downParams instanceof LinearLayout.LayoutParams)) {
            Log.warn(TAG, "downloadBtnParams is null" );
            return;
        }
        LinearLayout.LayoutParams downloadBtnParams = (LinearLayout.LayoutParams) downParams;
        downloadBtnParams.rightMargin = buttonSpacing;
        downloadBtnParams.leftMargin = buttonSpacing;
        downloadBtn.setLayoutParams(downloadBtnParams);
        ViewGroup.LayoutParams editParams = editBtn.getLayoutParams();
        if (!(editParams instanceof LinearLayout.LayoutParams)) {
            Log.warn(TAG, "editBtnParams is null" );
            return;
        }
        LinearLayout.LayoutParams editBtnParams = (LinearLayout.LayoutParams) editParams;
        editBtnParams.rightMargin = buttonSpacing;
        editBtnParams.leftMargin = buttonSpacing;
        editBtn.setLayoutParams(editBtnParams);

    }

    /**
     * Handles a click on the edit button.
     */
    public void onEditButtonClick(View view) {
        // Same entry into edit mode as a long click, but reports entry type 2 with no position and
        // skips the main-entry check.
        if (modeSwitchPresenter != null) {
            VibrateUtil.doClickWithCheck();
            if (custLayoutManager != null) {
                custLayoutManager.setCurrentPageIndex(0);
            }
            if (modeCustomService != null && modeCustomService instanceof ModeCustomServiceImpl) {
                ((ModeCustomServiceImpl) modeCustomService).onEnterModeCustom(2, -1);
            }
            startPreviewInterface.setCurrentModeGroup("com.huawei.camera2.mode.EditMode", modeSwitchPresenter, context, null, true);
        }
    }

    /**
     * Handles a click on the info button.
     */
    public void onInfoButtonClick(View view) {
        if (onInfoClickedRunnable != null) {
            onInfoClickedRunnable.run();
            // Set only when a handler ran, so the page is kept only if the menu was actually left.
            isKeepPageIndex = true;
        }
    }

    private void setRecyclerParams(MoreMenuRecyclerView recyclerView, UiType uiType) {
        ViewGroup.LayoutParams recyclerParams = recyclerView.getLayoutParams();
        // ALT_FOLD and other non-pad types get fixed widths from dimensions; pad or full layouts
        // get width 0.
        if (uiType == UiType.ALT_FOLD) {
            recyclerParams.width = AppUtil.getDimensionPixelSize(R.dimen.more_menu_bar_width);
        } else if (ActivityUtil.isPadOrFull(uiType)) {
            recyclerParams.width = 0;
        } else {
            recyclerParams.width = AppUtil.getDimensionPixelSize(R.dimen.more_menu_bar_land_width);
        }
        recyclerView.setLayoutParams(recyclerParams);
    }

    private void applyOrientation(int orientationChanged) {
        if (moreMenuAdapter != null) {
            // The adapter receives the orientation for its item delete handling.
            moreMenuAdapter.setDeleteOrientation(orientationChanged);
        }
    }

    private void addMoreMenuView() {
        // Adds a freshly inflated layout filling the holder, without the page-turning tip or
        // guidance that refreshView adds.
        moreMenuHolder.addView(initView(context, uiType), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void scrollToNextPage() {
        if (custLayoutManager != null) {
            // Page direction follows the layout direction so RTL scrolls the other way.
            custLayoutManager.scrollToNextPage(AppUtil.isLayoutDirectionRtl(), true);
        }
    }

    private void refreshView() {
        View rootView = initView(context, uiType);
        moreMenuHolder.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page-turning tip may scroll to the next page once to hint that more pages exist.
        new MoreModePageTurningTip().checkAndShowPageTurningTip(this::scrollToNextPage, context);
        checkNewModeGuidance();
    }

    private void checkNewModeGuidance() {
        NewModeGuidance newModeGuidance = new NewModeGuidance(context);
        // Posted to the grid so the guidance runs after the new views have been laid out and
        // positions are available.
        moreMenuRecyclerView.post(() -> showNewModeGuidance(newModeGuidance));
    }

    private void showNewModeGuidance(NewModeGuidance newModeGuidance) {
        newModeGuidance.checkAndShow(this);
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            // Resuming the activity rebuilds the menu, since it is registered only while shown.
            refresh();
        }
    };

    private void reAddViewOnUiTypeChanged() {
        // A hidden menu is skipped; show rebuilds it anyway.
        if (moreMenuHolder.getVisibility() != View.VISIBLE) {
            return;
        }
        // Bali products keep the current views and only recompute the grid's bottom margin; others
        // rebuild the whole layout for the new type.
        if(ProductTypeUtil.isBaliProduct()){
            updateMoreMenuRecyclerViewMarginBottom(lytMoreMenuRecyclerView);
        }else{
            resetMoreMenuHolder();
            HandlerThreadUtil.runOnMainThread(true, this::addMoreMenuView);
        }

    }

    private void refresh() {
        // Teardown happens immediately while the rebuild is queued on the main thread.
        resetMoreMenuHolder();
        HandlerThreadUtil.runOnMainThread(this::refreshView);
    }

    private void resetMoreMenuHolder() {
        RecyclerView recyclerView = moreMenuHolder.findViewById(R.id.more_menu_recycler_view);
        if (recyclerView != null) {
            // Detaching the shared adapter first unbinds it from the grid being discarded so the
            // next inflation can attach it to a new grid.
            recyclerView.setAdapter(null);
        }
        moreMenuHolder.removeAllViews();
    }

    private void setMoreMenuScrollEnable(boolean enable) {
        if (custLayoutManager != null) {
            custLayoutManager.setScrollEnabled(enable);
        }
    }

    private void setRowAccordingHeight() {
        if (context == null) {
            return;
        }
        // Space left for the grid is preview bottom plus the top notch when it sits outside the
        // activity, minus the mode switcher size, the tab bar height and the notch height.
        // Example: bottom 1800, outside notch 80, switcher 200, tab 150 gives 1800 + 80 - 200 -
        // 150 - 80 = 1450, more than a 300 px item, so one more row is allowed.
        Rect tAHTabRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(context);
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        // A notch outside the activity cancels against the notch subtracted below; any other notch
        // type only reduces the space.
        int topNotchHeight = uiInfo.notchType == NotchType.NOTCH_OUTSIDE_ACTIVITY ?  uiInfo.notchHeight : 0;
        int screenHeightOfButtomTab =  ((Rect)CameraLogHelper.getPreviewPlaceholderRect(context)).bottom + topNotchHeight
                - AppUtil.getDimensionPixelSize(R.dimen.modeswitcher_layout_size) - tAHTabRect.height() - uiInfo.notchHeight;
        int ItemHeight = AppUtil.getDimensionPixelSize(R.dimen.more_menu_recycler_item_height);
        Log.info(TAG, "setRowAccordingHeight offset = " + (screenHeightOfButtomTab - ItemHeight));
        boolean isCanShowOneMoreRow = screenHeightOfButtomTab > ItemHeight;
        ModeCustomUtils.setRowsInRecyclerview(isCanShowOneMoreRow);
        Log.info(TAG, "rowsInRecyclerview = " + ModeCustomUtils.getRows());
    }

    @NonNull
    private List<MoreMenuItem> getMoreMenuItems() {
        List<MoreMenuItem> moreMenuItemInfos = null;
        if (modeSwitchPresenter == null) {
            // Returns null without a presenter; each caller checks for that before use.
            return null;
        }
        List<ModeInfo> moreModes = modeSwitchPresenter.getShowingModes(ModeMenuType.MORE_MENU_MODE);
        moreMenuItemInfos = new ArrayList<>(10);
        for (ModeInfo info : moreModes) {
            // A ready drawable takes precedence over the resource id for the item icon.
            if(info.getDrawable() != null){
                MoreMenuItem moreMenuItem = new MoreMenuItem(info.getModeTitle(), info.getDrawable());
                moreMenuItemInfos.add(moreMenuItem);
            }else{
                MoreMenuItem moreMenuItem = new MoreMenuItem(info.getModeTitle(), info.getDrawableId());
                moreMenuItemInfos.add(moreMenuItem);
            }
        }
        return moreMenuItemInfos;
    }

    private void upMoreMenuPageUi() {
        if (moreMenuAdapter == null) {
            return;
        }
        List<MoreMenuItem> moreMenuItemInfos = getMoreMenuItems();
        if (moreMenuItemInfos == null) {
            return;
        }
        // Empty cells are appended so the last page is filled out to the grid's size.
        int emptyNum = ModeCustomUtils.getEmptySizeFromItems(moreMenuItemInfos.size());

        List<MoreMenuItem> emptyInfos = ModeCustomUtils.getEmptyMoreMenuInfos(emptyNum);

        moreMenuItemInfos.addAll(emptyInfos);
        moreMenuAdapter.updateModes(moreMenuItemInfos);
        moreMenuAdapter.adjustPosition();

        if (custLayoutManager != null) {
            int pageIndex = 0;
            // A kept page index is used once and cleared, so only the next refresh after leaving
            // through download or info restores it.
            if (isKeepPageIndex) {
                pageIndex = custLayoutManager.getPageIndex();
                isKeepPageIndex = false;
            }
            custLayoutManager.setCurrentPageIndex(pageIndex);
        }
    }
    /**
     * Bottom margin equals the gap between preview bottom and main view height, e.g. 2400 - 1800 =
     * 600; it is set only when the frame has margin params.
     */
    private void updateMoreMenuRecyclerViewMarginBottom(LinearLayout lytMoreMenuRecyclerView) {
        if(lytMoreMenuRecyclerView == null){
            return;
        }
        UiInfo curInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        int previewHeight = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(context)).bottom;
        int previewMarginBottom = curInfo.mainViewHeight - previewHeight;
        Log.debug(TAG, "set bottomMargin to previewMarginBottom {}", previewMarginBottom);
        if (lytMoreMenuRecyclerView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lytMoreMenuRecyclerView.getLayoutParams()).bottomMargin = previewMarginBottom;
        }
    }

    private void updateUi(boolean isForceUpdate) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Non-forced updates are dropped while hidden; show and onUiType force them so a
                // hidden menu is refreshed before it appears.
                if (!isForceUpdate && !moreMenuHolder.isShown()) {
                    Log.debug(TAG, "updateUiForAvailableModesChanged ignored, isShown=false");
                    return;
                }
                // Pad and full layouts get the raw list with no empty padding and no page reset;
                // all other layouts go through the paged path.
                if (ActivityUtil.isPadOrFull(uiType)) {
                    if (moreMenuAdapter != null) {
                        List<MoreMenuItem> moreModes = getMoreMenuItems();
                        moreMenuAdapter.updateModes(moreModes);
                    }
                } else {
                    upMoreMenuPageUi();
                }
            }
        });
    }
    public static boolean checkBeforeClickItemMode(String mode, UserActionService.ActionCallback userActionCallback) {
        // Underwater mode reports its start with the "modeswitch" source before switching.
        if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(mode)) {
            ReporterWrap.reportUnderWaterStart("modeswitch", 0, "null");
        }
        // For Ixde Zo mode the stored twins physical camera id is written as a null value; the
        // method returns true on every path.
        if (ModeUtil.isIxdeZoMode(mode)) {
            String physicalCameraId = null;
            PreferencesUtil.writeTwinsPhysicalCameraId(physicalCameraId);
        }
        return true;
    }
}
