/*
 * Base view for a menu option item that draws a small lock-status dot, toggles the selected
 * option's lock status on long press and follows device orientation. The constructor calls the
 * subclass's createView; initLayout, run later by initView on the main-looper handler, uses
 * layoutMenuItem, which this class never assigns, so createView must set it. Attaching to the
 * window takes the bus from a BusController context, applies the sticky orientation and registers
 * OrientationChangeListener, and detaching unregisters it. Orientation changes reach RotateHelper,
 * whose callback stores the degree that drawLockStatus rotates the dot by, while update dims or
 * hides the item from level2Configuration's state.
 */
package com.huawei.camera2.ui.menu.item;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.constant.LockStatus;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.Util;

import org.greenrobot.eventbus.Subscribe;

/**
 * The option views are the entry for every switch on UI. The abstract class defines an abstract option view which
 * means the derived classes need to have some entities implemented such as refreshing the UI layout.
 */
public abstract class AbstractOptionView extends LinearLayout implements OptionView, View.OnLongClickListener {
    /**
     * Offsets and radius in dp, converted with dpToPixel when drawing; the dot sits 14 dp right of
     * and 14 dp above the view center.
     */
    protected static final float DOT_MARGIN_LEFT_OFFSET = 14F;
    protected static final float DOT_MARGIN_TOP_OFFSET = 14F;
    protected static final float DOT_RADIUS = 1.5F;
    protected static final int LOCKED_ALPHA = 243;
    protected static final int UN_LOCKED_ALPHA = 255;
    protected static final int UN_LOCKED_COLOR = 0xFFFFFF;
    protected static final int SELECTOR_LAYOUT_HEIGHT = 6;
    /**
     * Angle in degrees that sets the proportions of the polygon built by getStarPath.
     */
    private static final int DEFAULT_DEGREE = 36;
    private static final float TRANSLUCENT_ALPHA = 0.5F;
    /**
     * divide value is 2.
     */
    private static final int DIVIDE_VALUE = 2;

    /**
     * double value is 2.
     */
    private static final int DOUBLE_VALUE = 2;
    protected final LayoutInflater inflater;
    protected Paint dotPaint;
    protected LinearLayout layoutMenuItem;
    /**
     * Both handlers post to the main looper; initHandler runs initView's work, and updateRunnable
     * wraps the subclass's updateUi for posting.
     */
    protected Handler initHandler = new Handler(Looper.getMainLooper());
    protected Handler updateHandler = new Handler(Looper.getMainLooper());
    protected Runnable updateRunnable = new Runnable() {
        @Override
        public void run () {
            updateUi();
        }
    };
    protected VisibilityChangeListener onLevel2ConfigurationVisibilityChangeListener;
    protected OptionConfiguration level2Configuration;
    protected boolean isDotActive = false;
    private final RotateHelper rotateHelper;
    private MenuConfiguration level1Configuration;
    /**
     * Alpha applied to dotPaint on every drawLockStatus call.
     */
    private int lockStatusAlpha = UN_LOCKED_ALPHA;
    /**
     * Last degree delivered by RotateHelper; the dot is rotated by it about the view center.
     */
    private int currentRotateDegree = 0;
    /**
     * Guards against registering orientationChangeListener twice across attach calls.
     */
    private boolean isHasRegister = false;
    /**
     * Last applied orientation; setViewLayout ignores events that repeat it.
     */
    private int currentOrientation = 0;
    private OrientationChangeListener orientationChangeListener = new OrientationChangeListener();
    private Bus bus;
    private Path path;
    /**
     * Set by onUitype; ALT_FOLD moves the dot a further selector height up.
     */
    private UiType uiType;

    public AbstractOptionView (Context context) {
        this(context, null);
    }

    public AbstractOptionView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractOptionView (Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AbstractOptionView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        inflater = LayoutInflater.from(context);

        dotPaint = new Paint();
        dotPaint.setColor(UN_LOCKED_COLOR);
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setShadowLayer(2, 0, 0, 0x99000000);
        // LinearLayout skips onDraw by default; without this the lock dot would never be drawn.
        setWillNotDraw(false);

        // The subclass hook runs before this constructor finishes, so subclass fields set in their
        // own declarations or constructors are not yet assigned when createView runs.
        createView();
        setGravity(Gravity.CENTER);

        //Initialization RotateHelper
        rotateHelper = new RotateHelper(degree -> setRotationDegree(degree));
    }

    abstract void createView();

    /**
     * Converts degrees to radians, for example 36 to about 0.628.
     */
    private float degree2Radian(int degree) {
        return (float) (degree * Math.PI / 180);
    }

    /**
     * draw the tail mark of the menu item.
     *
     * @param canvas the canvas.
     */
    private void drawLockStatus(Canvas canvas) {
        // Alpha is set before each draw because onDraw sets the color just before this, and
        // Paint.setColor also replaces the alpha; UN_LOCKED_COLOR has a zero alpha byte, so
        // without this step the white dot would be transparent.
        dotPaint.setAlpha(lockStatusAlpha);
        // Menu items increase the dots to indicate locking and locking conditions.
        float menuLineIndexLeftOffset = AppUtil.dpToPixel(DOT_MARGIN_LEFT_OFFSET);
        // Integer division of the width: a 101 px wide view gives 50, and 14 dp is added for the
        // dot's x.
        float circleCX = getWidth() / DIVIDE_VALUE + menuLineIndexLeftOffset;
        float circleCY = getLockStatusCenterY();
        // The rotation about the view center is undone by restore, so later drawing is not
        // rotated.
        canvas.save();
        canvas.rotate(currentRotateDegree, getWidth() * 0.5f, getHeight() * 0.5f);
        canvas.drawCircle(circleCX, circleCY, AppUtil.dpToPixel(DOT_RADIUS), dotPaint);
        canvas.restore();
    }

    /**
     * Without ALT_FOLD the dot is 14 dp above center; with it, 14 dp plus another 6 dp.
     */
    private float getLockStatusCenterY() {
        if (uiType == UiType.ALT_FOLD) {
            return getHeight() / DIVIDE_VALUE - AppUtil.dpToPixel(DOT_MARGIN_TOP_OFFSET)
                    - AppUtil.dpToPixel(SELECTOR_LAYOUT_HEIGHT);
        } else {
            return getHeight() / DIVIDE_VALUE - AppUtil.dpToPixel(DOT_MARGIN_TOP_OFFSET);
        }
    }

    /**
     * Builds a closed ten-vertex polygon anchored at the dot position (cx, cy) and extending right
     * and down from it, with outer radius 3 dp and inner radius mRadius times sin(18°)/cos(36°),
     * about 0.38 of it or roughly 1.15 dp; the result is also kept in the path field, and unlike
     * getLockStatusCenterY its cy ignores uiType.
     */
    private Path getStarPath() {
        float mRadius = Util.dpToPixel(3.0F, getContext());
        float degree = degree2Radian(DEFAULT_DEGREE);
        float radius2 = (float)((mRadius * sin(degree / DOUBLE_VALUE)) / cos(degree));
        path = new Path();
        float offSetX = (float) Util.dpToPixel(DOT_MARGIN_LEFT_OFFSET, getContext());
        float cx = getWidth() / DIVIDE_VALUE + offSetX;
        float cy = getHeight() / DIVIDE_VALUE - Util.dpToPixel(DOT_MARGIN_TOP_OFFSET, getContext());
        path.moveTo((float)(cos(degree / DOUBLE_VALUE) * mRadius) + cx, cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE) * mRadius + sin(degree)
                        * radius2) + cx, (float)(mRadius - sin(degree / DOUBLE_VALUE) * mRadius) + cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE) * mRadius * DOUBLE_VALUE) + cx,
                (float)(mRadius - sin(degree / DOUBLE_VALUE) * mRadius) + cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE) * mRadius + cos(degree / DOUBLE_VALUE)
                        * radius2) + cx, (float)(mRadius + sin(degree / DOUBLE_VALUE) * radius2) + cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE) * mRadius + sin(degree) * mRadius) + cx,
                (float)(mRadius + cos(degree) * mRadius) + cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE) * mRadius) + cx, mRadius + radius2 + cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE)
                        * mRadius - sin(degree) * mRadius) + cx, (float)(mRadius + cos(degree) * mRadius) + cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE)
                        * mRadius - cos(degree / DOUBLE_VALUE) * radius2) + cx,
                (float)(mRadius + sin(degree / DOUBLE_VALUE) * radius2) + cy);
        path.lineTo(cx, (float)(mRadius - sin(degree / DOUBLE_VALUE) * mRadius) + cy);
        path.lineTo((float)(cos(degree / DOUBLE_VALUE)
                        * mRadius - sin(degree) * radius2) + cx, (float)(mRadius - sin(degree / DOUBLE_VALUE) * mRadius) + cy);
        path.close();
        return path;
    }

    @Override
    public void initView(final MenuConfiguration level1Configuration, final MenuConfiguration level2Configuration) {
        HandlerThreadUtil.runOnHandlerUnique(initHandler, new Runnable() {
            @Override
            public void run () {
                // With either configuration null nothing is stored, and this view is not set as
                // its own long-click listener.
                if (level1Configuration == null || level2Configuration == null) {
                    return;
                }
                AbstractOptionView.this.level1Configuration = level1Configuration;
                // level1Configuration is kept even when level 2 is not an OptionConfiguration; in
                // that case level2Configuration stays unset and onDraw draws no dot.
                if (!(level2Configuration instanceof OptionConfiguration)) {
                    return;
                }
                AbstractOptionView.this.level2Configuration = (OptionConfiguration) level2Configuration;
                // Initial dot color; onDraw replaces it according to the lock status on each draw.
                dotPaint.setColor(isDotActive ? UiUtil.getProductThemeColor() : UN_LOCKED_COLOR);
                initLayout();
                invalidate();
                AbstractOptionView.this.setOnLongClickListener(AbstractOptionView.this);
            }
        }, true);
    }

    private void initTheBus () {
        Context context = getContext();
        // The bus is looked up once, and only from a BusController context; otherwise it stays
        // null.
        if (bus == null && context instanceof BusController) {
            bus = ((BusController) context).getBus();
        }
    }

    /**
     * Gives the item row weight 1 inside this LinearLayout, with both sizes wrapping content.
     */
    protected void initLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutMenuItem.setLayoutParams(layoutParams);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // register the orientation subscriber.
        if (!isHasRegister) {
            initTheBus();

            // The current sticky orientation is applied first, so the view is rotated correctly
            // before the next change event arrives.
            GlobalChangeEvent.OrientationChanged stickEvent = RotationUtil.getStickerOrientationEvent(bus);
            orientationChangeListener.onOrientationChanged(stickEvent);
            bus.register(orientationChangeListener);
            isHasRegister = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // unregister the orientation subscriber.
        if (isHasRegister) {
            if (bus != null) {
                bus.unregister(orientationChangeListener);
            }

            // Cleared so that a later attach registers again.
            isHasRegister = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is no dot before initView has stored a level 2 configuration.
        if (level2Configuration == null) {
            return;
        }
        // A small dot is drawn for lockable and locked options.
        LockStatus lockStatus = level2Configuration.getSelectedOption().getLockStatus();
        // LOCKABLE draws a white dot, LOCKED a dot in the theme color, and any other status no
        // dot.
        if (LockStatus.LOCKABLE.equals(lockStatus)) {
            dotPaint.setColor(UN_LOCKED_COLOR);
            drawLockStatus(canvas);
        } else if (LockStatus.LOCKED.equals(lockStatus)) {
            dotPaint.setColor(UiUtil.getProductThemeColor());
            drawLockStatus(canvas);
        }
    }

    /**
     * Toggles between LOCKABLE and LOCKED, and any other status becomes UNLOCKABLE; it always
     * returns true, consuming the long press.
     */
    @Override
    public boolean onLongClick (View v) {
        if (level2Configuration == null) {
            return true;
        }
        LockStatus lockStatus = level2Configuration.getSelectedOption().getLockStatus();
        if (LockStatus.LOCKABLE.equals(lockStatus)) {
            lockStatus = LockStatus.LOCKED;
        } else if (LockStatus.LOCKED.equals(lockStatus)) {
            lockStatus = LockStatus.LOCKABLE;
        } else {
            lockStatus = LockStatus.UNLOCKABLE;
        }
        // Single option settings switch lock status.
        level2Configuration.getSelectedOption().setLockStatus(lockStatus);
        OptionConfiguration.Option funcItem = null;
        // Finds the level 1 option whose next-level configuration is this exact level 2 instance,
        // compared by reference.
        if (level1Configuration instanceof OptionConfiguration) {
            for (OptionConfiguration.Option item : ((OptionConfiguration) level1Configuration).getOptions()) {
                if (level2Configuration == item.getNextLevelConfiguration()) {
                    funcItem = item;
                    break;
                }
            }
        }
        // Without a matching option the new lock status stays set, but the view is not redrawn and
        // changeValue is not called.
        if (funcItem == null) {
            return true;
        }
        invalidate();
        // changeValue receives the matching level 1 option's current value, not a new one.
        level1Configuration.changeValue(funcItem.getValue());
        return true;
    }

    /**
     * Stores the UI type for getLockStatusCenterY before the subclass lays itself out again.
     */
    public void onUitype(UiType uiType) {
        this.uiType = uiType;
        refreshLayout(uiType);
    }

    abstract void refreshLayout(UiType uiType);

    /**
     * set visible.
     *
     * @param onLevel2ConfigurationVisibilityChangeListener the visibility change listener.
     */
    @Override
    public void setOnLevel2ConfigurationVisibilityChangeListener(
        VisibilityChangeListener onLevel2ConfigurationVisibilityChangeListener) {
        this.onLevel2ConfigurationVisibilityChangeListener = onLevel2ConfigurationVisibilityChangeListener;
    }

    @Override
    public void setPressed(boolean press) {
        super.setPressed(press);
    }

    private void setRotationDegree(int degree) {
        currentRotateDegree = degree;
        invalidate();
    }

    /**
     * rotate current view layout according to the orientation ui expected.
     *
     * @param changed orientation changed event.
     */
    public void setViewLayout(@NonNull final GlobalChangeEvent.OrientationChanged changed) {
        // An orientation of -1 is ignored, as is one equal to currentOrientation, so repeated
        // events cause no rotation.
        if (changed.getOrientationChanged() == -1) {
            return;
        }
        if (changed.getOrientationChanged() == currentOrientation) {
            return;
        }
        currentOrientation = changed.getOrientationChanged();
        // The second argument is false only for events flagged as produced by a register call.
        rotateHelper.setRotation(currentOrientation, !changed.isProducedByRegisterCall());
        invalidate();
    }

    @Override
    public void update() {
        if (level2Configuration == null) {
            return;
        }
        // An enabled item gets full opacity; a disabled one is half transparent, disabled and
        // unchosen only when isGray, but its level 2 view is hidden and the listener is told in
        // every disabled case.
        if (level2Configuration.isEnabled()) {
            setAlpha(1.0F);
            setEnabled(true);
        } else {
            if (level2Configuration.isGray()) {
                setAlpha(TRANSLUCENT_ALPHA);
                setEnabled(false);
                setChooseState(false);
            }
            if (level2Configuration.getView() != null) {
                level2Configuration.getView().setVisibility(View.GONE);
            }
            if (onLevel2ConfigurationVisibilityChangeListener != null) {
                onLevel2ConfigurationVisibilityChangeListener.onVisibilityChanged(false);
            }
        }
        // invalidate must run on the UI thread, so it goes through runOnMainThread.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run () {
                invalidate();
            }
        });
    }

    /**
     * Update UI according to different states.
     */
    abstract void updateUi();

    /**
     * Subscriber to deal the information about the orientation.
     */
    public class OrientationChangeListener {
        /**
         * With sticky set to false, registration delivers no stored event; onAttachedToWindow
         * applies the sticky orientation by hand instead.
         */
        @Subscribe(sticky = false)
        public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
            setViewLayout(event);
        }
    }

    /**
     * Static form of setRotationDegree, called by the rotation callbacks.
     */
    public static void handleRotation(AbstractOptionView view, int degree) {
        // Lets rotation callbacks outside the instance reach the private setter, which stores the
        // degree and redraws.
        view.setRotationDegree(degree);
    }
}
