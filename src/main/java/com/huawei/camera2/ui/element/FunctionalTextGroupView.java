/*
 * A LinearLayout that inflates a title and description TextView pair, styles them by an expand
 * flag, and adds press alpha, anti-color drawable states and rotation. Rotation is set up either
 * from styleable attrs or by the three-argument constructor, which always creates a RotateHelper
 * and can bypass the 180-only rule. On attach, when the anti-color helper exists, it applies the
 * current orientation and registers a BusReceiver for background and orientation events; detach
 * unregisters it. A lifecycle callback reapplies the stored orientation on resume when
 * ProductTypeUtil.isAltaProduct() is true, and removes itself on destroy.
 */
package com.huawei.camera2.ui.element;

import norrato.MultiChangeListener;

import styleable.StyleableAttrs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.uiservice.util.AntiColorHelper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.camera2.utils.RotationUtil;

import org.greenrobot.eventbus.Subscribe;


/**
 * Text group with title and description that supports antiColor, rotation and press alpha.
 */
public class FunctionalTextGroupView extends LinearLayout {
    private static final String TAG = FunctionalTextGroupView.class.getSimpleName();
    /**
     * Alpha while pressed and enabled; released or reset views get 1.0.
     */
    private static final float PRESS_ALPHA = 0.5f;
    /**
     * Sizes are in dip: the title is 12 by default and 11 when setTitleText gets isBigger; the
     * expanded description is 10.
     */
    private static final float TEXT_SIZE_TWELVE = 12.0f;
    private static final float TEXT_SIZE_TEN = 10.0f;
    private static final float TEXT_SIZE_ELEVEN = 11.0f;
    private AntiColorHelper antiColorHelper;
    private AntiColorHelper.DrawableStateController drawableStateController;
    private TextView desText;
    private TextView titleText;
    /**
     * Expanded views show the description with its own colors; collapsed views keep it GONE.
     */
    private boolean isExpand;
    private boolean isBusRegistered;
    private BusReceiver busReceiver = new BusReceiver();
    private ActivityLifeCycleService lifeCycleService;
    /**
     * When true, every orientation is applied as-is and the 180-only rule is ignored; only the
     * three-argument constructor sets it.
     */
    private boolean isShouldRotate = false;
    private RotateHelper rotateHelper;
    /**
     * Last orientation from the bus, stored even in 180-only mode, so resume recomputes the
     * collapsed rotation.
     */
    private int orientation;
    private boolean isRotateOnlyIn180;
    private final ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            // Applies without animation, and only when ProductTypeUtil.isAltaProduct() is true.
            if (ProductTypeUtil.isAltaProduct()) {
                setOrientationDirectly(orientation);
            }
        }

        @Override
        public void onDestroy() {
            if (lifeCycleService != null) {
                lifeCycleService.removeCallback(lifeCycleCallback);
            }
        }
    };

    /**
     * Functional text group constructor.
     * @param context context
     */
    public FunctionalTextGroupView(Context context) {
        this(context, null);
    }

    /**
     * Functional text group constructor.
     * @param context context
     * @param attrs attrs
     */
    public FunctionalTextGroupView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, false);
    }

    /**
     * Functional text group constructor.
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr defStyleAttr
     * @param isExpand     whether extends
     */
    public FunctionalTextGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            boolean isExpand) {
        super(context, attrs, defStyleAttr);
        this.isExpand = isExpand;
        // Created unconditionally and never cleared in this class, so the attach and detach bus
        // paths run for every instance.
        antiColorHelper = new AntiColorHelper(this);
        if (attrs == null) {
            isRotateOnlyIn180 = false;
            rotateHelper = null;
        } else {
            // Index 1 is the rotate flag, defaulting to false here, and index 4 is the 180-only
            // flag.
            TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.ATTRS);
            boolean isRotate = array.getBoolean(1, false);
            isRotateOnlyIn180 = array.getBoolean(4, false);
            array.recycle();
            // Without the rotate attr, rotateHelper is null and orientation events are logged and
            // ignored.
            rotateHelper = isRotate ? new RotateHelper(new MultiChangeListener(this, 2)) : null;
        }
        // Runs after isExpand is set because initView reads it to pick sizes and visibility.
        initView(context);
    }

    /**
     * Functional text group constructor with auto-rotate.
     * @param context context
     * @param isShouldRotate isShouldRotate
     * @param isExpand whether expand
     */
    public FunctionalTextGroupView(Context context, boolean isShouldRotate, boolean isExpand) {
        // The delegated constructor leaves rotateHelper null because attrs is null; it is replaced
        // here, so rotation is always on for this constructor.
        this(context, null, 0, isExpand);
        rotateHelper = new RotateHelper(new MultiChangeListener(this, 2));
        this.isShouldRotate = isShouldRotate;
        this.isExpand = isExpand;
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates into this view; the setters below use title_text and des_text without null
        // checks, so the layout must contain both.
        layoutInflater.inflate(R.layout.layout_camera_functional_text_group_view, this, true);
        titleText = (TextView) findViewById(R.id.title_text);
        desText = (TextView) findViewById(R.id.des_text);
        if (isExpand) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_TWELVE);
            titleText.setTextColor(getContext().getColorStateList(R.color.color_text_expand));
            desText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_TEN);
            desText.setTextColor(getContext().getColorStateList(R.color.csr_color_text));
        } else {
            // Collapsed: the description is hidden and given the 12dip size.
            desText.setVisibility(View.GONE);
            desText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE_TWELVE);
        }
        // Resume handling exists only when the context is a BusController with platform and
        // lifecycle services.
        if (context instanceof BusController) {
            PlatformService service = ((BusController) context).getCameraEnvironment().get(PlatformService.class);
            if (service != null) {
                lifeCycleService = service.getService(ActivityLifeCycleService.class);
                if (lifeCycleService != null) {
                    lifeCycleService.addCallback(lifeCycleCallback);
                }
            }
        }
    }

    private void setDrawableStateController() {
        // The controller is created once and reused on every later drawable-state pass.
        if (drawableStateController != null) {
            Log.debug(TAG, "setDrawableStateController drawableStateController != null return.");
            return;
        }
        drawableStateController = new AntiColorHelper.DrawableStateController() {
            @Override
            public int[] mergeDrawableStates(int[] baseState, int[] additionalState) {
                return View.mergeDrawableStates(baseState, additionalState);
            }

            @Override
            public int[] onCreateDrawableState(int extraSpace) {
                // Calls LinearLayout's own method so AntiColorHelper does not recurse into this
                // override.
                return FunctionalTextGroupView.super.onCreateDrawableState(extraSpace);
            }
        };
    }

    private void setOrientationDirectly(int rotation) {
        if (rotateHelper == null) {
            Log.error(TAG, "setOrientationDirectly rotateHelper == null return.");
            return;
        }
        // Example: in 180-only mode, 90 becomes 0 and 180 stays 180; with isShouldRotate, 90 stays
        // 90.
        if (isShouldRotate) {
            rotateHelper.setRotation(rotation, false);
        } else if (isRotateOnlyIn180 && rotation % 180 != 0) {
            rotateHelper.setRotation(0, false);
        } else {
            rotateHelper.setRotation(rotation, false);
        }
    }

    /**
     * Get desText.
     *
     * @return TextView
     */
    public TextView getDesText() {
        return desText;
    }

    /**
     * Get titleText.
     *
     * @return TextView
     */
    public TextView getTitleText() {
        return titleText;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // if already registered, do not re-register.
        if (isBusRegistered) {
            return;
        }

        // Registration depends on antiColorHelper; the orientation subscription is not sticky, so
        // the current event is applied by hand before registering.
        if (antiColorHelper != null) {
            Bus bus = ActivityUtil.getBus(getContext());
            if (bus != null) {
                isBusRegistered = true;
                busReceiver.onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
                bus.register(busReceiver);
            }
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (antiColorHelper != null) {
            setDrawableStateController();
            drawableState = antiColorHelper.createDrawableState(extraSpace, drawableStateController);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isBusRegistered) {
            return;
        }
        // Mirrors the attach condition, so only a receiver registered under it is removed.
        if (antiColorHelper != null) {
            Bus bus = ActivityUtil.getBus(getContext());
            if (bus != null) {
                bus.unregister(busReceiver);
                isBusRegistered = false;
            }
        }
    }

    /**
     * Set desText value.
     *
     * @param text text
     */
    public void setDesText(String text) {
        // Collapsed views re-hide the description on every set; expanded views keep whatever
        // visibility they have.
        if (!isExpand) {
            desText.setVisibility(View.GONE);
        }
        desText.setText(text);
    }

    /**
     * Set desText color state list.
     *
     * @param color color state list
     */
    public void setDesTextColor(ColorStateList color) {
        desText.setTextColor(color);
    }

    /**
     * Set titleText color.
     *
     * @param color color
     */
    public void setGroupTextColor(int color) {
        titleText.setTextColor(color);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A hardware layer is set only on the change to pressed; releasing, or pressing an already
        // pressed view, clears it. buildLayer is called only when attached because View.buildLayer
        // throws otherwise.
        if (!isPressed() && pressed) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (isAttachedToWindow()) {
                buildLayer();
            }
        } else {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // When disabled, the layer type still changes but the pressed state and alpha do not.
        if (!isEnabled()) {
            return;
        }
        super.setPressed(pressed);
        // Reads the state back after super.setPressed, so alpha matches the state actually stored.
        setAlpha(isPressed() ? PRESS_ALPHA : 1.0f);
    }

    /**
     * Set titleText value and whether it uses the bigger size.
     *
     * @param text text
     * @param isBigger whether titleText is bigger
     */
    public void setTitleText(String text, boolean isBigger) {
        if (!isExpand) {
            desText.setVisibility(View.GONE);
        }
        // isBigger selects 11dip, otherwise 12dip.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isBigger
                ? TEXT_SIZE_ELEVEN : TEXT_SIZE_TWELVE);
        titleText.setText(text);
    }

    /**
     * Set titleText color state list.
     *
     * @param color color state list
     */
    public void setTitleTextColor(ColorStateList color) {
        titleText.setTextColor(color);
    }

    /**
     * Bus receiver.
     */
    public class BusReceiver {
        /**
         * Main view anti color background update call.
         *
         * @param event anti color background data
         */
        @Subscribe(sticky = true)
        public void onMainViewBackgroundChanged(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
            // Sticky, so the latest background arrives as soon as the receiver registers.
            if (antiColorHelper != null) {
                antiColorHelper.onAntiColorBackground(event);
            }
        }

        /**
         * Handler for device orientation change from bus.
         *
         * @param changed orientation data
         */
        @Subscribe(sticky = false)
        public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged changed) {
            if (rotateHelper == null) {
                Log.error(TAG, "onOrientationChanged rotateHelper == null return.");
                return;
            }
            // Unlike FunctionalImageView, no -1 check is done here, so any value is stored and
            // applied.
            orientation = changed.getOrientationChanged();
            if (isShouldRotate) {
                // Animation is skipped for events flagged as produced by a register call, and in
                // 180-only mode.
                boolean needAnimation = !isRotateOnlyIn180 && !changed.isProducedByRegisterCall();
                rotateHelper.setRotation(orientation, needAnimation);
            } else if (isRotateOnlyIn180 && orientation % 180 != 0) {
                // 180-only without isShouldRotate: 90 and 270 snap to 0 without animation.
                rotateHelper.setRotation(0, false);
            } else {
                boolean needAnimation = !isRotateOnlyIn180 && !changed.isProducedByRegisterCall();
                rotateHelper.setRotation(orientation, needAnimation);
            }
        }
    }
}
