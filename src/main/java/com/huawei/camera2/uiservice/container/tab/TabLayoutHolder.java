/*
 * Records whether the user tapped an ordinary button in the tab bar. Each touch goes to a gesture
 * detector before normal dispatch. On a single tap, each child containing the touch point is
 * checked against the latest render results. A hit on anything but the filter-toggle or
 * setting-entry button sets a flag that getTabClicked reports, and the flag stays true from then
 * on. setRenderResults must be called first, or every child counts as skipped.
 */
package com.huawei.camera2.uiservice.container.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.Arrays;
import java.util.List;

public class TabLayoutHolder extends RelativeLayout {
    public static final int DEFAULT_INDEX = 0;
    private static final String TAG = "TabLayoutHolder";
    private GestureDetector gestureDetector;
    private final List<FeatureId> skipFeatureIds;
    private boolean tabClicked = false;
    private List<RendererItemInfo> renderResults = null;

    public TabLayoutHolder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Buttons of the features listed here never count as tab clicks.
        List<FeatureId> asList = Arrays.asList(FeatureId.FILTER_EFFECT_TOGGLE, FeatureId.SETTING_ENTRY);
        this.skipFeatureIds = asList;
        this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                for (int i = TabLayoutHolder.DEFAULT_INDEX; i < TabLayoutHolder.this.getChildCount(); i++) {
                    View childAt = TabLayoutHolder.this.getChildAt(i);
                    if (TabLayoutHolder.isInViewBounds(childAt, motionEvent) && !TabLayoutHolder.isSkipButton(TabLayoutHolder.this, childAt)) {
                        TabLayoutHolder.this.tabClicked = true;
                        Log.debug(TabLayoutHolder.TAG, "just click a view in tabBar not setting or filter now.");
                    }
                }
                return true;
            }
        });
    }

    public final boolean getTabClicked() {
        return this.tabClicked;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The detector's result is ignored, so it only watches touches, and children still receive
        // them as usual.
        this.gestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void setRenderResults(List<RendererItemInfo> list) {
        this.renderResults = list;
    }

    private static boolean isInViewBounds(View view, MotionEvent motionEvent) {
        if (motionEvent == null) {
            Log.error(TAG, "the motionEvent is null.");
            return false;
        } else if (view == null) {
            Log.error(TAG, "the child view is null.");
            return false;
        } else if (motionEvent.getX() < ((float) view.getLeft()) || motionEvent.getX() > ((float) view.getRight()) || motionEvent.getY() < ((float) view.getTop()) || motionEvent.getY() > ((float) view.getBottom())) {
            return false;
        } else {
            return true;
        }
    }

    static boolean isSkipButton(TabLayoutHolder tabLayoutHolder, View view) {
        List<RendererItemInfo> list = tabLayoutHolder.renderResults;
        // With no render results yet, every view is treated as a skip button, so no tap can set
        // the flag.
        if (list == null) {
            Log.error(TAG, "currentRenderResults is null when get isSkipButton.");
            return true;
        }
        // A view is skipped only if that same instance is the primary view of a rendered item
        // whose feature is in the skip list.
        return list.stream().anyMatch(rendererItemInfo -> {
            FeatureId featureId = rendererItemInfo.getFeatureId();
            return tabLayoutHolder.skipFeatureIds.contains(featureId) && rendererItemInfo.getPrimaryView() == view;
        });
    }
}
