/*
 * Builds and maintains a horizontal row of tappable title tabs, where each tab is an inflated
 * FrameLayout holding a TextView title as child 0 and a highlight indicator as child 1, and every
 * tab in the row is followed by a spacer view. initTabView must run first to bind the LinearLayout
 * that holds the row. setDataLists then posts setUpEachMaterial to the main thread for each name;
 * that method creates tabs on demand and records their titles, indicators and containers in
 * parallel lists. Clicks pass through onClick's debounce into handleOnClick, which highlights the
 * tab, scrolls the row, stores the tab index and notifies the listener.
 */
package com.huawei.camera2.ui.element.modetabbarview;

import app.mode22.TypefaceUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.MessageLog;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import app.shortcut.AltProductUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModeTabBarView extends FrameLayout implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between two accepted clicks while the threshold is enabled;
     * onClick compares it against firstClickTime.
     */
    private static final long DEFAULT_BUTTUON_CLICK_TIME = 600;
    private static final int DEFAULT_MODE_INDEX = 0;
    private static final int DOUBLE = 2;
    private static final int HIGHLIGHT_INDEX = 1;
    private static final int PHYSICAL_APERTURE_INDEX = 1;
    private static final String TAG = ModeTabBarView.class.getSimpleName();
    private static final int TEXTVIEW_INDEX = 0;
    private static final float TRANSLUCENT_ALPHA = 0.5f;
    private static final float ZOOM_DISCREPANCY = 0.1f;
    private float curZoom;
    /**
     * Time of the last accepted click; it is 0 after construction and after onPause, so the next
     * click always passes the gap check.
     */
    private long firstClickTime;
    /**
     * Highlight views, each taken from child 1 of a tab, kept in tab order so handleOneTabClick
     * can index them in parallel with tvTitleList.
     */
    private List<View> highlightList;
    private boolean isAddClickThreshHold;
    private boolean needDisablePhysicalAperture;
    private List<FrameLayout> oneTabViewList;
    private ModeTabBarController.OnFunctionTabClickListener onFunctionTabClickListener;
    private List<TextView> tvTitleList;
    /**
     * Holds the tab order: handleOnClick reports and stores positions in this list, and
     * addToMaterialViewList rebuilds the LinearLayout from it.
     */
    private List<FrameLayout> tabTitleViewList;
    /**
     * Bound by initTabView and null until then, so every method that touches the row needs
     * initTabView to have run first.
     */
    private LinearLayout titleTabViewsLinearLayout;
    private float zoomPoint;

    /**
     * All three constructors set the same defaults; the copy-on-write lists let loops iterate over
     * a snapshot without ConcurrentModificationException if a list changes meanwhile.
     */
    public ModeTabBarView(@NonNull Context context) {
        super(context);
        this.firstClickTime = 0;
        this.isAddClickThreshHold = true;
        this.zoomPoint = 3.5f;
        this.needDisablePhysicalAperture = false;
        this.highlightList = new CopyOnWriteArrayList<>();
        this.oneTabViewList = new CopyOnWriteArrayList<>();
        this.tvTitleList = new CopyOnWriteArrayList<>();
        this.tabTitleViewList = new CopyOnWriteArrayList<>();
    }

    public ModeTabBarView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        this.firstClickTime = 0;
        this.isAddClickThreshHold = true;
        this.zoomPoint = 3.5f;
        this.needDisablePhysicalAperture = false;
        this.highlightList = new CopyOnWriteArrayList<>();
        this.oneTabViewList = new CopyOnWriteArrayList<>();
        this.tvTitleList = new CopyOnWriteArrayList<>();
        this.tabTitleViewList = new CopyOnWriteArrayList<>();
    }

    public ModeTabBarView(@NonNull Context context, @Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.firstClickTime = 0;
        this.isAddClickThreshHold = true;
        this.zoomPoint = 3.5f;
        this.needDisablePhysicalAperture = false;
        this.highlightList = new CopyOnWriteArrayList<>();
        this.oneTabViewList = new CopyOnWriteArrayList<>();
        this.tvTitleList = new CopyOnWriteArrayList<>();
        this.tabTitleViewList = new CopyOnWriteArrayList<>();
    }

    /**
     * A new tab is inflated even when the title already exists, and it is then discarded. An index
     * that is negative or above the size appends: with three tabs, index 5 and index -1 both put
     * the tab at position 3.
     */
    private void addToMaterialViewList(String title, int index) {
        FrameLayout generateLinearLayout = generateLinearLayout(title);
        if (!contains(title)) {
            if (index < 0 || index > this.tabTitleViewList.size()) {
                this.tabTitleViewList.add(generateLinearLayout);
            } else {
                this.tabTitleViewList.add(index, generateLinearLayout);
            }
        }
        // Rebuilding the whole row keeps the tab/spacer alternation intact after a middle insert,
        // so tab k is always at child 2k.
        this.titleTabViewsLinearLayout.removeAllViews();
        for (FrameLayout frameLayout : this.tabTitleViewList) {
            this.titleTabViewsLinearLayout.addView(frameLayout);
            this.titleTabViewsLinearLayout.addView(generateSpaceView());
        }
    }

    /**
     * Matches on the text of child 0 of each tab; a child that is not a TextView, or has null
     * text, never matches.
     */
    private boolean contains(String title) {
        for (FrameLayout frameLayout : this.tabTitleViewList) {
            View childAt = frameLayout.getChildAt(0);
            if (childAt instanceof TextView) {
                CharSequence text = ((TextView) childAt).getText();
                if (text != null && Objects.equals(title, text.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops silently if either the platform service or the tips service is missing; otherwise it
     * shows a toast for 3000 under the given key.
     */
    private void disableTextChange() {
        Context context = getContext();
        PlatformService platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        if (platformService == null) {
            return;
        }
        TipsPlatformService tipsPlatformService = platformService.getService(TipsPlatformService.class);
        if (tipsPlatformService == null) {
            return;
        }
        tipsPlatformService.showToast(context.getString(2131887430), "pro_param_unlockable", 3000);
    }

    /**
     * The layout is inflated with a null parent, so wrap-content params are set here. The text
     * size comes from one of two dimensions, chosen by the extra-large font setting, and each
     * title gets a generated unique id.
     */
    private FrameLayout generateLinearLayout(String title) {
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(2131558624, null);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = (TextView) frameLayout.getChildAt(0);
        if (title != null) {
            textView.setText(title);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.getDimensionPixelSize(SuitableAgingUtil.isExtraLargeFrontSize() ? 2131166552 : 2131166550));
        textView.setTypeface(TypefaceUtil.getRegularTypeface());
        textView.setId(View.generateViewId());
        return frameLayout;
    }

    private View generateSpaceView() {
        View view = new View(getContext());
        // The spacer width is a dimension resource passed through toBaseDimension; the height
        // wraps its content.
        view.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131167309)), ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Scrolls only when the row is wider than the screen. Index 1 scrolls to the row's right end,
     * and any other index scrolls to its left edge. For example, a right edge of 1500 on a 1080
     * screen scrolls to 420.
     */
    private void horizontalSmoothScroll(int index, HorizontalScrollView horizontalScrollView) {
        int screenWidth = AppUtil.getScreenWidth();
        if (this.titleTabViewsLinearLayout.getWidth() > screenWidth) {
            horizontalScrollView.smoothScrollTo(index == 1 ? this.titleTabViewsLinearLayout.getRight() - screenWidth : -this.titleTabViewsLinearLayout.getLeft(), 0);
        }
    }

    private void smoothScrollToTab(int index) {
        // The scroll view is looked up by id each time, and nothing happens if it is absent.
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(2131362547);
        if (horizontalScrollView != null) {
            horizontalSmoothScroll(index, horizontalScrollView);
        }
    }

    /**
     * Runs posted after layout. It first resets every title to the regular typeface and hides
     * every indicator, logging any index that has no indicator, and then highlights the chosen
     * tab.
     */
    private void highlightTab(int count, List list, List list2, int index, int height) {
        for (int i = 0; i < count; i++) {
            ((TextView) list.get(i)).setTypeface(TypefaceUtil.getRegularTypeface());
            if (i < list2.size() && list2.get(i) != null) {
                ((View) list2.get(i)).setVisibility(View.GONE);
            } else {
                Log.warn(TAG, "handleOneTabClick: " + list2.size() + "i:" + i);
            }
        }
        int width = ((TextView) list.get(index)).getWidth();
        // The indicator is the title width minus a dimension, for example 200 minus 24 gives 176;
        // a width of 0 means the title is not laid out yet, so a fixed dimension is used instead.
        int highlightWidth = width - AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131166551));
        setHighlightViewAndTitle(index, list, list2, height, width == 0 ? AppUtil.getDimensionPixelSize(2131166669) : highlightWidth);
    }

    /**
     * Measures the title unconstrained in the heavy typeface, fixes the view to that width and
     * then reverts to regular, so a selected tab drawn in heavy later keeps the same width.
     */
    private static void applyBlackFontWidth(FrameLayout frameLayout) {
        View childAt = frameLayout.getChildAt(0);
        if (childAt instanceof TextView) {
            TextView textView = (TextView) childAt;
            textView.setTypeface(TypefaceUtil.getHeavyTypeface());
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            textView.setWidth(textView.getMeasuredWidth());
            textView.setTypeface(TypefaceUtil.getRegularTypeface());
        }
    }

    /**
     * Sets up the material title tab at the given index.
     */
    public void setUpEachMaterial(int index, String title) {
        Log.debug(TAG, "getChildAt" + this.titleTabViewsLinearLayout.getChildAt(0) + ", setUpEachMaterialList index " + index);
        // Each tab is followed by a spacer view, hence the doubled index.
        View childAt = this.titleTabViewsLinearLayout.getChildAt(index * 2);
        // If no child exists yet at this position, the tab is created at this index and the child is
        // looked up again.
        if (childAt == null) {
            addToMaterialViewList(title, index);
            childAt = this.titleTabViewsLinearLayout.getChildAt(index * 2);
        }
        if (childAt instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) childAt;
            View childAt2 = frameLayout.getChildAt(0);
            if (childAt2 instanceof TextView) {
                TextView textView = (TextView) childAt2;
                // The title view is appended on every call, and the text is applied after the
                // lookup, so an existing tab at this position is retitled.
                this.tvTitleList.add(textView);
                textView.setText(title);
            }
            frameLayout.setOnClickListener(this);
            View childAt3 = frameLayout.getChildAt(1);
            // The contains checks keep the indicator and container lists free of duplicates when
            // the same tab is set up again.
            if (!this.highlightList.contains(childAt3)) {
                this.highlightList.add(childAt3);
            }
            if (!this.oneTabViewList.contains(frameLayout)) {
                this.oneTabViewList.add(frameLayout);
            }
        }
    }

    private void setHighlightViewAndTitle(int index, List<TextView> list, List<View> list2, int height, int width) {
        // The content description of every title is refreshed from its current text before
        // highlighting.
        for (TextView textView : list) {
            textView.setContentDescription(textView.getText().toString());
        }
        Log.info(TAG, Log.Domain.GUI, "highlight the tab:" + index + " for " + list);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // The indicator gets fresh params with the computed width and height, and its gravity
        // depends on the fold state.
        layoutParams.gravity = AltProductUtil.isAltaFolded() ? 49 : 81;
        list2.get(index).setLayoutParams(layoutParams);
        list2.get(index).setVisibility(View.VISIBLE);
        list.get(index).setTypeface(TypefaceUtil.getHeavyTypeface());
    }

    @TargetApi(16)
    private void setUpEachMaterialList(String title, int index) {
        // Posted to the main thread, so the tabs are set up after setDataLists returns, in the
        // order the names were posted.
        HandlerThreadUtil.runOnMainThread(() -> setUpEachMaterial(index, title));
    }

    public void addToMaterialViewList(String title) {
        Log begin = Log.begin(TAG, "addToMaterialViewList");
        addToMaterialViewList(title, -1);
        begin.end();
    }

    public void enableClickThreshHold(boolean enabled) {
        this.isAddClickThreshHold = enabled;
    }

    /**
     * Views that are not tab containers are ignored. For a tab, it highlights the tab, posts the
     * scroll, stores the index as a string and then notifies the listener, if one is set.
     */
    public void handleOnClick(@NonNull View view) {
        if (this.tabTitleViewList.contains(view)) {
            int indexOf = this.tabTitleViewList.indexOf(view);
            handleOneTabClick(indexOf);
            HandlerThreadUtil.runOnMainThread(() -> smoothScrollToTab(indexOf));
            PreferencesUtil.writeModeTabBarIndex(Integer.toString(indexOf));
            ModeTabBarController.OnFunctionTabClickListener onFunctionTabClickListener2 = this.onFunctionTabClickListener;
            if (onFunctionTabClickListener2 != null) {
                onFunctionTabClickListener2.onFunctionTabClicked(indexOf);
            }
        }
    }

    public void handleOneTabClick(int index) {
        MessageLog.debugInt("handle one tab click on :", index, TAG);
        // A negative index clamps to 0, and the title and indicator lists are snapshotted so the
        // posted highlight works on stable copies.
        int tabIndex = index < 0 ? 0 : index;
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList(this.tvTitleList);
        CopyOnWriteArrayList copyOnWriteArrayList2 = new CopyOnWriteArrayList(this.highlightList);
        // Does nothing when either list is empty or the index is beyond either of them.
        if (copyOnWriteArrayList.size() != 0 && copyOnWriteArrayList2.size() != 0 && tabIndex < copyOnWriteArrayList.size() && tabIndex < copyOnWriteArrayList2.size()) {
            int size = copyOnWriteArrayList2.size();
            int toBaseDimension = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(2131166546));
            ((TextView) copyOnWriteArrayList.get(tabIndex)).post(() -> highlightTab(size, copyOnWriteArrayList, copyOnWriteArrayList2, tabIndex, toBaseDimension));
            // The chosen tab gets one pair of accessibility flags and every other tab gets the
            // opposite pair.
            AccessibilityUtil.setViewSelectAndClickStatus(this.tabTitleViewList.get(tabIndex), false, true);
            for (int i = 0; i < this.tabTitleViewList.size(); i++) {
                if (i != tabIndex) {
                    AccessibilityUtil.setViewSelectAndClickStatus(this.tabTitleViewList.get(i), true, false);
                }
            }
        }
    }

    public void initTabView() {
        this.titleTabViewsLinearLayout = (LinearLayout) findViewById(2131362886);
        this.titleTabViewsLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(@NonNull View view) {
        Log.info(TAG, "This is onClick ");
        long currentTimeMillis = System.currentTimeMillis();
        // With the threshold on, if the last accepted click was at 10000, a click at 10400 (gap
        // 400) is dropped and one at 10601 is accepted; with the threshold off, every click
        // passes.
        if (!this.isAddClickThreshHold || currentTimeMillis - this.firstClickTime > DEFAULT_BUTTUON_CLICK_TIME) {
            this.firstClickTime = System.currentTimeMillis();
            Log.info(TAG, "Tab bar click ");
            handleOnClick(view);
        }
    }

    /**
     * Resetting the time means the first click after resuming is never dropped.
     */
    public void onPause() {
        this.firstClickTime = 0;
    }

    public void setCurrentZoom(float zoom) {
        this.curZoom = zoom;
    }

    /**
     * Clears the title, indicator and container lists but not tabTitleViewList, so existing tabs
     * are reused by position; a null list leaves the lists cleared. Duplicate names get the index
     * of their first occurrence and set up that same position again.
     */
    public void setDataLists(List<String> list) {
        this.tvTitleList.clear();
        this.highlightList.clear();
        this.oneTabViewList.clear();
        if (list == null) {
            Log.error(TAG, "modeNameList is null");
            return;
        }
        for (String modeName : list) {
            setUpEachMaterialList(modeName, list.indexOf(modeName));
        }
    }

    public void setDisablePhysicalAperture() {
        this.needDisablePhysicalAperture = true;
    }

    public void setOnFunctionTabClickListener(ModeTabBarController.OnFunctionTabClickListener onFunctionTabClickListener2) {
        this.onFunctionTabClickListener = onFunctionTabClickListener2;
    }

    /**
     * Applies the heavy-font width to every tab currently in tabTitleViewList.
     */
    public void setTextViewWidthByBlackFontWidth() {
        this.tabTitleViewList.forEach(ModeTabBarView::applyBlackFontWidth);
    }
}
