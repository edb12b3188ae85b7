/*
 * Builds and keeps the title bar of material tabs for a camera mode. The constructor inflates the
 * bar, keeps it only if its root is a MivoViaMaterialTabView, then attaches a scroll-bar toggle
 * and a listener that keeps the toggle and its accessibility text in step with the scroll bar.
 * Each addToMaterialViewList call inserts one TabTitleView into four index-aligned lists and
 * rebuilds the whole row of child views. refreshView hands the data lists, together with the live
 * tab-id list, to the view and returns it. Adding tabs needs a constructor that found the bar,
 * because the rebuild uses the inner LinearLayout without a null check.
 */
package com.huawei.camera2.ui.element.materialview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.processer.AbstractAREngine;
import com.huawei.camera2.ui.element.TabTitleView;
import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 素材标题栏视图控制器
 */
public class MivoViaMaterialTabViewController {
    private static final String TAG = "MivoViaMaterialTabViewController";
    /**
     * The four lists are filled only by addToMaterialViewList, always at the same position, so
     * index i in each refers to the same tab; copy-on-write lists let the rebuild loop iterate a
     * snapshot.
     */
    private List<TabTitleView> tabTitleViewList = new CopyOnWriteArrayList<>();
    /**
     * This list object itself is passed to the view in refreshView, so the order of ids there
     * follows the insertion positions.
     */
    private List<Integer> tabTitleViewIdList = new CopyOnWriteArrayList<>();
    private List<TextView> tabTitleTextViewList = new CopyOnWriteArrayList<>();
    private List<Integer> tabTitleLinearLayoutIdList = new CopyOnWriteArrayList<>();

    private Bus bus;

    private Context cameraContext;
    private LinearLayout titleTabViewsLinearLayout;
    private ScrollBarToggle scrollBarToggle;
    private PlatformService mPlatformService;
    private UserActionService.ActionCallback mUserActionCallback;

    private MivoViaMaterialTabView titleTabViews = null;

    /**
     * Passes true to the toggle whatever the animation argument is, and swaps the content
     * description so it names the action the next tap performs: shown offers hide, hidden offers
     * show.
     */
    private OnScrollBarChangedListener onScrollBarChangedListener = new OnScrollBarChangedListener() {
        @Override
        public void onScrollBarShown(boolean animation) {
            // 显示滚动条和角标
            scrollBarToggle.onScrollBarShown(true);
            if (scrollBarToggle.getToggleImageView() != null) {
                scrollBarToggle.getToggleImageView()
                        .setContentDescription(cameraContext.getString(R.string.scroll_bar_hidden));
            }
        }

        @Override
        public void onScrollBarHidden(boolean animation) {
            // 隐藏滚动条和角标
            scrollBarToggle.onScrollBarHidden(true);
            if (scrollBarToggle.getToggleImageView() != null) {
                scrollBarToggle.getToggleImageView()
                        .setContentDescription(cameraContext.getString(R.string.scroll_bar_shown));
            }
        }

        @Override
        public void onScrollBarValueChanged(String value, boolean immediately) {
        }
    };

    public MivoViaMaterialTabViewController(int resourceId, int placeholderId, Context context, Bus bus, @NonNull PlatformService service) {
        this.bus = bus;
        cameraContext = context;
        mPlatformService = service;
        UserActionService userActionService = mPlatformService.getService(UserActionService.class);
        // The callback is set only when the service object also implements ActionCallback;
        // otherwise it stays null.
        if (userActionService instanceof UserActionService.ActionCallback) {
            mUserActionCallback = (UserActionService.ActionCallback) userActionService;
        }
        // 生成tab标题父布局
        View formView = View.inflate(cameraContext, R.layout.ai_video_title_layout, null);

        // Everything below depends on the inflated root being an MivoViaMaterialTabView; if it is
        // not, titleTabViews stays null, no toggle is created and refreshView returns null.
        if (formView instanceof MivoViaMaterialTabView) {
            titleTabViews = (MivoViaMaterialTabView) formView;
        }

        FrameLayout.LayoutParams selfParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        if (null != titleTabViews) {
            titleTabViews.setLayoutParams(selfParam);
            // The child with this id is cast to LinearLayout, so the layout must declare it as
            // one.
            titleTabViewsLinearLayout = (LinearLayout) titleTabViews.findViewById(R.id.title_tab_view_ll);
            titleTabViewsLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            // 生成滚动条开关
            generateScrollBarToggle(resourceId, placeholderId);
            // 监听滚动条的显示和隐藏
            titleTabViews.setOnScrollBarChangeListener(onScrollBarChangedListener);
            // 设置可见
            titleTabViews.setVisibility(View.VISIBLE);
            // 设置标题背景图片
            ImageView ivTitleBack = (ImageView) titleTabViews.findViewById(R.id.iv_title_background);
            ivTitleBack.setImageDrawable(cameraContext.getDrawable(R.drawable.selector_ai_background_transparent));
        }
    }

    /**
     * 刷新标题栏的数据并返回标题栏视图
     */
    public MivoViaMaterialTabView refreshView(List<MaterialItem> allItems,
                                              List<String> materialNameList, MaterialItem prevItem, List<String> itemStrVideoList,
                                              List<String> supportInfos) {
        // Callers get null here when the constructor did not obtain the title view, and must
        // handle it.
        if (this.titleTabViews == null) {
            return null;
        }

        this.titleTabViews.setCameraId(cameraContext);
        // Passes the controller's live id list, so tabs added later appear in it on the next
        // refresh.
        this.titleTabViews.setDataLists(allItems, materialNameList, prevItem, itemStrVideoList, tabTitleViewIdList);
        this.titleTabViews.setSupportInfoList(supportInfos);
        this.titleTabViews.refresh();
        return this.titleTabViews;
    }

    private void addOneTabTileViewToViews(boolean mivoViaFlash) {
        // Children 0 and 1 are the fixed left and right views from the layout; they are saved
        // before removeAllViews and re-added first, so they stay at indices 0 and 1 after every
        // rebuild.
        View titleTabViewLeftLL = titleTabViewsLinearLayout.getChildAt(0);
        View titleTabViewRightLL = titleTabViewsLinearLayout.getChildAt(1);
        int dimen = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.ai_video_mode_tab_height));
        // Without flash the right view is collapsed to zero width; with flash it wraps its
        // content. Its height is the tab height dimension in both cases.
        if (!mivoViaFlash) {
            titleTabViewRightLL.setLayoutParams(new FrameLayout.LayoutParams(0, dimen));
        } else {
            titleTabViewRightLL.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dimen));
        }
        titleTabViewsLinearLayout.removeAllViews();
        titleTabViewsLinearLayout.addView(titleTabViewLeftLL);
        titleTabViewsLinearLayout.addView(titleTabViewRightLL);
        // The spacer after the right view has the normal tab offset with flash and zero width
        // without it, so the child count is the same either way.
        if (mivoViaFlash) {
            titleTabViewsLinearLayout.addView(generateSpaceView());
        } else {
            titleTabViewsLinearLayout.addView(generateHideSpaceView());
        }
        // Each tab is followed by a spacer; for two tabs the row becomes left, right, spacer,
        // tab0, spacer, tab1, spacer, which is seven children.
        for (TabTitleView tabTitleView : tabTitleViewList) {
            FrameLayout linearLayout = tabTitleView.getmLinearLayout();
            titleTabViewsLinearLayout.addView(linearLayout);
            titleTabViewsLinearLayout.addView(generateSpaceView());
        }
    }

    public ScrollBarToggle getScrollBarToggle() {
        return scrollBarToggle;
    }

    public MivoViaMaterialTabView getTitleTabViews() {
        return titleTabViews;
    }

    /**
     * 生成标签之间的间距视图
     */
    private View generateSpaceView() {
        View spaceView = new View(cameraContext);
        // The width is the tab offset dimension converted by toBaseDimension; the height wraps
        // content.
        spaceView.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.toBaseDimension(
                AppUtil.getDimensionPixelSize(R.dimen.ai_video_mode_tab_offset)), ViewGroup.LayoutParams.WRAP_CONTENT));
        return spaceView;
    }

    private View generateHideSpaceView() {
        View spaceView = new View(cameraContext);
        // A zero-width placeholder that takes the slot of a normal spacer without showing a gap.
        spaceView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        return spaceView;
    }

    /**
     * set toggle setting
     */
    private void generateScrollBarToggle(int resourceId, int placeholderId) {
        Log log = Log.begin(TAG, "generateScrollbarToggle");
        Drawable toggleOnDrawable = AppUtil.getDrawable(resourceId);
        // The off drawable is resolved through the theme context, while the on drawable comes from
        // AppUtil.getDrawable.
        Drawable toggleOffDrawable = AppUtil.getThemeContext().getDrawable(placeholderId);
        // When this configuration flag is set, the on drawable is used for both states, so the
        // toggle shows the same image whether on or off.
        if (CustomConfigurationUtil.needShowArInMainPage()) {
            scrollBarToggle = new ScrollBarToggle(cameraContext, bus, toggleOnDrawable, toggleOnDrawable,
                    "AiMagicSkyMode");
        } else {
            scrollBarToggle = new ScrollBarToggle(cameraContext, bus, toggleOnDrawable, toggleOffDrawable,
                    "AiMagicSkyMode");
        }
        log.end();
    }

    /**
     * 生成对应的标题TAB并加入标题栏
     */
    public void addToMaterialViewList(int position, String tabTitle, boolean mivoViaFlash) {
        Log log = Log.begin(TAG, "addToMaterialViewList");
        TabTitleView tabTitleView = new TabTitleView(cameraContext, tabTitle);
        tabTitleView.generateLinearLayout();
        // position must lie between 0 and the current list size, otherwise List.add throws
        // IndexOutOfBoundsException; it is applied identically to all four lists to keep them
        // aligned.
        tabTitleLinearLayoutIdList.add(position, tabTitleView.getmLinearLayoutId());
        tabTitleViewIdList.add(position, tabTitleView.getTitleId());
        tabTitleTextViewList.add(position, tabTitleView.getTextView());
        tabTitleViewList.add(position, tabTitleView);
        // Every insertion rebuilds the entire row, and the mivoViaFlash value of the latest call
        // decides the right view's width and first spacer for all tabs.
        addOneTabTileViewToViews(mivoViaFlash);
        log.end();
    }

    public void setOnUserInteractionListener(AbstractAREngine.OnArUserInteractionListener downloadCallback) {
        // Does nothing when the title view was never obtained, so the listener is silently
        // dropped.
        if (titleTabViews == null) {
            return;
        }
        titleTabViews.setArItemOnClickedListener(downloadCallback);
    }
}
