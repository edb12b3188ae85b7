package app.mode22;

import logging.BuilderLogUtil;
import app.belmetra.CameraCallbacks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.huawei.camera2.utils.ShadowUtil;

import java.util.Arrays;
import java.util.HashSet;

import unnamed.PathJoiner;

/**
 * Canvas-based drawable shadow renderer.
 *
 * <p>This renderer manages a shadow bitmap derived from a drawable and draws it in
 * {@link #drawShadow}. The shadow bitmap is re-created only after it has been marked dirty
 * (different image drawable/resource, size changed, or tracked state changed).</p>
 *
 */
public final class ShadowDrawableRenderer {
    /** Paint used for drawing the shadow bitmap. */
    private Paint paint;

    /** Generated shadow bitmap (may be {@code null} when not yet created). */
    private Bitmap shadowBitmap;

    /** Indicates whether {@link #shadowBitmap} must be re-created before drawing. */
    private boolean bitmapDirty = false;

    /** The host view; used for the image matrix, paddings and the resource name in logs. */
    private final View hostView;

    /** Immutable log tag suffix (includes view hash and resource name when hostView has an id). */
    private final String logTag;

    /** Last image resource id set via {@link #setImageResource}; 0 if last set by drawable. */
    private int imageResId = 0;

    /** Last image drawable set via {@link #setImageDrawable}; null if last set by resource. */
    private Drawable imageDrawable = null;

    /**
     * Set of view state attributes used to decide whether state changes should invalidate
     * the shadow bitmap. Only the attributes in {@link #stateAttrs} are tracked.
     */
    private HashSet stateSet = new HashSet();

    /**
     * The static {@code stateAttrs} set holds the tracked view state attributes:
     * state_enabled, state_activated, an app-defined state attribute, state_pressed,
     * state_checked and state_selected.
     */
    private static final HashSet stateAttrs = new HashSet(Arrays.asList(
            android.R.attr.state_enabled, android.R.attr.state_activated,
            2130969873, android.R.attr.state_pressed,
            android.R.attr.state_checked, android.R.attr.state_selected));

    /**
     * Creates a new renderer bound to the given host view.
     *
     * @param view the view that will host the renderer; must not be {@code null}
     */
    public ShadowDrawableRenderer(View view) {
        hostView = view;
        // The identity hash tells renderers apart in logs when several host views share a resource
        // name.
        String hash = " hash=" + Integer.toHexString(hashCode());
        // getResourceEntryName would throw for NO_ID, so the name is added only when the view has
        // an id.
        if (view.getId() != View.NO_ID) {
            hash = CameraCallbacks.concatStrings(hash, ", view=")
                    .append(view.getResources().getResourceEntryName(view.getId())).toString();
        }
        logTag = hash;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Draws the shadow for the given drawable onto {@code canvas}.
     *
     * <p>If the shadow is marked dirty, the method creates a new shadow bitmap using
     * {@link ShadowUtil#createShadowedBitmap(Drawable, int, int, int, int)}, padded by
     * {@code radius} on each side. For an {@link ImageView} host the image matrix, shifted
     * back by {@code radius}, is used to place the bitmap; the canvas is translated by the
     * host view's paddings.</p>
     *
     * @param canvas  the canvas to draw onto; if {@code null} nothing is drawn
     * @param drawable   the drawable the shadow is created from; if {@code null} nothing happens
     * @param shadowColor  passed to {@link ShadowUtil#createShadowedBitmap} as last argument
     * @param radius  padding around the drawable, also passed to {@link ShadowUtil#createShadowedBitmap}
     */
    public final void drawShadow(Canvas canvas, Drawable drawable, int shadowColor, int radius) {
        if (drawable == null) {
            return;
        }

        // A copy is made so the post-translate below does not change the ImageView's own matrix.
        Matrix translatedImageMatrix = null; // Used to transform shadow. copied from current image matrix
        View view = this.hostView;

        if (view instanceof ImageView) {
            Matrix matrix = ((ImageView) view).getImageMatrix();
            translatedImageMatrix = new Matrix(matrix);
            // Moving by -radius lines the padded bitmap up with the drawable; with radius 8, a
            // bitmap pixel at (8,8) lands on drawable origin (0,0).
            translatedImageMatrix.postTranslate(-radius, -radius);
        } else {
            // Non-ImageView hosts draw the bitmap at the origin with no radius offset.
            translatedImageMatrix = new Matrix();
        }

        Rect bounds = drawable.getBounds();

        // bitmapDirty starts false, so nothing is created until a size, state or image change
        // marks it dirty.
        if (bitmapDirty) {
            long millis = System.currentTimeMillis();

            // The shadow extends radius past every edge; a 100x40 drawable with radius 8 gives a
            // 116x56 bitmap.
            int bmpW = bounds.width() + radius * 2;
            int bmpH = bounds.height() + radius * 2;

            Bitmap createdBitmap = ShadowUtil.createShadowedBitmap(drawable, bmpW, bmpH, radius, shadowColor);
            shadowBitmap = createdBitmap;

            millis = System.currentTimeMillis() - millis;
            StringBuilder sb = new StringBuilder();
            sb.append("createShadowBitmap cost ");
            sb.append(millis);
            BuilderLogUtil.log(sb, logTag, "e");

            // Cleared even when creation returns null, so a failed bitmap is not retried until
            // something marks it dirty again.
            bitmapDirty = false;
        }

        // canvas is checked only here, so a null canvas still lets a dirty bitmap be created.
        if (shadowBitmap == null || canvas == null) {
            return;
        }

        // Restoring to the saved count undoes the padding translate and any save levels left open
        // below.
        int saveCount = canvas.getSaveCount();
        canvas.save();

        canvas.translate(view.getPaddingLeft(), view.getPaddingTop());

        canvas.drawBitmap(shadowBitmap, translatedImageMatrix, paint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Updates the internal set of tracked view state attributes based on the supplied
     * {@code states} array. Only attributes in {@link #stateAttrs} are considered.
     * If the derived set differs from the currently stored values, {@link #stateSet} is updated
     * and {@link #bitmapDirty} is set to {@code true}.
     *
     * @param states raw state array from the view's {@code drawableStates}; may be {@code null}
     */
    public final void updateStateSet(int[] states) {
        if (states == null) {
            return;
        }
        HashSet set = new HashSet();

        for (int i = 0; i < states.length; i++) {
            // Only tracked attributes count, so changes in other states never force a rebuild.
            if (stateAttrs.contains(states[i])) {
                set.add(states[i]);
            }
        }
        // HashSet equality ignores order and duplicates, so a reordered state array does not mark
        // the bitmap dirty.
        if (!stateSet.equals(set)) {
            stateSet = set;
            bitmapDirty = true;
        }
    }

    /**
     * Standard view size-changed handler.
     *
     * <p>If width or height changed, the shadow bitmap is marked dirty.</p>
     *
     * @param w current width
     * @param h current height
     * @param w1   previous width (as provided by the framework)
     * @param h1  previous height
     */
    public final void onSizeChanged(int w, int h, int w1, int h1) {
        if (w != w1 || h != h1) {
            BuilderLogUtil.log(PathJoiner.join("onSizeChanged ", w, ",", h, " makes bitmap dirty"), logTag, "e");
            bitmapDirty = true;
        }
    }

    /**
     * Sets the image drawable; marks {@link #bitmapDirty} if the drawable instance changes.
     *
     * @param drawable new image drawable (may be {@code null})
     */
    public final void setImageDrawable(@Nullable Drawable drawable) {
        // Drawables are compared by reference; the same instance set again does not rebuild the
        // bitmap.
        if (imageDrawable != drawable) {
            StringBuilder sb = new StringBuilder();
            sb.append("setImageDrawable ");
            sb.append(drawable);
            sb.append(" makes bitmap dirty");
            BuilderLogUtil.log(sb, logTag, "e");
            bitmapDirty = true;
        }
        imageDrawable = drawable;
        // Resetting the id makes a later setImageResource with any nonzero id count as a change.
        imageResId = 0;
    }

    /**
     * Sets the image by resource id; marks {@link #bitmapDirty} if the resource id changes.
     *
     * @param resId drawable resource id
     */
    public final void setImageResource(int resId) {
        if (imageResId != resId) {
            BuilderLogUtil.log(androidx.constraintlayout.solver.MessageJoin.builderOf(
                    "setImageResource ", resId, " makes bitmap dirty"), logTag, "e");
            bitmapDirty = true;
        }
        imageResId = resId;
        // Clearing the drawable makes a later setImageDrawable with any non-null drawable count as
        // a change.
        imageDrawable = null;
    }
}
