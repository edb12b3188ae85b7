/*
 * Forwards drawing, sizing, state and most setters of Drawable to one wrapped drawable, so the
 * wrapper can stand in for it wherever a Drawable is expected. The constructor makes the wrapper
 * the wrapped drawable's callback, and the Callback methods then pass invalidate, schedule and
 * unschedule requests on as the wrapper's own. Bounds and level reach the wrapped drawable through
 * onBoundsChange and onLevelChange, which Drawable calls from setBounds and setLevel. Tint,
 * hotspot and auto-mirror calls go through DrawableCompat. The forwarding methods dereference the
 * wrapped drawable, so they expect it to be non-null.
 */
package app.drawable2;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable that forwards its drawing, state and callback calls to a wrapped drawable.
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The drawable that receives every forwarded call; it is set only in the constructor.
     */
    private Drawable wrappedDrawable;

    /**
     * Create the DrawableWrapper.
     * @param drawable The drawable to be wrapped.
     */
    public DrawableWrapper(Drawable drawable) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setCallback(null);
        }
        wrappedDrawable = drawable;
        if (drawable != null) {
            // Without this callback the wrapped drawable's redraw and animation requests would
            // reach nobody, and an animated drawable would never refresh on screen.
            drawable.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    public final int getChangingConfigurations() {
        return wrappedDrawable.getChangingConfigurations();
    }

    @Override
    public final Drawable getCurrent() {
        // Returns the wrapped drawable's current drawable rather than the wrapper itself.
        return wrappedDrawable.getCurrent();
    }

    @Override
    public final int getIntrinsicHeight() {
        return wrappedDrawable.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return wrappedDrawable.getIntrinsicWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return wrappedDrawable.getMinimumHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return wrappedDrawable.getMinimumWidth();
    }

    @Override
    public final int getOpacity() {
        return wrappedDrawable.getOpacity();
    }

    @Override
    public final boolean getPadding(Rect rect) {
        return wrappedDrawable.getPadding(rect);
    }

    @Override
    public final int[] getState() {
        // setState below forwards without keeping a copy in the wrapper, so the state is also read
        // back from the wrapped drawable.
        return wrappedDrawable.getState();
    }

    @Override
    public final Region getTransparentRegion() {
        return wrappedDrawable.getTransparentRegion();
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // Ignores which drawable asked; invalidateSelf passes the request to this wrapper's own
        // callback, so the host sees the wrapper as the one to redraw.
        invalidateSelf();
    }

    @Override
    public final boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(wrappedDrawable);
    }

    @Override
    public final boolean isStateful() {
        return wrappedDrawable.isStateful();
    }

    @Override
    public final void jumpToCurrentState() {
        wrappedDrawable.jumpToCurrentState();
    }

    @Override
    protected final void onBoundsChange(Rect rect) {
        // Gives the wrapped drawable the wrapper's bounds, so it draws over the same area.
        wrappedDrawable.setBounds(rect);
    }

    @Override
    protected final boolean onLevelChange(int level) {
        // The result tells Drawable.setLevel whether the level change needs a redraw.
        return wrappedDrawable.setLevel(level);
    }

    @Override
    public final void scheduleDrawable(Drawable who, Runnable what, long when) {
        // The wrapped drawable's identity is dropped; scheduleSelf reports the wrapper as the
        // drawable that schedules the runnable.
        scheduleSelf(what, when);
    }

    @Override
    public final void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public final void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(wrappedDrawable, mirrored);
    }

    @Override
    public final void setChangingConfigurations(int configs) {
        wrappedDrawable.setChangingConfigurations(configs);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        wrappedDrawable.setColorFilter(cf);
    }

    @Override
    public final void setDither(boolean dither) {
        wrappedDrawable.setDither(dither);
    }

    @Override
    public final void setFilterBitmap(boolean filter) {
        wrappedDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(wrappedDrawable, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(wrappedDrawable, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Not final, so subclasses can react to state changes; returns whether the wrapped
        // drawable's appearance changed.
        return wrappedDrawable.setState(stateSet);
    }

    @Override
    public final void setTint(int tintColor) {
        DrawableCompat.setTint(wrappedDrawable, tintColor);
    }

    @Override
    public final void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(wrappedDrawable, tint);
    }

    @Override
    public final void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(wrappedDrawable, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || wrappedDrawable.setVisible(visible, restart);
    }

    @Override
    public final void unscheduleDrawable(Drawable who, Runnable what) {
        // As in scheduleDrawable, the request is passed on under the wrapper's identity.
        unscheduleSelf(what);
    }
}
