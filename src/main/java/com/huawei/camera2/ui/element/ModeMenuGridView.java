/*
 * Shows the camera modes as a RecyclerView grid whose span count, item spacing, click handling and
 * drag-to-reorder editing are all set up in init, which must run before any other method that
 * touches the adapter, layout manager or drag helper. A tap on an item goes through
 * handleModeMenuItemClick, which opens an external plugin list activity for the More entry, hides
 * the menu page for the current mode, or posts handleSwitchMode to resolve the target mode through
 * getSwitchMode and hand it to the plugin manager. Callers feed the grid through updateShownModes,
 * updateCurrentMode and updateCameraId. setEditable switches between normal tapping and an edit
 * state where long presses start drags and the current-mode highlight is cleared.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.beltevik.sdk.R;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.page.ModeMenuPage;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.List;

/**
 * A grid which shows the available camera modes.
 */
@SuppressWarnings("PMD.NullAssignment")
public class ModeMenuGridView extends RecyclerView implements IPluginManager.CurrentModeChangedListener {
    private static final String TAG = ModeMenuGridView.class.getSimpleName();
    /**
     * Indexed by the adapter position passed to the click handler, so it must hold the same list,
     * in the same order, that was last given to the adapter.
     */
    private List<ModePluginWrap> shownModes;    // All shown modes.
    private ModePluginWrap currentMode;         // The current using mode.
    private ModeMenuAdapter modeMenuAdapter;
    private OnListOperationListener onListOperationListener;
    private ItemTouchHelper itemTouchHelper;
    private GridLayoutManager mLayoutManager;
    private UserActionService userActionService;

    /**
     * While true, item clicks are ignored and long presses start a drag instead.
     */
    private boolean isInEditing;                // If mode order adjustment is started.
    private IPluginManager pluginManager;
    private String cameraId;
    /**
     * The item last activated by a mode switch; kept so its activated state can be cleared when
     * another item is chosen and so accessibility focus can be sent to it.
     */
    private View selectedItemView;
    /**
     * Chooses whether item spacing is computed from the longer or the shorter side of the view.
     */
    private boolean isLandspace = false;

    /**
     * Constructor.
     *
     * @param context The context.
     */
    public ModeMenuGridView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs The attributes.
     */
    public ModeMenuGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context The context.
     * @param attrs The attributes.
     * @param defStyle The default style.
     */
    public ModeMenuGridView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing until init has created the layout manager, and the flag is left unchanged in
     * that case as well.
     */
    public void initForPortait() {
        if (mLayoutManager != null) {
            isLandspace = false;
            mLayoutManager.setSpanCount(AppUtil.getInteger(R.integer.mode_menu_grid_portrait_display_column));
        }
    }

    public void initForLand() {
        if (mLayoutManager != null) {
            isLandspace = true;
            mLayoutManager.setSpanCount(AppUtil.getInteger(R.integer.mode_menu_grid_landspace_display_column));
        }
    }

    /**
     * Initialize components of the mode menu.
     *
     * @param pluginManager The PluginManager.
     */
    public void init(IPluginManager pluginManager, UserActionService userActService) {
        this.pluginManager = pluginManager;
        this.userActionService = userActService;
        // Init mode menu grid.
        modeMenuAdapter = new ModeMenuAdapter(getContext());
        setVerticalScrollBarEnabled(true);
        setMotionEventSplittingEnabled(false);
        setHasFixedSize(true);
        setAdapter(modeMenuAdapter);
        // Landscape products start with 4 columns, other products with 3; initForPortait and
        // initForLand can later replace this with the resource column counts.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            isLandspace = true;
            mLayoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
        } else {
            mLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        }
        setLayoutManager(mLayoutManager);
        // Compute the spacing around each item.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                calcItemOffset(outRect, view, parent);
            }
        });

        // Init drag helper
        ItemTouchHelper.Callback callback = new ModeItemTouchHelperCallback(modeMenuAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        // The empty override skips the default work of filling in accessibility events that the
        // grid itself raises.
        setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        // Long presses only start a drag in the edit state, because the touch helper is attached
        // to the grid only there.
        modeMenuAdapter.setOnItemClickListener(new ModeMenuAdapter.OnItemGestureListener() {
            @Override
            public void onItemClicked(View view, int pos) {
                handleModeMenuItemClick(view, pos);
            }

            @Override
            public void onItemLongPressed(ViewHolder viewHolder) {
                if (isInEditing) {
                    itemTouchHelper.startDrag(viewHolder);
                    if (onListOperationListener != null) {
                        onListOperationListener.onStartDrag();
                    }
                }
            }
        });
        // The grid registers itself with the plugin manager, so init should run once per plugin
        // manager to avoid duplicate registration.
        this.pluginManager.addCurrentModeChangedListener(this);
    }

    /**
     * Spacing is computed per item from its adapter position and the current span count; if the
     * span count matches neither resource column count, outRect is left untouched and the item
     * gets no extra offset.
     */
    private void calcItemOffset(Rect outRect, View view, RecyclerView parent) {
        int pos = parent.getChildAdapterPosition(view);
        int width;
        if (isLandspace) {
            width = MathUtil.max(getWidth(), getHeight());
        } else {
            width = MathUtil.min(getWidth(), getHeight());
        }
        // This is the spare width of one cell after a 48dp item. With a width of 1080 pixels, 3
        // columns and 48dp equal to 144 pixels, this gives 360 - 144 = 216. A cell narrower than
        // 48dp makes it negative.
        int horizontalSpace = width / mLayoutManager.getSpanCount() - AppUtil.dpToPixel(48);
        if (mLayoutManager.getSpanCount() == AppUtil.getInteger(R.integer.mode_menu_grid_portrait_display_column)) {
            calcPortrait(outRect, pos, horizontalSpace);
        } else if (mLayoutManager.getSpanCount() == AppUtil.getInteger(R.integer.mode_menu_grid_landspace_display_column)) {
            calcLandspace(outRect, pos, horizontalSpace);
        }
    }

    /**
     * The outer columns get a wide outer margin and a small negative inner margin, which pulls
     * them toward the centre; middle columns are padded evenly. In right-to-left layouts the two
     * sides are swapped. With horizontalSpace 216 and 3 columns, the first column in left-to-right
     * gets left 72 and right -24, and a middle column gets 24 on each side.
     */
    private void calcPortrait(Rect outRect, int pos, int horizontalSpace) {
        boolean isLayoutLTR = !UIUtil.isLayoutDirectionRTL(getContext());
        int column = AppUtil.getInteger(R.integer.mode_menu_grid_portrait_display_column);
        if (pos % column == 0) {
            if (isLayoutLTR) {
                outRect.left = horizontalSpace / 3;
                outRect.right = -horizontalSpace / 9;
            } else {
                outRect.right = horizontalSpace / 3;
                outRect.left = -horizontalSpace / 9;
            }
        } else if (pos % column == column - 1) {
            if (isLayoutLTR) {
                outRect.right = horizontalSpace / 3;
                outRect.left = -horizontalSpace / 9;
            } else {
                outRect.left = horizontalSpace / 3;
                outRect.right = -horizontalSpace / 9;
            }
        } else {
            outRect.left = horizontalSpace / 9;
            outRect.right = horizontalSpace / 9;
        }

        // The first row gets a fixed 37dp top gap. Later rows get 5/6 of the spare width minus
        // 60dp; with 216 pixels at 3 pixels per dp, that is 180 - 180 = 0.
        if (pos >= 0 && pos < column) {
            outRect.top = AppUtil.dpToPixel(37);
        } else {
            outRect.top = horizontalSpace * 5 / 6 - AppUtil.dpToPixel(60);
        }
    }

    /**
     * Landscape spacing scales horizontalSpace by resource ratios over a shared divisor, using
     * float division and rounding. Landscape products read their own divisor and ratios and also
     * give the two middle columns an inner margin.
     */
    private void calcLandspace(Rect outRect, int pos, int horizontalSpace) {
        int column = AppUtil.getInteger(R.integer.mode_menu_grid_landspace_display_column);
        int divisor;
        int top_divisored;
        int second_left_divisored;
        int third_right_divisored;
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            divisor = AppUtil.getInteger(R.integer.pc_landspace_mode_horizontalSpace_divisor);
            top_divisored = AppUtil.getInteger(R.integer.pc_landspace_mode_horizontalSpace_top_divisored);
            second_left_divisored = AppUtil.getInteger(R.integer.pc_landspace_mode_horizontalSpace_second_left_divisored);
            third_right_divisored = AppUtil.getInteger(R.integer.pc_landspace_mode_horizontalSpace_third_right_divisored);
        } else {
            divisor = AppUtil.getInteger(R.integer.landspace_mode_horizontalSpace_divisor);
            top_divisored = AppUtil.getInteger(R.integer.landspace_mode_horizontalSpace_top_divisored);
            second_left_divisored = AppUtil.getInteger(R.integer.landspace_mode_horizontalSpace_second_left_divisored);
            third_right_divisored = AppUtil.getInteger(R.integer.landspace_mode_horizontalSpace_third_right_divisored);
        }
        // Only the first four column positions get horizontal offsets; with more columns, the
        // remaining positions get only a top offset.
        switch (pos % column) {
            case 0:
                outRect.left = Math.round(AppUtil.getInteger(R.integer.landspace_mode_horizontalSpace_first_left_divisored)
                        * horizontalSpace / (divisor * 1.0f));
                break;
            case 1:
                outRect.left = Math.round(horizontalSpace * second_left_divisored
                        / (divisor * 1.0f));
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    outRect.right = Math.round(AppUtil.getInteger(R.integer.pc_landspace_mode_horizontalSpace_top_middle)
                            * horizontalSpace / (divisor * 1.0f));
                }
                break;
            case 2:
                outRect.right = Math.round(horizontalSpace * third_right_divisored
                        / (divisor * 1.0f));
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    outRect.left = Math.round(AppUtil.getInteger(R.integer.pc_landspace_mode_horizontalSpace_top_middle)
                            * horizontalSpace / (divisor * 1.0f));
                }
                break;
            case 3:
                outRect.right = Math.round(AppUtil.getInteger(R.integer.landspace_mode_horizontalSpace_four_right_divisored)
                        * horizontalSpace / (divisor * 1.0f));
                break;
        }
        // The first row's top gap comes from a dimension resource less 9dp; later rows scale the
        // spare width by the top ratio and subtract 60dp.
        if (pos >= 0 && pos < column) {
            outRect.top = AppUtil.getDimensionPixelSize(R.dimen.mode_item_top_marginTop) - AppUtil.dpToPixel(9);
        } else {
            outRect.top = Math.round(horizontalSpace * top_divisored / (divisor * 1.0f))
                    - AppUtil.dpToPixel(60);
        }

    }

    /**
     * The context must be an Activity that contains the mode menu page, because the lookup casts
     * it directly.
     */
    private void handleModeMenuItemClick(final View view, int pos) {
        if (isInEditing) {
            return;
        }
        final ModeMenuPage page = (ModeMenuPage) ((Activity) getContext()).findViewById(R.id.mode_menu_page);
        final ModePluginWrap modePluginWrap = shownModes.get(pos);
        if (modePluginWrap == null) {
            return;
        }
        final ModeConfiguration modeConfiguration = modePluginWrap.getModeConfiguration();
        // Without a known current mode the click is dropped, since the comparisons below need its
        // configuration.
        if (currentMode == null) {
            return;
        }
        ModeConfiguration currentModeConfiguration = currentMode.getModeConfiguration();
        Log.i(TAG, "handleModeMenuItemClick modeName = " + currentModeConfiguration.getName());
        // The More entry does not switch modes; it starts an external plugin list activity that
        // also receives a zone flag. A missing activity is only logged, and the method returns
        // either way.
        if (modeConfiguration.getName().equals("com.huawei.camera2.mode.more.MoreMode")) {
            try {
                final Intent mainIntent = new Intent();
                mainIntent.setComponent(new ComponentName("com.huawei.camera", "com.huawei.pluginmarket.ui.activity.PluginListActivity"));
                mainIntent.setAction("com.huawei.android.intent.action.LAUNCH_PLUGIN_MARKET");
                Bundle bundle = new Bundle();
                bundle.putBoolean("isChinaZone", CustomConfigurationUtil.isChineseZone());
                mainIntent.putExtras(bundle);
                getContext().startActivity(mainIntent);
                // Report when jump to plugin list from 'More' mode.
                ReporterWrap.atModeAction(2);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "PluginListActivity is not exist");
            }
            return;
        }

        // A switch happens only when the tapped mode is neither the current mode nor the group the
        // current mode belongs to; otherwise the menu page is simply hidden.
        if (!modePluginWrap.equals(currentMode)
                && !modeConfiguration.getName().equals(currentModeConfiguration.modeGroupName)) {
            // Posting the switch to the item view defers it until after the current touch dispatch
            // has finished.
            view.post(new Runnable() {
                @Override
                public void run() {
                    handleSwitchMode(view, modeConfiguration, modePluginWrap, page);
                }
            });
        } else {
            page.hide();
        }
    }

    /**
     * The tapped item is marked activated before the target mode is resolved, so it stays
     * highlighted even when no mode can be resolved and nothing switches.
     */
    private void handleSwitchMode(final View view, final ModeConfiguration modeConfiguration,
                                  final ModePluginWrap modePluginWrap, final ModeMenuPage page) {
        if (selectedItemView != null) {
            selectedItemView.setActivated(false);
        }
        selectedItemView = view;
        selectedItemView.setActivated(true);
        final ModePluginWrap switchMode = getSwitchMode(modeConfiguration, pluginManager, modePluginWrap);

        if (switchMode == null) {
            return;
        }

        // Remember the last camera ID
        int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) getContext());
        // The persisted camera id for this entry type, which defaults to the back camera, is
        // copied into the last camera id before the mode change is requested.
        PreferencesUtil.writeLastCameraId(cameraEntryType,
                PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME));

        // Set new mode
        pluginManager.setCurrentMode(switchMode);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Only vertical movement is reported, because the grid scrolls vertically.
        if (Math.abs(dy) > 0 && onListOperationListener != null) {
            onListOperationListener.onScroll();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A user starting to drag the list is reported as a mode-menu scroll action.
        // userActionService must also implement ActionCallback, or the cast throws.
        if (SCROLL_STATE_DRAGGING == state) {
            ((UserActionService.ActionCallback) userActionService)
                    .onAction(UserActionService.UserAction.ACTION_SCROLL_MODE_MENU, null);
        }
    }

    /**
     * Enter or leave from the edit state.
     *
     * @param editable true if entering the edit state, otherwise leave from the edit state.
     */
    public void setEditable(boolean editable) {
        // Cancel any touch events in progress
        MotionEvent cancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // Sending a synthetic cancel straight to the superclass aborts any press, long press or
        // drag in progress before the touch helper is attached or detached. init must have run,
        // because the drag helper is used below.
        super.dispatchTouchEvent(cancelEvent);
        cancelEvent.recycle();

        if (editable) {
            isInEditing = true;
            itemTouchHelper.attachToRecyclerView(this);
            modeMenuAdapter.setDeleteButtonVisibility(true);
            modeMenuAdapter.setFirstItemClickable(false);
            // In the edit state no item is highlighted as current; leaving it restores the
            // highlight from the stored current mode.
            modeMenuAdapter.updateCurrentMode(null);
        } else {
            isInEditing = false;
            itemTouchHelper.attachToRecyclerView(null);
            modeMenuAdapter.setDeleteButtonVisibility(false);
            modeMenuAdapter.setFirstItemClickable(true);
            modeMenuAdapter.updateCurrentMode(currentMode);
        }
    }

    @Override
    public void onCurrentModeChanged(ModePluginWrap currentMode) {
    }

    /**
     * Interface for listening adjustment of shown modes.
     *
     */
    public interface OnModifiedListener {

        /**
         * Notifies when the mode order changes.
         *
         * @param sortedModes The modes sorted after adjustment.
         */
        void onModeOrderChanged(List<ModePluginWrap> sortedModes);
    }

    /**
     * Interface for listening list operations.
     *
     */
    public interface OnListOperationListener {

        /**
         * Notifies when dragging an item starts.
         */
        void onStartDrag();

        /**
         * Notifies when list is scrolling.
         */
        void onScroll();
    }

    /**
     * Sets listener for notifying adjustment of shown modes.
     *
     * @param onModifiedListener The implementation of OnModifiedListener.
     */
    public void setOnModifiedListener(ModeMenuAdapter.OnItemModifiedListener onModifiedListener) {
        // The listener is passed straight to the adapter, so init must have created it first.
        modeMenuAdapter.setOnItemModifiedListener(onModifiedListener);
    }

    /**
     * Sets listener for notifying list operations.
     *
     * @param onListOperationListener The implementation of OnListOperationListener.
     */
    public void setOnListOperationListener(OnListOperationListener onListOperationListener) {
        this.onListOperationListener = onListOperationListener;
    }

    /**
     * Updates the list of shown modes.
     *
     * @param sortedModes The shown modes sorted by order.
     */
    public void updateShownModes(List<ModePluginWrap> sortedModes) {
        // The same list object is stored and handed to the adapter, so the removal below also
        // changes the caller's list and shownModes.
        this.shownModes = sortedModes;

        if (isInEditing) {
            // Bypass more mode when in editing state.
            ModePluginWrap moreMode = null;
            // In the edit state, only the first entry whose configuration name matches the
            // download mode name is removed before the adapter sees the list.
            for (ModePluginWrap mode : sortedModes) {
                if ("com.huawei.camera2.mode.more.DownloadMode".equals(mode.getModeConfiguration().getName())) {
                    moreMode = mode;
                    break;
                }
            }
            if (moreMode != null) {
                sortedModes.remove(moreMode);
            }
        }
        modeMenuAdapter.updateShownModes(sortedModes);
    }

    /**
     * Pushes the stored list to the adapter again with a true flag. Before init this does nothing.
     */
    public void updateShownModes() {
        if (modeMenuAdapter != null) {
            modeMenuAdapter.updateShownModes(shownModes, true);
        }
    }

    /**
     * Updates the mode which is being used.
     *
     * @param currentMode The current using mode.
     */
    public void updateCurrentMode(ModePluginWrap currentMode) {
        this.currentMode = currentMode;
        modeMenuAdapter.updateCurrentMode(currentMode);
    }

    /**
     * Updates the current camera id.
     *
     * @param cameraId The current camera id.
     */
    public void updateCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * A mode that belongs to a group resolves to the group member last stored for this mode,
     * camera id and entry type, falling back to the mode's own name. If that plugin is missing or
     * unavailable, a default is chosen: video or photo on the back camera, and the front-camera
     * video or beauty mode otherwise. A mode without a group is returned as it is. The result can
     * still be null if the default is not found.
     */
    private ModePluginWrap getSwitchMode(ModeConfiguration modeConfiguration, IPluginManager pluginManager, ModePluginWrap modePluginWrap) {
        ModePluginWrap switchMode;
        if (modeConfiguration.modeGroupName != null) {
            int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) getContext());
            String currentModeName = PreferencesUtil.getModeGroupState(modeConfiguration.getName(), cameraId, cameraEntryType);
            if (currentModeName == null) {
                currentModeName = modeConfiguration.getName();
            }
            switchMode = pluginManager.getModePlugin(currentModeName);
            if (switchMode == null || !pluginManager.isModeAvailable(switchMode)) {
                boolean isBackCamera = GlobalCameraManager.get().isBackCamera(cameraId);
                boolean isVideo = modePluginWrap.isVideo();
                String defaultModeName;
                if (isBackCamera) {
                    defaultModeName = isVideo ? "com.huawei.camera2.mode.video.VideoMode" : "com.huawei.camera2.mode.photo.PhotoMode";
                } else {
                    defaultModeName = isVideo ? "com.huawei.camera2.mode.nortarel.NortaRelMode" : "com.huawei.camera2.mode.beauty.BeautyMode";
                }
                switchMode = pluginManager.getModePlugin(defaultModeName);
            }
        } else {
            switchMode = modePluginWrap;
        }
        return switchMode;
    }

    /**
     * Does nothing until a mode switch has selected an item.
     */
    public void doAccessibilityAction() {
        if (selectedItemView != null) {
            selectedItemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }
}
