package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animation update listener whose action depends on the type: 0 forwards to LinearItemDragHelper,
 * 1 sets the view alpha, any other type scales the item view of the view holder.
 */
public final class TypedAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * 0 forwards to the helper, 1 sets the alpha, any other value scales the holder's item view.
     */
    public final int type;
    /**
     * Must be a View for types 0 and 1 and a RecyclerView.ViewHolder otherwise, or the cast fails
     * at runtime.
     */
    public final Object target;

    public TypedAnimatorUpdateListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (type) {
            case 0:
                LinearItemDragHelper.onBigViewAlphaUpdate((View) target, animation);
                break;
            case 1:
                ((View) target).setAlpha((Float) animation.getAnimatedValue());
                break;
            default:
                ((RecyclerView.ViewHolder) target).itemView.setScaleX((Float) animation.getAnimatedValue());
                ((RecyclerView.ViewHolder) target).itemView.setScaleY((Float) animation.getAnimatedValue());
                break;
        }
    }
}
