/*
 * Keeps one cached blurred shadow bitmap per view and paints it under the view's content. The
 * setters and the size and drawable-state callbacks only raise a dirty flag. onDraw rebuilds the
 * bitmap through ShadowUtil the next time it runs with that flag set, then draws the cached copy
 * on every frame. The bitmap has a margin of blurRadius on each side, so the draw matrix is
 * shifted back by that amount to line the shadow up with the image.
 */
package com.huawei.camera2.uiservice.util;

import common.util.text.log.LogHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Draws a blurred shadow bitmap of a view's drawable, recreating it when the drawable, size or state changes.
 */
public class ShadowHelper {

    private static final String MAKE_BITMAP_DIRTY_STRING = " makes bitmap dirty";

    private static final String TAG = "ShadowHelper";

    /**
     * Only these states can dirty the bitmap; a change in any other state, such as focus, leaves
     * the cached shadow as it is.
     */
    private static final Set<Integer> STATES_FOR_CHANGE = new HashSet<>(Arrays.asList(android.R.attr.state_enabled,
            android.R.attr.state_activated, R.attr.white_background, android.R.attr.state_pressed,
            android.R.attr.state_checked, android.R.attr.state_selected));

    /**
     * Holds the hash and, when the view has an id, its resource entry name; it is appended to
     * every log line so messages from different views can be told apart.
     */
    private final String logSuffix;

    /**
     * Starts false, and blurBitmap starts null, so onDraw paints nothing until a setter or
     * callback marks the bitmap dirty.
     */
    private boolean isBlurBitmapDirty;

    /**
     * blur bitmap for drawing effect.
     */
    private Bitmap blurBitmap;

    /**
     * Holds the subset of STATES_FOR_CHANGE seen last; it starts empty.
     */
    private Set<Integer> currentDrawableState;

    private final View view;

    /**
     * Each setter clears the other's remembered value, so switching between a resource id and a
     * drawable always counts as a change.
     */
    private int lastResourceId;

    private Drawable lastImageResource;

    public ShadowHelper(View view) {
        isBlurBitmapDirty = false;
        lastResourceId = 0;
        lastImageResource = null;
        currentDrawableState = new HashSet<>();
        this.view = view;
        String logCondition = LogHelper.start(" hash=").append(Integer.toHexString(hashCode())).toString();
        // -1 is View.NO_ID, and getResourceEntryName needs a real id.
        if (this.view.getId() != -1) {
            logCondition = LogHelper.startWith(logCondition, ", view=").append(
                    this.view.getResources().getResourceEntryName(this.view.getId())).toString();
        }
        logSuffix = logCondition;
    }

    /**
     * The bitmap is only rebuilt while dirty, sized to the drawable bounds plus blurRadius on
     * every side; 48x48 bounds with blurRadius 4 give 56x56. A null drawable returns early and
     * leaves the dirty flag set for a later call.
     */
    public void onDraw(Canvas canvas, Drawable drawable, int color, int blurRadius) {
        if (drawable == null) {
            return;
        }
        Matrix matrix;
        if (view instanceof ImageView) {
            // The image matrix is copied, so the translate below does not change the view's own
            // matrix; other views use the identity matrix.
            matrix = new Matrix(((ImageView) view).getImageMatrix());
            matrix.postTranslate(-blurRadius, -blurRadius);
        } else {
            matrix = new Matrix();
        }
        Rect rect = drawable.getBounds();
        if (isBlurBitmapDirty) {
            long startTime = System.currentTimeMillis();
            blurBitmap = ShadowUtil.createShadowedBitmap(drawable, rect.width() + blurRadius * 2,
                    rect.height() + blurRadius * 2, blurRadius, color);
            LogHelper.log(LogHelper.start("createShadowBitmap cost ").append(System.currentTimeMillis() - startTime),
                    logSuffix, TAG);
            // Later frames reuse this bitmap until something marks it dirty again.
            isBlurBitmapDirty = false; // reset after creating new blur bitmap
        }
        if (blurBitmap != null && canvas != null) {
            // restoreToCount undoes both the save and the padding translate, so the caller's
            // canvas state is left as it was.
            int count = canvas.getSaveCount();
            canvas.save();
            canvas.translate(view.getPaddingLeft(), view.getPaddingTop());
            canvas.drawBitmap(blurBitmap, matrix, null);
            canvas.restoreToCount(count);
        }
    }

    public void onDrawableStateChanged(int[] states) {
        if (states == null) {
            return;
        }
        Log.debug(TAG, LogHelper.start("onDrawableStateChanged ").append(Arrays.toString(states))
                .append(MAKE_BITMAP_DIRTY_STRING).append(logSuffix).toString());
        Set<Integer> stateSet = new HashSet<>();
        for (int i = 0; i < states.length; i++) {
            if (STATES_FOR_CHANGE.contains(states[i])) {
                stateSet.add(states[i]);
            }
        }
        // Bitmap is dirty only when states related with icon DrawableState are changed.
        if (!currentDrawableState.equals(stateSet)) {
            currentDrawableState = stateSet;
            isBlurBitmapDirty = true;
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // An unchanged size leaves the cached bitmap in use.
        if (oldw != w || oldh != h) {
            LogHelper.log(LogHelper.format("onSizeChanged ", w, ",", h, MAKE_BITMAP_DIRTY_STRING), logSuffix, TAG);
            isBlurBitmapDirty = true;
        }
    }

    public void setImageDrawable(@Nullable Drawable drawable) {
        // Drawables are compared by reference, so an equal but different instance still marks the
        // bitmap dirty.
        if (lastImageResource != drawable) {
            LogHelper.log(new StringBuilder().append("setImageDrawable ").append(drawable)
                    .append(MAKE_BITMAP_DIRTY_STRING), logSuffix, TAG);
            isBlurBitmapDirty = true;
        }
        lastImageResource = drawable;
        lastResourceId = 0; // clean last icon resource id for resetDrawable.
    }

    public void setImageResource(int resId) {
        if (lastResourceId != resId) {
            LogHelper.log(LogHelper.formatInt("setImageResource ", resId, MAKE_BITMAP_DIRTY_STRING), logSuffix, TAG);
            isBlurBitmapDirty = true;
        }
        lastResourceId = resId;
        lastImageResource = null; // clean last icon drawable for resetDrawable.
    }
}
