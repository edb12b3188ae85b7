/*
 * Runs the full-screen page where the user rearranges camera modes: a paged grid of menu modes and
 * a horizontal dock of switcher modes, each backed by a ModeEditPageAdapter and joined by one
 * LinearItemDragHelper that moves items within and between the two lists. show() clears the
 * pending edit lists and refreshes both adapters from the presenter on the main thread. It then
 * inflates a layout chosen by UiType into the container and hands that container to the
 * UiController; onUiType and orientation events re-lay or rebuild it. Adapter callbacks keep
 * modifiedModes, switcherModes and removedModes current while the user drags or deletes. Confirm
 * writes those lists back through the presenter, and restore clears persisted ranks and reloads
 * the presenter's defaults. Touch, lifecycle, back-key and mode-custom services feed raw
 * positions, pause state and the long-press entry point into the drag flow.
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeCustomService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface;
import com.huawei.camera2.ui.container.modeswitch.model.ModeRankConstant;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.LinearItemDragHelper;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.ModeCustomUtils;
import com.huawei.camera2.ui.container.modeswitch.view.modecustom.OnItemDragListener;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.CustomModeRankUtil;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.ScrollLinearLayoutManager;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.indicator.DotsIndicator;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.CustGridLayoutManager;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.newhelper.PageGridSnapHelper;
import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.NotchType;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.ViewUtil;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;
import com.huawei.uikit.phone.hwoverscrolllayout.widget.HwOverScrollLayout;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

import camera.service.ModeCustomServiceImpl;
import app.shortcut.AltProductUtil;
import app.belmetra.CameraLogHelper;
import uilayout.ModeLayoutRectProvider;

/**
 * Implements the mode switch view contract so the presenter can show, hide and refresh it, and
 * receives UI type changes to rebuild its layout; it also registers itself on the bus so the
 * sticky orientation subscription below is delivered.
 */
public class ModeEditPage implements ModeSwitchViewInterface, OnUiTypeChangedCallback {
    private static final String TAG = ModeEditPage.class.getSimpleName();
    /**
     * Delay in milliseconds, posted on the main handler, before restoreToFirstPageNow runs after a
     * menu item is removed or any drag finishes.
     */
    private static final int DRAG_DURATION = 100;
    /**
     * Vibration length in milliseconds passed to ActivityUtil.vibrate when a drag starts from
     * either list.
     */
    private static final int VIBRATE_TIME = 30;
    /**
     * Delay in milliseconds after a drag starts before notifyItemChanged with the TAG payload is
     * sent for the dragged menu position.
     */
    private static final int DELAY_TO_SHOW_OCCUPY_DURATION = 50;
    /**
     * Upper bound on the system font scale; setFontScale caps the shared configuration at this
     * value before inflating, so a user scale of 2.0 is rendered as 1.45.
     */
    private static final float MAX_SCALE = 1.45f;
    /**
     * End margin, in dp, given to the cancel button in the ALT_FOLD layout.
     */
    private static final int ALTA_MODE_MENU_EDIT_PADDING = 12;
    private static final int ALTA_MODE_MENU_EDIT_CONFIRM_LEFT_OFFSET = 32;
    private static final int ALTA_MODE_MENU_EDIT_CANCEL_LEFT_OFFSET = 16;
    private static final int ALTA_MODE_MENU_EDIT_CANCEL_RIGHT_OFFSET = 24;
    private static final int ALTA_MODE_MENU_EDIT_CONFIRM_LEFT_OFFSET_OPEN = 8;
    /**
     * Adapter of the dock row; it is created once in the constructor and marked as the fixed-mode
     * page, while menuModesAdapter is replaced by onUiType.
     */
    private final ModeEditPageAdapter dockModesAdapter;
    private ModeSwitchPresenterInterface modeSwitchPresenter;
    /**
     * Adapter of the paged menu grid; onUiType swaps in a new instance, so its listeners are set
     * again by the next initView.
     */
    private ModeEditPageAdapter menuModesAdapter;
    /**
     * Root of the most recently inflated layout; each initView replaces it, and every view field
     * below is looked up from it.
     */
    private View editPageView;
    /**
     * Page dots of the inflated layout, driven through dotsIndicator.
     */
    private HwDotsPageIndicator pageIndicator;
    private HwViewPager pager;
    /**
     * Rebuilt in bindView for each inflation, tying the new pager to the new dots view.
     */
    private DotsIndicator dotsIndicator;
    /**
     * Paged menu grid of the current layout; replaced on each inflation and looked up again in
     * restoreToFirstPageNow.
     */
    private MoreMenuRecyclerView modesMenu;
    /**
     * Dock list of the current layout; it is locked while a drag from the dock is in progress.
     */
    private MoreMenuRecyclerView modesDock;
    private LinearLayout lytModeEditDragTips;
    private RotateImageView btnModeEditConfirm;
    private RotateImageView btnModeEditCancel;
    /**
     * Mask over the page that is made visible while the second more menu is open and hidden again
     * on show and hide; also handed to secondMoreMenu.
     */
    private LinearLayout maskView;
    /**
     * Long-lived parent of the inflated page; its child count tells onResume whether a page is
     * still present.
     */
    private final LinearLayout container;
    /**
     * Menu grid order being edited; it is replaced by the adapter's lists on move and remove, and
     * on refresh by the presenter's list padded with empty items.
     */
    private List<ModeInfo> modifiedModes = new ArrayList<>(10);
    /**
     * Modes deleted from either list since show(); confirm passes them to the presenter for
     * removal and restore clears their persisted ranks.
     */
    private List<ModeInfo> removedModes = new ArrayList<>(10);
    /**
     * Dock order being edited; after a refresh it ends with a placeholder item, and confirm strips
     * and re-adds the more-mode entry before saving.
     */
    private List<ModeInfo> switcherModes = new ArrayList<>(10);
    private final Context context;
    /**
     * Current UI type; it selects the layout, decorations, restore button and paging rules.
     */
    private UiType uiType;
    private UiController uiController;
    private PlatformService platformService;
    /**
     * Main-thread handler for the delayed first-page check and the delayed rebind at drag start.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Grid layout manager of the menu; it is rebuilt with each inflation and used for paging, the
     * scroll lock and the page index.
     */
    private CustGridLayoutManager custLayoutManager;
    private ModeCustomService modeCustomService;
    private UserActionService userActionService;
    /**
     * True while the current touch lies over restore, cancel or confirm; both drag entry points
     * refuse to start while it is set, and a finishing gesture clears it.
     */
    private boolean isClickRestoreButton = false;
    private TouchEventService touchEventService;
    private HwButton restoreButton;
    /**
     * Single drag helper created in the constructor and re-pointed at each new pair of lists by
     * setLayoutParams.
     */
    private LinearItemDragHelper dragHelper;
    /**
     * Layout manager of the dock, created per inflation and used to scroll the dock to its last
     * item after layout.
     */
    private ScrollLinearLayoutManager scrollLinearLayoutManager;
    /**
     * Edge views handed to the drag helper together with the grid manager; the ALT_FOLD layout
     * uses its own pair of ids.
     */
    private View leftSideView;
    private View rightSideView;
    /**
     * Last orientation in degrees from the sticky bus event; read by the decorations, the restore
     * button, the button icons and the text rotation.
     */
    private int orientation;
    /**
     * How the page was entered, as set by the mode custom service; a value of 1 makes show() start
     * a drag on currentEnterPosition, and hide() or that started drag reset it to 0.
     */
    private int currentEnterType;
    /**
     * Set by a move inside the menu and cleared at each drag end; it gates the location
     * announcement spoken when the drag finishes.
     */
    private boolean isMenuItemMoved = false;
    /**
     * Adapter position reported with the entry type; -1 until the service reports one.
     */
    private int currentEnterPosition = -1;
    /**
     * Overscroll containers of the menu and dock; a drag tells them to stop intercepting touches
     * and the drag end lets them intercept again.
     */
    private HwOverScrollLayout modeOverScrollLayout;
    private HwOverScrollLayout dockOverScrollLayout;
    // used for second more menu
    private GroupModeEditPage secondMoreMenu;
    /**
     * True between show() and hide(), the back key or a pause; the touch listener only drives the
     * drag helper while it is set, and the deferred long-press drag is dropped when it is false.
     */
    private boolean isModeEditPageShow = false;
    /**
     * Holds the shown state across a pause so onResume can restore it.
     */
    private boolean isShowBeforePause = false;
    /**
     * Position offset used by readDescription to pick the neighbouring mode whose title goes into
     * the spoken location.
     */
    private static final int ITEM_INTERVAL_NUMBER_FIVE = 5;
    /**
     * Group size used by getRow and getColumn, and the row count of the pad/full grid manager.
     */
    private static final int NUMBER_THREE = 3;
    /**
     * Spacing for menu grid items chosen by product and type: a position-based rule for infold
     * phones with a landscape front camera in PHONE or ALT_MULTI_WINDOW, fixed rules for pad/full
     * and ALT_FOLD, and the default position-based rule otherwise.
     */
    private RecyclerView.ItemDecoration menuItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position of the child; the position-based rules use it to tell where the
            // item sits in its page.
            int position = parent.getChildAdapterPosition(view);
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && (uiType == UiType.PHONE
                    || uiType == UiType.ALT_MULTI_WINDOW)) {
                UiUtil.calcModeMenuItemOffsetForAltaPhoneEdit(outRect, position);
            } else if (ActivityUtil.isPadOrFull(uiType)) {
                UiUtil.calcModeMenuItemOffsetForPad(outRect);
            } else if (uiType == UiType.ALT_FOLD) {
                UiUtil.calcModeMenuItemOffsetForAltFold(outRect);
            } else {
                UiUtil.calcModeMenuItemOffset(outRect, position);
            }
        }
    };
    /**
     * Besides spacing, it turns every RotateLayout child to the current orientation each time
     * offsets are computed, so dock items follow rotation whenever the dock is laid out again.
     */
    private RecyclerView.ItemDecoration dockItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            if (view instanceof RotateLayout) {
                ((RotateLayout) view).setOrientation(orientation, uiType, false);
            }
            UiUtil.calcDockModesMenuItemOffset(outRect, uiType, orientation);
        }
    };
    /**
     * Restore confirmation dialog, kept so a second tap while it is showing does not open another
     * one.
     */
    private AlertDialog dialog = null;
    /**
     * When the activity pauses mid-drag, the floating drag view is taken down so it does not stay
     * attached to the window, and the page stops counting as shown until resume. This keeps a
     * delayed drag start from firing while paused.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            // A floating view still attached to the window means a drag is in progress, so it is
            // stopped before the activity pauses.
            if (dragHelper != null && dragHelper.isFloatViewAttachToWindow()) {
                dragHelper.stopDrag();
            }
            isShowBeforePause = isModeEditPageShow;
            isModeEditPageShow = false;
        }

        @Override
        public void onResume() {
            // The shown flag comes back only if the container still holds a page; if hide()
            // emptied it during the pause the flag stays false.
            if (isShowBeforePause && container.getChildCount() > 0) {
                isModeEditPageShow = true;
            }
            // Cleared so a later resume without a shown page does not reuse an old value.
            isShowBeforePause = false;
        }
    };
    /**
     * Receives each activity touch event: raw coordinates always go to the drag helper so the
     * floating view follows the finger, while button tracking and touch forwarding happen only
     * while the page is shown.
     */
    private TouchEventService.TouchListener touchListener = new TouchEventService.TouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent motionEvent) {
            if (motionEvent == null) {
                return;
            }
            if (dragHelper != null) {
                dragHelper.updateRawPosition(motionEvent.getRawX(),
                        motionEvent.getRawY());
            }
            if (isModeEditPageShow && editPageView != null) {
                // Confirm and cancel are looked up in the current layout on every event, so they
                // match whichever layout was last inflated.
                View btnModeEditConfirm = editPageView.findViewById(R.id.btn_mode_confirm);
                View btnModeEditCancel = editPageView.findViewById(R.id.btn_mode_cancel);
                // A touch on restore, cancel or confirm raises the flag that stops a long press
                // there from starting a drag.
                if (ViewUtil.isPointInsideView((int) motionEvent.getX(), (int) motionEvent.getY(), restoreButton)
                        || ViewUtil.isPointInsideView((int) motionEvent.getX(),
                        (int) motionEvent.getY(), btnModeEditCancel)
                        || ViewUtil.isPointInsideView((int) motionEvent.getX(),
                        (int) motionEvent.getY(), btnModeEditConfirm)) {
                    isClickRestoreButton = true;
                } else {
                    isClickRestoreButton = false;
                }
                // A finishing gesture clears the flag wherever it ended, so the next press starts
                // unblocked.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP
                        || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL
                        || motionEvent.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                    isClickRestoreButton = false;
                }
                if (dragHelper != null) {
                    // The helper receives the event after the flag is updated, so the drag checks
                    // see this event's flag.
                    dragHelper.onTouch(motionEvent);
                }
            }
        }
    };
    /**
     * Records how and where edit mode was entered; startDragItemIfNeed reads both on the next
     * show().
     */
    private ModeCustomService.ModeCustomCallback modeCustomCallback =
            new ModeCustomService.ModeCustomCallback() {
                @Override
                public void onEnterModeCustom(int type, int position) {
                    currentEnterType = type;
                    currentEnterPosition = position;
                }
            };
    /**
     * On the back key the page stops counting as shown and any floating drag view is removed; the
     * full-screen view itself is not hidden here.
     */
    private UserActionService.ActionCallback moreMenuShowCallback =
            new UserActionService.ActionCallback() {
                @Override
                public void onAction(UserActionService.UserAction userAction, Object object) {
                    if (UserActionService.UserAction.ACTION_PRESS_BACK_KEY.equals(userAction)) {
                        Log.info(TAG, " back key");
                        isModeEditPageShow = false;
                        if (dragHelper != null) {
                            dragHelper.removeFloatViewWhenCallBackKey();
                        }
                    }
                }
            };

    /**
     * Creates both adapters, the container and the second more menu up front and registers with
     * the bus and touch service; views are inflated later by show() or onUiType, and the drag
     * helper created here is reused across inflations.
     */
    public ModeEditPage(Context context) {
        this.context = context;
        uiType = ActivityUtil.getUiService(context).getUiType();
        menuModesAdapter = new ModeEditPageAdapter(context);
        dockModesAdapter = new ModeEditPageAdapter(context);
        dockModesAdapter.setFixModePage(true);
        container = new ModeEditPageViewHolder(context);
        secondMoreMenu = new GroupModeEditPage(context);
        // The second more menu shares this container as its parent.
        secondMoreMenu.setParentContainer(container);
        Bus bus = ActivityUtil.getBus(context);
        // Registering subscribes onOrientationChanged, whose sticky subscription also receives the
        // last orientation already posted.
        if (bus != null) {
            bus.register(this);
        }
        CameraEnvironment cameraEnvironment = ActivityUtil.getCameraEnvironment(context);
        if (cameraEnvironment != null) {
            PlatformService platformService = cameraEnvironment.get(PlatformService.class);
            touchEventService = platformService.getService(TouchEventService.class);
        }

        // The listener checks dragHelper for null, so it can be added before the helper is created
        // on the next line.
        touchEventService.addListener(touchListener);
        dragHelper = new LinearItemDragHelper(context);
    }

    /**
     * At 90 degrees the view is turned 180 degrees with text aligned to its end; any other
     * orientation resets rotation to 0 and aligns to the start. A null view is ignored.
     */
    private static void setLandScapeProductTextOrientation(int orientation, View view) {
        if (view == null) {
            return;
        }
        if (orientation == 90) {
            view.setRotation(180);
            view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        } else {
            view.setRotation(0);
            view.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }
    }

    /**
     * Applies that rotation to the title and tips, only for TAH_FULL and LAND_PAD and only after a
     * page has been inflated.
     */
    private void setLandScapeProductTextOrientation() {
        if (editPageView == null) {
            return;
        }
        if (uiType != UiType.TAH_FULL && uiType != UiType.LAND_PAD) {
            return;
        }
        View titleView = editPageView.findViewById(R.id.mode_edit_title);
        View tipsView = editPageView.findViewById(R.id.tv_mode_edit_tips);
        setLandScapeProductTextOrientation(orientation, titleView);
        setLandScapeProductTextOrientation(orientation, tipsView);
    }

    /**
     * Opens the group edit page of the entered mode item.
     */
    public void handleDockItemEnter(View view, int position, ModeInfo item) {
        // Dock items use the same group edit path as menu items.
        handleGroupEditPage(item);
    }

    /**
     * Handles a click on the confirm button.
     *
     * @param view the clicked button
     */
    public void handleConfirmClick(View view) {
        doConfirmWork();
    }

    /**
     * Maps a 1-based index to a column from 1 to 3 by its remainder modulo three: index 4 leaves 1
     * and gives column 1, index 5 leaves 2 and gives column 2, and index 6 leaves 0 and gives
     * column 3.
     */
    private int getColumn(int position) {
        int added = position;
        int div = NUMBER_THREE;
        int mod = added % div;
        switch (mod) {
            case 0:
                return div;
            case 1:
                return 1;
            default:
                return NUMBER_THREE - 1;
        }
    }

    /**
     * Title of the menu adapter item at position, or an empty string when the adapter is missing
     * or the item is not a ModeInfo.
     */
    private String getModeTitle(int position) {
        String modeTitle = "";
        if (menuModesAdapter != null && menuModesAdapter.getItem(position) instanceof ModeInfo) {
            modeTitle = ((ModeInfo) menuModesAdapter.getItem(position)).getModeTitle();
            Log.debug(TAG, "getModeTitle pos modeTitle:" + modeTitle);
        }
        return modeTitle;
    }

    /**
     * Joins the last dot-separated segment of each group name, each followed by a space; group
     * names a.b.Photo and a.b.Video give "Photo Video ". Names whose split is empty are skipped,
     * and a null list gives an empty string.
     */
    private String getReportString(List<ModeInfo> modeInfoList) {
        if (modeInfoList == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(16);
        for (ModeInfo modeInfo : modeInfoList) {
            List<String> splitList = StringUtil.split(modeInfo.getModeGroupName(), ".");
            int size = splitList.size();
            if (size == 0) {
                continue;
            }
            sb.append(splitList.get(size - 1));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Ceiling of the index over three: index 4 gives 1 with remainder 1 and so row 2, while index
     * 6 gives exactly row 2.
     */
    private int getRow(int position) {
        int row = position / NUMBER_THREE;
        int mod = position % NUMBER_THREE;
        if (mod != 0) {
            row++;
        }
        return row;
    }

    private void handleMenuItemEnter(View view, int position, ModeInfo item) {
        handleGroupEditPage(item);
    }

    /**
     * Opens the second more menu only for items with group edit enabled; null or other items are
     * ignored. The sub-menu first gets the current UI type, then it is shown on the main thread
     * together with the mask.
     */
    private void handleGroupEditPage(ModeInfo item) {
        Log.debug(TAG, "item click");
        boolean clickedType = item != null ? item.isGroupEditEnable() : false;
        if (!clickedType) {
            return;
        }
        if (uiType != null) {
            secondMoreMenu.onUiType(uiType, false);
        }
        HandlerThreadUtil
                .runOnMainThread(true, this::showSecondMoreMenu);
    }

    /**
     * Replaces the menu adapter, recomputes how many grid rows fit, ends any drag, rebuilds the
     * page only if the container is on screen, then refreshes both lists.
     */
    @Override
    public void onUiType(UiType uiType, boolean isLandscape) {
        this.uiType = uiType;
        menuModesAdapter = new ModeEditPageAdapter(context);
        menuModesAdapter.setUiType(this.uiType);
        dockModesAdapter.setUiType(this.uiType);
        // Five rows are allowed when the preview bottom, shifted down by an outside-activity
        // notch, still exceeds size_165 after subtracting size_110, the bottom mode layout height
        // and the full notch height; with bottom 2000, size_110 300, layout 200 and notch 100 the
        // remainder is 1400, and five rows fit if size_165 is below that.
        Rect modeLayoutRect = (Rect) ModeLayoutRectProvider.getBottomModeLayoutRect(context);
        boolean isSupportFiveLines = false;
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        int topNotchHeight =
                uiInfo.notchType == NotchType.NOTCH_OUTSIDE_ACTIVITY
                        ? uiInfo.notchHeight : 0;
        int notchHeight = uiInfo.notchHeight;
        Rect previewRect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(context);
        int previewBottom = previewRect.bottom + topNotchHeight;
        if ((previewBottom - AppUtil.getDimensionPixelSize(R.dimen.size_110)
                - modeLayoutRect.height() - notchHeight) > AppUtil
                .getDimensionPixelSize(R.dimen.size_165)) {
            isSupportFiveLines = true;
        }
        // The row choice is stored in ModeCustomUtils, whose page sizes are read by padding,
        // paging and the first-page check.
        ModeCustomUtils.setRowsInRecyclerview(isSupportFiveLines);
        ModeCustomUtils.setAltaRowsInRecyclerview(uiType);
        // An active drag belongs to the old views, so it is stopped before they are removed.
        if (dragHelper.isDrag()) {
            dragHelper.stopDrag();
        }
        // Rebuilding happens only while shown; otherwise the next show() inflates for the new
        // type.
        if (container.isShown()) {
            resetContainer();
            container.addView(initView(context, uiType),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // For the product family this check selects, non-ALT_FOLD layouts get top padding equal to
        // the notch height in the main view; editPageView is the last inflated page even when not
        // rebuilt.
        if (ProductTypeUtil.isTetonProduct() && uiType != UiType.ALT_FOLD) {
            UiUtil.setViewTopPadding(editPageView, FullscreenSizeUtil.getNotchHeightInMainView(
                    context));
        }
        // Forced so both adapters refresh even while the container is hidden.
        updateUi(true);
        setLandScapeProductTextOrientation();
    }

    @Override
    public void setModeSwitchPresenter(ModeSwitchPresenterInterface modeSwitchPresenter) {
        this.modeSwitchPresenter = modeSwitchPresenter;
        if (modeSwitchPresenter != null && secondMoreMenu != null) {
            modeSwitchPresenter.addModeSwitchView(secondMoreMenu);
            secondMoreMenu.setModeSwitchPresenter(this.modeSwitchPresenter);
        }
    }

    @Override
    public void show() {
        // Edits from an earlier session are dropped; updateUi and the adapter callbacks refill
        // these lists.
        isModeEditPageShow = true;
        removedModes.clear();
        modifiedModes.clear();
        switcherModes.clear();
        updateUi(true);
        // The top simple-mode list in the activity is also scrolled back to its start.
        if (context instanceof Activity) {
            View topModeMenu = ((Activity) context)
                    .findViewById(R.id.top_simple_mode_recyclerview);
            if (topModeMenu instanceof RecyclerView) {
                ((RecyclerView) topModeMenu).scrollToPosition(0);
            }
        }
        // Any earlier page is detached, with its menu adapter unset, before a fresh inflate for
        // the current type.
        resetContainer();
        container.addView(initView(context, uiType), new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        modesMenu.scrollToPosition(0);
        if (null != maskView) {
            maskView.setVisibility(View.INVISIBLE);
        }
        // The container is shown as a full-screen view; hide() takes it down again.
        uiController.showFullScreenView(new SimpleFullScreenView(container));
        // Must follow inflation, because it adds layout listeners to the new menu and dock lists.
        startDragItemIfNeed();
        setLandScapeProductTextOrientation();
        if (editPageView != null) {
            // Accessibility focus moves to the page title.
            AccessibilityUtil.obtainFocusActively(editPageView.findViewById(R.id.mode_edit_title));
        }
    }

    @Override
    public boolean updateUiForAvailableModesChanged() {
        updateUi(false);
        return true;
    }

    @Override
    public void updateUiForModeChanged(String modeGroupName, String currentPrimaryModeName) {
    }

    @Override
    public Type getType() {
        return ModeSwitchViewInterface.Type.MODE_EDIT_PAGE;
    }

    @Override
    public void hide() {
        isModeEditPageShow = false;
        if (dragHelper != null) {
            dragHelper.removeFloatViewWhenCallBackKey();
        }
        uiController.hideFullScreenView();
        resetContainer();
        if (null != maskView) {
            maskView.setVisibility(View.INVISIBLE);
        }
        secondMoreMenu.hide();
        currentEnterType = 0;
    }

    @Override
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void init(UiController uiController, PlatformService platformService) {
        this.uiController = uiController;
        this.platformService = platformService;
        secondMoreMenu.init(uiController, platformService);
        ActivityLifeCycleService activityLifeCycleService =
                platformService.getService(ActivityLifeCycleService.class);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(lifeCycleCallback);
        }
        modeCustomService = platformService.getService(ModeCustomService.class);
        if (modeCustomService != null) {
            modeCustomService.addCallBack(modeCustomCallback);
        }
        userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(moreMenuShowCallback);
        }
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        orientation = orientationChanged.getOrientationChanged();
        HandlerThreadUtil.runOnMainThread(this::applyOrientation);
    }

    /**
     * Inflates and wires a page for the given type and returns its root, or null for a null type.
     * bindView must run first, since every later step reads the view fields it sets, and
     * initForCustomMode must come before the layout-param steps that build the grid manager.
     */
    private View initView(final Context context, UiType uiType) {
        if (uiType == null) {
            return null;
        }
        // Font scale is capped before inflation so the new views measure with the capped value.
        setFontScale();
        boolean isPadAndFull = isPadAndFull(uiType);
        bindView(isPadAndFull, context, uiType);
        // Long presses on confirm and cancel show an enlarged version of their icons.
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(this.context,
                btnModeEditConfirm, btnModeEditConfirm.getDrawable(), null, null));
        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(this.context,
                btnModeEditCancel, btnModeEditCancel.getDrawable(), null, null));
        initForCustomMode(uiType);
        initOrientationForView();
        setClickEvent();
        if (isPadAndFull) {
            setLandScapeProductLayoutParams(editPageView);
        } else {
            setPortraitProductLayoutParams(editPageView);
        }
        initAltaMoreMenuLayout();
        initRestoreButton();
        initModeMenuListener(modesMenu);
        return this.editPageView;
    }

    /**
     * Chooses one of three layouts: the pad layout for pad/full types, the fold layout for
     * ALT_FOLD, and the default otherwise; only the default layout gets the size_18 tips offset
     * and notch top padding here.
     */
    private void bindView(boolean isPadAndFull, Context context, UiType uiType) {
        if (isPadAndFull) {
            this.editPageView = View.inflate(context, R.layout.mode_edit_page_layout_pad, null);
        } else if (uiType != UiType.ALT_FOLD) {
            this.editPageView = View.inflate(context,
                    R.layout.mode_edit_page_layout, null);
            lytModeEditDragTips = editPageView.findViewById(R.id.lyt_mode_drag_tips);
            lytModeEditDragTips.setTranslationY(AppUtil
                    .getDimensionPixelSize(R.dimen.size_18));
            UiUtil.setViewTopPadding(editPageView, FullscreenSizeUtil.getNotchHeightInMainView(
                    this.context));
        } else {
            this.editPageView = View.inflate(context, R.layout.mode_edit_page_layout_fold, null);
        }
        // The fold layout keeps its side views under separate ids.
        if (uiType == UiType.ALT_FOLD) {
            rightSideView = editPageView.findViewById(R.id.lyt_more_menu_mode_edit_right_fold);
            leftSideView = editPageView.findViewById(R.id.lyt_more_menu_mode_edit_left_fold);
        } else {
            rightSideView = editPageView.findViewById(R.id.lyt_more_menu_mode_edit_right);
            leftSideView = editPageView.findViewById(R.id.lyt_more_menu_mode_edit_left);
        }
        pageIndicator = editPageView.findViewById(R.id.indicator_dot_view);
        pager = editPageView.findViewById(R.id.viewpager);
        // Each freshly inflated pager gets a new indicator bound to its dots view.
        dotsIndicator = new DotsIndicator(pager, pageIndicator, this.context);
        maskView = editPageView.findViewById(R.id.lyt_more_menu_mask);
        // The second more menu shows and hides this layout's mask.
        secondMoreMenu.setParentMaskView(maskView);
        modesMenu = editPageView.findViewById(R.id.modes_menu);
        btnModeEditConfirm = editPageView.findViewById(R.id.btn_mode_confirm);
        btnModeEditCancel = editPageView.findViewById(R.id.btn_mode_cancel);
    }

    /**
     * Sets the tips' bottom margin from the space below the preview: the space minus half of what
     * the tab bar leaves of it, minus size_50. For a 2400 high view with preview bottom 1800 and a
     * 200 tab bar, 600 - 200 - 50 gives 350.
     */
    private void adjustTopTipsMargin(FrameLayout.LayoutParams layoutParams) {
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        Rect previewPlaceholderRect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(context);
        int rect_bottom = previewPlaceholderRect.bottom;
        int above = uiInfo.mainViewHeight - rect_bottom;
        int bottomSpace = above - (above - AppUtil.getDimensionPixelSize(
                R.dimen.tabber_height)) / 2;
        bottomSpace -= AppUtil.getDimensionPixelSize(R.dimen.size_50);
        layoutParams.bottomMargin = bottomSpace;
    }

    /**
     * Ignored during a drag. Otherwise rebuilds the dock with at most one more-mode entry,
     * persists both orders, removes deleted modes through the presenter and hides the page.
     */
    private void doConfirmWork() {
        // Click feedback is given even when an active drag then makes the confirm return early.
        VibrateUtil.doClickWithCheck();
        if (dragHelper != null && dragHelper.isDrag()) {
            return;
        }
        if (modifiedModes != null) {
            // Every more-mode entry is removed first so that exactly one is added back below.
            Iterator<ModeInfo> modeInfoIterator = switcherModes.iterator();
            while (modeInfoIterator.hasNext()) {
                if ("com.huawei.camera2.mode.more.MoreMode".equals(modeInfoIterator.next().getModeGroupName())) {
                    modeInfoIterator.remove();
                }
            }

            // The entry is added only on the main entry activity, at the front in right-to-left
            // layouts and at the end otherwise.
            if (context instanceof Activity && ActivityUtil.isEntryMain((Activity) context)) {
                if (AppUtil.isLayoutDirectionRtl()) {
                    switcherModes.add(0,
                            new ModeInfo("com.huawei.camera2.mode.more.MoreMode",
                                    context.getResources().getString(R.string.more_mode),
                                    ModeRankConstant.MODE_SWITCHER_RANK_MAP.get("com.huawei.camera2.mode.more.MoreMode")));
                } else {
                    switcherModes.add(new ModeInfo("com.huawei.camera2.mode.more.MoreMode", context.getResources()
                            .getString(R.string.more_mode),
                            ModeRankConstant.MODE_SWITCHER_RANK_MAP.get("com.huawei.camera2.mode.more.MoreMode")));
                }
            }
            PreferencesUtil.setModeRankPersist(true);
            // Compares the edited orders with the persisted ones before the presenter saves them.
            reportModeInfo();
            modeSwitchPresenter.saveSwitcherModeOrder(modifiedModes, switcherModes);
        }
        modeSwitchPresenter.removeModes(removedModes);
        ReporterWrap.atEditAction(2);
        hide();
    }

    /**
     * Sends a separate report for each list whose group names differ from its persisted order, and
     * a combined report when both differ; lists equal to the persisted ones send nothing.
     */
    private void reportModeInfo() {
        boolean isDockModeChange = false;
        boolean isMoreModeChange = false;
        // Persisted dock and more-menu orders, compared by group name and position through
        // List.equals.
        List<String> defaultSwitchers = CustomModeRankUtil.getPersistDockModes();
        List<String> defaultMores = CustomModeRankUtil.getPersistMoreModes();
        List<String> currentSwitchers =
                switcherModes.stream()
                        .map(ModeInfo::getModeGroupName)
                        .collect(Collectors.toList());
        if (!currentSwitchers.equals(defaultSwitchers)) {
            ReporterWrap.reportCustomFixedMode(getReportString(switcherModes));
            isDockModeChange = true;
        }
        List<String> currentMoreModes =
                modifiedModes.stream().map(ModeInfo::getModeGroupName)
                        .collect(Collectors.toList());
        if (!currentMoreModes.equals(defaultMores)) {
            ReporterWrap.reportCustomMoreMode(getReportString(modifiedModes));
            isMoreModeChange = true;
        }
        if (isDockModeChange && isMoreModeChange) {
            ReporterWrap.reportCustomAllMode(getReportString(switcherModes),
                    getReportString(modifiedModes));
        }
    }

    /**
     * Static form of {@link #handleRestoreClick(View)} for the outlined click listeners.
     */
    public static void handleRestoreClick(ModeEditPage page, View view) {
        page.handleRestoreClick(view);
    }

    private void handleRestoreClick(View view) {
        // Restore is ignored while an item is being dragged.
        if (dragHelper != null && dragHelper.isDrag()) {
            return;
        }
        showRestoreDefaultDialog();
    }

    /**
     * Does nothing: the task of the restore dialog buttons that leave the modes as they are.
     */
    public static void doNothingOnRestore() {
    }

    /**
     * Positive action of the restore dialog. Clears persisted ranks for every mode in the three
     * edit lists, resets the presenter to defaults and reloads both lists from it, then saves,
     * reports and hides like confirm; removed modes are not passed to removeModes here.
     */
    public void resetModesToDefault() {
        removePersistModeInfo(modifiedModes);
        removePersistModeInfo(switcherModes);
        removePersistModeInfo(removedModes);
        modeSwitchPresenter.initDefaultCameraMode();
        modifiedModes.clear();
        switcherModes.clear();
        // The lists now come straight from the presenter, so the padding and placeholder items of
        // the edit session are gone.
        modifiedModes = modeSwitchPresenter.getShowingModes(ModeMenuType.MORE_MENU_MODE);

        switcherModes = modeSwitchPresenter.getShowingModes(ModeMenuType.MODE_SWITCHER_MODE);
        Iterator<ModeInfo> modeInfoIterator = switcherModes.iterator();
        while (modeInfoIterator.hasNext()) {
            if ("com.huawei.camera2.mode.more.MoreMode".equals(modeInfoIterator.next().getModeGroupName())) {
                modeInfoIterator.remove();
            }
        }
        // The presenter's dock order is reversed for right-to-left layouts, and the more entry is
        // then appended at the end.
        if (AppUtil.isLayoutDirectionRtl()) {
            Collections.reverse(switcherModes);
        }
        if (context instanceof Activity && ActivityUtil.isEntryMain((Activity) context)) {
            switcherModes.add(new ModeInfo("com.huawei.camera2.mode.more.MoreMode",
                    context.getResources().getString(R.string.more_mode),
                    ModeRankConstant.MODE_SWITCHER_RANK_MAP.get("com.huawei.camera2.mode.more.MoreMode")));
        }

        reportModeInfo();
        modeSwitchPresenter.saveSwitcherModeOrder(modifiedModes, switcherModes);
        PreferencesUtil.setModeRankPersist(true);
        ReporterWrap.atEditAction(2);
        hide();
    }

    /**
     * For each mode, drops its persisted rank and stores its lite rank; a null list is ignored.
     */
    private void removePersistModeInfo(List<ModeInfo> removedList) {
        if (removedList == null) {
            return;
        }

        for (ModeInfo removedModeInfo : removedList) {
            PreferencesUtil.removePersistRank(removedModeInfo.getModeGroupName());
            PreferencesUtil.persistLiteModeRank(removedModeInfo.getModeGroupName());
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void showRestoreDefaultDialog() {
        final Runnable positiveButtonTask = this::resetModesToDefault;
        final Runnable negativeButtonTask = ModeEditPage::doNothingOnRestore;
        final Runnable emptyTask = ModeEditPage::doNothingOnRestore;
        if (dialog != null && dialog.isShowing()) {
            android.util.Log.d(TAG, "showRestoreDefaultDialog: dialog is showing!");
            return;
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (null == uiService) {
            return;
        }
        dialog = DialogUtil.initDialog(context,
                new DialogUtil.ResWrap(0,
                        0,
                        0,
                        0,
                        R.string.confirm_whether_restore),
                new DialogUtil.DialogRunnableWrap(positiveButtonTask,
                        negativeButtonTask,
                        emptyTask,
                        null,
                        null));
        dialog.setCanceledOnTouchOutside(false);
        uiService.getDialogWrapper().bind(dialog, null);
    }

    /**
     * Applies the current orientation to the page; posted through DispatchRunnable.
     *
     * @param page the page
     */
    public static void runOnOrientationChanged(ModeEditPage page) {
        page.applyOrientation();
    }

    /**
     * Pushes the stored orientation into the menu adapter, restore button, dock items, title text
     * and drag helper; rebinding the dock makes its decoration turn each item again.
     */
    private void applyOrientation() {
        if (menuModesAdapter != null) {
            menuModesAdapter.setModeNameOrientation(orientation);
            menuModesAdapter.setDeleteOrientation(orientation);
        }
        initRestoreButton();
        if (editPageView != null) {
            editPageView.requestLayout();
        }
        dockModesAdapter.notifyDataSetChanged();
        setLandScapeProductTextOrientation();
        if (dragHelper != null) {
            dragHelper.onOrientationChanged(orientation);
        }
    }

    /**
     * Picks the restore button for the layout: the landscape one on LAND_PAD at 0 or 180 degrees,
     * the fold one on ALT_FOLD, the default otherwise. In new simple mode it is hidden and left
     * without a listener.
     */
    private void initRestoreButton() {
        if (editPageView == null) {
            return;
        }
        // True for 0 and 180 degrees, false for 90 and 270.
        boolean orientationFlag = orientation % 180 == 0;
        restoreButton = editPageView.findViewById(orientationFlag && uiType == UiType.LAND_PAD
                ? R.id.restore_btn_lan : R.id.restore_btn);
        if (uiType == UiType.ALT_FOLD) {
            restoreButton = editPageView.findViewById(R.id.restore_btn_Alt);
        }
        if (ActivityUtil.isNewSimpleModeOn()) {
            restoreButton.setVisibility(View.GONE);
            return;
        }
        restoreButton.setOnClickListener(this::handleRestoreClick);
        restoreButton.setVisibility(View.VISIBLE);
        if (uiType == UiType.TAH_FULL) {
            setTahRestoreButton();
        } else if (uiType == UiType.LAND_PAD) {
            setLanPadRestoreButton(orientationFlag);
        } else {
            Log.pass();
        }
        if (uiType == UiType.ALT_FOLD) {
            setAltFoldRestoreButton();
        }
        // Width bounds are applied last, so on ALT_FOLD they override nothing set by
        // setAltFoldRestoreButton except the fixed size_116 width.
        setButtonColumnValue();
    }

    /**
     * Sizes the fold restore button to size_116 by size_32 and lifts its row by half of size_116
     * plus size_12. Horizontally it moves by half the main view width less
     * alt_restore_translation_x and half of size_88; for a 1080 wide view with 40 and 88 that is
     * 540 - 40 - 44 = 456.
     */
    private void setAltFoldRestoreButton() {
        LinearLayout linearLayout = editPageView.findViewById(R.id.lyt_restore_btn_Alt);
        int buttonWidth = AppUtil.getDimensionPixelSize(R.dimen.size_116);
        restoreButton.setWidth(buttonWidth);
        int buttonheight = AppUtil.getDimensionPixelSize(R.dimen.size_32);
        restoreButton.setHeight(buttonheight);
        linearLayout.setTranslationY(
                -AppUtil.getDimensionPixelSize(R.dimen.size_116) / 2
                        - AppUtil.getDimensionPixelSize(R.dimen.size_12));
        final int buttonTranslationX = AppUtil.getDimensionPixelSize(R.dimen.alt_restore_translation_x);
        int restoreTranslationX = (int) (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewWidth * 0.5f
                - buttonTranslationX - AppUtil.getDimensionPixelSize(R.dimen.size_88) * 0.5f);
        // With gesture status other than 1 in left-to-right layouts, the navigation bar height
        // takes the place of the alt offset; right-to-left then mirrors the sign.
        if (AppUtil.getGestureStatus() != 1 && !AppUtil.isLayoutDirectionRtl()) {
            restoreTranslationX = (int) (((UiInfo) ZoomTypeAdapter
                    .currentUiInfo(context)).mainViewWidth * 0.5f
                    - AppUtil.getNavigationBarHeight(context)
                    - AppUtil.getDimensionPixelSize(R.dimen.size_88) * 0.5f);
        }
        linearLayout.setTranslationX(AppUtil.isLayoutDirectionRtl() ? -restoreTranslationX
                : restoreTranslationX);
    }

    /**
     * When the column system supports this orientation, bounds the restore button width between
     * its suggested width and the max column width; ALT_FOLD then pins both bounds to size_116.
     */
    private void setButtonColumnValue() {
        if (!CameraColumnsUtils.isColumnSystemSupport(context.getApplicationContext(), orientation)) {
            return;
        }
        int suggestWidth = CameraColumnsUtils.getColumnSystemValue(context.getApplicationContext(), 1,
                "getSuggestWidth", orientation);
        int maxColumnWidth = CameraColumnsUtils.getColumnSystemValue(context.getApplicationContext(), 1,
                "getMaxColumnWidth", orientation);
        restoreButton.setMinWidth(suggestWidth);
        restoreButton.setMaxWidth(maxColumnWidth);
        if (uiType == UiType.ALT_FOLD) {
            int buttonWidth = AppUtil.getDimensionPixelSize(R.dimen.size_116);
            restoreButton.setMaxWidth(buttonWidth);
            restoreButton.setMinWidth(buttonWidth);
        }
    }

    /**
     * Only for ALT_FOLD: turns the content and menu containers by 180 degrees, reverses the menu's
     * child order, sets button margins for gesture or navigation-bar mode and right-to-left, and
     * moves the drag tips down by half the view height plus size_16.
     */
    private void initAltaMoreMenuLayout() {
        if (uiType != UiType.ALT_FOLD) {
            return;
        }
        ViewGroup rightTips = editPageView.findViewById(R.id.lyt_content);
        ViewGroup leftTips = editPageView.findViewById(R.id.lyt_modes_menu);

        rightTips.setRotation(180);
        leftTips.setRotation(180);
        AltProductUtil.reverseChildViews(leftTips);

        View btnModeEditConfirm = editPageView.findViewById(R.id.btn_mode_confirm);
        ViewGroup.LayoutParams buttonModeEditParamsTemp = btnModeEditConfirm.getLayoutParams();
        if (buttonModeEditParamsTemp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams buttonModeEditParams;
            buttonModeEditParams = (ViewGroup.MarginLayoutParams) buttonModeEditParamsTemp;
            // Gesture status 1 keeps a 20 dp start margin; any other status uses -4 dp plus the
            // navigation bar height.
            buttonModeEditParams.setMarginStart(AppUtil.dpToPixel(20));
            if (AppUtil.getGestureStatus() != 1) {
                buttonModeEditParams.setMarginStart(AppUtil.dpToPixel(-4)
                        + AppUtil.getNavigationBarHeight(context));
            }
            btnModeEditConfirm.setLayoutParams(buttonModeEditParams);

            View btnModeCancel = editPageView.findViewById(R.id.btn_mode_cancel);
            ViewGroup.LayoutParams btnModeCancelParamsTemp = btnModeCancel.getLayoutParams();
            ViewGroup.MarginLayoutParams btnModeCancelParams = btnModeCancelParamsTemp instanceof ViewGroup.MarginLayoutParams
                    ? (ViewGroup.MarginLayoutParams) btnModeCancel.getLayoutParams() : null;
            btnModeCancelParams.setMarginStart(AppUtil.dpToPixel(4));
            btnModeCancelParams.setMarginEnd(AppUtil.dpToPixel(ALTA_MODE_MENU_EDIT_PADDING));
            // Right-to-left with status other than 1 puts the navigation bar height on the cancel
            // end margin and returns confirm to 20 dp.
            if (AppUtil.isLayoutDirectionRtl() && AppUtil.getGestureStatus() != 1) {
                buttonModeEditParams.setMarginStart(AppUtil.dpToPixel(20));
                btnModeCancelParams.setMarginEnd(AppUtil.getNavigationBarHeight(context));
            }
            btnModeCancel.setLayoutParams(btnModeCancelParams);

            LinearLayout windowDragTips = editPageView.findViewById(R.id.lyt_mode_drag_tips_alt);
            float windowDragTipsTranslationY = ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight
                    * 0.5f + AppUtil.getDimensionPixelSize(R.dimen.size_16);
            windowDragTips.setTranslationY(windowDragTipsTranslationY);
        } else {
            Log.warn(TAG, "buttonModeEditParams is null");
        }
    }

    /**
     * For pad/full layouts, gives confirm and cancel equal top and bottom margins of half the gap
     * between a fifth of size_160 and size_40, and pins confirm to the bottom and cancel to the
     * top, swapped for right-to-left.
     */
    private void setLandScapeProductLayoutParams(View editPageView) {
        int leftMarginDistance =
                (int) ((AppUtil.getDimensionPixelSize(R.dimen.size_160) / 5 - AppUtil
                        .getDimensionPixelSize(R.dimen.size_40)) * 0.5f);
        View btnModeEditConfirm = editPageView.findViewById(R.id.btn_mode_confirm);
        ViewGroup.LayoutParams buttonModeEditParamsTemp = btnModeEditConfirm.getLayoutParams();
        if (buttonModeEditParamsTemp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams buttonModeEditParams =
                    (RelativeLayout.LayoutParams) buttonModeEditParamsTemp;
            buttonModeEditParams.topMargin = leftMarginDistance;
            buttonModeEditParams.bottomMargin = leftMarginDistance;
            buttonModeEditParams.addRule(AppUtil.isLayoutDirectionRtl() ? RelativeLayout.ALIGN_PARENT_TOP
                    : RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnModeEditConfirm.setLayoutParams(buttonModeEditParams);
            View btnModeCancel = editPageView.findViewById(R.id.btn_mode_cancel);
            ViewGroup.LayoutParams btnModeCancelParamsTemp = btnModeCancel.getLayoutParams();
            if (btnModeCancelParamsTemp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams btnModeCancelParams =
                        (RelativeLayout.LayoutParams) btnModeCancelParamsTemp;
                btnModeCancelParams.topMargin = leftMarginDistance;
                btnModeCancelParams.bottomMargin = leftMarginDistance;
                btnModeCancelParams.addRule(AppUtil.isLayoutDirectionRtl() ? RelativeLayout.ALIGN_PARENT_BOTTOM
                        : RelativeLayout.ALIGN_PARENT_TOP);
                btnModeCancel.setLayoutParams(btnModeCancelParams);
                // The title and grid setup run only when both buttons have RelativeLayout params,
                // otherwise a warning is logged.
                setLandScapeProductLayoutParamsNext(editPageView);

            } else {
                Log.warn(TAG, "btnModeCancelParams is null");
            }
        } else {
            Log.warn(TAG, "btnModeEditParams is null");
        }

    }

    /**
     * Offsets the title by an eighth of size_160, less size_5 in display mode 3, pinned to the top
     * or, in right-to-left, the bottom. It then gives the menu a three-row horizontal grid with
     * scrolling off and clears the menu's bottom margin.
     */
    private void setLandScapeProductLayoutParamsNext(View editPageView) {
        View tipsLayout = editPageView.findViewById(R.id.mode_edit_title);
        int tipsTopOffset;
        ViewGroup.LayoutParams tipsLayoutParamsTemp = tipsLayout.getLayoutParams();
        if (tipsLayoutParamsTemp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams tipsLayoutParams =
                    (RelativeLayout.LayoutParams) tipsLayoutParamsTemp;
            tipsTopOffset = AppUtil.getDimensionPixelSize(R.dimen.size_160) / 8 - (
                    AppUtil.getDisplayMode() == 3
                            ? AppUtil.getDimensionPixelSize(R.dimen.size_5) : 0);
            tipsLayoutParams.topMargin = tipsTopOffset;
            tipsLayoutParams.bottomMargin = tipsTopOffset;
            tipsLayoutParams.addRule(AppUtil.isLayoutDirectionRtl() ? RelativeLayout.ALIGN_PARENT_BOTTOM
                    : RelativeLayout.ALIGN_PARENT_TOP);
            tipsLayout.setLayoutParams(tipsLayoutParams);
        }

        custLayoutManager = new CustGridLayoutManager(context, NUMBER_THREE, RecyclerView.HORIZONTAL, false);
        custLayoutManager.setScrollEnabled(false);
        modesMenu.setLayoutManager(custLayoutManager);

        View modesMenuLayout = editPageView.findViewById(R.id.lyt_modes_menu);
        ViewGroup.LayoutParams menuLayoutParamsTemp = modesMenuLayout.getLayoutParams();
        if (menuLayoutParamsTemp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams menuLayoutParams =
                    (ViewGroup.MarginLayoutParams) menuLayoutParamsTemp;
            menuLayoutParams.bottomMargin = 0;
        } else {
            Log.warn(TAG, "ViewGroup.MarginLayoutParams is null");
        }
    }

    private void setLanPadRestoreButton(boolean orientationFlag) {
        RotateLayout rotateLayout = editPageView.findViewById(R.id.lan_pad_rotate_layout);
        LinearLayout linearLayout = editPageView.findViewById(R.id.lan_pad_single_button);
        rotateLayout.setOrientation(orientation, false);
        if (orientationFlag) {
            rotateLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            rotateLayout.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        }
    }

    private void setTahRestoreButton() {
        RotateLayout rotateLayout = editPageView.findViewById(R.id.lan_pad_rotate_layout);
        int degree = orientation == 90 ? 90 : 270;
        rotateLayout.setOrientation(degree, false);
        rotateLayout.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = editPageView.findViewById(R.id.lan_pad_single_button);
        linearLayout.setVisibility(View.GONE);
    }

    private void setFontScale() {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        float fontScale = configuration.fontScale;
        if (fontScale >= MAX_SCALE) {
            configuration.fontScale = MAX_SCALE;
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            resources.updateConfiguration(configuration, displayMetrics);
        }
    }

    /**
     * Gives confirm and cancel side margins of half of (screen width / 8 - size_40); with a 1080
     * wide screen and size_40 of 100 that is (135 - 100) * 0.5, truncated to 17. Then it builds
     * the menu grid manager and its page listener.
     */
    private void setPortraitProductLayoutParams(View editPageView) {
        int leftMarginDistance =
                (int) (((AppUtil.getScreenWidth()) / 8
                        - (float) AppUtil.getDimensionPixelSize(R.dimen.size_40)) * 0.5f);

        View btnModeEditConfirm = editPageView.findViewById(R.id.btn_mode_confirm);
        ViewGroup.LayoutParams buttonModeEditParamsTemp = btnModeEditConfirm.getLayoutParams();
        if (buttonModeEditParamsTemp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams buttonModeEditParams =
                    (ViewGroup.MarginLayoutParams) buttonModeEditParamsTemp;
            buttonModeEditParams.rightMargin = leftMarginDistance;
            buttonModeEditParams.leftMargin = leftMarginDistance;
            btnModeEditConfirm.setLayoutParams(buttonModeEditParams);

            View btnModeCancel = editPageView.findViewById(R.id.btn_mode_cancel);
            ViewGroup.LayoutParams btnModeCancelParamsTemp = btnModeCancel.getLayoutParams();
            ViewGroup.MarginLayoutParams btnModeCancelParams =
                    (btnModeCancelParamsTemp instanceof ViewGroup.MarginLayoutParams) ?
                            (ViewGroup.MarginLayoutParams) btnModeCancel.getLayoutParams() :
                            null;
            btnModeCancelParams.leftMargin = leftMarginDistance;
            btnModeCancelParams.rightMargin = leftMarginDistance;
            btnModeCancel.setLayoutParams(btnModeCancelParams);

            // For pad/full the span count is columns and scrolling is off; otherwise it is rows.
            // Either way the manager is then set to horizontal.
            boolean isGrid = ActivityUtil.isPadOrFull(uiType);
            custLayoutManager = new CustGridLayoutManager(context,
                    isGrid ? ModeCustomUtils.getCols() : ModeCustomUtils.getRows(),
                    isGrid ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
            if (isGrid) {
                custLayoutManager.setScrollEnabled(false);
            }
            modesMenu.setLayoutManager(custLayoutManager);
            custLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            // Re-points the drag helper at this layout's side views and the new grid manager.
            if (dragHelper != null) {
                dragHelper.setExpandView(rightSideView, custLayoutManager, leftSideView);
            }
            // Page changes and page-count changes both refresh the dots; a count change uses the
            // manager's own current index.
            custLayoutManager.setPageListener(new CustGridLayoutManager.PageListener() {
                @Override
                public void onPageSelect(int position) {
                    updateIndicator(position);
                }

                @Override
                public void onPageSizeChanged(int pageCount) {
                    updateIndicator(custLayoutManager.getPageIndex());
                }
            });
            custLayoutManager.setCurrentPageIndex(0);
        } else {
            Log.warn(TAG, "buttonModeEditParams is null");
        }
    }

    /**
     * Wires the dock and the menu lists and sizes the menu area to the main view height minus the
     * preview bottom, e.g. 2400 - 1800 = 600; folded ALT devices use the placeholder rect, others
     * the live preview rect.
     */
    private void initForCustomMode(UiType uiType) {
        initFixedHorizontalModeMenuRecyclerView();
        LinearLayout customModeRootView = editPageView.findViewById(R.id.lyt_more_menu_add_item);
        if (this.uiType == UiType.ALT_FOLD) {
            initRecyclerView(customModeRootView);
        }
        View modesMenuLayout = editPageView.findViewById(R.id.fl_modes_menu);
        // Despite its name this holds the bottom of the dynamic preview placeholder rect.
        int statusBarHeight = BaseUiModel.from(context).getDynamicPreviewPlaceHolderRect()
                .get().bottom;
        int mainViewHeight = ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight;
        int layoutHeight;
        if (AltProductUtil.isAltaFolded()) {
            Rect previewRect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(context);
            layoutHeight = ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight
                    - previewRect.bottom;
        } else {
            layoutHeight = mainViewHeight - statusBarHeight;
        }
        setLayoutParams(modesMenuLayout, layoutHeight, uiType, customModeRootView);
        initModeMenuAdapter(modesMenu);
        // In new simple mode the whole menu area is hidden.
        if (ActivityUtil.isNewSimpleModeOn()) {
            modesMenuLayout.setVisibility(View.GONE);
        }
        LinearLayout linearLayout = (LinearLayout) editPageView.findViewById(R.id.lyt_content);
        linearLayout.setBackgroundColor(context.getResources().getColor(R.color.mode_switch_more_menu_background_color));
        // ALT_FOLD turns the menu area upside down and moves it right by (width - size_128) / 2,
        // e.g. (1080 - 300) / 2 = 390, and down by size_60.
        if (this.uiType == UiType.ALT_FOLD) {
            modesMenuLayout.setRotation(180);
            int customModeTranslationX = (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewWidth
                    - AppUtil.getDimensionPixelSize(R.dimen.size_128)) / 2;
            modesMenuLayout.setTranslationY(AppUtil.getDimensionPixelSize(R.dimen.size_60));
            modesMenuLayout.setTranslationX(customModeTranslationX);
        }
        // The pad and full types override the background color set just above.
        if (this.uiType == UiType.TAH_FULL || this.uiType == UiType.LAND_PAD || this.uiType == UiType.PORTRAIT_PAD) {
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.mode_switch_more_menu_background_color_padfull));
        }
        PageGridSnapHelper edgeSnapHelper = new PageGridSnapHelper();
        edgeSnapHelper.attachToRecyclerView(modesMenu);
        updateTopTips();
        modeOverScrollLayout = editPageView.findViewById(R.id.more_menu_layout);
        dockOverScrollLayout = editPageView.findViewById(R.id.recyclerView_child);
        // Horizontal over-fling is turned off for the menu container.
        if (modeOverScrollLayout != null) {
            modeOverScrollLayout.setLeftOverFlingEnable(false);
            modeOverScrollLayout.setRightOverFlingEnable(false);
        }
    }

    /**
     * Applies the menu height and bottom margins, then points the drag helper at this layout's
     * menu, dock and menu area, sets its listener and attaches it to both adapters; modesDock must
     * already be found, which initFixedHorizontalModeMenuRecyclerView does first.
     */
    private void setLayoutParams(View modesMenuLayout, int layoutHeight, UiType uiType,
                                 LinearLayout customModeRootView) {
        ViewGroup.LayoutParams modesMenuParams = modesMenuLayout.getLayoutParams();
        modesMenuParams.height = layoutHeight;
        modesMenuLayout.setLayoutParams(modesMenuParams);
        View backgroundLinearLayout = editPageView.findViewById(R.id.lyt_mask);
        initBottomPaddingForCustomMode(uiType, customModeRootView, backgroundLinearLayout,
                editPageView.findViewById(R.id.edit_bottom_layout));
        dragHelper.setCurrentRecyclerView(modesMenu, modesDock, modesMenuLayout);
        dragHelper.setOnItemDragListener(new OnBaseDragListener());
        dockModesAdapter.attachDragHelper(dragHelper);
        menuModesAdapter.attachDragHelper(dragHelper);
    }

    /**
     * Finds the dock in the new layout and gives it the fixed adapter, the orientation-aware
     * decoration and its listeners; a new ScrollLinearLayoutManager is made for each inflation.
     */
    private void initFixedHorizontalModeMenuRecyclerView() {
        modesDock = editPageView.findViewById(R.id.modes_dock);
        modesDock.scrollToPosition(0);
        modesDock.setHorizontalScrollBarEnabled(false);
        modesDock.setMotionEventSplittingEnabled(false);
        modesDock.setHasFixedSize(true);
        modesDock.setAdapter(dockModesAdapter);
        modesDock.addItemDecoration(dockItemDecoration);
        handleFixModeListener();
        scrollLinearLayoutManager = new ScrollLinearLayoutManager(context);
        modesDock.setLayoutManager(scrollLinearLayoutManager);
    }

    /**
     * Skipped for pad/full. Otherwise both menu containers get a bottom margin equal to the space
     * below the preview, and the background gets that space less size_4; params that are not
     * margin params are left alone.
     */
    private void initBottomPaddingForCustomMode(UiType uiType, LinearLayout modesMenuRootView,
                                                View backgroundLinearLayout, View modesMenuLayout) {
        if (isPadAndFull(uiType)) {
            return;
        }
        Rect previewPlaceholderRect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(context);
        int uiBottomMargin =
                ((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight
                        - previewPlaceholderRect.bottom;
        Log.debug(TAG, "set bottomMargin to previewMarginBottom {}", uiBottomMargin);

        ViewGroup.LayoutParams menuContainerLayoutParams = modesMenuRootView.getLayoutParams();
        if (menuContainerLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) menuContainerLayoutParams).bottomMargin =
                    uiBottomMargin;
        }

        ViewGroup.LayoutParams menuViewLayoutParams = modesMenuLayout.getLayoutParams();
        if (menuViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) menuViewLayoutParams).bottomMargin = uiBottomMargin;
        }
        ViewGroup.LayoutParams layoutParams = backgroundLinearLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin =
                    uiBottomMargin - AppUtil.getDimensionPixelSize(R.dimen.size_4);
        }
    }

    /**
     * ALT_FOLD only: fixes the custom-mode column at size_128 wide and moves it by (width -
     * size_128) / 2, negated in right-to-left, e.g. 390 for a 1080 wide view and a 300 column.
     */
    private void initRecyclerView(LinearLayout customModeRootView) {
        int customModeWidth = AppUtil.getDimensionPixelSize(R.dimen.size_128);
        int customModeTranslationX =
                (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewWidth
                        - customModeWidth) / 2;
        if (AppUtil.isLayoutDirectionRtl()) {
            customModeTranslationX = -customModeTranslationX;
        }
        customModeRootView.setTranslationX(customModeTranslationX);
        customModeRootView.setTranslationY(AppUtil.getDimensionPixelSize(R.dimen.fold_rotate_alt_translationY));
        customModeRootView.setLayoutParams(new LinearLayout.LayoutParams(customModeWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Refills the menu, then rebuilds the dock from the presenter: the more-mode entry is dropped,
     * photo, video and beauty are fixed in place, and a placeholder is appended. The result
     * becomes switcherModes and the dock adapter's list.
     */
    private void updateCustomModeUi() {
        updateCustomMoreModes();
        List<ModeInfo> switcherModes = modeSwitchPresenter
                .getShowingModes(ModeMenuType.MODE_SWITCHER_MODE);
        Iterator<ModeInfo> modeInfoIterator = switcherModes.iterator();
        while (modeInfoIterator.hasNext()) {
            ModeInfo dockModeInfo = modeInfoIterator.next();
            if ("com.huawei.camera2.mode.more.MoreMode".equals(dockModeInfo.getModeGroupName())) {
                modeInfoIterator.remove();
            }
            // These three modes can neither be dragged nor moved into the other list.
            boolean isPhotoOrVideo =
                    ("com.huawei.camera2.mode.photo.PhotoMode".equals(dockModeInfo.getModeGroupName()))
                            || ("com.huawei.camera2.mode.video.VideoMode".equals(dockModeInfo.getModeGroupName()))
                            || ("com.huawei.camera2.mode.beauty.BeautyMode".equals(dockModeInfo.getModeGroupName()));
            if (isPhotoOrVideo) {
                dockModeInfo.setCanChanRecycler(false);
                dockModeInfo.setCanDrag(false);
            }
        }

        // Trailing placeholder that can neither move, be dragged nor change lists.
        ModeInfo emptyDockModeInfo = new ModeInfo("", "", 0);
        emptyDockModeInfo.setCanMove(false);
        emptyDockModeInfo.setCanDrag(false);
        emptyDockModeInfo.setCanChanRecycler(false);
        switcherModes.add(emptyDockModeInfo);
        this.switcherModes = switcherModes;
        dockModesAdapter.updateShownModes(switcherModes);
    }

    /**
     * Uses the presenter's edit-page list as modifiedModes, then pads that same list with empty
     * items to fill the last page, none on pad/full, so modifiedModes holds the padding too. The
     * grid returns to page 0.
     */
    private void updateCustomMoreModes() {
        List<ModeInfo> modes = modeSwitchPresenter.getShowingModes(ModeMenuType.MODE_EDIT_PAGE);
        modifiedModes = modes;
        int emptyNum = ModeCustomUtils.getEmptySizeFromItems(modes.size());
        List<ModeInfo> emptyModeInfos = ModeCustomUtils
                .getEmptyInfos(ActivityUtil.isPadOrFull(uiType) ? 0 : emptyNum);
        modes.addAll(emptyModeInfos);
        menuModesAdapter.updateShownModes(modes);
        menuModesAdapter.adjustPosition();
        if (custLayoutManager != null) {
            custLayoutManager.setCurrentPageIndex(0);
        }
    }

    /**
     * Only for non-pad layouts. The bottom margin is set on the main thread from the space below
     * the preview; when folded the tips are turned 180 degrees and given a fixed margin, otherwise
     * the size_18 translation from bindView is cleared.
     */
    private void updateTopTips() {
        if (editPageView == null) {
            Log.warn(TAG, "editPageView is null.");
            return;
        }
        if (ActivityUtil.isPadOrFull(uiType)) {
            Log.warn(TAG, "uiType is Pad or Full.");
            return;
        }
        lytModeEditDragTips = editPageView.findViewById(R.id.lyt_mode_drag_tips);
        ViewGroup.LayoutParams modeEditDragTipsParamsTemp = lytModeEditDragTips.getLayoutParams();
        FrameLayout.LayoutParams modeEditDragTipsParams =
                modeEditDragTipsParamsTemp instanceof FrameLayout.LayoutParams
                        ? (FrameLayout.LayoutParams) modeEditDragTipsParamsTemp : null;
        if (modeEditDragTipsParams == null) {
            Log.warn(TAG, "layoutparam of lytModeEditDragTips is null.");
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> adjustTopTipsMargin(modeEditDragTipsParams));
        boolean isAltaFolded = AltProductUtil.isAltaFolded();
        if (isAltaFolded) {
            lytModeEditDragTips.setRotation(180);
            modeEditDragTipsParams.bottomMargin = AppUtil
                    .getDimensionPixelSize(R.dimen.alt_mode_switcher_childview_translation_y);
        } else {
            lytModeEditDragTips.setTranslationY(0);
        }
    }

    private void handleFixModeListener() {
        dockModesAdapter.setOnItemClickListener(new ModeEditPageAdapter.OnItemGestureListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                // A dock drag is refused during another drag, while a button is under the finger,
                // or while the menu is scrolling.
                if (dragHelper == null || dragHelper.isDrag()) {
                    return;
                }
                if (isClickRestoreButton) {
                    return;
                }
                if (modesMenu.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // The dock is locked and its overscroll container stops intercepting before the
                // drag starts; the drag end undoes both.
                modesDock.setLock(true);
                if (dockOverScrollLayout != null) {
                    dockOverScrollLayout.setDisallowInterceptTouchEvent(true);
                }
                dragHelper.startDrag(holder, false);
                // The drag helper starts regardless of the flag; only the vibration is skipped for
                // items that cannot be dragged.
                if (holder instanceof ModeEditPageAdapter.ModeItemHolder) {
                    ModeInfo info = ((ModeEditPageAdapter.ModeItemHolder) holder).getItemData();
                    if (!info.isCanDrag()) {
                        return;
                    }
                    ActivityUtil.vibrate(context, VIBRATE_TIME);
                }
            }

            @Override
            public void onItemClicked(View view, int position) {

            }
        });
        dockModesAdapter.setOnItemEnterListener(this::handleDockItemEnter);
        dockModesAdapter.setOnItemModifiedListener(new ModeEditPageAdapter.OnItemModifiedListener() {
            @Override
            public void onItemsMoved(List<ModeInfo> items, int position) {
                switcherModes = items;
            }

            @Override
            public void onItemsRemoved(ModeInfo removedItem, List<ModeInfo> remainItems) {
                switcherModes = remainItems;
                removedModes.add(removedItem);
                ReporterWrap.atEditAction(0);
                modesDock.requestLayout();
            }
        });
    }

    /**
     * The mask covers the page before the second more menu appears.
     */
    private void showSecondMoreMenu() {
        if (null != maskView) {
            maskView.setVisibility(View.VISIBLE);
        }
        secondMoreMenu.show();
    }

    /**
     * Ignored during a drag; otherwise the page hides without saving, and the next show() clears
     * the pending edits.
     */
    public void handleCancelClick(View view) {
        if ((dragHelper != null) && dragHelper.isDrag()) {
            return;
        }
        VibrateUtil.doClickWithCheck();
        ReporterWrap.atEditAction(3);
        hide();
    }

    /**
     * For a long-press entry (type 1), waits for the menu's first layout, moves to the next page
     * if the position lies past the first page, and starts a drag on that item while the page is
     * shown. After the dock's first layout it also scrolls the dock to its last item, except on
     * pad/full.
     */
    private void startDragItemIfNeed() {
        if (currentEnterType == 1) {
            modesMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // If a page holds 10 items, position 10 or more while on page 0 turns to the
                    // next page first; the listener removes itself so this runs once.
                    if (currentEnterPosition > (ModeCustomUtils.getPageItemNum() - 1)
                            && (custLayoutManager.getPageIndex() == 0)) {
                        custLayoutManager.setScrollEnabled(true);
                        custLayoutManager.scrollToNextPage(AppUtil.isLayoutDirectionRtl(), false);

                        menuModesAdapter.setLongClickEnter(true);
                    }
                    modesMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (!isModeEditPageShow) {
                        return;
                    }
                    // If that holder is not laid out, no drag starts and the entry type stays 1
                    // until hide().
                    if (modesMenu.findViewHolderForAdapterPosition(currentEnterPosition) ==
                            null) {
                        return;
                    }
                    Log.info(TAG, "startDragItemIfNeed onGlobalLayout");
                    startDragModePageItem(modesMenu.findViewHolderForAdapterPosition
                            (currentEnterPosition), modesMenu);
                    currentEnterType = 0;
                }
            });
        }
        modesDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                modesDock.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (ActivityUtil.isPadOrFull(uiType) || scrollLinearLayoutManager == null) {
                    return;
                }
                Log.info(TAG, "modesDock Width " + modesDock.getWidth());
                int modeSize = dockModesAdapter.getItemCount();
                // Scrolls by one dock width for each full group of getCols() items, then
                // smooth-scrolls to the last item; 7 items with 5 columns give one width.
                int pageCount = modeSize / ModeCustomUtils.getCols();
                modesDock.scrollBy((modesDock.getWidth()) * pageCount, 0);
                scrollLinearLayoutManager.smoothScrollToPosition(modesDock,
                        new RecyclerView.State(), modeSize - 1);
            }
        });
    }

    private void setClickEvent() {
        btnModeEditConfirm.setOnClickListener(this::handleConfirmClick);
        btnModeEditCancel.setOnClickListener(this::handleCancelClick);
    }

    /**
     * Gives the menu its adapter and decoration and wires its long press, enter and modify
     * callbacks; runs on every inflation because onUiType may replace the adapter.
     */
    private void initModeMenuAdapter(RecyclerView modesMenu) {
        modesMenu.setMotionEventSplittingEnabled(false);
        modesMenu.setHasFixedSize(true);
        modesMenu.setAdapter(menuModesAdapter);
        modesMenu.addItemDecoration(menuItemDecoration);
        menuModesAdapter.setOnItemClickListener(new ModeEditPageAdapter.OnItemGestureListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                // Menu long presses go through the shared checks in startDragModePageItem.
                startDragModePageItem(holder, modesMenu);
            }

            @Override
            public void onItemClicked(View view, int position) {

            }
        });
        menuModesAdapter.setOnItemEnterListener(this::handleMenuItemEnter);
        menuModesAdapter.setOnItemModifiedListener(new ModeEditPageAdapter.OnItemModifiedListener() {
            @Override
            public void onItemsMoved(List<ModeInfo> items, int position) {
                // Menu moves replace modifiedModes, mark a menu move for the drag end, and speak
                // the new location.
                isMenuItemMoved = true;
                modifiedModes = items;
                announceMovedLocation(position, false);
            }

            @Override
            public void onItemsRemoved(ModeInfo removedItem, List<ModeInfo> remainItems) {
                // Removals also refresh the dots and may jump back to page one after the delay.
                modifiedModes = remainItems;
                removedModes.add(removedItem);
                ReporterWrap.atEditAction(0);
                updateIndicatorVisibility();
                restoreToFirstPageIfNeed();
            }

            @Override
            public void onItemsDeleted() {
                // When a deletion leaves a single page, the grid returns to page 0.
                if (custLayoutManager != null && !menuModesAdapter.isMultiPage()) {
                    custLayoutManager.setCurrentPageIndex(0);
                }
            }
        });
    }


    private boolean isPadAndFull(UiType uiType) {
        return ActivityUtil.isPadOrFull(uiType);
    }

    private void restoreToFirstPageIfNeed() {
        handler.postDelayed(this::restoreToFirstPageNow, DRAG_DURATION);
    }

    /**
     * Looks the menu up again, then, if the item count minus ModeCustomUtils.getEmptyNum() exactly
     * equals one page and the grid is on page 1, jumps to position 0 and page 0 and disables
     * paging; with 10 per page, 12 entries and 2 empty, it jumps.
     */
    private void restoreToFirstPageNow() {
        modesMenu = editPageView.findViewById(R.id.modes_menu);
        boolean isNeedReCal = menuModesAdapter.getItemCount() - ModeCustomUtils.getEmptyNum() ==
                ModeCustomUtils.getPageItemNum();
        if (isNeedReCal && custLayoutManager.getPageIndex() == 1) {
            modesMenu.scrollToPosition(0);
            custLayoutManager.setCurrentPageIndex(0);
            setMoreMenuScrollEnable(false);
        }
    }

    /**
     * Runs on the main thread. Unforced calls are skipped while the container is off screen; with
     * a presenter, the menu gets the edit-page list, then updateCustomModeUi reads and pads it
     * again and rebuilds the dock.
     */
    private void updateUi(final boolean isForceUpdate) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isForceUpdate && !container.isShown()) {
                    Log.debug(TAG, "updateUiForAvailableModesChanged ignored, isShown=false");
                    return;
                }
                if (modeSwitchPresenter != null) {
                    if (menuModesAdapter != null) {
                        List<ModeInfo> modes =
                                modeSwitchPresenter.getShowingModes(ModeMenuType.MODE_EDIT_PAGE);
                        menuModesAdapter.updateShownModes(modes);
                    }
                    updateCustomModeUi();
                }
            }
        });
    }

    private void setMoreMenuScrollEnable(boolean enable) {
        if (custLayoutManager != null) {
            custLayoutManager.setScrollEnabled(enable);
        }
    }

    /**
     * Refused during another drag, while a button is under the finger, or while the dock scrolls.
     * Otherwise stops the overscroll container intercepting, starts a menu drag, records 1 as the
     * last list and locks paging; vibration is skipped for the long-press entry type.
     */
    private void startDragModePageItem(RecyclerView.ViewHolder holder, RecyclerView recyclerView) {
        if (dragHelper == null || dragHelper.isDrag()) {
            return;
        }
        if (isClickRestoreButton) {
            return;
        }
        if (modesDock.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        if (modeOverScrollLayout != null) {
            modeOverScrollLayout.setDisallowInterceptTouchEvent(true);
        }
        dragHelper.startDrag(holder, true);
        dragHelper.updateLastRecyclerPosition(1);
        if (custLayoutManager != null) {
            custLayoutManager.setScrollEnabled(false);
        }
        if (currentEnterType != 1) {
            ActivityUtil.vibrate(context, VIBRATE_TIME);
        }
    }

    /**
     * Multi-page menus show the dots at the given page and allow paging; a single page hides them
     * at index 0 and locks paging.
     */
    private void updateIndicator(int position) {
        if (dotsIndicator == null) {
            return;
        }
        if (menuModesAdapter.isMultiPage()) {
            dotsIndicator.setVisibility(View.VISIBLE);
            dotsIndicator.setCurrentItem(position);
            setMoreMenuScrollEnable(true);
        } else {
            dotsIndicator.setVisibility(View.INVISIBLE);
            dotsIndicator.setCurrentItem(0);
            setMoreMenuScrollEnable(false);
        }
    }

    /**
     * Like updateIndicator without moving the dot on multi-page; on a single page it also tells
     * the ModeCustomServiceImpl that page 0 is current.
     */
    private void updateIndicatorVisibility() {
        if (menuModesAdapter != null && dotsIndicator != null) {
            if (menuModesAdapter.isMultiPage()) {
                dotsIndicator.setVisibility(View.VISIBLE);
                setMoreMenuScrollEnable(true);
            } else {
                setMoreMenuScrollEnable(false);
                dotsIndicator.setCurrentItem(0);
                dotsIndicator.setVisibility(View.INVISIBLE);
                if (modeCustomService != null) {
                    if (modeCustomService instanceof ModeCustomServiceImpl) {
                        ((ModeCustomServiceImpl) modeCustomService).onPageChanged(0);
                    }
                }
            }
        }
    }

    /**
     * Hands the user action service to the menu as its action callback, only when the service
     * object itself implements that callback.
     */
    private void initModeMenuListener(MoreMenuRecyclerView modesMenu) {
        if (modesMenu == null) {
            return;
        }
        if (userActionService != null && userActionService instanceof UserActionService.ActionCallback) {
            modesMenu.setUserActionCallBack((UserActionService.ActionCallback) userActionService);
        }
    }

    /**
     * Finds the 1-based index of the moved title among entries with a non-empty title, the last
     * match winning, and turns it into row and column, e.g. index 5 gives row 2, column 2. Index 0
     * means not found and nothing is spoken.
     */
    private void announceMovedLocation(int position, boolean isMoreMenu) {
        int index = 0;
        int size = 0;
        String modeTitle = getModeTitle(position);
        for (ModeInfo modeInfo : modifiedModes) {
            if (modeInfo == null || TextUtils.isEmpty(modeInfo.getModeTitle())) {
                continue;
            }
            size++;
            if (modeInfo.getModeTitle().equals(modeTitle)) {
                index = size;
            }
        }
        if (index == 0) {
            Log.debug(TAG, "announceMovedLocation index is zero return");
            return;
        }
        Log.debug(TAG, "announceMovedLocation index:" + index + ",size:" + size);
        int row = getRow(index);
        int column = getColumn(index);
        Log.debug(TAG, "announceMovedLocation row:" + row + ",column:" + column + ",modeTitle:" + modeTitle);
        readDescription(isMoreMenu, modeTitle, row, column, position);
    }

    /**
     * After a drag into the menu the text names the moved mode with its row and column. For a move
     * within the menu, column 1 names the title five positions after, and other columns the title
     * five before; a missing string resource leaves an empty announcement.
     */
    private void readDescription(boolean isMoreMenu, String modeTitle, int row, int column, int position) {
        String descriptionString = "";
        if (isMoreMenu) {
            String activate = AppUtil.getString(R.string.accessibility_activate_successfully);
            if (activate != null) {
                // Formatted with the English locale, so the row and column use ASCII digits
                // whatever the app language.
                descriptionString = String.format(Locale.ENGLISH, activate, modeTitle, row, column);
            }
        } else {
            if (column == 1) {
                String title = getModeTitle(position + ITEM_INTERVAL_NUMBER_FIVE);
                String activate = AppUtil.getString(R.string.accessibility_locate_two);
                if (activate != null) {
                    descriptionString = String.format(Locale.ENGLISH, activate, title,
                            row, column);
                }
            } else {
                String title = getModeTitle(position - ITEM_INTERVAL_NUMBER_FIVE);
                String activate = AppUtil.getString(R.string.accessibility_locate_one);
                if (activate != null) {
                    descriptionString = String.format(Locale.ENGLISH, activate, title, row, column);
                }
            }
        }
        Log.debug(TAG, "readDescription descriptionString:" + descriptionString);
        if (modesMenu != null) {
            modesMenu.announceForAccessibility(descriptionString);
        }
    }

    /**
     * Turns the confirm and cancel icons of the current layout to the stored orientation without
     * animation.
     */
    private void initOrientationForView() {
        if (editPageView == null) {
            return;
        }
        RotateImageView btnModeEditConfirm = editPageView.findViewById(R.id.btn_mode_confirm);
        RotateImageView btnModeCancel = editPageView.findViewById(R.id.btn_mode_cancel);
        if (null != btnModeEditConfirm) {
            btnModeEditConfirm.setOrientation(orientation, false);
        }
        if (null != btnModeCancel) {
            btnModeCancel.setOrientation(orientation, false);
        }
    }

    /**
     * Unsets the menu adapter before removing the views, so an adapter reused by the next
     * inflation is no longer attached to the discarded list.
     */
    private void resetContainer() {
        if (null != modesMenu) {
            modesMenu.setAdapter(null);
        }
        container.removeAllViews();
    }

    /**
     * Drag listener shared by both lists through the helper; restore stays unclickable while a
     * drag runs, and the drag end restores scrolling, locks and indicator state.
     */
    class OnBaseDragListener extends OnItemDragListener {
        @Override
        public float getScale() {
            return 1.0f;
        }

        @Override
        public void onDragFinish(int fromPosition, int toPosition, boolean needModify) {
            super.onDragFinish(fromPosition, toPosition, needModify);
            Log.debug(TAG, "onDragFinish isMoreMode:" + needModify + ",isMenuItemMoved:" + isMenuItemMoved);
            restoreButton.setClickable(true);
            updateIndicatorVisibility();
            if (modeOverScrollLayout != null && dockOverScrollLayout != null) {
                modeOverScrollLayout.setDisallowInterceptTouchEvent(false);
                dockOverScrollLayout.setDisallowInterceptTouchEvent(false);
            }
            modesDock.setLock(false);
            restoreToFirstPageIfNeed();
            if (menuModesAdapter != null) {
                menuModesAdapter.setLongClickEnter(false);
                menuModesAdapter.notifyDataSetChanged();
            }
            if (needModify) {
                if (isMenuItemMoved) {
                    announceMovedLocation(toPosition, true);
                }
            }
            // Cleared on every drag end so a later drag does not reuse this move.
            isMenuItemMoved = false;
            if (dockModesAdapter != null) {
                dockModesAdapter.setLongClickEnter(false);
                dockModesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDragStart(int position) {
            super.onDragStart(position);
            restoreButton.setClickable(false);
            handler.postDelayed(() -> {
                if (menuModesAdapter != null) {
                    menuModesAdapter.notifyItemChanged(position, TAG);
                }
            }, DELAY_TO_SHOW_OCCUPY_DURATION);
        }
    }

    /**
     * Static form of handleMenuItemEnter, called by the listener bridges.
     */
    public static void onMenuItemEnter(ModeEditPage page, View view, int position, ModeInfo item) {
        page.handleMenuItemEnter(view, position, item);
    }

    /**
     * Shows the second more menu, as handleGroupEditPage posts it; called by the dispatch runnables.
     */
    public static void showGroupEditPage(ModeEditPage page) {
        page.showSecondMoreMenu();
    }
}
