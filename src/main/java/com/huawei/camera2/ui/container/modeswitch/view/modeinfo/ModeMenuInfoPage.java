/*
 * Hosts the full-screen page that lists mode descriptions, connected to the platform through init
 * and to its data through setModeSwitchPresenter. onFinishInflate builds the list, its adapter and
 * the title layout. show refreshes the list from the presenter, lays out the container for the
 * current UI type and asks the UI controller to show the page full screen, while hide closes it
 * and may notify the UI service. currentOrientation, set from outside, drives both the list
 * padding in setMenuListViewWidth and the title orientation in updateModeInfoLayout. Both init and
 * inflation must happen before show, which reads uiService and lstModeInfo.
 */
package com.huawei.camera2.ui.container.modeswitch.view.modeinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.EmptyUIController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.CustomFlingListView;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;

import app.shortcut.AltProductUtil;

import java.util.List;

/**
 * ModeMenuInfoPage shows description information for some of modes of the current product flavor.
 */
public class ModeMenuInfoPage extends LinearLayout implements ModeSwitchViewInterface {
    private static final String TAG = "ModeMenuInfoPage";
    /**
     * Extra dp added to the container's bottom margin on ALT_FOLD, on top of half the main view
     * height.
     */
    private static final int SCREEN_HALF_HEIGHT = 38;
    /**
     * Left margin in pixels given to the container on ALT_FOLD when the layout direction is
     * right-to-left.
     */
    private static final int RTL_LEFT_MARGIN = 100;
    private ListView lstModeInfo = null;
    private ModeMenuInfoAdapter adapter = null;
    private ModeSwitchPresenterInterface modeSwitchPresenter = null;
    /**
     * Last orientation in degrees passed to setCurrentOrientation; the code compares it against 0,
     * 90, 180 and 270.
     */
    private int currentOrientation;
    private UiController uiController = EmptyUIController.getInstance();
    private PlatformService platformService;
    private UiServiceInterface uiService;
    private TextView btnTitle;
    private OrientationLinearLayout orientationLinearLayout;
    /**
     * Changes only when setMenuListViewWidth is called from a click or while the page is shown: 90
     * or 270 set it, 0 clears it, and 180 keeps its old value.
     */
    private boolean isLandscape = false;

    public ModeMenuInfoPage(Context context) {
        super(context);
    }

    public ModeMenuInfoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModeMenuInfoPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Notifies the UI service that the full screen closed, but only when the stored beauty tip
     * flag reads "false" (also its default) and the current mode is the beauty mode.
     */
    private void fullScreenOnClose() {
        boolean isShown = "false".equals(PreferencesUtil.readString("persist_never_restore", "user_beauty_tip_dialog_shown", "false"));
        if (isShown && "com.huawei.camera2.mode.beauty.BeautyMode"
                .equals(platformService.getService(ModeSwitchService.class).getCurrentModeName())) {
            Log.debug(TAG, "To show beauty tip dialog");
            if (uiService instanceof UiServiceImpl) {
                ((UiServiceImpl)uiService).notifyFullScreenClosed();
            }
        }
    }

    /**
     * Posts the refresh to the main thread, so any thread may call it. Unless forced, a page that
     * is not shown is skipped, and nothing happens until both the adapter and the presenter are
     * set.
     */
    private void updateUi(boolean isForce) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isForce && !isShown()) {
                    Log.debug(TAG, "updateUiForAvailableModesChanged ignored, isShown=false");
                } else {
                    if (adapter == null || modeSwitchPresenter == null) {
                        return;
                    }
                    List<ModeInfo> modeInfo = modeSwitchPresenter.getShowingModes(ModeMenuType.MODE_MENU_INFO);
                    adapter.updateModeItems(modeInfo);
                }
            }
        });
    }

    @Override
    public Type getType() {
        return Type.MODE_MENU_INFO;
    }

    @Override
    public void hide() {
        // The full-screen view is hidden first; the beauty tip check runs only when the list is a
        // CustomFlingListView.
        uiController.hideFullScreenView();
        if (lstModeInfo instanceof CustomFlingListView) {
            fullScreenOnClose();
        }
    }

    @Override
    public void init(UiController controller, PlatformService platform) {
        uiController = controller;
        uiService = ActivityUtil.getUiService(getContext());
        platformService = platform;
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up by id in the inflated layout, so it must contain back, title,
        // list and title_layout; clicking back vibrates and then hides the page.
        super.onFinishInflate();
        ImageView btnBack = findViewById(R.id.back);
        btnTitle = findViewById(R.id.title);
        btnBack.setContentDescription(getContext().getString(R.string.accessibility_close));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VibrateUtil.doClickWithCheck();
                hide();
            }
        });
        lstModeInfo = findViewById(R.id.list);
        adapter = new ModeMenuInfoAdapter(getContext());
        lstModeInfo.setAdapter(adapter);

        orientationLinearLayout = findViewById(R.id.title_layout);
        orientationLinearLayout.setIsFullscreenRotate(true);
        orientationLinearLayout.setRotationAnimGoIfViewOnDetached(true);

        SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), btnBack, btnBack.getDrawable(), btnTitle.getText().toString(), null));
    }

    /**
     * Is used to update current orientation.
     *
     * @param orientation
     *            current orientation.
     */
    public void setCurrentOrientation(int orientation) {
        currentOrientation = orientation;
    }

    /**
     * listview width set padding.
     * @param uiType uiType
     * @param isFromClick isFromClick
     */
    public void setMenuListViewWidth(UiType uiType, boolean isFromClick) {
        int width;
        Log.debug(TAG, "setMenuListViewWidth uiType:" + uiType + ",currentOrientation:" + currentOrientation + ",isFromClick:" + isFromClick
                + ",isShown:" + isShown());
        // 90 or 270 degrees marks landscape only from a click or while the page is shown.
        if (currentOrientation == 90 || currentOrientation == 270) {
            if (isFromClick || isShown()) {
                isLandscape = true;
            }
        }
        if (currentOrientation == 0 && (isFromClick || isShown())) {
            isLandscape = false;
        }
        // isReturn is false only for a click while isLandscape is false; for example, a click at
        // 180 after the page was last at 0 goes on to set the padding, while a non-click call at
        // 180 stops.
        boolean isReturn = !isFromClick || isLandscape;
        Log.debug(TAG, "setMenuListViewWidth isLandscape:" + isLandscape + ",isReturn:" + isReturn);
        // At 180 degrees the padding stays unchanged, except on LAND_PAD or in the click case
        // above.
        if (uiType != UiType.LAND_PAD && currentOrientation == 180 && isReturn) {
            return;
        }
        // BAL_FOLD never gets padding from this method.
        if (uiType == UiType.BAL_FOLD) {
            return;
        }
        int orientation = currentOrientation;
        // On TAH_FULL, and on ALT_FOLD at 90 degrees, the width comes from the title layout's real
        // orientation instead of currentOrientation.
        if (uiType == UiType.TAH_FULL || (uiType == UiType.ALT_FOLD && currentOrientation == 90)) {
            orientation = orientationLinearLayout.getRealOrientation();
        }
        // The same width pads the left and right sides, so the content narrows by twice that
        // value.
        width = CameraColumnsUtils.getListViewWidth(getContext(), uiType, orientation);
        lstModeInfo.setPadding(width, 0, width, 0);
    }

    /**
     * Implementation based on ModeSwitchPresenterInterface.
     *
     * @param presenter
     *            presenter
     */
    @Override
    public void setModeSwitchPresenter(ModeSwitchPresenterInterface presenter) {
        modeSwitchPresenter = presenter;
    }

    @Override
    public void show() {
        // The refresh is forced so it is not skipped while the page is not yet shown; the
        // container is laid out before the controller is asked to show the page.
        updateUi(true);
        UiType uiType = uiService.getUiType();
        updateModeInfoLayout(uiType);
        // Scrolls back to the first row each time the page opens.
        lstModeInfo.setSelection(0);
        uiController.showFullScreenView(new SimpleFullScreenView(this));
        // Moves accessibility focus to the title after the show request.
        AccessibilityUtil.obtainFocusActively(btnTitle);
    }

    /**
     * change the layout.
     *
     * @param uiType
     *              ui type
     */
    public void updateModeInfoLayout(UiType uiType) {
        LinearLayout modeInfoContainer = findViewById(R.id.mode_info_container);
        // Returns without changes when the layout has no mode_info_container.
        if (modeInfoContainer == null) {
            return;
        }
        ViewGroup.LayoutParams containerParams = modeInfoContainer.getLayoutParams();
        if (containerParams instanceof  LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerParams;
            // ALT_FOLD fixes the title at 180 degrees and raises the container by half the main
            // view height plus SCREEN_HALF_HEIGHT dp; other types unfix the orientation, follow
            // currentOrientation and reset the bottom margin.
            if (uiType == UiType.ALT_FOLD) {
                orientationLinearLayout.setFixedOrientation(180);
                orientationLinearLayout.setOrientation(180, false);
                int bottomMargin = AltProductUtil.getHalfMainViewHeight(getContext())
                        + AppUtil.dpToPixel(SCREEN_HALF_HEIGHT);
                layoutParams.bottomMargin = bottomMargin;
                int leftMargin = AppUtil.isLayoutDirectionRtl() ? RTL_LEFT_MARGIN : 0;
                layoutParams.leftMargin = leftMargin;
            } else {
                orientationLinearLayout.setFixedOrientation(OrientationEventListener.ORIENTATION_UNKNOWN);
                orientationLinearLayout.setOrientation(currentOrientation, false);
                layoutParams.bottomMargin = 0;
            }
            // Setting the params again is what applies the new margins in layout.
            modeInfoContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces the list content directly on the calling thread, unlike updateUi, which reads the
     * presenter and posts to the main thread; adapter exists only after inflation.
     */
    public void updateShownModes(List<ModeInfo> modeInfoList) {
        adapter.updateModeItems(modeInfoList);
    }

    @Override
    public boolean updateUiForAvailableModesChanged() {
        // Not forced, so the list refreshes only while the page is shown; the result is always
        // true.
        updateUi(false);
        return true;
    }

    @Override
    public void updateUiForModeChanged(String oldModeName, String newModeName) {
        // Do nothing.
    }
}
