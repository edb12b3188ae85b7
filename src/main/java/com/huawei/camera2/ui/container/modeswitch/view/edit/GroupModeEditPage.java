/*
 * Shows the group mode edit page as a centered popup that holds a three-column vertical grid of
 * the modes the presenter returns for GROUP_MODE_EDIT_PAGE, where items can be dragged to reorder
 * or removed. The adapter's move and remove callbacks replace modifiedModes with the adapter's
 * list. hide() hands that list to the presenter's saveModeOrder, so a new order is kept only when
 * hide() runs. The presenter and the parent container view must be set before show(), and initView
 * builds a grid only after onUiType has delivered a UI type. hide() also runs when the full-screen
 * page service reports onHide, through the callback registered in init().
 */
package com.huawei.camera2.ui.container.modeswitch.view.edit;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeMenuType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchViewInterface;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import app.mode3.PluginMarketManager;

public class GroupModeEditPage implements ModeSwitchViewInterface, OnUiTypeChangedCallback {

    /**
     * Inner content width is the main view width times this ratio; for example, 1080 px gives 810
     * px after the int cast truncates.
     */
    private static final float POP_WINDOW_WIDTH_RATIO = 0.75F;
    /**
     * Inner content height is twice the main view height; for example, 1920 px gives 3840 px,
     * while the popup window itself wraps its content.
     */
    private static final float POP_WINDOW_HEIGHT_RATIO = 2.0F;
    private static final String TAG = GroupModeEditPage.class.getSimpleName();
    /**
     * 16 dp is converted to pixels once, when the class loads, and is applied as top padding only
     * to the portrait layout.
     */
    private static final int MARGIN_TOP = AppUtil.dpToPixel(16);
    private final ModeEditPageAdapter modeEditPageAdapter;
    private final LinearLayout container;
    private final Context context;
    private PlatformService platformService;
    private UiController uiController;
    private ModeSwitchPresenterInterface modeSwitchPresenter;

    //The list of tempModes with theirs new orders. To record and persist modes's order.
    private List<ModeInfo> modifiedModes = new ArrayList<>(10);
    /**
     * The last UI type from onUiType; it stays null until the first callback, and initView builds
     * nothing while it is null.
     */
    private UiType uiType;
    /**
     * The anchor for showAtLocation; it must be set through setParentContainer before show().
     */
    private View parentContainerView;
    /**
     * An optional mask that is made visible while the popup shows and made invisible again by the
     * popup's dismiss listener.
     */
    private View pareMaskView;
    private PopupWindow popupWindow;

    /**
     * Constructor
     *
     * @param context the context
     */
    public GroupModeEditPage(Context context) {
        this.context = context;
        // The single adapter is reattached to every newly inflated grid, so the data from
        // updateShownModes survives rebuilds.
        modeEditPageAdapter = new ModeEditPageAdapter(context);
        modeEditPageAdapter.setGroupPage(true);
        container = new ModeEditPageViewHolder(context);
        popupWindow = new PopupWindow(context);
        // Registers with the activity's event bus only when one is found for this context.
        Bus bus = ActivityUtil.getBus(context);
        if (bus != null) {
            bus.register(this);
        }
    }

    /**
     * Wires the shared adapter into a freshly inflated grid. It attaches a new ItemTouchHelper so
     * that drags requested by the adapter start on this grid, and it installs listeners that
     * capture the adapter's updated list after moves and removals.
     */
    private void initModeMenuAdapter(RecyclerView recyclerView) {
        recyclerView.scrollToPosition(0);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(modeEditPageAdapter);
        ModeItemTouchHelperCallback callback = new ModeItemTouchHelperCallback(modeEditPageAdapter);
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        modeEditPageAdapter.setOnItemClickListener(new ModeEditPageAdapter.OnItemGestureListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // nothing to do now
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // The adapter asks for a drag, and the helper attached to the current grid takes
                // it over.
                itemTouchHelper.startDrag(viewHolder);
            }
        });
        modeEditPageAdapter.setOnItemModifiedListener(new ModeEditPageAdapter.OnItemModifiedListener() {
            @Override
            public void onItemsMoved(List<ModeInfo> list, int pos) {
                // Keeps a reference to the reordered list; that list is saved only when hide()
                // runs.
                modifiedModes = list;
            }

            @Override
            public void onItemsRemoved(ModeInfo removedItem, List<ModeInfo> list) {
                // A removal is ignored unless camera plugins are supported, and in that case
                // modifiedModes is left unchanged.
                if (removedItem == null || !AppUtil.isCameraPluginSupport()) {
                    return;
                }
                modifiedModes = list;
                // Removing a mode here also uninstalls its plugin through the market manager,
                // using the application context.
                PluginMarketManager.getInstance(context.getApplicationContext()).uninstallPlugin(
                        removedItem.getPluginName());
                ReporterWrap.atEditAction(0);
            }
        });
    }

    /**
     * Inflates the landscape layout for TAH_FULL and LAND_PAD and the padded portrait layout for
     * every other type, then attaches the adapter and a grid layout to its mode_container list.
     */
    private View initView(Context context, UiType uiType) {
        if (uiType == null) {
            return null;
        }
        View view ;
        if (uiType != UiType.TAH_FULL && uiType != UiType.LAND_PAD) {
            view = View.inflate(context, R.layout.group_mode_switch_pop_window_custom, null);
            UiUtil.setViewTopPadding(view, MARGIN_TOP);
        } else {
            view = View.inflate(context, R.layout.group_mode_switch_pop_window_custom_land, null);
        }
        RecyclerView recyclerView = view.findViewById(R.id.mode_container);
        initModeMenuAdapter(recyclerView);
        setLandscapeLayoutParams(view);
        return view;
    }

    private void setLandscapeLayoutParams(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.mode_container);
        // Uses three spans in vertical orientation (1), and this is applied to every layout
        // initView inflates.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, 1, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Refreshes the adapter with the presenter's current modes on the main thread; without
     * isForceUpdate the refresh is skipped while the container is not shown.
     */
    private void updateUi(final boolean isForceUpdate) {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isForceUpdate || container.isShown()) {
                    if (modeEditPageAdapter != null) {
                        List<ModeInfo> modes = modeSwitchPresenter.getShowingModes(ModeMenuType.GROUP_MODE_EDIT_PAGE);
                        modeEditPageAdapter.updateShownModes(modes);
                        Log.debug(TAG, "mode size = " + modes.size());
                    }
                } else {
                    Log.debug(TAG, "updateUiForAvailableModesChanged ignored, isShown=false");
                }
            }
        });
    }

    @Override
    public Type getType() {
        return Type.GROUP_MORE_MENU;
    }

    /**
     * Lets the full-screen page service close this page: its onHide runs hide(), which also saves
     * the order.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onShow(FullScreenView view) {

        }

        @Override
        public void onHide() {
            hide();
        }
    };

    @Override
    public void hide() {
        // Saves whatever list modifiedModes holds and marks the mode rank as persisted; if show()
        // cleared the list and no edit followed, the saved list is empty.
        if (modeSwitchPresenter != null && modifiedModes != null) {
            modeSwitchPresenter.saveModeOrder(modifiedModes);
            PreferencesUtil.setModeRankPersist(true);
        }
        // Reports edit action 2 on every hide, even when nothing was saved.
        ReporterWrap.atEditAction(2);
        if (container != null) {
            // Drops the inflated grid so that the next show() or onUiType builds a new one.
            container.removeAllViews();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public void init(UiController uiController, PlatformService platformService) {
        this.uiController = uiController;
        this.platformService = platformService;
        // The full-screen callback is registered only if the platform provides that service;
        // otherwise hide() has to be called directly.
        FullScreenPageService fullScreenPageService = platformService.getService(FullScreenPageService.class);
        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }
    }

    @Override
    public void onUiType(UiType uiType, boolean byUser) {
        // Stores the type for the next show(); a page that is visible now is rebuilt at once with
        // the same sizing as show().
        this.uiType = uiType;
        if (container.isShown()) {
            container.removeAllViews();
            int width = (int) (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewWidth * POP_WINDOW_WIDTH_RATIO);
            int height = (int) (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight * POP_WINDOW_HEIGHT_RATIO);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            container.addView(initView(context, uiType), params);
            container.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setModeSwitchPresenter(ModeSwitchPresenterInterface presenter) {
        this.modeSwitchPresenter = presenter;
    }

    public void setParentContainer(View view) {
        this.parentContainerView = view;
    }

    public void setParentMaskView(LinearLayout maskView) {
        this.pareMaskView = maskView;
    }

    @Override
    public void show() {
        if (context != null) {
            Log.debug(TAG, "show GroupModeEditPage context ClassLoader" + context.getClassLoader());
        }
        // Empties the edit list so that the save in hide() reflects only changes made in this
        // session.
        modifiedModes.clear();
        // Forces a data refresh even though the container is not shown yet.
        updateUi(true);
        if (context instanceof Activity) {
            // Looks up mode_container in the activity's own view hierarchy and, if a RecyclerView
            // is found there, scrolls it back to the top.
            View recyclerView = ((Activity) context).findViewById(R.id.mode_container);
            if (recyclerView instanceof RecyclerView) {
                ((RecyclerView) recyclerView).scrollToPosition(0);
            }
        }
        container.removeAllViews();
        int width = (int) (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewWidth * POP_WINDOW_WIDTH_RATIO);
        int height = (int) (((UiInfo) ZoomTypeAdapter.currentUiInfo(context)).mainViewHeight * POP_WINDOW_HEIGHT_RATIO);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        container.addView(initView(context, uiType), params);
        container.setGravity(Gravity.CENTER);
        // PopupWindow ignores setContentView while it is showing, so it is dismissed first; this
        // also fires the previous dismiss listener, if any.
        popupWindow.dismiss();
        popupWindow.setContentView(container);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(parentContainerView, Gravity.CENTER, 0, 0);
        // Focus and outside-touch changes made after showing take effect through the update() call
        // below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();
        if (pareMaskView != null) {
            pareMaskView.setVisibility(View.VISIBLE);
        }
        // The mask is hidden only when the popup closes, whether through hide() or any other
        // dismiss.
        popupWindow.setOnDismissListener(() -> {
            if (pareMaskView != null) {
                pareMaskView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean updateUiForAvailableModesChanged() {
        // A non-forced refresh, ignored while the page is hidden; the result is always true.
        updateUi(false);
        return true;
    }

    @Override
    public void updateUiForModeChanged(String oldGroupName, String newGroupName) {

    }
}
