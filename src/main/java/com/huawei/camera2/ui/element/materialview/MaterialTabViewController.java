/*
 * Builds and drives the AR material tab panel. The constructor inflates material_tab_view, keeps
 * references to the tab strip and the material container, creates the scroll-bar toggle and
 * registers the scroll-bar listener. Tab titles go through addToMaterialViewList, which inserts
 * into four parallel lists at one index, rebuilds the strip and then shows the AR tab bar only for
 * two or more titles. refreshView passes a MaterialRefreshData bundle together with the tab title
 * ids into the MaterialTabView. The UI-type callback records the new type and re-checks the
 * container width.
 */
package com.huawei.camera2.ui.element.materialview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.ui.element.TabTitleView;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Materail tab view Controller
 */
public class MaterialTabViewController {
    private static final String TAG = MaterialTabViewController.class.getSimpleName();
    /**
     * Top margin in dp for the AR tab row, converted to pixels and applied only on Teton products.
     */
    private static final int LINEARLAYOUT_CHILD_MARGIN_TETON = 10;
    /**
     * With fewer titles than this (for example a single one) the AR tab bar is hidden and the
     * container uses the shorter height.
     */
    private static final int SHOW_TAB_BAR_MIN_MODE_NUMBER = 2;
    private Context cameraContext;
    private Bus bus;
    private LinearLayout linearLayoutArView;
    private MaterialTabView titleTabViews = null;
    private LinearLayout titleTabViewsLinearLayout;
    /**
     * This list and the three below are parallel: index i of each describes the same TabTitleView,
     * so they are only filled together by addToMaterialViewList and emptied together by
     * clearMaterialViewList.
     */
    private List<TabTitleView> tabTitleViewList = new CopyOnWriteArrayList<TabTitleView>();

    private List<Integer> tabTitleLinearLayoutIdList = new CopyOnWriteArrayList<Integer>();

    private List<Integer> tabTitleViewIdList = new CopyOnWriteArrayList<Integer>();

    private List<TextView> tabTitleTextViewList = new CopyOnWriteArrayList<TextView>();

    /**
     * Stays null until the UI-type callback fires; null never equals TAH_FULL, so until then full
     * ratio depends only on the fold-product check.
     */
    private UiType uiType;
    private ViewGroup materialViewContainer;
    private PlatformService platformService;
    private ScrollBarToggle scrollBarToggle;

    /**
     * Material View Constructor
     * @param context current context
     * @param bus bus
     * @param platformService platformService
     */
    public MaterialTabViewController(Context context, Bus bus, PlatformService platformService) {
        this.bus = bus;
        this.cameraContext = context;
        this.platformService = platformService;
        View titleTabView = View.inflate(context, R.layout.material_tab_view, null);
        linearLayoutArView = (LinearLayout) titleTabView.findViewById(R.id.material_tab_ar_view);
        if (ProductTypeUtil.isTetonProduct()) {
            ViewGroup.LayoutParams layoutParams = linearLayoutArView.getLayoutParams();
            // The margin is only changed when the row already carries LinearLayout params, which
            // is when its parent is a LinearLayout.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) layoutParams;
                p.topMargin = AppUtil.dpToPixel(LINEARLAYOUT_CHILD_MARGIN_TETON);
                linearLayoutArView.setLayoutParams(p);
            }
        }
        // The strip, the container and the scroll-bar wiring are set up only when the inflated
        // root is a MaterialTabView; otherwise those fields stay null and refreshView returns
        // null.
        if (titleTabView instanceof MaterialTabView) {
            titleTabViews = (MaterialTabView) titleTabView;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (titleTabViews != null) {
            titleTabViews.setLayoutParams(layoutParams);
            titleTabViewsLinearLayout = (LinearLayout) titleTabViews.findViewById(R.id.material_view_list);
            titleTabViewsLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            generateScrollBarToggle();
            // scrollBarChangedListener is a field initializer, so it already exists when the
            // constructor body runs this line.
            titleTabViews.setOnScrollBarChangeListener(scrollBarChangedListener);
            titleTabViews.setVisibility(View.VISIBLE);
            materialViewContainer = (ViewGroup) titleTabViews.findViewById(R.id.material_tab_container);
        }
    }

    private void generateScrollBarToggle() {
        Log builder = Log.begin(TAG, "generateScrollbarToggle");
        Drawable iconNormal = AppUtil.getDrawable(R.drawable.ic_camera_ar_btn);
        // The same drawable serves both toggle states.
        Drawable iconBeauty = iconNormal;
        scrollBarToggle = new ScrollBarToggle(cameraContext, bus, iconNormal, iconBeauty, "AR lens");
        builder.end();
    }

    private void updateMaterialTabView() {
        // Any visibility other than VISIBLE counts as hidden, so when the wanted state already
        // matches, the relayout is skipped.
        boolean showTabBar = tabTitleTextViewList.size() >= SHOW_TAB_BAR_MIN_MODE_NUMBER;
        if (showTabBar == (linearLayoutArView.getVisibility() == android.view.View.VISIBLE)) {
            return;
        }

        Log logBuilder = Log.begin(TAG, "updateMaterialTabView");
        linearLayoutArView.setVisibility(showTabBar ? android.view.View.VISIBLE : android.view.View.GONE);
        // The container height follows the bar: the taller tab-view height when the bar shows, the
        // without-tab-bar height when it is gone.
        ViewGroup.LayoutParams layoutParams = materialViewContainer.getLayoutParams();
        int heightId;
        if (showTabBar) {
            heightId = R.dimen.arlens_material_tab_view_height;
        } else {
            heightId = R.dimen.arlens_material_tab_view_without_tab_bar_height;
        }
        layoutParams.height = AppUtil.getDimensionPixelSize(heightId);
        materialViewContainer.setLayoutParams(layoutParams);
        logBuilder.end();
    }

    /**
     * add one tab title view to multi AR tab view
     */
    public void addOneTabTileViewToViews(boolean isFirstOne) {
        // Expects the strip to start with two fixed children; they are captured before
        // removeAllViews and put back first. With two titles the rebuilt order is child 0, child
        // 1, spacer, tab, spacer, tab, spacer, which is seven children.
        View currentView = titleTabViewsLinearLayout.getChildAt(0);
        View mainModeTabView = titleTabViewsLinearLayout.getChildAt(1);
        int height = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.one_tab_height));
        if (mainModeTabView != null) {
            FrameLayout.LayoutParams layoutParams = null;
            // Every call after the first gives the second child a zero width and the
            // one_tab_height height; the first call lets it wrap its content.
            if (!isFirstOne) {
                layoutParams = new FrameLayout.LayoutParams(0, height);
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.gravity = Gravity.CENTER;
            mainModeTabView.setLayoutParams(layoutParams);
        }
        // The strip is cleared and rebuilt from tabTitleViewList on each call, so it always
        // reflects the whole current list rather than only the new entry.
        titleTabViewsLinearLayout.removeAllViews();
        titleTabViewsLinearLayout.addView(currentView);
        titleTabViewsLinearLayout.addView(mainModeTabView);
        titleTabViewsLinearLayout.addView(generateHideSpaceView());
        for (TabTitleView tabTitleView : tabTitleViewList) {
            FrameLayout frameLayout = tabTitleView.getmLinearLayout();
            titleTabViewsLinearLayout.addView(frameLayout);
            titleTabViewsLinearLayout.addView(generateHideSpaceView());
        }
    }

    /**
     * add tab title view to material list
     */
    public void addToMaterialViewList(int index, String text, final boolean isFirstOne) {
        // if there is only one tab view, change its layout to wrap_content
        Log logBuilder = Log.begin(TAG, "addToMaterialViewList");
        final TabTitleView someTabTitleView = new TabTitleView(cameraContext, text);
        someTabTitleView.generateLinearLayout();

        // The index must lie between 0 and the current size, or List.add throws
        // IndexOutOfBoundsException; using the same index in all four lists keeps them aligned.
        tabTitleLinearLayoutIdList.add(index, someTabTitleView.getmLinearLayoutId());
        tabTitleViewIdList.add(index, someTabTitleView.getTitleId());
        tabTitleTextViewList.add(index, someTabTitleView.getTextView());
        tabTitleViewList.add(index, someTabTitleView);
        addOneTabTileViewToViews(isFirstOne);
        logBuilder.end();
        // Runs after the strip is rebuilt and sees the new count; adding the second title, for
        // example, makes the size 2 and shows the bar.
        updateMaterialTabView();
    }

    /** clear tab material list*/
    public void clearMaterialViewList() {
        tabTitleLinearLayoutIdList.clear();
        tabTitleViewIdList.clear();
        tabTitleTextViewList.clear();
        tabTitleViewList.clear();
    }

    /**
     * generate hide space view
     * @return return hide space view
     */
    public View generateHideSpaceView() {
        View nextView = new View(cameraContext);
        // A width of 0 with the default weight of 0 means the spacer takes no horizontal room in
        // the strip.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextView.setLayoutParams(param);
        return nextView;
    }

    /**
     * generate space view
     * @return return space view
     */
    public View generateSpaceView() {
        View nextView = new  View(cameraContext);
        // Unlike generateHideSpaceView, this spacer has a fixed width taken from the
        // super_slowmotion_dp_16 dimension.
        int width = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.super_slowmotion_dp_16));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        nextView.setLayoutParams(param);
        return nextView;
    }

    public ScrollBarToggle getScrollBarToggle() {
        return scrollBarToggle;
    }

    public MaterialTabView getTitleTabViews() {
        return titleTabViews;
    }

    /**
     * Update the material view width in full ratio
     */
    public void updateMaterialViewWidth() {
        // The width is only adjusted in AR 3D animoji modes on phones that support the expanded AR
        // lens.
        if (ModeUtil.isAllAr3dAnimojiMode(ArUtil.getModeName(cameraContext))
                && ArUtil.isPhoneSupportArLensInExpand()) {
            boolean isFullRatio = uiType == UiType.TAH_FULL
                    || ProductTypeUtil.isFoldProductWithFullDisp();
            ViewGroup.LayoutParams layoutParams = materialViewContainer.getLayoutParams();
            // True only on a mismatch: full ratio while the width is still MATCH_PARENT switches
            // it to the screen height, and non-full ratio with a fixed width switches it back to
            // MATCH_PARENT.
            if (isFullRatio == (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)) {
                Log.debug(TAG, "change the width of materialViewContainer");
                layoutParams.width = isFullRatio ? AppUtil.getScreenHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
                materialViewContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The isMaster flag is ignored; every UI-type change stores the type first, because
     * updateMaterialViewWidth reads uiType.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = (newUiType, isMaster) -> {
        uiType = newUiType;
        updateMaterialViewWidth();
    };

    public OnUiTypeChangedCallback getUiTypeChangedCallback() {
        return uiTypeChangedCallback;
    }

    /**
     * Value changes are ignored. Shown and hidden events pass true to the toggle whatever isClick
     * is, and swap the toggle image's accessibility text between the close and open strings.
     */
    private OnScrollBarChangedListener scrollBarChangedListener = new OnScrollBarChangedListener() {
        @Override
        public void onScrollBarValueChanged(String newValue, boolean needAnimation) {
        }

        @Override
        public void onScrollBarShown(boolean isClick) {
            if (scrollBarToggle != null) {
                scrollBarToggle.onScrollBarShown(true);
                if (scrollBarToggle.getToggleImageView() != null) {
                    scrollBarToggle.getToggleImageView().setContentDescription(
                            cameraContext.getString(R.string.shrink_bar_close_button_desc));
                }
            }
        }

        @Override
        public void onScrollBarHidden(boolean isClick) {
            if (scrollBarToggle != null) {
                scrollBarToggle.onScrollBarHidden(true);
                if (scrollBarToggle.getToggleImageView() != null) {
                    scrollBarToggle.getToggleImageView().setContentDescription(
                            cameraContext.getString(R.string.open_ar_material));
                }
            }
        }
    };

    /**
     * Stores the data required for material view refreshing.
     */
    public static class MaterialRefreshData {
        private MaterialItem currentItem;
        private List<String> displayNameList;
        private List<String> modeNameList;
        private List<MaterialItem> materialList;
        private List<String> supportInfoList;
        private AbstractAREngine.OnArUserInteractionListener userInteractionListener;

        /**
         * Get the current item.
         *
         * @return the item of current selected.
         */
        public MaterialItem getCurrentItem() {
            return currentItem;
        }

        /**
         * Get the list of cached display name.
         *
         * @return a list of cached display name.
         */
        public List<String> getDisplayNameList() {
            return displayNameList;
        }

        /**
         * Get the material item list under specified mode.
         *
         * @return a list of material items.
         */
        public List<MaterialItem> getMaterialList() {
            return materialList;
        }

        /**
         * Get the list of available mode name.
         *
         * @return the list of mode name.
         */
        public List<String> getModeNameList() {
            return modeNameList;
        }

        /**
         * 此方法用来获取材质支持的机型信息
         *
         * @return list
         */
        public List<String> getSupportInfoList() {
            return supportInfoList;
        }

        /**
         * Get the user interaction listener.
         *
         * @return the specified listener.
         */
        public AbstractAREngine.OnArUserInteractionListener getUserInteractionListener() {
            return userInteractionListener;
        }

        /**
         * set current item
         * @param currentItem item
         * @return MaterialRefreshData
         */
        public MaterialRefreshData setCurrentItem(MaterialItem currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        /**
         * set display name list
         * @param displayNameList name list
         * @return MaterialRefreshData
         */
        public MaterialRefreshData setDisplayNameList(List<String> displayNameList) {
            this.displayNameList = displayNameList;
            return this;
        }

        /**
         * set material list
         * @param materialList list
         * @return MaterialRefreshData
         */
        public MaterialRefreshData setMaterialList(List<MaterialItem> materialList) {
            this.materialList = materialList;
            return this;
        }

        /**
         * set mode name List
         * @param modeNameList  name list
         * @return MaterialRefreshData
         */
        public MaterialRefreshData setModeNameList(List<String> modeNameList) {
            this.modeNameList = modeNameList;
            return this;
        }

        /**
         * 此方法用来设置材质支持的机型信息
         *
         * @param supportInfoList 信息列表
         * @return 刷新视图的数据
         */
        public MaterialRefreshData setSupportInfoList(List<String> supportInfoList) {
            this.supportInfoList = supportInfoList;
            return this;
        }

        /**
         * set user interaction listener
         * @param userInteractionListener listen
         * @return MaterialRefreshData
         */
        public MaterialRefreshData setUserInteractionListener(AbstractAREngine.OnArUserInteractionListener userInteractionListener) {
            this.userInteractionListener = userInteractionListener;
            return this;
        }
    }

    /**
     * refresh View
     * @param materialRefreshData materialRefreshData
     * @return  MaterialTabView
     */
    public MaterialTabView refreshView(MaterialRefreshData materialRefreshData) {
        // The null return corresponds to an inflated root that was not a MaterialTabView.
        if (titleTabViews == null) {
            Log.warn(TAG, "mTitleTabViews is null");
            return null;
        }
        // The listener and data are set before refresh, so the redraw uses the new lists; the
        // controller's own tabTitleViewIdList object is passed as the tab id list.
        titleTabViews.setOnArUserInteractionListener(materialRefreshData.getUserInteractionListener());
        titleTabViews.setDataLists(materialRefreshData.getMaterialList(),
                materialRefreshData.getModeNameList(),
                materialRefreshData.getCurrentItem(),
                materialRefreshData.getDisplayNameList(),
                tabTitleViewIdList);
        titleTabViews.setSupportInfoList(materialRefreshData.getSupportInfoList());
        titleTabViews.refresh();

        return titleTabViews;
    }
}
