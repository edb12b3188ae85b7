/*
 * Hides the views that the UI controller reports as overlapping a rectangle at the given
 * locations, and shows them again later. hideOverlappedViews first restores anything it hid
 * before. It then gathers views from each location into the shared overlappedViews list and makes
 * them INVISIBLE. For OverlappedView instances it also attaches a listener that drops the view
 * from the list once its visibility is later set to anything other than VISIBLE.
 * restoreHiddenViews detaches those listeners, shows every listed view and empties the list.
 * Nothing is collected until init supplies a controller.
 */
package com.huawei.camera2.ui.utils.processor;

import android.graphics.Rect;
import android.view.View;

import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.ui.element.OverlappedView;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 隐藏与指定区域重叠的相机UI界面元素，并在需要时恢复显示
 * <br> 主要包括 {@link #uiController} 控制器与{@link #overlappedViews} 集合
 */
public class OverlapBetweenLocationProcessor {
    private static final String TAG = OverlapBetweenLocationProcessor.class.getSimpleName();

    private UiController uiController;
    /**
     * Holds the views this processor currently keeps hidden; both public methods read and change
     * it.
     */
    private List<View> overlappedViews = new ArrayList<>(10);

    /**
     * 隐藏覆盖区域
     *
     * @param rect 覆盖区域
     * @param locations 位置数组
     */
    public void hideOverlappedViews(Rect rect, Location... locations) {
        // 恢复已经隐藏的视图
        restoreHiddenViews();

        // 收集各位置中与区域重叠的视图
        if (uiController != null) {
            // With no locations passed, nothing is collected and the list stays empty after the
            // restore above.
            for (Location location : locations) {
                overlappedViews.addAll(uiController.getOverlappedViewsIn(location, rect));
            }
        }

        // 设置不显示
        Iterator<View> iterator = overlappedViews.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            // Visibility is set before the listener is attached, so this call does not trigger the
            // listener's removal.
            view.setVisibility(View.INVISIBLE);

            if (view instanceof OverlappedView) {
                ((OverlappedView)view).setOnSetVisibilityListener(visibility -> {
                    if (visibility != View.VISIBLE) {
                        Log.debug(TAG, "overlappedViews remove " + view);
                        // Removes this view from overlappedViews.
                        overlappedViews.remove(view);
                        ((OverlappedView)view).setOnSetVisibilityListener(null);
                    }
                });
            }
        }

        Log.debug(TAG, " hideOverlappedViews " + Integer.toHexString(hashCode())
                + " overlappedViews: " + overlappedViews.size());
    }

    /**
     * 设置控制器
     *
     * @param uiController 控制器
     */
    public void init(UiController uiController) {
        this.uiController = uiController;
    }

    /**
     * 显示已经隐藏的控制视图
     */
    public void restoreHiddenViews() {
        Log.debug(TAG, "restoreHiddenViews " + Integer.toHexString(hashCode())
                + " overlappedViews: " + overlappedViews.size());

        for (View view : overlappedViews) {
            if (view instanceof OverlappedView) {
                ((OverlappedView)view).setOnSetVisibilityListener(null);
            }
            view.setVisibility(View.VISIBLE);
        }
        // Cleared after restoring so the next hide starts from an empty list.
        overlappedViews.clear();
    }
}
