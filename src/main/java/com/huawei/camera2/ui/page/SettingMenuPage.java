/*
 * Shows a full-screen settings page whose list is rebuilt from the current mode's settings-menu UI
 * elements, ordered by rank, with group titles, per-group dividers and a restore-default footer.
 * onCurrentModeChanged only stores the new mode and raises a flag, and the next show() runs
 * assemble and installs the result as the page view. Clicking an item either slides a child menu
 * in over the list or opens the item's child dialog, rotated to the screen orientation.
 * isInTranslateAnimation is shared by the show/hide animations and the child-menu slides, so it
 * blocks overlapping transitions and touches while any of them runs. Orientation events choose the
 * slide direction for show and hide and also rotate the dialog.
 */
package com.huawei.camera2.ui.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.beltevik.sdk.R;
import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.container.modeswitch.receiver.KeepSettingMenuReceiver;
import com.huawei.camera2.ui.element.CustomFlingListView;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.ui.element.MoveManager;
import com.huawei.camera2.ui.element.OrientationRelativeLayout;
import com.huawei.camera2.ui.menu.item.GroupTitleItem;
import com.huawei.camera2.ui.menu.item.MenuItem;
import com.huawei.camera2.ui.menu.item.RestoreDefaultItem;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.ui.menu.item.ToggleButtonMenuItem;
import com.huawei.camera2.ui.menu.list.CommonListMenu;
import com.huawei.camera2.ui.menu.list.MenuItemLayout;
import com.huawei.camera2.ui.menu.list.MultiMenuLayout;
import com.huawei.camera2.ui.menu.list.RadioListMenu;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-screen settings page that listens for mode changes; it must get initialize() before it is
 * shown, because the animations and child menus use the rotate layout found there.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
public class SettingMenuPage extends FullScreenPage implements IPluginManager.CurrentModeChangedListener, Page
{
    private static final String TAG = "OSGI_NCAM_" + SettingMenuPage.class.getSimpleName();

    /**
     * Length in milliseconds of the translate part of the show and hide animations.
     */
    public static final int DURATION_SHOW = 200;
    public static final int DURATION_HIDE = 200;
    /**
     * List menu created once in the constructor and cleared and refilled by assemble on every
     * rebuild, so the same instance is reused across modes.
     */
    protected CommonListMenu settingsMenu;
    /**
     * Sub-menu currently slid in over the list, or null while the top-level list is showing;
     * onBackPressed and the exit callbacks test it.
     */
    protected View childMenu;
    /**
     * Rebuilt by setTranslateAnimation before each show or hide, with a direction that depends on
     * the orientation.
     */
    private TranslateAnimation translateAnimation = null;
    protected OrientationRelativeLayout mSettingRotateLayout;
    /**
     * Set only when onPause actually pauses the page; hide() skips its animation while it is true.
     */
    private Boolean isOnPause = false;
    protected DialogRotate mDialogRotate;
    /**
     * Dialog builder of the last clicked item, filled by the click listener's lookup, or null when
     * that item has none.
     */
    private AlertDialog.Builder mChildDialog = null;
    /**
     * Last dialog shown from an item; hideImmediately and a non-visible setVisibility cancel it.
     */
    private AlertDialog mDialog;
    private KeepSettingMenuReceiver mKeepSettingMenuReceiver;
    private UserActionService userActionService;
    private AlphaAnimation hideAphaAnimation;
    /**
     * Fade-out length in milliseconds for hide.
     */
    private static final int HIDE_ALPHA_DURATION_HIDE = 150;
    /**
     * Fade-in length in milliseconds for show.
     */
    private static final int SHOW_ALPHA_DURATION_HIDE = 100;
    private AlphaAnimation showAphaAnimation;
    /**
     * Last valid angle from an orientation event; 0, 90, 180 and 270 select the slide direction,
     * and it starts at 0.
     */
    private int mCurrentOrientation;
    /**
     * Length in milliseconds of each child-menu slide; the list and the child move together over
     * this time.
     */
    private static final long MENU_SWITCH_AMIN_DURATION = 300;
    /**
     * True while a show/hide translate or a child-menu slide runs; the animation methods return
     * early and touches are intercepted while it is set.
     */
    private boolean isInTranslateAnimation;
    private ImageView mImageViewBack;
    /**
     * Refreshed at the end of every hide, if set.
     */
    private MoveManager mMoveManager;
    /**
     * Footer item; assemble removes it before clearing and adds it back after the items, so it
     * stays below the list.
     */
    private final RestoreDefaultItem restoreDefaultItem;
    /**
     * Outside listener that the restore item's own listener forwards to.
     */
    private RestoreDefaultItem.OnRestoreDefaultListener onRestoreDefaultListener;

    // tracks whether a show/hide translate animation is running
    Animation.AnimationListener animationlistener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Set on start so a second show/hide or child-menu switch cannot begin until this one
            // ends.
            isInTranslateAnimation = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cleared only here for show/hide, so input and transitions resume after the slide
            // ends.
            isInTranslateAnimation = false;
        }
    };

    /**
     * whether or not check if hide setting menu.
     * @return true is hide, false is don't hide
     */
    public boolean checkIfHideSettingMenu(){
        // Returns true unless the receiver exists and reports privacy entry; before initialize()
        // creates the receiver it always returns true.
        if(null == mKeepSettingMenuReceiver || !mKeepSettingMenuReceiver.isEnterPrivacy()) {
            return true;
        }
        return false;
    }

    /**
     * ready to hide settings menu if we don't NEED keep its visible.
     */
    public void resumeHideSettingMenu() {
        // Used when the page should close without animation, unless privacy entry requires it to
        // stay open.
        if (checkIfHideSettingMenu()) {
            hideImmediately();
        }
    }

    /**
     * Built once and reused for every hide; it fades from fully opaque to transparent.
     */
    private void initHideAlphaAnim () {
        // 0.0f to 1.0f in AlphaAnimation means from invisible to visible
        hideAphaAnimation = new AlphaAnimation(1f, 0f);
        hideAphaAnimation.setDuration(HIDE_ALPHA_DURATION_HIDE);
    }

    private void initShowAlphaAnim () {
        // Built once and reused for every show; it fades in from transparent.
        showAphaAnimation = new AlphaAnimation(0f, 1f);
        showAphaAnimation.setDuration(SHOW_ALPHA_DURATION_HIDE);
    }

    public SettingMenuPage(Context context) {
        this(context, null);
    }

    public SettingMenuPage(Context context, AttributeSet attrs) {
        // The menu is created before the back button lookup, because that button lives inside the
        // menu's layout.
        super(context, attrs);
        settingsMenu = new CommonListMenu(context);
        initHideAlphaAnim();
        initShowAlphaAnim();

        //Back button hides the page.
        mImageViewBack = settingsMenu.findViewById(R.id.iv_menu_back);
        // Goes through hide(), so the hide animation and the hide actions run as well.
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        //add restore default button start
        restoreDefaultItem = new RestoreDefaultItem(context);
        // Wraps the outside listener so the page can act between the pre-restore step and the
        // restore step.
        restoreDefaultItem.setOnRestoreDefaultListener(new RestoreDefaultItem.OnRestoreDefaultListener() {
            @Override
            public void onPreRestoreDefault() {
                onRestoreDefaultListener.onPreRestoreDefault();
            }

            @Override
            public void onRestoreDefault() {
                // Closes an open child menu, or otherwise leaves the page, before the outside
                // listener restores the values.
                onBackPressed();
                onRestoreDefaultListener.onRestoreDefault();
            }
        });
        //add restore default button end

        if(mDialogRotate == null) {
            mDialogRotate = new DialogRotate();
        }
    }

    /**
     * Must be set before the restore item fires, since the wrapper forwards both calls here.
     */
    public void setOnRestoreDefaultListener(RestoreDefaultItem.OnRestoreDefaultListener listener) {
        this.onRestoreDefaultListener = listener;
    }


    /**
     * bind necessary param to SettingMenuPage object
     * @param activity Activity
     * @param service  PlatformService
     */
    public void initialize(Context activity, PlatformService service) {
        // The user-action service feeds both the restore item and the show/hide reports.
        userActionService = service.getService(UserActionService.class);
        restoreDefaultItem.initialize(userActionService);
        // Looked up in this page's own hierarchy; later animations, child menus and the
        // real-orientation checks all depend on it.
        mSettingRotateLayout = (OrientationRelativeLayout) findViewById(R.id.setting_menu_page_OrientationRelativeLayout);
        mSettingRotateLayout.setIsFullscreenRotate(true);
        // Created and started only once, even if initialize runs more than once.
        if (mKeepSettingMenuReceiver == null) {
            mKeepSettingMenuReceiver = new KeepSettingMenuReceiver(activity, service);
            mKeepSettingMenuReceiver.initial();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets hide() animate again after the page resumes.
        isOnPause = false;
    }

    /**
     * whether or not we have to hide settings menu.
     */
    @Override
    public void onPause() {
        // While privacy entry is active the whole pause is skipped, so the page stays as it is and
        // isOnPause stays false.
        if (!checkIfHideSettingMenu()) {
            return;
        }
        super.onPause();
        // Stops hide() from animating while paused.
        isOnPause = true;
    }

    /**
     * releases the restore default item's dialog rotation.
     */
    public void onDestroy() {
        // Releases the rotation held for the restore item's dialog.
        restoreDefaultItem.releaseDialogRotate();
    }

    @Override
    public void show() {
        Log.d(TAG, "SettingMenuPage show, mCurrentMode= " + mCurrentMode + ",mShouldAssembleWhenShown=" + mShouldAssembleWhenShown);
        // Rebuilds only after a mode change, so repeated shows reuse the existing list.
        if (mShouldAssembleWhenShown) {
            // This local shadows the field but holds the same list returned by assemble, or null
            // when there is no mode.
            View settingsMenu = assemble(mCurrentMode);
            // Wrapped with NONE as its main-UI area list and tagged for lookup.
            SimpleFullScreenView sfsView = new SimpleFullScreenView(settingsMenu, Collections.singletonList(FullScreenView.MainUiAears.NONE));
            sfsView.setTag("SettingsView");
            // With no mode nothing is installed, but the flag is still cleared below.
            if (settingsMenu != null) {
                setView(sfsView, mSettingRotateLayout);
            }
            invalidate();
            mShouldAssembleWhenShown = false;
        }
        super.show();
        // Landscape products show without the slide and fade.
        if(!CustomConfigurationUtil.isLandScapeProduct()){
            doShowAnim();
        }
        // The show action is reported only when the service also implements the callback.
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback)userActionService).onAction(UserActionService.UserAction.ACTION_SETTING_PAGE, "show");
        }
        // Tells the fling list that the page is now shown.
        View listMenu = findViewById(R.id.list_menu_item);
        if (listMenu instanceof CustomFlingListView) {
            ((CustomFlingListView) listMenu).onShow();
        }
    }


    private void setTranslateAnimation(int fromXDelta,
                                       int toXDelta,
                                       int fromYDelta,
                                       int toYDelta, int durationMillis) {
        // Deltas are in pixels, relative to the view's own position; the shared listener makes
        // start and end toggle isInTranslateAnimation.
        translateAnimation = new TranslateAnimation(fromXDelta, toXDelta,
                fromYDelta, toYDelta);
        translateAnimation.setDuration(durationMillis);
        translateAnimation.setInterpolator(AppUtil.getInterpolator(R.anim.cubic_bezier_interpolator_type_20_80));
        translateAnimation.setAnimationListener(animationlistener);
    }


    /**
     * Starts a quarter of the screen away and slides to rest while fading in. Example: at 0
     * degrees on a 1080-pixel-wide screen it slides from x=270 to 0 in 200 ms.
     */
    private void doShowAnim() {
        if(isInTranslateAnimation){
            return;
        }
        int realOritation = mSettingRotateLayout.getRealOrientation();
        switch (mCurrentOrientation){
            case  0:
                setTranslateAnimation(AppUtil.getScreenWidth() / 4, 0, 0, 0, DURATION_SHOW);
                break;
            case  90:
                setTranslateAnimation(0,0,-AppUtil.getScreenHeight() / 4,0, DURATION_SHOW);
                break;
            case  180:
                // At 180 degrees the layout's real orientation decides: 90 comes in from above,
                // 270 from below, and anything else from the right.
                if (realOritation == 90){
                    setTranslateAnimation(0,0,-AppUtil.getScreenHeight() / 4,0, DURATION_SHOW);
                }else if (realOritation == 270){
                    setTranslateAnimation(0,0,AppUtil.getScreenHeight() / 4,0, DURATION_SHOW);
                }else{
                    setTranslateAnimation(AppUtil.getScreenWidth() / 4, 0, 0, 0, DURATION_SHOW);
                }
                break;
            case  270:
                setTranslateAnimation(0,0,AppUtil.getScreenHeight() / 4,0, DURATION_SHOW);
                break;

        }
        // With false, each child keeps its own interpolator, so the translate uses the
        // cubic-bezier curve and the fade uses its default.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(showAphaAnimation);
        startAnimation(animationSet);
    }
    @Override
    public void hide() {
        // Hides first and then animates; while paused, or on landscape products, the page just
        // disappears.
        super.hide();
        if(!isOnPause && !CustomConfigurationUtil.isLandScapeProduct()){
            doHideAnim();
        }
        // The hide action is reported only when the service also implements the callback.
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback)userActionService).onAction(UserActionService.UserAction.ACTION_SETTING_PAGE, "hide");
        }
        // Tells the fling list that the page is hidden.
        View listMenu = findViewById(R.id.list_menu_item);
        if (listMenu instanceof CustomFlingListView) {
            ((CustomFlingListView) listMenu).onHide();
        }
        if(mMoveManager != null){
            // Lets the move manager refresh once the page is gone.
            mMoveManager.refresh();
        }
    }

    public void setMoveManager(MoveManager moveManager){
        mMoveManager = moveManager;
    }

    /**
     * Mirrors the show slide and moves a quarter of the screen outward. Example: at 90 degrees
     * with a 2340-pixel height it slides y from 0 to -585 in 200 ms.
     */
    private void doHideAnim() {
        if(isInTranslateAnimation){
            return;
        }
        int realOritation = mSettingRotateLayout.getRealOrientation();
        switch (mCurrentOrientation){
            case  0:
                setTranslateAnimation(0, AppUtil.getScreenWidth() / 4, 0, 0, DURATION_HIDE);
                break;
            case  90:
                setTranslateAnimation(0,0,0,-AppUtil.getScreenHeight() / 4, DURATION_HIDE);
                break;
            case  180:
                // At 180 degrees the real-orientation mapping differs from show: 0 leaves to the
                // right, 90 upward, and anything else downward.
                if (realOritation == 0) {
                    setTranslateAnimation(0, AppUtil.getScreenWidth() / 4, 0, 0, DURATION_HIDE);
                }else if (realOritation == 90){
                    setTranslateAnimation(0,0,0,-AppUtil.getScreenHeight() / 4, DURATION_HIDE);
                }else{
                    setTranslateAnimation(0,0,0,AppUtil.getScreenHeight() / 4, DURATION_HIDE);
                }
                break;
            case  270:
                setTranslateAnimation(0,0,0,AppUtil.getScreenHeight() / 4, DURATION_HIDE);
                break;
        }
        // Pairs the slide with the 150 ms fade-out; each keeps its own interpolator.
        final AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(hideAphaAnimation);
        startAnimation(animationSet);

    }

    @Override
    public void hideImmediately() {
        // Besides hiding, it closes any open child menu and cancels an open item dialog.
        super.hideImmediately();
        exitChildMenu();
        if(mDialog != null){
            mDialog.cancel();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Ensure onHide is executed only once
        if (getVisibility() == visibility) {
            return;
        }

        super.setVisibility(visibility);

        // Both INVISIBLE and GONE count as hidden, and either one closes the child menu and
        // cancels the dialog.
        if (visibility != View.VISIBLE) {
            // onHide()
            exitChildMenu();
            if(mDialog != null){
                mDialog.cancel();
            }
        }
    }

    // size of titleGroupTypeList :general title + advance title + end group pos value
    // titleGroupTypeList  [general title, advance title, end group pos]
    // such as: setDividerVisibility([3, 4, 6])
    private void setDividerVisibility(int[] titleGroupTypeList) {
        // Each pair of neighbouring boundaries [a[i], a[i+1]) is one group. Example [0,4,9]: items
        // 0 to 3 get dividers except 3, and items 4 to 8 get dividers except 8. The loop stops at
        // the first pair that is not strictly increasing, which leaves the later groups untouched.
        CommonListMenu.MenuView view;
        for(int i = 0; i < titleGroupTypeList.length - 1; i++) {
            if (titleGroupTypeList[i] >= titleGroupTypeList[i + 1]) {
                return;
            }

            for (int j = titleGroupTypeList[i]; j < titleGroupTypeList[i + 1]; j++) {
                view = settingsMenu.get(j);
                // Only MenuItem views carry a divider; other rows are skipped.
                if (view.getView() instanceof MenuItem) {
                    if (j == titleGroupTypeList[i + 1] - 1) {
                        ((MenuItem) view.getView()).setDividerVisibility(false);
                    } else {
                        ((MenuItem) view.getView()).setDividerVisibility(true);
                    }
                }
            }
        }
    }

    @Override
    public List<FullScreenView.MainUiAears> needHideAreas() {
        // The page covers the main UI area, so that area is reported for hiding.
        List<FullScreenView.MainUiAears> hideAears = new ArrayList<>();
        hideAears.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
        return hideAears;
    }

    @Override
    public boolean onBackPressed() {
        // With a child menu open, back closes the child and consumes the event instead of leaving
        // the page.
        if (childMenu != null) {
            exitChildMenu();

            // Shows the list at once, even before exitChildMenu's slide brings it back into place.
            contentView.setVisibility(VISIBLE);

            return true;
        }
        return super.onBackPressed();
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All touches stop at this page while a slide runs, so children get no input
        // mid-transition.
        return super.onInterceptTouchEvent(ev) || isInTranslateAnimation;
    }

    /**
     * Pushes the list left by the layout width, and once that slide starts it adds the child at
     * the right edge and slides it to 0. Both slides run for 300 ms, so they move side by side.
     */
    private void enterChildMenu(View newChildMenu) {
        // Ignored while another slide runs, so rapid clicks cannot stack transitions.
        if(isInTranslateAnimation){
            return;
        }
        if (childMenu != null) {
            // A previous child is removed before the new one replaces it.
            mSettingRotateLayout.removeView(childMenu);
        }
        childMenu = newChildMenu;
        if (contentView != null) {
            contentView
                    .animate()
                    .translationX(-mSettingRotateLayout.getWidth())
                    .setDuration(MENU_SWITCH_AMIN_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isInTranslateAnimation = true;

                            // The field can be cleared by an exit before this start callback runs.
                            if (null == childMenu) {
                                return;
                            }
                            // Hidden while it is re-added and moved off to the right, then shown;
                            // the remove before the add keeps it from having two parents.
                            childMenu.setVisibility(View.INVISIBLE);
                            mSettingRotateLayout.removeView(childMenu);
                            mSettingRotateLayout.addView(childMenu, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            childMenu.setX(mSettingRotateLayout.getWidth());
                            childMenu.setVisibility(View.VISIBLE);
                            childMenu.requestFocus();
                            // Slides in from x equal to the layout width down to 0.
                            childMenu.animate().translationX(0)
                                    .setDuration(MENU_SWITCH_AMIN_DURATION)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (null != childMenu) {
                                                childMenu.clearAnimation();
                                            }
                                        }
                                    }).start();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isInTranslateAnimation = false;
                            // Once the list is off screen it becomes GONE, so only the child takes
                            // space and input.
                            contentView.setVisibility(View.GONE);
                            contentView.clearAnimation();
                        }
                    }).start();
        }
    }

    /**
     * Reverses enterChildMenu: the child slides right off screen while the list is placed at minus
     * the width and slides back to 0. Does nothing without a child or during another slide.
     */
    public void exitChildMenu() {
         if(isInTranslateAnimation){
            return;
        }
        if (childMenu != null) {
            childMenu.animate()
                    .translationX(mSettingRotateLayout.getWidth())
                    .setDuration(MENU_SWITCH_AMIN_DURATION)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            isInTranslateAnimation = true;
                            if (contentView != null) {
                                // The list starts fully off to the left, so it enters in step with
                                // the child leaving.
                                contentView.setX(-mSettingRotateLayout.getWidth());
                                contentView.setVisibility(View.VISIBLE);
                                contentView.animate().translationX(0)
                                        .setDuration(MENU_SWITCH_AMIN_DURATION)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (null != contentView) {
                                                    contentView.clearAnimation();
                                                }
                                            }
                                        }).start();

                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Unblocks input and transitions only after the child has fully left.
                            isInTranslateAnimation = false;

                            if (childMenu != null) {
                                childMenu.clearAnimation();
                            }
                            // The child is removed and the field nulled only at the end, so back
                            // presses keep treating the child as open until then.
                            mSettingRotateLayout.removeView(childMenu);
                            childMenu = null;
                        }

                    }).start();
        }
    }

    // to know whether the mode plugin changes
    private ModePluginWrap mCurrentMode;
    /**
     * Deferred-rebuild flag, set on a mode change and cleared by show once the list is assembled.
     */
    private boolean mShouldAssembleWhenShown = false;

    @Override
    public void onCurrentModeChanged(ModePluginWrap newMode) {
        // Only records the mode; the list is rebuilt at the next show, so changes made while
        // hidden cost no layout work.
        mCurrentMode = newMode;
        this.mShouldAssembleWhenShown = true;
    }

    /**
     * Clears the list, inserts each visible element by rank, adds the general title at the top
     * and, when needed, the advance title by rank, then fixes dividers, re-adds the footer and
     * wires the click and change listeners. Returns null for a null mode, after clearing.
     */
    private View assemble(ModePluginWrap newMode) {
        // assemble menu items
        // should remove the default footer view first, and then clean the common menu
        settingsMenu.removeFooterView(restoreDefaultItem);
        settingsMenu.clear();
        // A null mode leaves an empty list without a footer.
        if (null == newMode) {
            return null;
        }

        // Holds the rank of the last element appended at the end. An element is appended only when
        // no existing rank is greater, so this is the largest rank so far. Example ranks 5, 2, 9:
        // 5 is appended (max 5), 2 goes to index 0 (max stays 5), 9 is appended (max 9).
        int maxRank = 0;
        for (UiElement item : newMode.getUiElements(Location.SETTINGS_MENU)) {
            View view = item.getView();
            // Hidden or view-less elements are left out of the list, but their child views still
            // get exit callbacks below.
            if (null != view && view.getVisibility() == View.VISIBLE) {
                int rank = item.getRank();
                int currentCount = settingsMenu.getCount();
                int index = addItemByRank(view, rank, currentCount);
                if (index == currentCount) {
                    maxRank = rank;
                }
            }

            // Lets radio lists and multi-menu layouts close themselves through exitChildMenu.
            View childView = item.getChildView();
            if (childView instanceof RadioListMenu) {
                ((RadioListMenu) childView).setOnExitSelfCallback(onExitSelfCallback);
            }
            if (childView instanceof MultiMenuLayout) {
                ((MultiMenuLayout) childView).setOnExitSelfCallback(onExitVideoSelfCallback);
            }
        }
        //add first general title start
        GroupTitleItem generalTitleItem = new GroupTitleItem(getContext());
        generalTitleItem.setText(R.string.general);
        generalTitleItem.showTopDivideLine(false);
        // Always placed at index 0 whatever the item ranks are; its rank is what getIndex looks up
        // for the first group boundary.
        settingsMenu.addItem(0, generalTitleItem, UiRankConstant.SettingsMenu.GROUP_TITLE_GENERAL.ordinal());
        //add first general title end

        //add second advance title start
        if(maxRank > UiRankConstant.SettingsMenu.GROUP_TITLE_ADVANCE.ordinal()){
            // The title reads as video settings for video-capture modes and as capture settings
            // for any other mode. It is inserted by rank, so it falls between the lower-ranked
            // general items and the higher ones.
            GroupTitleItem advanceTitleItem = new GroupTitleItem(getContext());
            advanceTitleItem.setText(newMode.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE ? R.string.ListviewFirstLine_Setings_VideoSettings :R.string.ListviewFirstLine_Settings_CaptureSettings);
            addItemByRank(advanceTitleItem, UiRankConstant.SettingsMenu.GROUP_TITLE_ADVANCE.ordinal(), settingsMenu.getCount());
        }
        //add second advance title end

        //hide the divider of the last item in each group start
        int[] titleGroupTypeList = {
                settingsMenu.getIndex(UiRankConstant.SettingsMenu.GROUP_TITLE_GENERAL.ordinal()),
                settingsMenu.getIndex(UiRankConstant.SettingsMenu.GROUP_TITLE_ADVANCE.ordinal()),
                settingsMenu.getCount()
        };
        // Boundaries are the general title's index, the advance title's index and the item count,
        // so the last item in each group loses its divider.
        setDividerVisibility(titleGroupTypeList);
        //hide the divider of the last item in each group end

        //add restore default button start
        settingsMenu.addFooterView(restoreDefaultItem);
        //add restore default button end

        settingsMenu.update();
        // A new listener is set on each assemble; it captures newMode, so clicks resolve against
        // the mode that built the list.
        settingsMenu.setOnItemClickedListener(new CommonListMenu.OnItemClickedListener() {
            // Filled by getChildViewAndDialog on each click.
            private View mChildView;

            @Override
            public void onItemClicked(View item, int position) {
                // don't handle click event when the item is disabled
                if(!item.isEnabled()) {
                    return;
                }
                // Resets both targets, then fills them from the element whose view is the clicked
                // row.
                getChildViewAndDialog(item);
                // Any child view that is not a radio list slides in as a sub-menu; a radio-list
                // child or none falls through to the dialog path.
                if (mChildView != null && !(mChildView instanceof RadioListMenu)) {
                    enterChildMenu(mChildView);
                } else if (mChildDialog != null && mDialogRotate != null){
                    // Shows a new dialog only when none is showing, then hands it to the rotator
                    // and turns it to the current screen angle.
                    if (mDialog == null || !mDialog.isShowing()) {
                        mDialog = mChildDialog.show();
                        mDialogRotate.setDialog(mDialog);
                        // set menu in right position
                        setOrientation(mDialogRotate.getScreenOrientation(), true);
                    }
                }
            }

            // Scans every settings-menu element, so when two elements share a view the later one
            // wins.
            private void getChildViewAndDialog(View item) {
                mChildView = null;
                mChildDialog = null;
                for (UiElement uiElement : newMode.getUiElements(Location.SETTINGS_MENU)) {
                    if (uiElement.getView() == item) {
                        mChildView = uiElement.getChildView();
                        mChildDialog = uiElement.getChildDialog();
                    }
                }
            }
        });
        // Later configuration updates edit this list in place through the listener, with no full
        // rebuild.
        newMode.setOnItemChangeListener(Location.SETTINGS_MENU, new MenuItemChangeListener(settingsMenu));
        return settingsMenu;
    }

    /**
     * add item to menu with the specified rank.
     *
     * @param view view to be added
     * @param rank rank of the view
     */
    public int addItem(View view, int rank) {
        // Inserts before the first higher-ranked item, or appends, and returns the resulting
        // index.
        return addItemByRank(view, rank, settingsMenu.getCount());
    }

    /**
     * remove items with the specified rank.
     *
     * @param ranks ranks
     */
    public void removeItem(int... ranks) {
        // Removes every item whose rank is among those given.
        settingsMenu.removeItem(ranks);
    }

    /**
     * Inserts before the first item with a strictly greater rank, so an equal rank goes after the
     * items already there. Example ranks [2,5,9] with rank 5: it goes in at index 2, ahead of 9.
     * Returns currentCount when it appends.
     */
    private int addItemByRank(View view, int rank, int currentCount) {
        int index = 0;
        for (; index < currentCount; index++) {
            if (rank < settingsMenu.get(index).getRank()) {
                settingsMenu.addItem(index, view, rank);
                return index;
            }
        }
        // Appends only when the scan covered the whole menu.
        if (index == settingsMenu.getCount()) {
            settingsMenu.addItem(view, rank);
        }
        return index;
    }

    /**
     * Applies one item's configuration change to the list: toggle state, visibility and presence
     * by rank.
     */
    private static class MenuItemChangeListener implements MenuConfiguration.MenuConfigurationChangeListener{
        private CommonListMenu settingsMenu;

        public MenuItemChangeListener(CommonListMenu settingsMenu){
             this.settingsMenu = settingsMenu;
        }

        @Override
        public void changed(MenuConfiguration optionConfiguration) {
            if(null == optionConfiguration) {
                return;
            }
            View view = optionConfiguration.getView();
            if(view == null) {
                return;
            }
            // Toggle items get their enabled and gray state, and are checked only when the value
            // equals "on".
            if(view instanceof ToggleButtonMenuItem) {
                ((ToggleButtonMenuItem) view).setEnable(optionConfiguration.isEnabled(), optionConfiguration.isGray());
                ((ToggleButtonMenuItem) view).setChecked(optionConfiguration.getValue().equals("on"));
            }
            boolean visible = optionConfiguration.isVisible();

            // A single-line item stays only if its view is already visible as well.
            if (view instanceof SingleLineMenuItem) {
               visible = view.getVisibility() == View.VISIBLE && visible;
            }

            // Inserts before the first higher rank only when that rank is absent, since getIndex
            // returns -1 for a missing rank. This keeps a repeated change from adding the same
            // rank twice.
            if (visible) {
                int currentCount = settingsMenu.getCount();
                final int rank = optionConfiguration.getRank();
                int index = 0;
                for (; index < currentCount; index++) {
                    if (rank < settingsMenu.get(index).getRank() && settingsMenu.getIndex(rank) == -1) {
                        settingsMenu.addItem(index, view, rank);
                        break;
                    }
                }
                // After an insert the loop breaks with index below the new count, so the item is
                // appended only when no insert happened and the rank is still missing.
                if (index == settingsMenu.getCount() && settingsMenu.getIndex(rank) == -1) {
                    settingsMenu.addItem(view, rank);
                }
            } else {
                // A hidden item is removed by its rank.
                settingsMenu.removeItem(optionConfiguration.getRank());
            }
            // Brings the view's own visibility in line, so a later assemble skips views that are
            // not visible.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
   }

    /**
     * Closes the open child menu when a radio list asks to exit; it does nothing when no child is
     * open.
     */
    private RadioListMenu.OnExitSelfCallback onExitSelfCallback = new RadioListMenu.OnExitSelfCallback() {
        @Override
        public void onExitSelf() {
            if (childMenu != null) {
                exitChildMenu();
            }
        }
    };

    /**
     * The same exit handling, used for multi-menu layouts.
     */
    private MenuItemLayout.OnExitSelfCallback onExitVideoSelfCallback = new MenuItemLayout.OnExitSelfCallback() {
        @Override
        public void onExitSelf() {
            if (childMenu != null) {
                exitChildMenu();
            }
        }
    };

    /**
     * When scrolled back to the origin, re-enables the vertical scroll bar and
     * re-applies visibility; otherwise disables the vertical scroll bar.
     *
     * @param l    Current horizontal scroll origin.
     * @param t    Current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (l == 0 && t == 0) {
            setVerticalScrollBarEnabled(true);
            // Switching to INVISIBLE and back runs the non-visible branch of setVisibility, so the
            // child menu closes and any dialog is cancelled whenever the scroll returns to the
            // origin.
            setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
        } else {
            setVerticalScrollBarEnabled(false);
        }
        if (isScrollNotChanged(l, t, oldl, oldt)) {
            return;
        }
    }

    /**
     * True when one of four pairings of the absolute old or new offsets matches the view's width
     * or height.
     */
    private boolean isScrollNotChanged(int l, int t, int oldl, int oldt) {
        return (Math.abs(oldl) == getWidth() && Math.abs(t) == getHeight()) || (Math
                .abs(oldt) == getHeight() && Math.abs(l) == getWidth()) || (Math.abs(oldt) == getHeight() && Math.abs(t) == getHeight()) || (Math.abs(oldl) == getWidth() && Math.abs(l) == getWidth());
    }

    /**
     * Update the rotate angle of the setting menu if orientation has changed.
     * @param orientationChanged orientationChanged
     */
    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChanged) {
        // An angle of -1 carries no orientation and is ignored, as is a null event.
        if (null == orientationChanged || orientationChanged.getOrientationChanged() == -1) {
            return;
        }
        // Kept so the next show or hide picks its slide direction from this angle.
        mCurrentOrientation = orientationChanged.getOrientationChanged();
        setOrientation(orientationChanged.getOrientationChanged(), true);
    }

    /**
     * Rotates the menu dialog to the given angle.
     * @param angle rotation angle in degrees
     * @param anim whether to animate the rotation
     */
    public void setOrientation(int angle, boolean anim) {
        // Without a rotator this does nothing.
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(angle, anim);
        }
    }
}
