package com.huawei.camera2.uiservice.container.effectbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * use to hold zoom and manual focus views.
 * The managed views are hidden while the mf bar is shown.
 */

public class EffectBarZoomMfHolder extends LinearLayout {
    private static final String TAG = "EffectBarZoomMfHolder";

    private ConflictManager conflictManager = new ConflictManager();

    // indicate that if MF is displayed.
    private boolean mfVisible;
    // the views hidden while mf is displayed.
    private List<View> managedViews;
    // the list of managed views temporarily hidden for mf startup.
    private List<View> hiddenViews;
    // the exemptViews will not be restored after mf hides.
    private List<View> exemptViews;

    public EffectBarZoomMfHolder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mfVisible = false;
        managedViews = new ArrayList<>(10);
        hiddenViews = new ArrayList<>(10);
        exemptViews = new ArrayList<>(10);
    }

    public final void setManagedViews(List<View> views) {
        managedViews = views;
    }

    public final boolean isMfVisible() {
        return mfVisible;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The visibility state is derived from the measured height: any height above zero counts
        // as mf visible.
        boolean currentMfVisible = getMeasuredHeight() > 0;
        // Act only when the state changes, since onMeasure runs many times.
        if (mfVisible == currentMfVisible) {
            return;
        }

        // hide other views to avoid conflict when mf displaying.
        for (View view : managedViews) {
            // Views already in hiddenViews are dropped from the list once mf hides; views are
            // added only if they were visible when mf appeared.
            if (hiddenViews.contains(view)) {
                if (!currentMfVisible) {
                    // clear restored views.
                    hiddenViews.remove(view);
                    view.setVisibility(View.VISIBLE); // restore.
                }
            } else if (currentMfVisible && view.getVisibility() == View.VISIBLE) {
                hiddenViews.add(view); // the conflict list.
            }
            // Only the views hidden for mf are shown again when mf hides.
            if (currentMfVisible) {
                view.setVisibility(View.GONE); // hide.
            }
        }
        if (getContext() instanceof Activity) {
            View tipsLayout = ((Activity) getContext()).findViewById(2131363447);
            if (tipsLayout != null) {
                ((VisibleConflictable) tipsLayout).setVisible(!currentMfVisible, 5);
            }
        }
        mfVisible = currentMfVisible;
    }

    /**
     * call this method to restore the views hidden while mf was displayed, except the exempt views.
     */
    public final void restoreHiddenViews() {
        int length = getChildCount();
        // restore views
        for (View view : hiddenViews) {
            if (exemptViews != null && exemptViews.contains(view)) {
                Log.debug(TAG, view.getClass().getSimpleName());
            } else {
                view.setVisibility(View.VISIBLE); // recover
            }
        }
        hiddenViews.clear(); // release the restored views list.
        for (int index = 0; index < length; ++index) {
            View view = getChildAt(index);
            // hide the conflictable children.
            if (view instanceof Conflictable) {
                ((Conflictable) view).setVisible(false);
            }
        }
    }

    @Override
    public final void onViewAdded(@NonNull View view) {
        super.onViewAdded(view);
        Log.debug(TAG, "onViewAdded " + view.getClass().getSimpleName());
        if (view instanceof Conflictable) {
            conflictManager.addChildConflictable(((Conflictable) view));
        }
    }

    @Override
    public final void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == null) {
            return;
        }
        Log.debug(TAG, "onViewRemoved " + child.getClass().getSimpleName());
        if (child instanceof Conflictable) {
            conflictManager.remove(((Conflictable) child));
        }
    }
}
