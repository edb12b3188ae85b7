/*
 * Shows a horizontal strip of option images: a LinearLayout wrapping one HwRecyclerView fed by a
 * RotateOptionImageScrollBarAdapter. The constructor registers on the bus, builds the horizontal
 * recycler, adds per-position spacing and, on folded Alta layouts, scrolls back to the current
 * item after every relayout. scrollToCurrentPosition reads the adapter's current position. After a
 * screen-width change it jumps there; otherwise it measures the selected child and smooth-scrolls
 * so it sits at least IMAGE_WIDTH from either edge. previewMarginStart comes from a sticky
 * FullScreenNarrowEvent and feeds that edge check, and visibility changes are reported to the
 * listener.
 */
package com.huawei.camera2.ui.menu.item.scrollbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import app.shortcut.AltProductUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class RotateOptionImageScrollBar extends LinearLayout implements ScrollBarInterface {
    private static final String TAG = "RotateOptionImageScrollBar";

    /**
     * Used both to reset the recycler's X and as the offset for scrollToPositionWithOffset, so a
     * jump puts the current item at the layout's start.
     */
    private static final int HWRECYCLERVIEW_DEFAULT_X_VALUE = 0;
    /**
     * Read once at class load; the two margins pad the scroll target at the ends, and IMAGE_WIDTH
     * is how close to an edge an item may come before scrolling.
     */
    private static final int MARGIN_START = AppUtil.getDimensionPixelSize(2131166216);
    private static final int MARGIN_RIGHT = AppUtil.getDimensionPixelSize(2131166214);
    private static final int IMAGE_WIDTH = AppUtil.getDimensionPixelSize(2131165633);
    private static final int NUMBER_DOUBLE = 2;

    private RotateOptionImageScrollBarAdapter rotateOptionImageScrollBarAdapter;
    private HwRecyclerView hwRecyclerView;
    private OnScrollBarChangedListener onScrollBarChangeListener;

    /**
     * Both start at the construction-time width; scrollToCurrentPosition compares them to choose a
     * jump over a smooth scroll.
     */
    private int lastScreenWidth = AppUtil.getScreenWidth();
    private int currentScreenWidth = AppUtil.getScreenWidth();
    /**
     * Created once by initLayoutParams; the landscape set also centres the bar in its
     * RelativeLayout parent.
     */
    private RelativeLayout.LayoutParams notLayoutParamsLandscape;
    private RelativeLayout.LayoutParams layoutParamsLandscape;

    /**
     * Zero until a FullScreenNarrowEvent arrives.
     */
    private int previewMarginStart;
    private int curvedMargin;

    public RotateOptionImageScrollBar(@NonNull Context context, @NonNull Bus bus, FeatureId featureId, @NonNull UserActionService userActionService) {
        super(context);

        // Done before any child is added; show() repeats it so the choice follows the current
        // orientation.
        setShowLayoutParams();

        // Because onFullScreenNarrowEvent is sticky, an event already posted is delivered here at
        // registration, before the adapter exists.
        bus.register(this);
        // Must come before initRecyclerView, which attaches this adapter.
        rotateOptionImageScrollBarAdapter = new RotateOptionImageScrollBarAdapter(context, bus, featureId, userActionService);
        hwRecyclerView = initRecyclerView(context);
        hwRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // keep the selected item in view after relayout while folded
                if (AltProductUtil.isAltaFolded()) {
                    initScrollToCurrentPosition();
                }
            }
        });
        addItemDecoration(featureId);
        addView(hwRecyclerView);
        // Integer division, so a padding of 25 gives 12.
        curvedMargin = CustomConfigurationUtil.getCurvedSidePadding(getContext())/NUMBER_DOUBLE;
    }

    /**
     * Form taking a configuration's options, with no feature id: the user action service comes
     * from the context's platform service, and each option gives an item of its value, name and
     * icon.
     */
    public RotateOptionImageScrollBar(@NonNull Context context, @NonNull Bus bus,
            List<OptionConfiguration.Option> options) {
        // A null featureId means neither the VLOG_TEMPLATE spacing nor the FAIR_LIGHT_LIGHTSPOT
        // override applies to this bar.
        this(context, bus, null, ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
                .getService(UserActionService.class));
        List<RotateOptionImageScrollBarAdapter.Item> items = new ArrayList<>(options.size());
        for (OptionConfiguration.Option option : options) {
            items.add(new RotateOptionImageScrollBarAdapter.Item(option.getValue(), option.getName(),
                    option.getIcon(), null));
        }
        setData(items);
    }

    /**
     * In left-to-right layout with 3 items and offsets starting at zero: item 0 gets startOffset
     * left and rightOffSet right, item 1 gets only rightOffSet right, item 2 gets only startOffset
     * right; RTL mirrors this.
     */
    private void addItemDecoration(FeatureId featureId) {
        hwRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int lastPosition = state.getItemCount() - 1;
                // VLOG_TEMPLATE uses its own dimension for the gap between items.
                int rightOffSet = AppUtil.getDimensionPixelSize(Objects.equals(featureId, FeatureId.VLOG_TEMPLATE) ? 2131166217 : 2131166214);
                int startOffset = AppUtil.getDimensionPixelSize(2131166216);
                if (AppUtil.isLayoutDirectionRtl()) {
                    outRect.left = position == lastPosition ? startOffset : rightOffSet;
                    outRect.right = position == 0 ? startOffset : outRect.right;
                } else {
                    outRect.right = position == lastPosition ? startOffset : rightOffSet;
                    outRect.left = position == 0 ? startOffset : outRect.left;
                }
                // Every item gets the same vertical padding.
                outRect.top = outRect.bottom = AppUtil.getDimensionPixelSize(2131166215);

                // For the lightspot feature when rotated 90° anticlockwise or on an ALT_FOLD UI,
                // the gap between items is replaced by a different dimension.
                if (Objects.equals(featureId, FeatureId.FAIR_LIGHT_LIGHTSPOT)
                        && (LandscapeUtil.isMainViewRotate90Acw()
                        || ActivityUtil.getUiService(getContext()).getUiType() == UiType.ALT_FOLD)) {
                    addItemDecorationLandscape(outRect, view, parent, state);
                }
            }
        });
    }

    /**
     * Overwrites only the trailing side of non-last items, so the last item keeps startOffset and
     * the first keeps its leading offset.
     */
    private void addItemDecorationLandscape(Rect outRect, @NonNull View view, RecyclerView parent, RecyclerView.State state) {
        int rightOffSet = AppUtil.getDimensionPixelSize(2131165389);
        int lastPosition = state.getItemCount() - 1;
        int currentPosition = parent.getChildAdapterPosition(view);
        if (currentPosition != lastPosition) {
            if (AppUtil.isLayoutDirectionRtl()) {
                outRect.left = rightOffSet;
            } else {
                outRect.right = rightOffSet;
            }
        }
    }

    /**
     * Lazy creation lets repeated show() calls reuse the same objects.
     */
    private void initLayoutParams() {
        if (notLayoutParamsLandscape == null) {
            notLayoutParamsLandscape = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            notLayoutParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        if (layoutParamsLandscape == null) {
            layoutParamsLandscape = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParamsLandscape.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParamsLandscape.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    private HwRecyclerView initRecyclerView(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        HwRecyclerView recyclerView = new HwRecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);// 设置 RecyclerView 布局方式为横向布局
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rotateOptionImageScrollBarAdapter);
        return recyclerView;
    }

    private void initScrollToCurrentPosition() {
        scrollToCurrentPosition();
    }

    /**
     * Mirrors coordinates: item edges become distances from the screen's right edge, matching
     * adjustedPos counted from the end. With screen 1000, rect.right 900 (itemRight 100), recycler
     * left 40 and an IMAGE_WIDTH of 120, the gap of 60 triggers a scroll of 120 − 60 = 60, or −(60
     * − MARGIN_START) when adjustedPos is 0. Both checks can fire, issuing two scrolls.
     */
    private void recycleSmoothRuleForFold(int adjustedPos, Rect rect) {
        Rect locationInWindow = DevkitUiUtil.getLocationInWindow(hwRecyclerView);
        int itemLoc = locationInWindow.right;
        int recycleLoc = locationInWindow.left;
        int itemRight = AppUtil.getScreenWidth() - rect.right;
        int itemLeft = AppUtil.getScreenWidth() - rect.left;

        if (itemRight - recycleLoc <= IMAGE_WIDTH) {
            int offset = adjustedPos == 0 ? -(itemRight - recycleLoc - MARGIN_START): IMAGE_WIDTH - (itemRight - recycleLoc);
            hwRecyclerView.smoothScrollBy(offset, 0);
        }
        if (itemLoc - itemLeft <= IMAGE_WIDTH) {
            int totalPosition = rotateOptionImageScrollBarAdapter.getItemCount() - 1;
            int offset = adjustedPos == totalPosition ? -(itemLeft - itemLoc + MARGIN_RIGHT): -(IMAGE_WIDTH - (itemLoc - itemLeft) + MARGIN_RIGHT);
            hwRecyclerView.smoothScrollBy(offset, 0);
        }
    }

    private void setShowLayoutParams() {
        initLayoutParams();
        // Landscape params are used when the main view is rotated 90° anticlockwise or on a
        // portrait pad.
        setLayoutParams(LandscapeUtil.isMainViewRotate90Acw() || ProductTypeUtil.isPortraitPad() ? layoutParamsLandscape : notLayoutParamsLandscape);
    }

    /**
     * currentOverflow is the item's left edge measured past the preview margin and half the curved
     * padding. Example: screen 1000, previewMarginStart 50, curvedMargin 10, rect.left 100 and an
     * IMAGE_WIDTH of 120 give currentOverflow 40 and rightOverflow 740. Only the left check fires,
     * scrolling by 40 − 120 − MARGIN_RIGHT unless this is the last item.
     */
    private void setShowRect(int adjustedPos, Rect rect) {
        int currentOverflow = rect.left - previewMarginStart - curvedMargin;
        // Subtracts IMAGE_WIDTH as the item's own width and both preview margins.
        int rightOverflow = AppUtil.getScreenWidth() - previewMarginStart * NUMBER_DOUBLE - currentOverflow - IMAGE_WIDTH;
        if (currentOverflow < IMAGE_WIDTH) {
            int dx = adjustedPos != rotateOptionImageScrollBarAdapter.getItemCount() - 1 ? currentOverflow - IMAGE_WIDTH - MARGIN_RIGHT : currentOverflow - MARGIN_START;
            hwRecyclerView.smoothScrollBy(dx, 0);
        }

        if (rightOverflow < IMAGE_WIDTH) {
            int totalPosition = rotateOptionImageScrollBarAdapter.getItemCount() - 1;
            int offset = adjustedPos != totalPosition ? IMAGE_WIDTH + MARGIN_RIGHT - rightOverflow : MARGIN_START - rightOverflow;
            hwRecyclerView.smoothScrollBy(offset, 0);
        }
    }

    /**
     * In screen-reader mode the recycler is injected before the clip button instead of this bar's
     * children being added to the list.
     */
    @Override
    public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
        if (AppUtil.isInScreenReadMode()) {
            AccessibilityUtil.injectBefore(hwRecyclerView, R.id.bottom_menu_clip_button);
        } else {
            super.addChildrenForAccessibility(childrenForAccessibility);
        }
    }

    @Override
    public void hide() {
        // Goes through the overridden setVisibility, so the listener hears of it.
        setVisibility(GONE);
    }

    public void itemFocus() {
        rotateOptionImageScrollBarAdapter.itemFocus();
    }

    @Subscribe(sticky = true)
    public void onFullScreenNarrowEvent(@NonNull GlobalChangeEvent.FullScreenNarrowEvent event) {
        this.previewMarginStart = event.getMarginWidth();
    }

    /**
     * Called after relayout on folded Alta and from outside.
     */
    public void scrollToCurrentPosition() {
        int currentPosition = rotateOptionImageScrollBarAdapter.getCurrentPosition();
        RecyclerView.LayoutManager layoutManager = hwRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        // A width change means a jump with no edge checks; the measured path runs on a later call.
        currentScreenWidth = AppUtil.getScreenWidth();
        if (lastScreenWidth != currentScreenWidth) {
            lastScreenWidth = currentScreenWidth;
            if (layoutManager instanceof LinearLayoutManager) {
                Log.debug(TAG, "scrollToCurrentPosition scrollToPositionWithOffset by screenWidthChange");
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentPosition, HWRECYCLERVIEW_DEFAULT_X_VALUE);
                return;
            }
        }
        // Clears any X shift so the measured rect reflects the unshifted strip.
        hwRecyclerView.setX(HWRECYCLERVIEW_DEFAULT_X_VALUE);
        View view = layoutManager.findViewByPosition(currentPosition);
        // The item is not laid out yet, so it is brought in without measurement.
        if (view == null) {
            hwRecyclerView.scrollToPosition(currentPosition);
            return;
        }
        Rect rect;
        // On fold-display products in display mode 4 the rect is taken in window coordinates,
        // otherwise on-screen.
        if (ProductTypeUtil.isFoldDispProduct() && (AppUtil.getDisplayMode() == 4)) {
            rect = DevkitUiUtil.getLocationInWindow(view);
        } else {
            rect = DevkitUiUtil.getLocationOnScreen(view);
        }
        if (AltProductUtil.isAltaFolded()) {
            // Counts from the end: with 5 items and current position 1, adjustedPos is 3.
            int adjustedPos = rotateOptionImageScrollBarAdapter.getItemCount() - currentPosition - 1;
            recycleSmoothRuleForFold(adjustedPos,rect);
        } else {
            setShowRect(currentPosition, rect);
        }
    }

    public void setData(List<RotateOptionImageScrollBarAdapter.Item> items) {
        rotateOptionImageScrollBarAdapter.setData(items);
        // The whole list is redrawn on every setData.
        rotateOptionImageScrollBarAdapter.notifyDataSetChanged();
    }

    @Override
    public void setOnScrollBarChangeListener(OnScrollBarChangedListener listener) {
        onScrollBarChangeListener = listener;
        // Kept here too so setVisibility can report shown and hidden.
        rotateOptionImageScrollBarAdapter.setOnScrollBarChangedListener(onScrollBarChangeListener);
    }

    @Override
    public void setValue(String value) {
        rotateOptionImageScrollBarAdapter.setValue(value, false);
    }

    @Override
    public void setVisibility(int visibility) {
        // Called first so isShown reflects the new state; isShown also needs every ancestor
        // visible, so VISIBLE inside a hidden parent reports hidden.
        super.setVisibility(visibility);
        if (onScrollBarChangeListener == null) {
            return;
        }
        if (isShown()) {
            onScrollBarChangeListener.onScrollBarShown(false);
        } else {
            // Y is reset only when X was moved.
            if (hwRecyclerView.getTranslationX() != 0) {
                hwRecyclerView.setTranslationX(0);
                hwRecyclerView.setTranslationY(0);
            }
            onScrollBarChangeListener.onScrollBarHidden(false);
        }
    }

    @Override
    public void show() {
        setShowLayoutParams();
        if (ProductTypeUtil.isOutFoldWithFrontCamera()) {
            // On out-fold front-camera products, item offsets are recomputed because spacing may
            // depend on orientation or UI type.
            hwRecyclerView.invalidateItemDecorations();
        }
        setVisibility(VISIBLE);
        // The adapter is told after the bar is visible.
        rotateOptionImageScrollBarAdapter.show();
    }

}
