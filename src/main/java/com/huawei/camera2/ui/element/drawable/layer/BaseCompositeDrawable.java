/*
 * Stacks a count ring under an inner drawable and drives them as one shutter-button animation
 * through a type value. The type moves from TYPE_NO to TYPE_SHOWING on show, to TYPE_COUNTING on
 * start, and back to TYPE_NO on reset, with subclasses adding TYPE_LOADING. Show, press and cancel
 * act only in certain types, while the other animation and mire-no calls go to the inner drawable.
 * A private one-shot listener lets a mire-no start wait for TYPE_NO.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration.ShutterButtonAnimatable;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;
import com.huawei.camera2.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base composite drawable.
 */
public abstract class BaseCompositeDrawable extends LayerDrawable implements ShutterButtonAnimatable,
        OnMireNoStateChangedListener {
    public static final int TYPE_NO = 0;
    public static final int TYPE_SHOWING = 1;
    public static final int TYPE_COUNTING = 2;
    public static final int TYPE_LOADING = 3;

    protected BaseInnerDrawable innerDrawable;
    protected CountRingDrawable countRingDrawable;
    protected LoadingRingDrawable loadingRingDrawable;
    /**
     * Starts at TYPE_NO and is changed only through updateTypeValue, so the listener sees each
     * change.
     */
    private int type;
    private TypeChangeListener typeChangeListener = null;
    private final Object typeChangeListenerSetterLock = new Object();

    public BaseCompositeDrawable(BaseInnerDrawable innerDrawable, CountRingDrawable countRingDrawable,
                                 LoadingRingDrawable loadingRingDrawable) {
        // Layer 0 is the ring slot and layer 1 is the inner drawable, so the inner drawable draws
        // on top. The loading ring is not a layer yet.
        super(new Drawable[]{countRingDrawable, innerDrawable});
        this.countRingDrawable = countRingDrawable;
        this.innerDrawable = innerDrawable;
        this.loadingRingDrawable = loadingRingDrawable;
    }

    @Override
    public void clearEndRunnable() {
        innerDrawable.clearEndRunnable();
    }

    @Override
    public boolean isRunning() {
        // Counts as running while any of the three parts animates, including the loading ring when
        // it is not a layer.
        return innerDrawable.isRunning() || countRingDrawable.isRunning() || loadingRingDrawable.isRunning();
    }

    @Override
    public void onMireNoPause() {
        innerDrawable.onMireNoPause();
    }

    @Override
    public void onMireNoResume() {
        innerDrawable.onMireNoResume();
    }

    @Override
    public void onMireNoStart() {
        synchronized(typeChangeListenerSetterLock) {
            // While an animation is active, the inner start is deferred: a single listener waits
            // for the type to reach TYPE_NO, runs the inner start once and then removes itself. A
            // second call while one is pending adds nothing.
            if (type != TYPE_NO) {
                if (typeChangeListener == null) {
                    setTypeChangeListener(newType -> {
                        if (newType == TYPE_NO) {
                            // Runs on whichever thread changed the type, taking the lock again
                            // before clearing the listener.
                            synchronized(typeChangeListenerSetterLock) {
                                innerDrawable.onMireNoStart();
                                setTypeChangeListener(null);
                            }
                        }
                    });
                }
            } else {
                // stopping has completed, now safely change the icon
                innerDrawable.onMireNoStart();
            }
        }
    }

    @Override
    public void onMireNoStartFailure() {
        onMireNoStop();
    }

    @Override
    public void onMireNoStop() {
        innerDrawable.onMireNoStop();
    }

    @Override
    public void reset() {
        // Reset from TYPE_NO does nothing, so repeated resets do not reset the parts again.
        if (type == TYPE_NO) {
            Log.debug(getTag(), "reset ignored, already stopped or in stopping animation");
            return;
        }
        Log.debug(getTag(), "reset");
        innerDrawable.reset();
        countRingDrawable.reset();
        loadingRingDrawable.reset();
        // Switching to TYPE_NO here also runs any mire-no start deferred in onMireNoStart.
        updateTypeValue(TYPE_NO);
        invalidateSelf();
    }

    @Override
    public void show() {
        Log.debug(getTag(), "show , type: " + type);
        // Any non-zero type means an animation is already under way, so show is ignored.
        if (type > 0) {
            return;
        }
        updateTypeValue(TYPE_SHOWING);

        innerDrawable.show();
        // Puts the count ring back in layer 0, which a loading phase may have replaced with the
        // loading ring.
        setDrawable(0, countRingDrawable);
        countRingDrawable.show();
    }

    @Override
    public void switchFrom(@NonNull ShutterButtonAnimatable from, @NonNull ShutterButtonAnimatable to) {
        innerDrawable.switchFrom(from, to);
    }

    @Override
    public void switchTo(@NonNull ImageView from, @NonNull ShutterButtonAnimatable fromAnimatable,
                         @NonNull ShutterButtonAnimatable toAnimatable) {
        innerDrawable.switchTo(from, fromAnimatable, toAnimatable);
    }

    @Override
    public boolean onPressed() {
        Log.debug(getTag(), "onPressed, type : " + type + ", isLoading :" + loadingRingDrawable.isRunning());
        // A press during an active type is reported as consumed without reaching the inner
        // drawable; during loading it is refused.
        if (type > 0) {
            return true;
        }
        if (loadingRingDrawable.isRunning()) {
            return false;
        }
        return innerDrawable.onPressed();
    }

    @Override
    public void onCancel() {
        Log.debug(getTag(), "onCancel, type : " + type + ", isLoading :" + loadingRingDrawable.isRunning());
        if (type > 0 || loadingRingDrawable.isRunning()) {
            return;
        }
        innerDrawable.onCancel();
    }

    @Override
    public void switchButtonStatus(boolean isEnable) {
        // do nothing now.
    }

    @Override
    public void startAutoAnimation() {
        show();
    }

    @Override
    public void start() {
        Log.debug(getTag(), "start type :" + type);
        // Counting may begin only from TYPE_SHOWING, so show must be called first.
        if (type != TYPE_SHOWING) {
            return;
        }
        updateTypeValue(TYPE_COUNTING);
        innerDrawable.start();
        countRingDrawable.start();
    }

    protected abstract String getTag();

    public int getType() {
        return type;
    }

    /**
     * the developer should call this method to notify listener.
     * @param newType new type.
     */
    protected void updateTypeValue(@TypeValues int newType) {
        // Repeated values are dropped, so the listener fires only on a real change and only after
        // the type is already updated.
        if (type == newType) {
            return;
        }
        type = newType;
        if (typeChangeListener != null) {
            typeChangeListener.onTypeChanged(newType);
        }
    }

    /**
     * set listener for event of type change.
     * @param listener to listen the event
     */
    private void setTypeChangeListener(TypeChangeListener listener) {
        typeChangeListener = listener;
    }

    /**
     * Annotation explicitly condition the value of type.
     */
    @IntDef({TYPE_NO, TYPE_COUNTING, TYPE_SHOWING, TYPE_LOADING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeValues {
    }

    /**
     * a listener interface being called back when type is changed.
     */
    private interface TypeChangeListener {
        /**
         * only one method need to be declared.
         * @param newValue new value of type.
         */
        void onTypeChanged(@TypeValues int newValue);
    }
}
