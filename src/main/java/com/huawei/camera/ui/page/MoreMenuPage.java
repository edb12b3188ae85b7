/*
 * Builds the scrollable options menu from a layout once, then shows, hides and animates it. Its
 * button opens a confirmation dialog that resets the beauty, menu, watermark and colour-effect
 * settings, then closes the menu. While the menu is up, a navigation-bar listener keeps the bottom
 * padding in step with the bar; resume and flyInAnimation register it and pause removes it. The
 * fly-in collects every visible MenuItemLayout, hides them and starts a staggered animation after
 * a delay. The fly-out animates only the items on screen, then closes the menu through UiManager
 * and pauses this page.
 */
package com.huawei.camera.ui.page;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ScrollView;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.ui.BounceScrollView;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera2.ui.menu.list.MenuItemLayout;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.DialogUtil;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.UIUtil;
import com.huawei.watermark.WatermarkDelegate;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuPage implements TranslationPage {

    /**
     * Root of the inflated layout; visibility, padding, background and position all act on this
     * view, not on its children.
     */
    private ViewGroup mLayout;
    /**
     * Scroll container looked up by R.id.more_options; its touch handling is switched off for as
     * long as either fly animation runs.
     */
    private BounceScrollView mBounceScrollView;
    private UiManager mUiManager;
    private ParameterManager mParameterManager;

    public static final int ANIMATION_FLY_IN_DELAY_MS = 0;
    public static final int ANIMATION_FLY_IN_MIN_DURATION_MS = 433;
    public static final int ANIMATION_FLY_OUT_MIN_DURATION_MS = 233;
    public static final int ANIMATION_INTERVAL_DURATION_MS = 33;

    /**
     * Nothing is reset on click; the reset runs only from the dialog's positive callback.
     */
    private View.OnClickListener mOnRestoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Runnable positiveButtonListener = new Runnable() {
                @Override
                public void run() {
                    // The stores are reset one after another, and hideMenu runs last, so the menu
                    // closes only after every reset call has returned.
                    BeautyMeImpl.instance().restore(1);
                    mParameterManager.restoreMenuParameters();
                    WatermarkDelegate.clearAllUserCacheAndSettingData(mLayout.getContext());
                    mUiManager.restoreColorEffectShownState();
                    mUiManager.restoreMakeupColorEffectShownState();
                    mUiManager.hideMenu();
                }
            };
            // An empty runnable passed for both the negative slot and the next slot, so either
            // path leaves all settings unchanged.
            Runnable negativeButtonListener = new Runnable() {
                @Override
                public void run() {
                }
            };
            DialogUtil.initDialog(mLayout.getContext(), R.string.settings_default_confirm_message, 0,
                     positiveButtonListener, negativeButtonListener,
                     negativeButtonListener, null);
        }
    };

    /**
     * Registered only between resume or flyInAnimation and pause, so padding follows the bar only
     * while this page is active.
     */
    private UiManager.NavigationBarVisibilityListener mNavigationBarVisibilityListener =
            new UiManager.NavigationBarVisibilityListener() {
                @Override
                public void onNavigationBarVisibilityChanged(int visibility) {
                    resizeLayout(visibility);
                }
            };

    /**
     * The layout must contain a BounceScrollView with id more_options and a Button with id
     * everything_set_default, or the casts and lookups here fail.
     */
    public MoreMenuPage(UiManager uiManager, int layoutId, ViewInflater viewInflater) {
        mUiManager = uiManager;
        mParameterManager = mUiManager.getCameraContext().getParameterManager();
        mLayout = (ViewGroup) viewInflater.inflate(layoutId);
        mBounceScrollView = (BounceScrollView) mLayout.findViewById(R.id.more_options);
        ((Button) mLayout.findViewById(R.id.everything_set_default)).setOnClickListener(mOnRestoreClickListener);
    }

    @Override
    public void hide() {
        mLayout.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reserves room under the menu for the bottom buttons. VISIBLE gives a bottom padding of the
     * bottom_buttons_height dimension, and every other value, INVISIBLE or GONE, gives 0.
     */
    private void resizeLayout(int navbarVisibility) {
        if (navbarVisibility == View.VISIBLE) {
            mLayout.setPadding(0, 0, 0, AppUtil.getDimensionPixelSize(R.dimen.bottom_buttons_height));
        } else {
            mLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void resume() {
        // The listener is added before the current visibility is read, so a change between the two
        // steps still reaches resizeLayout.
        mUiManager.addNavigationBarVisibilityListener(mNavigationBarVisibilityListener);
        resizeLayout(mUiManager.getNavigationBarVisibility());
        // The scrollbar stays off for 500 ms after resume and is then turned back on by the posted
        // runnable.
        mBounceScrollView.setVerticalScrollBarEnabled(false);
        mBounceScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBounceScrollView.setVerticalScrollBarEnabled(true);
            }
        }, 500);

        show();
        // Asks accessibility services to move focus to the menu as it appears.
        mLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    @Override
    public void pause() {
        mUiManager.removeNavigationBarVisibilityListener(mNavigationBarVisibilityListener);
        hide();
    }

    /**
     * delay is the wait in ms before the items start animating; changeBg makes the background fade
     * in with them.
     */
    public void flyInAnimation(int delay, boolean changeBg) {
        mUiManager.addNavigationBarVisibilityListener(mNavigationBarVisibilityListener);
        resizeLayout(mUiManager.getNavigationBarVisibility());
        mLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        final List<View> items = new ArrayList<View>();
        // Collects all visible items whether on screen or not; screenSize may be null because it
        // is read only when onlyOnShownScreen is true.
        initItems(mLayout, items, false, null);

        for (View view : items) {
            // The items are made invisible before show(), so none is drawn in its final place
            // before its animation starts.
            view.setVisibility(View.INVISIBLE);
            view.clearAnimation();
        }

        mBounceScrollView.setVerticalScrollBarEnabled(false);
        if (changeBg) {
            // The background starts transparent and gets its real colour only when the fade begins
            // inside the posted runnable.
            mLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        show();
        final boolean changeBgFinal = changeBg;
        mLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The returned animation time is reused for the background fade, so background and
                // items finish together.
                int animTime = UIUtil.moreMenuFlyInAnimation(items, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Touch and the scrollbar come back only when the animation ends. The two
                        // scrollTo calls move one pixel and back, leaving the view at its top.
                        mBounceScrollView.setCanHandleTouch(true);
                        mBounceScrollView.setVerticalScrollBarEnabled(true);
                        mBounceScrollView.scrollTo(0, 1);
                        mBounceScrollView.scrollTo(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // Blocks touch on the scroll view while the items move.
                        mBounceScrollView.setCanHandleTouch(false);
                    }
                });
                if (changeBgFinal) {
                    // The real colour is set first and then faded from alpha 0 to 1 over animTime
                    // ms.
                    mLayout.setBackgroundColor(AppUtil.getColor(R.color.background_normal));
                    doBackgroundFadeIn(animTime);
                }
            }
        }, delay);
    }

    private void doBackgroundFadeIn(int animTime) {
        Animation animOut = UIUtil.alphaAnimation(0, 1, animTime, -1);
        mLayout.startAnimation(animOut);
    }

    /**
     * Animates only the items currently on screen. When the animation ends the menu is hidden and
     * the page paused, which also removes the navigation-bar listener.
     */
    public void flyOutAnimation() {
        final List<View> items = new ArrayList<View>();
        initItems(mLayout, items, true, AppUtil.getScreenPixel());
        UIUtil.moreMenuFlyOutAnimation(items, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                mUiManager.hideMenu();
                pause();
                for (View view : items) {
                    // Items go back to VISIBLE after the page is hidden, so the next resume or
                    // fly-in starts from fully visible items.
                    view.setVisibility(View.VISIBLE);
                }
                mBounceScrollView.setCanHandleTouch(true);
            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
            }
            @Override
            public void onAnimationStart(Animation arg0) {
                mBounceScrollView.setCanHandleTouch(false);
            }
        });
    }

    /**
     * Initializes the items to all MenuItemLayouts Recursive.
     * @param parent
     *            the parent group whose children will be iterated.
     * @param items
     *            the output list for all MenuItemLayouts.
     * @param onlyOnShownScreen
     *            flag for whether filter the item into the list only which
     *            in/onScreen.
     * @param screenSize
     *            the size each item must be in.
     */
    private void initItems(View parent, List<View> items, boolean onlyOnShownScreen, Size screenSize) {
        // A view is collected only if it is a MenuItemLayout whose own visibility is VISIBLE.
        // Ancestors are not checked, and recursion below still runs for hidden or non-menu views.
        if (parent instanceof MenuItemLayout && parent.getVisibility() == View.VISIBLE) {
            if (onlyOnShownScreen) {
                int[] location = new int[2];
                // Window y of the item's top edge. The first accepted item must have y >= 0. Each
                // later item must have y plus its height greater than the first item's height, and
                // y at most the screen height. Example with a 120 px first item and a 1920 px
                // screen: y=900, height 120 passes (1020 > 120, 900 <= 1920); y=-200, height 150
                // fails (-50 > 120 is false).
                parent.getLocationOnScreen(location);
                // Always present the top item, or the items below the top item in case it's
                // height > the top item.
                if (items.size() == 0 ? (location[1] >= 0)
                        : ((location[1] + parent.getHeight()) > items.get(0).getHeight())) {
                    if (location[1] <= screenSize.mHeight) {
                        items.add(parent);
                    }
                }
            } else {
                items.add(parent);
            }
        }

        // Depth-first in child order, so items are added top to bottom as laid out in the XML
        // tree.
        if (parent instanceof ViewGroup) {
            int childCount = ((ViewGroup) parent).getChildCount();
            for (int idx = 0; idx < childCount; idx++) {
                initItems(((ViewGroup) parent).getChildAt(idx), items, onlyOnShownScreen, screenSize);
            }
        }
    }

    @Override
    public void onParameterChanged(Parameter param, boolean refresh) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the menu is visible; the fly-out then hides it when its
        // animation ends, not right away.
        boolean handled = (mLayout.getVisibility() == View.VISIBLE);
        if (handled) {
            flyOutAnimation();
        }
        return handled;
    }

    /**
     * Scrolls the more_options view to its top if the layout has one.
     */
    public void resetScrollPosition() {
        ScrollView scrollView = (ScrollView) mLayout
                .findViewById(R.id.more_options);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * The position accessors work on the root layout, so setX slides the whole page horizontally.
     */
    @Override
    public int getWidth() {
        return mLayout.getWidth();
    }

    @Override
    public float getX() {
        return mLayout.getX();
    }

    @Override
    public void setX(float x) {
        mLayout.setX(x);
    }

    @Override
    public boolean isVisible() {
        return mLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void enable(final boolean enabled) {
        enable(mLayout, enabled);
    }

    /**
     * Sets the flag on the view and then, depth-first, on every descendant, so disabled menus
     * cannot react to any input.
     */
    private void enable(View view, final boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                enable(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }
}
