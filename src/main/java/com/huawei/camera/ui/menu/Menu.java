/*
 * A zero-size placeholder View declared in a layout with a preferenceKey attribute. Once the
 * parameters are initialized, it builds the real menu view by reflection from that
 * MenuPreference's UI class. It then swaps itself out of its parent at the same index, handing
 * over its id, layout params, padding, content description, any pending visibility and any button
 * listener. After the swap it forwards visibility, parameter changes, capture-state changes and
 * fold or unfold events to the inflated view, which it reaches only through a weak reference.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.element.ButtonEventListener;
import com.huawei.camera.ui.element.ButtonEventNotifier;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

public class Menu extends View implements ButtonEventListener, ButtonEventNotifier, UiElement {
    private static final String TAG = "CAMERA3_" + Menu.class.getSimpleName();

    /**
     * Held weakly. When the reference is null or cleared, getView returns null and getVisibility
     * falls back to the placeholder's own value.
     */
    private WeakReference<View> mInflatedViewRef;
    /**
     * -1 means setVisibility has not been called before inflation, so inflate leaves the new
     * view's visibility as inflated.
     */
    private int mVisibility = -1;
    private String mMenuPreferenceKey;
    private String mContentDescription;
    private CameraContext mCameraContext;

    /**
     * Each UI class named by a MenuPreference must have a public constructor taking (Context,
     * MenuPreference), or inflateMenu fails.
     */
    private static final Class<?>[] CTOR_SIGNATURE = {
            Context.class, MenuPreference.class
    };

    private ButtonEventListener mButtonEventListener = null;
    /**
     * Set only by an unfold that happens while the menu is visible; onFold forwards to the
     * inflated view and clears it only when it is set.
     */
    private boolean mHasBeenUnfold = false;

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuCommon, 0, 0);
        mMenuPreferenceKey = a.getString(R.styleable.MenuCommon_preferenceKey);
        mContentDescription = a.getString(R.styleable.MenuCommon_attrContentDescription);
        a.recycle();

        // Inflation is deferred through post because inflate needs a ViewGroup parent, and
        // getParent() is not set inside the constructor.
        post(mInflateRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as 0x0, so the placeholder takes no space before it is replaced.
        setMeasuredDimension(0, 0);
    }

    /**
     * Retries every 20 ms until the parameters are initialized. If the ParameterManager is null,
     * it stops without inflating and without posting again.
     */
    private Runnable mInflateRunnable = new Runnable() {
        @Override
        public void run() {
            ParameterManager parameterManager = mCameraContext.getParameterManager();
            if (parameterManager != null) {
                if (!parameterManager.isParameterInitialized()) {
                    postDelayed(mInflateRunnable, 20);
                } else {
                    inflate();
                }
            }
        }
    };

    /**
     * Throws if the parent is not a ViewGroup or the preference key is empty, so a misconfigured
     * layout fails loudly.
     */
    private void inflate() {
        ViewParent viewParent = getParent();
        if (viewParent == null || !(viewParent instanceof ViewGroup)) {
            throw new IllegalStateException("Menu must have a non-null ViewGroup viewParent");
        }
        if (StringUtil.isEmptyString(mMenuPreferenceKey)) {
            throw new IllegalArgumentException("Menu must have a MenuPreference");
        }
        ViewGroup gridRow = (ViewGroup) viewParent;
        View view = inflateMenu(mMenuPreferenceKey);
        AssertUtil.Assert(view != null);
        // Applies a visibility requested while the placeholder was still waiting to inflate.
        if (mVisibility != -1) {
            view.setVisibility(mVisibility);
        }
        // The listener is passed on only here. setButtonEventListener only stores it, so calls
        // made after inflation never reach the inflated view.
        if (null != mButtonEventListener && view instanceof ButtonEventNotifier) {
            ((ButtonEventNotifier) view).setButtonEventListener(mButtonEventListener);
        }
        view.setContentDescription(mContentDescription);
        // Put the view in the same layout with the same size as this placeholder view
        ViewGroup.LayoutParams params = getLayoutParams();
        // Copy the ID from this placeholder so it can be found as before.
        view.setId(getId());
        // The index is read before removal so the replacement takes the placeholder's slot.
        // removeViewInLayout removes it without requesting a layout, and addView then requests
        // one.
        int index = gridRow.indexOfChild(this);
        gridRow.removeViewInLayout(this);
        if (null != params) {
            gridRow.addView(view, index, params);
        } else {
            // The placeholder had no LayoutParams. Add the view to the viewgroup
            // and let it use the defaults.
            gridRow.addView(view, index);
        }
        // The placeholder's padding is copied so the inflated view keeps the spacing given in XML.
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The placeholder is no longer in the hierarchy, so this weak reference is the only link
        // the forwarding methods have to the real view.
        mInflatedViewRef = new WeakReference<View>(view);
    }

    /**
     * Looks up the preference, calls its UI class's (Context, MenuPreference) constructor and
     * returns that MenuUi's view. Any exception, including a missing preference, a missing
     * constructor or a class that is not a MenuUi, is logged and rethrown as a RuntimeException.
     */
    private View inflateMenu(String key) {
        MenuPreference preference = mCameraContext.getParameterManager()
                .findMenuPreferenceByKey(key);
        Object[] ctorParamObjects = {
                getContext(), preference
        };
        MenuUi menu;
        try {
            Class<?> uiClass = preference.getUiClass();
            Constructor<?> ctor = uiClass.getConstructor(CTOR_SIGNATURE);
            menu = (MenuUi) ctor.newInstance(ctorParamObjects);
            return menu.getView();
        } catch (Exception e) {
            Log.e(TAG, "inflateMenu error got Exception:", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Does not call super, so the placeholder's own visibility stays unchanged; the value is kept
     * for inflate and applied to the inflated view if it still exists.
     */
    @Override
    public void setVisibility(int visibility) {
        mVisibility = visibility;
        if (mInflatedViewRef != null) {
            View view = mInflatedViewRef.get();
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    @Override
    public void onShow() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        setVisibility(View.GONE);
    }

    /**
     * Forwards only when the inflated view is a UiElement; otherwise the change is dropped.
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        View view = getView();
        if ((view != null) && (view instanceof UiElement)) {
            ((UiElement) view).onParameterChanged(parameter, setToDeviceImmediately);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        View view = getView();
        if ((view != null) && (view instanceof UiElement)) {
            ((UiElement) view).onCaptureStateChanged(state);
        }
    }

    public View getView() {
        return (mInflatedViewRef == null) ? null : mInflatedViewRef.get();
    }

    /**
     * Reports the inflated view's visibility while it is reachable, and the placeholder's
     * otherwise.
     */
    @Override
    public int getVisibility() {
        int result;
        if (mInflatedViewRef == null) {
            result = super.getVisibility();
        } else {
            View view = mInflatedViewRef.get();
            result = (view == null) ? super.getVisibility() : view.getVisibility();
        }
        return result;
    }

    @Override
    public void onFold() {
        if (mInflatedViewRef != null && mHasBeenUnfold) {
            mHasBeenUnfold = false;
            if (mInflatedViewRef.get() instanceof ButtonEventListener) {
                ((ButtonEventListener) mInflatedViewRef.get()).onFold();
            }
        }
    }

    /**
     * Forwards every unfold once a view has been inflated, but records the unfold only when the
     * menu is visible at that moment, which decides whether the next fold is forwarded.
     */
    @Override
    public void onUnfold(int level, Rect rect) {
        if (mInflatedViewRef != null) {
            if (getVisibility() == View.VISIBLE) {
                mHasBeenUnfold = true;
            }
            if (mInflatedViewRef.get() instanceof ButtonEventListener) {
                ((ButtonEventListener) mInflatedViewRef.get()).onUnfold(level, rect);
            }
        }
    }

    /**
     * Stored for inflate only and never passed to an already inflated view.
     */
    @Override
    public void setButtonEventListener(ButtonEventListener buttonEventListener) {
        mButtonEventListener = buttonEventListener;
    }
}
