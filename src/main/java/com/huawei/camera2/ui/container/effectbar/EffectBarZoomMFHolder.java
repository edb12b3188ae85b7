/*
 * Wraps zoom and manual-focus children in a linear layout whose measured size decides whether it
 * counts as shown: width on landscape products, height otherwise. On each shown/hidden transition
 * during onMeasure, it hides or re-shows a caller-supplied list of outside views and the tips
 * bottom view. It remembers which of those views were visible beforehand, and hideChild later
 * restores exactly those. Children that implement Conflictable are registered with a
 * ConflictManager as they are added and removed.
 */
package com.huawei.camera2.ui.container.effectbar;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beltevik.sdk.R;
import com.huawei.camera2.ui.container.ConflictManager;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EffectBarZoomMFHolder extends LinearLayout{
    private String TAG = EffectBarZoomMFHolder.class.getSimpleName();
    private ConflictManager conflictManager = new ConflictManager();
    private boolean mIsCurrentShown = false;
    /**
     * Views to set GONE while this holder is shown; onMeasure iterates it, so it must not be null.
     */
    private List<View> mNeedHideViews = new ArrayList<>();
    /**
     * Subset of the hide list that was VISIBLE at the moment of hiding; hideChild makes these
     * visible again.
     */
    private List<View> mNeedRestoreViews = new ArrayList<>();
    /**
     * Views hideChild never re-shows; may be null, which the check below allows for.
     */
    private List<View> mNeedIgoreViews = new ArrayList<>();
   public EffectBarZoomMFHolder(Context context) {
        super(context);
    }

    public EffectBarZoomMFHolder(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectBarZoomMFHolder(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHideViewsWhenShown(List<View> mNeedHideViews) {
        this.mNeedHideViews = mNeedHideViews;
    }

    public void setNeedIgoreViews(List<View> mNeedIgoreViews) {
        this.mNeedIgoreViews = mNeedIgoreViews;
    }

    /**
     * 恢复被隐藏的view，并隐藏所有子view
     */
    public void hideChild(){
        int childCount = getChildCount();
        for(View view: mNeedRestoreViews){
            if(mNeedIgoreViews != null && mNeedIgoreViews.contains(view)){
                //忽略的view不恢复显示
                Log.d(TAG, view.getClass().getSimpleName());
            } else {
                view.setVisibility(VISIBLE);
            }
        }
        // Cleared so each recorded view is restored only once per hide.
        mNeedRestoreViews.clear();
        for (int i = 0; i < childCount; i++){
            View childView = getChildAt(i);
            // Only Conflictable children are hidden; other children keep their visibility.
            if(childView instanceof Conflictable) {
                ((Conflictable) childView).setVisible(false);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: on a portrait product with measured height 0 the holder is not shown, even if
        // its width is positive.
        boolean isShown = (CustomConfigurationUtil.isLandScapeProduct() ? getMeasuredWidth() : getMeasuredHeight()) > 0? true:false;
        // Acts only on a change of state, so repeated measure passes do not toggle the views
        // again.
        if(mIsCurrentShown != isShown) {
            for (View view: mNeedHideViews){
                if(mNeedRestoreViews.contains(view)){
                    if (!isShown) {
                        mNeedRestoreViews.remove(view);
                    }
                } else {
                    if(isShown && view.getVisibility() == VISIBLE)
                        mNeedRestoreViews.add(view);
                }
                // Going hidden sets every listed view VISIBLE, whether or not it was recorded when
                // shown.
                view.setVisibility(isShown ? GONE : VISIBLE);
            }
            // The tips bottom view must implement VisibleConflictable; it is shown exactly when
            // this holder is not.
            View bottomView = ((Activity)getContext()).findViewById(R.id.tips_bottom_view);
            if(bottomView != null) {
                ((VisibleConflictable) bottomView).setVisible(!isShown, 5);
            }
            mIsCurrentShown = isShown;
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        Log.d(TAG, "onViewAdded " + child.getClass().getSimpleName());
        if(child instanceof Conflictable) {
            conflictManager.addChildConflictable((Conflictable) child);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        Log.d(TAG, "onViewRemoved " + child.getClass().getSimpleName());
        if(child instanceof Conflictable) {
            conflictManager.remove((Conflictable) child);
        }
    }

    /**
     * Reports the state from the last measure pass, not the view's current visibility.
     */
    public  boolean isViewShown(){
       return mIsCurrentShown;
    }
}
