/*
 * Builds and runs the full-screen settings page: a ranked list menu of feature rows, optional
 * group titles, a restore-default footer and, in some builds, a privacy footer. updateRenderers
 * stores the renderer results and rebuilds the menu at once if the page is shown; otherwise it
 * sets a flag that makes show() rebuild it. show() and hide() play a quarter-screen slide with a
 * fade, with the direction chosen from the last orientation event. Tapping a row can open a child
 * menu: showChildMenu slides the list out, and dismissChildMenu slides the child view out. The
 * shared animating flag blocks touches and new child transitions while a slide runs.
 * initializeWithService must run before show, hide or any child-menu call, because it sets
 * orientationLayout.
 */
package com.huawei.camera2.uiservice.container.settingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import app.shortcut.AltProductUtil;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.CustomFlingListView;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceFeatureUtil;
import com.huawei.camera2.ui.container.ClickDispatcher;
import com.huawei.camera2.ui.element.OrientationRelativeLayout;
import com.huawei.camera2.ui.menu.item.GroupEndItem;
import com.huawei.camera2.ui.menu.item.GroupTitleItem;
import com.huawei.camera2.ui.menu.item.MenuItem;
import com.huawei.camera2.ui.menu.item.PrivacyDefaultItem;
import com.huawei.camera2.ui.menu.item.RestoreDefaultItem;
import com.huawei.camera2.ui.menu.list.CommonListMenu;
import com.huawei.camera2.ui.menu.list.SettingMenuItemInterface;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import surfaceinfo.FeatureSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * A set page for settings: including a menu list that hosts all features in it and a title.
 */
@SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
public class SettingMenuPage extends FullScreenPage {

    /**
     * Used as the zero to compare against in onScrollChanged and as the base capacity in
     * needHideAreas.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * Computed once when the class loads: 34 dp in pixels. It is added to half the main view
     * height for the folded bottom margin in updateLinearLayoutMargins.
     */
    private static final int bottomMarginOffset = AppUtil.dpToPixel(34);

    /**
     * Log tag, also passed to the base page through setChildClassName.
     */
    static final String TAG = "SettingMenuPage";

    /**
     * Created once in the constructor and reused; assembleMenu clears and refills this same
     * instance on every rebuild.
     */
    protected CommonListMenu menu;
    /**
     * Null until initializeWithService finds it by id; show, hide, showChildMenu and
     * dismissChildMenu all dereference it.
     */
    protected OrientationRelativeLayout orientationLayout;
    /**
     * Secondary view currently shown as a child menu; a non-null value makes onBackPressed close
     * the child menu instead of the page.
     */
    protected View childMenuView;

    /**
     * List view found by id on every show(); updateMenuPadding does nothing while it is null, and
     * showChildMenu reads the scroll position from it when it is a CustomFlingListView.
     */
    View menuListView;
    // the child menu is showing or hiding
    boolean animating;

    // restore default item will be added when the location is structured.
    private RestoreDefaultItem restoreDefaultItem;
    /**
     * Created only for the Chinese zone on non-car products, so it stays null elsewhere and
     * assembleMenu checks it before use.
     */
    private PrivacyDefaultItem privacyDefaultItem;

    /**
     * Orientation in degrees from the latest accepted OrientationChanged event; lastOrientation
     * keeps the value it replaced, and dismissChildMenu falls back to it.
     */
    private int orientation = 0;
    private int lastOrientation = 0;
    /**
     * Last navigation bar visibility from the sticky event, used when padding is restored after a
     * child menu closes.
     */
    private int navigationBarVisibility = 0;
    private ImageView backButton;   // the back button portrait

    /**
     * Set in initializeWithService; show and hide report to it only when it also implements
     * ActionCallback.
     */
    private UserActionService userActionService;
    /**
     * Target of both restore-item callbacks. It must be set through setRestoreDefaultListener
     * before the restore button is used, because the forwarding code dereferences it without a
     * check.
     */
    private RestoreDefaultItem.OnRestoreDefaultListener restoreDefaultListener;
    /**
     * Rebuilt on each show/hide by startTranslateAnimation and stays null until then. When the
     * orientation falls into a switch default, the previous instance is reused in the animation
     * set.
     */
    private TranslateAnimation translateAnimation = null;
    /**
     * The fade instances are created once and reused: fade-out lasts 150 ms and fade-in 100 ms,
     * both shorter than the 200 ms slide.
     */
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeInAnimation;
    /**
     * Set while the activity is paused; hide() then skips its exit animation.
     */
    private boolean paused = false;
    /**
     * Maps each row's primary view to its secondary (child) view. Rebuilt on every assembly, with
     * an initial capacity of 30 entries.
     */
    HashMap viewItemMap = new HashMap(30);
    /**
     * Last renderer results passed to updateRenderers; both assembly and side padding read from
     * this list.
     */
    private List<RendererItemInfo> renderers;

    /**
     * flag to indicate whether the menu list should be assembled when show() is called.
     */
    private boolean shouldAssembleWhenShown = false;

    /**
     * Instantiates a new setting menu page.
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public SettingMenuPage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // -1 means no saved list position; showChildMenu overwrites it when a child menu opens.
        savedFirstVisiblePosition = -1;
        savedTopOffset = 0;
        // The menu must exist before the back button lookup below, because that button is searched
        // for inside the menu view.
        menu = new CommonListMenu(context);

        // to record the animation when the child menu is showing or hiding
        animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Only translate animations get this listener, so animating stays false for a
                // show/hide that has no translate step. Touch interception, showChildMenu,
                // resetChildMenu, show and hide all check it.
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        };

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(150L);
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(100L);

        // add the back button in full screen page
        @IdRes int backBtnId = ProductTypeUtil.isCarProduct() ? R.id.item_back_btn_car : R.id.item_back_btn;
        // The button id depends on the car product check. The button is searched inside the menu
        // view, and a missing button leaves it null, so the click setup is guarded.
        backButton = (ImageView) menu.findViewById(backBtnId);
        if (backButton != null) {
            backButton.setOnClickListener(new ClickDispatcher(this, 3));
        }
        // Runs after backButton is assigned, because the margin logic reads that button.
        adjustBackButtonMargin();

        // only in Chinese Region version
        if (CustomConfigurationUtil.isChineseZone() && !ProductTypeUtil.isCarProduct()) {
            // add the privacy button at the button page
            privacyDefaultItem = new PrivacyDefaultItem(context);
        }

        // add the restore default button at the button page
        restoreDefaultItem = new RestoreDefaultItem(context);
        restoreDefaultItem.setOnRestoreDefaultListener(new RestoreDefaultItem.OnRestoreDefaultListener() {
            @Override
            public void onRestoreDefault() {
                // Back is handled first, which closes an open child menu or the page, and only
                // then is the external listener told to restore defaults.
                onBackPressed();
                restoreDefaultListener.onRestoreDefault();
            }

            @Override
            public void onPreRestoreDefault() {
                restoreDefaultListener.onPreRestoreDefault();
            }
        });
    }

    /**
     * Limits the restore button to the column system's suggested minimum and maximum width for the
     * current orientation. The button keeps its size when the column system is not supported.
     * Called from show() and from orientation changes.
     */
    private void applyColumnWidth() {
        Button button = (Button) restoreDefaultItem.findViewById(R.id.restore_default_textview);
        if (CameraColumnsUtils.isColumnSystemSupport(button.getContext(), orientation)) {
            int minWidth = CameraColumnsUtils.getColumnSystemValue(button.getContext(), 1, "getSuggestWidth",
                    orientation);
            int maxWidth = CameraColumnsUtils.getColumnSystemValue(button.getContext(), 1, "getMaxColumnWidth",
                    orientation);
            button.setMinWidth(minWidth);
            button.setMaxWidth(maxWidth);
        }
    }

    /**
     * Only builds and stores the animation, despite the name; the fade methods start it as part of
     * a set. It lasts 200 ms with the spring interpolator and carries the shared listener that
     * drives the animating flag.
     */
    private void startTranslateAnimation(int fromXDelta, int toXDelta, int fromYDelta, int toYDelta) {
        translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.interpolator_spring50_1));
        translateAnimation.setAnimationListener(animationListener);
    }

    private void startFadeInAnimation() {
        // Passing false lets each child keep its own interpolator: the slide keeps its spring
        // curve and the fade keeps its default timing.
        AnimationSet animationSet = new AnimationSet(false);
        if (translateAnimation != null) {
            animationSet.addAnimation(translateAnimation);
        }
        animationSet.addAnimation(fadeInAnimation);
        startAnimation(animationSet);
    }

    /**
     * Mirror of the fade-in set: the stored slide, when present, runs together with the 150 ms
     * fade-out.
     */
    private void startFadeOutAnimation() {
        AnimationSet animationSet = new AnimationSet(false);
        if (translateAnimation != null) {
            animationSet.addAnimation(translateAnimation);
        }
        animationSet.addAnimation(fadeOutAnimation);
        startAnimation(animationSet);
    }

    /**
     * Sets the back button layout params.
     *
     * @param settingMenuPage the page that owns the back button
     * @param params the layout params
     */
    public static void setBackButtonLayoutParams(final SettingMenuPage settingMenuPage, final ViewGroup.LayoutParams params) {
        // Static helper so the lambda in adjustBackButtonMargin can apply the params on the main
        // thread.
        settingMenuPage.backButton.setLayoutParams(params);
    }

    /**
     * Restores navigation-bar padding for a usable orientation, resets the refresh rate and slides
     * the child view right by the layout width over 300 ms. If the current orientation is the
     * excluded one (90 with an anticlockwise-rotated main view, otherwise 180), the previous
     * orientation is used instead: for example, after 0 then 180, padding is computed for 0. With
     * no child view, only the padding and refresh rate change.
     */
    public static void dismissChildMenu(final SettingMenuPage settingMenuPage) {
        int orientationWidth = settingMenuPage.orientationLayout.getWidth();
        int orientation;
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            orientation = (settingMenuPage.orientation == 90)
                    ? settingMenuPage.lastOrientation : settingMenuPage.orientation;
            UiUtil.updatePaddingOnNavigationbarVisibilityChanged(settingMenuPage.orientationLayout,
                    settingMenuPage.navigationBarVisibility, orientation);
        } else {
            orientation = (settingMenuPage.orientation == 180)
                    ? settingMenuPage.lastOrientation : settingMenuPage.orientation;
            UiUtil.updatePaddingOnNavigationbarVisibilityChanged(settingMenuPage.orientationLayout,
                    settingMenuPage.navigationBarVisibility, orientation);
        }
        ActivityUtil.setNormalDisplayRefreshRate();
        if (settingMenuPage.childMenuView != null) {
            settingMenuPage.childMenuView.animate().translationX(orientationWidth).setDuration(300L)
            .setListener(new ContentSlideAnimatorListener(settingMenuPage)).start();
        }
    }

    static void clearSavedFirstVisiblePosition(final SettingMenuPage settingMenuPage) {
        // Forgets the scroll position saved by showChildMenu, so the list is not restored to it
        // later.
        settingMenuPage.savedFirstVisiblePosition = -1;
    }

    static void showChildMenu(final SettingMenuPage settingMenuPage, final View childView) {
        // Ignored while a slide runs, so a second tap during a transition cannot replace the child
        // view halfway.
        if (settingMenuPage.animating) {
            return;
        }
        // The refresh rate is raised for the slide; dismissChildMenu sets it back to normal.
        ActivityUtil.setHighestDisplayRefreshRate();
        if (settingMenuPage.childMenuView != null) {
            // Any previous child view is removed from the layout before the new one is recorded,
            // so at most one child view stays attached.
            settingMenuPage.orientationLayout.removeView(settingMenuPage.childMenuView);
        }
        settingMenuPage.childMenuView = childView;

        if (settingMenuPage.contentView != null) {
            if (settingMenuPage.menuListView instanceof CustomFlingListView) {
                // Saves the first visible row index and the top pixel offset of the first drawn
                // row, so the list can return to the same scroll point after the child closes.
                settingMenuPage.savedFirstVisiblePosition = ((CustomFlingListView) settingMenuPage.menuListView).getFirstVisiblePosition();
                View topView = ((CustomFlingListView) settingMenuPage.menuListView).getChildAt(0);
                settingMenuPage.savedTopOffset = (topView == null) ? 0 : topView.getTop();
            }
            // Moves the list left by exactly the layout width over 300 ms, fully off screen; the
            // listener receives the page to finish the switch.
            settingMenuPage.contentView.animate().translationX(-settingMenuPage.orientationLayout.getWidth())
                .setDuration(300L).setListener(new ChildViewAnimatorListener(settingMenuPage)).start();
        }
    }

    /**
     * @param insertIndex
     *            the rank of the item to insert
     * @param currentCount
     *            current count of items to be searched
     * @param view
     *            will be inserted in the position given by its rank
     * @return the real position according to the rank in the menu
     */
    private int insertItemByRank(final int insertIndex, final int currentCount, final View view) {
        // Finds the first of the first currentCount items whose rank is larger than the new rank
        // and inserts before it, so equal ranks go after existing ones. Example: ranks 10, 20, 30
        // and a new rank of 25 insert at index 2. Every caller here passes menu.getCount() as
        // currentCount.
        int insertPositionIndex;
        for (insertPositionIndex = 0; insertPositionIndex < currentCount; insertPositionIndex++) {
            CommonListMenu.MenuView item = menu.get(insertPositionIndex);
            if (item != null && insertIndex < item.getRank()) {
                menu.addItem(insertPositionIndex, view, insertIndex);
                return insertPositionIndex;
            }
        }

        // Reached only when no larger rank was found; the view is appended only when the scan
        // covered the whole menu, and the returned index is then currentCount.
        if (insertPositionIndex == menu.getCount()) {
            menu.addItem(view, insertIndex);
        }
        return insertPositionIndex;
    }

    /**
     * Create a setting menu according to the renderer infos
     *
     * @param rendererResults the output of the renderer
     * @return the common list menu
     */
    private CommonListMenu assembleMenu(List<RendererItemInfo> rendererResults) {
        // To avoid add the items twice, we must remove the bottom button items firstly.
        menu.removeFooterView(this.restoreDefaultItem);
        // Same condition as the constructor uses to create privacyDefaultItem, so the item is
        // non-null inside this branch.
        if (CustomConfigurationUtil.isChineseZone()
                && !ProductTypeUtil.isCarProduct()) {
            menu.removeFooterView(privacyDefaultItem);
        }
        menu.clear();
        viewItemMap.clear();
        if (rendererResults == null) {
            return null;
        }

        int refIndex;
        int currentCount;
        for (RendererItemInfo itemInfo : rendererResults) {
            // Each row's rank comes from the setting-menu position configured for its feature id,
            // not from its order in the list.
            refIndex = FeatureUiConfig.getFeatureIndex(Location.SETTING_MENU, itemInfo.getFeatureId());
            currentCount = menu.getCount();
            View primaryView = itemInfo.getPrimaryView();
            insertItemByRank(refIndex, currentCount, primaryView);

            View secondaryView = itemInfo.getSecondaryView();
            if (secondaryView instanceof SettingMenuItemInterface) {
                ((SettingMenuItemInterface) secondaryView).setExitSettingMenuController(new ChildExitListener(this));
            }
            // Only rows with a child view get a map entry; rows without one have no secondary view
            // to open.
            if (secondaryView != null) {
                viewItemMap.put(primaryView, secondaryView);
            }
        }

        // group '拍摄' title
        int captureGroup = FeatureUiConfig.getFeatureIndex(Location.SETTING_MENU, FeatureId.SETTING_GROUP_CAPTURE);
        // group '视频' title
        int videoGroup = FeatureUiConfig.getFeatureIndex(Location.SETTING_MENU, FeatureId.SETTING_GROUP_VIDEO);
        // group '常规' title
        int generalGroup = FeatureUiConfig.getFeatureIndex(Location.SETTING_MENU, FeatureId.SETTING_GROUP_GENERAL);

        // On car products no group titles and no footers are added at all.
        if (!ProductTypeUtil.isCarProduct()) {
            // 'can not insert group and restore default item for car'
            String className = SettingMenuPage.class.getSimpleName();
            Log.info(className, "SettingMenuPage doesn't show capture/video/general title and restore for car product.");
            // "拍摄"
            GroupTitleItem captureTitleItem = new GroupTitleItem(getContext());
            captureTitleItem.setText(R.string.common_photo);

            // The capture title is placed at position 0, not by rank. It is added only when the
            // activity's entry is main or its entry type is 4 or 2.
            if (getContext() instanceof Activity
                    && ((ActivityUtil.isEntryMain((Activity) getContext()) || ActivityUtil.getCameraEntryType((Activity) getContext()) == 4) || ActivityUtil.getCameraEntryType((Activity) getContext()) == 2)) {
                menu.addItem(0, captureTitleItem, captureGroup);
            }

            // "视频"
            GroupTitleItem videoTitleItem = new GroupTitleItem(getContext());
            videoTitleItem.setText(R.string.common_video);

            if (getContext() instanceof Activity
                    && ((ActivityUtil.isEntryMain((Activity) getContext()) || ActivityUtil.getCameraEntryType((Activity) getContext()) == 4) || ActivityUtil.getCameraEntryType((Activity) getContext()) == 1)) {
                // The video title is added for main entry or entry types 4 or 1, and is placed by
                // its own rank among the rows.
                insertItemByRank(videoGroup, menu.getCount(), videoTitleItem);
            }

            // "常规"
            if (!CameraServiceFeatureUtil.shouldHideGeneralGroup()) {
                GroupTitleItem normalTitleItem = new GroupTitleItem(getContext());
                normalTitleItem.setText(R.string.setting_general);
                insertItemByRank(generalGroup, menu.getCount(), normalTitleItem);
            }

            // For this product combination, the restore button gets the title safe top margin, and
            // an end-of-group item is inserted at its own configured rank.
            if (CustomConfigurationUtil.isAllowDisplayLeica() && ProductTypeUtil.isBaliProduct() && menu != null && restoreDefaultItem != null) {
                // change margin of restore default item
                Button restoreBtn = (Button) restoreDefaultItem.findViewById(R.id.restore_default_textview);
                if (restoreBtn.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) restoreBtn.getLayoutParams()).topMargin = AppUtil.getDimensionPixelSize(R.dimen.title_safe_margin);
                }
                GroupEndItem groupEndItem = new GroupEndItem(getContext());
                groupEndItem.setText(R.string.leica_introduction_title);
                int rankIndex = FeatureUiConfig.getFeatureIndex(Location.SETTING_MENU, FeatureId.SETTING_LEICA_TITLE);
                menu.setNeedAddLeicaTitle(true);
                menu.addItem(groupEndItem, rankIndex);
            }

            // The restore footer is added before the privacy footer, so the privacy text appears
            // below it.
            menu.addFooterView(restoreDefaultItem);
            if (privacyDefaultItem == null) {
                Log.warn(SettingMenuPage.class.getSimpleName(), "privacyDefaultItem is null");
            } else {
                // The restore button's bottom margin is zeroed so the privacy text sits directly
                // under it.
                if (restoreDefaultItem != null) {
                    Button restoreBtn = (Button) restoreDefaultItem.findViewById(R.id.restore_default_textview);
                    if (restoreBtn != null && restoreBtn.getLayoutParams() != null && restoreBtn.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) restoreBtn.getLayoutParams()).bottomMargin = 0;
                    } else {
                        Log.warn(SettingMenuPage.class.getSimpleName(), "invalid button");
                    }
                }
                TextView privateTips = (TextView) privacyDefaultItem.findViewById(R.id.private_tip_textview);

                // In new simple mode the privacy tip text is drawn white.
                if (ActivityUtil.isNewSimpleModeOn()) {
                    privateTips.setTextColor(Color.WHITE);
                }
                Context context = getContext();
                if (privateTips != null && privateTips.getLayoutParams() != null && privateTips.getLayoutParams() instanceof LinearLayout.LayoutParams &&
                        context != null) {
                    // A 16 vp margin is converted to pixels with the screen density and used for
                    // both the top and bottom of the privacy tip.
                    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    final float marginSize = UiUtil.vp2px(16.0f, displayMetrics.densityDpi);
                    ((LinearLayout.LayoutParams) privateTips.getLayoutParams()).topMargin = (int) marginSize;
                    ((LinearLayout.LayoutParams) privateTips.getLayoutParams()).bottomMargin = (int) marginSize;
                } else {
                    Log.warn(SettingMenuPage.class.getSimpleName(), "invalid textView");
                }
                menu.addFooterView(privacyDefaultItem);
            }
        }

        // 检索每个位置显示的范围，进行逐一的排列分割线位置
        int[] title = { menu.getIndex(captureGroup), menu.getIndex(videoGroup), menu.getIndex(generalGroup),
                menu.getCount() };
        // The positions of the three group titles plus the item count form section boundaries.
        // Inside each section every MenuItem shows a divider except the last one. Example:
        // boundaries 0, 5, 9, 14 give dividers on 0–3, 5–7 and 9–12, and none on 4, 8 and 13. The
        // loop stops at the first pair that is not increasing.
        for (int i = 0; i < title.length - 1 && title[i] < title[i + 1]; i++) {
            for (int j = title[i]; j < title[i + 1]; j++) {
                CommonListMenu.MenuView m = menu.get(j);
                if (m != null && m.getView() instanceof MenuItem) {
                    MenuItem item = (MenuItem) m.getView();
                    if (j == title[i + 1] - 1) {
                        item.setDividerVisibility(false);
                    } else {
                        item.setDividerVisibility(true);
                    }
                }
            }
        }

        // With the extra-large font setting, every MenuItem row resets its layout params.
        if (SuitableAgingUtil.isExtraLargeFrontSize()) {
            for (int j = 0; j < menu.getCount(); j++) {
                CommonListMenu.MenuView m = menu.get(j);
                if (m != null && m.getView() instanceof MenuItem) {
                    MenuItem item = (MenuItem) m.getView();
                    item.resetMenuItemLayoutParams();
                }
            }
        }


        // On car devices every MenuItem row resets its touch rectangle.
        if (FeatureSwitch.isCarDevice()) {
            for (int j = 0; j < menu.getCount(); j++) {
                CommonListMenu.MenuView m = menu.get(j);
                if (m != null && m.getView() instanceof MenuItem) {
                    MenuItem item = (MenuItem) m.getView();
                    item.resetTouchRectForCar();
                }
            }
        }

        // The menu is refreshed after all inserts and footers; a new click listener bound to this
        // page is set on each assembly.
        menu.update();
        menu.setOnItemClickedListener(new ItemClickListener(this));
        return menu;

    }

    /**
     * Applies side padding equal to the column system's list-view width to every renderer row and
     * every group title. It returns unchanged when the list view or UI type is missing, the column
     * system is unsupported, the device is a phone at 180 or a TAH_FULL device at 90, or the
     * product is a car.
     */
    private void updateMenuPadding() {
        if (menuListView == null) {
            return;
        }

        UiType uiType = null;
        if (ActivityUtil.getUiService(getContext()) != null) {
            uiType = ActivityUtil.getUiService(getContext()).getUiType();
        }
        if (uiType == null) {
            Log.debug(TAG, "uitype is null when setMenuListViewWidth.");
            return;
        }

        if (!CameraColumnsUtils.isColumnSystemSupport(menuListView.getContext(), orientation)) {
            return;
        }

        // Because && binds before ||, this reads (PHONE at 180) or (TAH_FULL at 90).
        if (uiType == UiType.PHONE && orientation == 180 || uiType == UiType.TAH_FULL && orientation == 90) {
            return;
        }
        if (ProductTypeUtil.isCarProduct()) {
            return;
        }
        int listViewRealOrientation = orientation;
        // Grouped as TAH_FULL at any orientation, or ALT_FOLD only at 90; these use the layout's
        // real orientation.
        if (uiType == UiType.TAH_FULL || uiType == UiType.ALT_FOLD && orientation == 90) {
            listViewRealOrientation = orientationLayout.getRealOrientation();
        }

        int setOrientation = listViewRealOrientation;
        // The width lookup is forced to 180 for ALT_FOLD and to 0 for multi-window, whatever
        // orientation was derived above.
        if (uiType == UiType.ALT_FOLD) {
            setOrientation = 180;
        }
        if (uiType == UiType.ALT_MULTI_WINDOW) {
            setOrientation = 0;
        }
        int listViewWidth = CameraColumnsUtils.getListViewWidth(menuListView.getContext(), uiType, setOrientation);

        // Padding goes on the primary views of the stored renderer list, the same views
        // assembleMenu inserted.
        for (RendererItemInfo itemInfo : renderers) {
            View primaryView = itemInfo.getPrimaryView();
            primaryView.setPadding(listViewWidth, 0, listViewWidth, 0);
        }

        // Group titles get the same padding so they line up with the rows.
        for (int i = 0; i <= menu.getCount() - 1; i++) {
            if (menu.get(i).getView() instanceof GroupTitleItem) {
                menu.get(i).getView().setPadding(listViewWidth, 0, listViewWidth, 0);
            }
        }
    }

    /**
     * adjust backbutton margin
     */
    public final void adjustBackButtonMargin() {
        boolean isNeedAdjust = ProductTypeUtil.isOutFoldWithFrontCamera() || CameraUtil.isSupportedFrontCameraDisplayFull();
        if (!isNeedAdjust) {
            return;
        }

        if (AppUtil.isLayoutDirectionRtl()) {
            View buttonPortrait = backButton;
            if (buttonPortrait != null) {
                ViewGroup.LayoutParams layoutParams = buttonPortrait.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    boolean isFoldWithFullDisp = ProductTypeUtil.isFoldProductWithFullDisp();
                    int start = AppUtil.getDimensionPixelSize(R.dimen.button_margin_start);
                    int locHorizontal = AppUtil.getDimensionPixelSize(R.dimen.base_sub_X_Xl);
                    int newStart = isFoldWithFullDisp ? start + locHorizontal : start;
                    String baseValue = "start = " + start + ", newStart=" + newStart;
                    Log.debug(SettingMenuPage.TAG, baseValue);
                    ((LinearLayout.LayoutParams) layoutParams).setMarginStart(newStart);
                }
                // apply the layout params on the main thread
                HandlerThreadUtil.runOnMainThread(() -> setBackButtonLayoutParams(this, layoutParams));
            }
        }
    }

    /**
     * Stores the results first, so a later show() can use them.
     */
    public final void updateRenderers(List<RendererItemInfo> rendererResults) {
        renderers = rendererResults;
        if (ActivityUtil.getUiService(getContext()) instanceof UiServiceImpl) {
            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(getContext());
            // When the UI service has features disabled, this call only enables them and returns
            // without rebuilding the menu or changing the deferred flag.
            if (uiService != null && !uiService.isFeatureEnabled()) {
                uiService.setFeatureEnabled(true);
                return;
            }
        }
        // A visible page is rebuilt at once; a hidden page only sets the flag, and show()
        // assembles on its next call.
        if (isShown()) {
            assembleMenu(renderers);
            updateMenuPadding();
            shouldAssembleWhenShown = false;
        } else {
            // update the flag when not shown
            shouldAssembleWhenShown = true;
        }
    }

    @Override
    public final void hide() {
        // While the privacy-statement flag is set, hide does nothing, keeping the page up;
        // onBackPressed and resumeHideSettingMenu clear that flag.
        if (AppUtil.isShouldShowSettingMenu()) {
            Log.debug(SettingMenuPage.class.getSimpleName(), "go to privacy statement, not need hide");
            return;
        }
        super.hide();
        // The exit slide moves a quarter of the main view toward the side chosen by orientation.
        // Example: width 1080 at orientation 0 on a non-car device slides from 0 to 270 px right
        // while fading. It is skipped when paused or while another slide runs.
        if (!paused && !animating) {
            int mainViewWidth = BaseUiModel.from(getContext()).getUiInfo().get().mainViewWidth;
            int mainViewHeight = BaseUiModel.from(getContext()).getUiInfo().get().mainViewHeight;
            int listViewRealOrientation = orientationLayout.getRealOrientation();
            // A folded device always slides left, whatever the orientation.
            if (AltProductUtil.isAltaFolded()) {
                // clockwise rotate 90°, Landscape mode , re-layout
                startTranslateAnimation(0, -mainViewWidth / 4, 0, 0);
            } else {
                switch (orientation) {
                case 0:
                    if (FeatureSwitch.isCarDevice()) {
                        startTranslateAnimation(0, -mainViewWidth / 4, 0, 0);
                    } else {
                        startTranslateAnimation(0, mainViewWidth / 4, 0, 0);
                    }
                    break;
                case 90:
                    startTranslateAnimation(0, 0, 0, -mainViewHeight / 4);
                    break;
                case 180:
                    // At 180 the direction follows the layout's real orientation: 0 slides right,
                    // 90 slides up and any other value slides down.
                    if (listViewRealOrientation == 0) {
                        startTranslateAnimation(0, mainViewWidth / 4, 0, 0);
                    } else if (listViewRealOrientation == 90) {
                        startTranslateAnimation(0, 0, 0, -mainViewHeight / 4);
                    } else {
                        startTranslateAnimation(0, 0, 0, mainViewHeight / 4);
                    }
                    break;
                case 270:
                    startTranslateAnimation(0, 0, 0, mainViewHeight / 4);
                    break;

                // Unknown orientations build no new slide, so the fade set reuses the previous
                // translateAnimation if one exists.
                default:
                    break;
                }

            }
            startFadeOutAnimation();
        }
        // Reports the page hide and then asks for the notch tip to show.
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_SETTING_PAGE, "hide");
        }
        findViewById(R.id.settings_view);
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_SHOW_NOTCH_TIP, "show");
        }
    }

    /**
     * Called when the activity resumes: once back from the privacy statement, the page no longer
     * needs to stay shown, so the keep-shown flag is cleared and hide() works again.
     */
    public final void resumeHideSettingMenu() {
        AppUtil.setIsShouldShowSettingMenu(false);
    }

    @Override
    public final void hideImmediately() {
        // Besides the base immediate hide, any open child menu is also closed.
        super.hideImmediately();
        resetChildMenu();
    }

    @Override
    public final List<FullScreenView.MainUiAears> needHideAreas() {
        // Only the main UI area is reported as needing to hide; the list gets room for 10 entries.
        List<FullScreenView.MainUiAears> list = new ArrayList<>(ZERO_VALUE + 10);
        list.add(FullScreenView.MainUiAears.MAIN_UI_AEARS);
        return list;
    }

    @Override
    public final boolean onBackPressed() {
        Log.debug(SettingMenuPage.class.getSimpleName(), "onBackPressed");
        // The keep-shown flag is cleared first so the page can hide again after a back press.
        AppUtil.setIsShouldShowSettingMenu(false);
        if (childMenuView != null) {
            Log.debug(SettingMenuPage.class.getSimpleName(), "onBackPressed childMenu");
            // With a child open, back closes it, makes the list visible again and consumes the
            // event, so the page itself stays shown.
            resetChildMenu();
            contentView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Side padding depends on configuration, so it is recomputed after the base handling.
        updateMenuPadding();
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Touches are taken by this page while a slide runs, so rows cannot be tapped
        // mid-transition.
        return super.onInterceptTouchEvent(ev) || animating;
    }

    @Subscribe(sticky = true)
    public void onNavigationBarVisibilityChanged(@NonNull GlobalChangeEvent.NavigationBarVisibilityChanged navigationBarVisibilityChanged) {
        // Sticky subscription: on registration this receives the last posted visibility.
        navigationBarVisibility = navigationBarVisibilityChanged.getVisibility();
    }

    /**
     * Index of the first visible row saved when a child menu opens; -1 means none is saved.
     */
    int savedFirstVisiblePosition;
    /**
     * Pixel offset of that first row's top edge at the time it was saved.
     */
    int savedTopOffset;

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChangeEvent) {
        // A value of -1 is not an orientation and is ignored, so lastOrientation is not
        // overwritten.
        if (orientationChangeEvent.getOrientationChanged() == -1) {
            return;
        }
        lastOrientation = orientation;
        orientation = orientationChangeEvent.getOrientationChanged();
        // Folded ALT devices stop here and keep their fixed layout, set to 180 in
        // updateLinearLayoutMargins.
        if (ActivityUtil.getUiService(getContext()).getUiType() == UiType.ALT_FOLD) {
            return;
        }
        updateMenuPadding();
        // Column width is applied at every orientation when the main view rotates anticlockwise,
        // and otherwise at every orientation except 180.
        if (LandscapeUtil.isMainViewRotate90Acw() || orientation != 180) {
            applyColumnWidth();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Makes hide() skip its animation until onResume clears the flag.
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected final void onScrollChanged(int xPos, int yPos, int oldXPos, int oldYPos) {
        super.onScrollChanged(xPos, yPos, oldXPos, oldYPos);
        // At the scroll origin the scroll bar is enabled and visibility is toggled. The switch to
        // INVISIBLE goes through the override below and so also closes any child menu.
        if (xPos == ZERO_VALUE && yPos == ZERO_VALUE) {
            setVerticalScrollBarEnabled(true);
            setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
        } else {
            setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public final void setVisibility(final int visibility) {
        // Setting the same value is a no-op, so repeated calls do not close the child menu.
        if (getVisibility() == visibility) {
            return;
        }
        super.setVisibility(visibility);
        // Any change away from visible, to invisible or gone, closes an open child menu.
        if (visibility != View.VISIBLE) {
            resetChildMenu();
        }
    }

    @Override
    public final void show() {
        Log.debug(SettingMenuPage.class.getSimpleName(), "SettingMenuPage show, rendererResults= " + renderers
                    + ",isShouldAssembleWhenShown=" + shouldAssembleWhenShown);
        // A deferred rebuild happens here. assembleMenu returns the shared menu, or null when
        // there are no results, in which case no view is set. The flag is cleared either way.
        if (shouldAssembleWhenShown) {
            // recreate the menu if necessary
            CommonListMenu menu = assembleMenu(renderers);
            // The wrapper declares that both the main UI and preview areas are covered, unlike
            // needHideAreas, which reports only the main UI area.
            SimpleFullScreenView fullScreenView = new SimpleFullScreenView(menu, Arrays.asList(
                    FullScreenView.MainUiAears.MAIN_UI_AEARS, FullScreenView.MainUiAears.PREVIEW_AEARS));
            fullScreenView.setTag("SettingsView");
            if (menu != null) {
                setView(fullScreenView, orientationLayout);
            }
            invalidate();
            shouldAssembleWhenShown = false;
        }
        super.show();

        // The enter slide mirrors hide(): it starts a quarter of the main view away and ends at 0.
        // Example: at 90 with a height of 2400 it moves from -600 to 0. At 180 the real
        // orientation 90 or 270 picks up or down, and any other value picks right.
        if (!animating) {
            int listViewRealOrientation = orientationLayout.getRealOrientation();
            int mainViewWidth = BaseUiModel.from(getContext()).getUiInfo().get().mainViewWidth;
            int mainViewHeight = BaseUiModel.from(getContext()).getUiInfo().get().mainViewHeight;

            if (AltProductUtil.isAltaFolded()) {
                // clockwise rotate 90°, Landscape mode , re-layout
                startTranslateAnimation(-mainViewWidth / 4, 0, 0, 0);
            } else {
                switch (orientation) {
                case 0:
                    if (FeatureSwitch.isCarDevice()) {
                        startTranslateAnimation(-mainViewWidth / 4, 0, 0, 0);
                    } else {
                        startTranslateAnimation(mainViewWidth / 4, 0, 0, 0);
                    }
                    break;
                case 90:
                    startTranslateAnimation(0, 0, -mainViewHeight / 4, 0);
                    break;
                case 180:
                    if (listViewRealOrientation == 90) {
                        startTranslateAnimation(0, 0, -mainViewHeight / 4, 0);
                    } else if (listViewRealOrientation == 270) {
                        startTranslateAnimation(0, 0, mainViewHeight / 4, 0);
                    } else {
                        startTranslateAnimation(mainViewWidth / 4, 0, 0, 0);
                    }
                    break;
                case 270:
                    startTranslateAnimation(0, 0, mainViewHeight / 4, 0);
                    break;

                default:
                    break;
                }
            }
            startFadeInAnimation();
        }
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) userActionService).onAction(UserActionService.UserAction.ACTION_SETTING_PAGE, "show");
        }
        // The list view is looked up only after setView, because a rebuilt menu may have replaced
        // it; padding and column width then use it.
        menuListView = findViewById(R.id.settings_view);
        updateMenuPadding();
        applyColumnWidth();
        menu.setTvTitleFocus();
    }

    /**
     * Shared by every translate animation; assigned in the constructor.
     */
    private Animation.AnimationListener animationListener;

    /**
     * Length of the show/hide slide in milliseconds; the child-menu slides use 300 ms instead.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Skipped while a slide runs; otherwise dismissChildMenu is posted to the main thread, so this
     * can be called from any thread.
     */
    public final void resetChildMenu() {
        if (animating) {
            return;
        }

        HandlerThreadUtil.runOnMainThread(() -> dismissChildMenu(this));
    }

    /**
     * Initializes the page with the platform services.
     *
     * @param service the platform service providing the user action service
     */
    public final void initializeWithService(@NonNull PlatformService service) {
        // Must run before show, hide or any child-menu call, because it sets orientationLayout.
        // The restore item gets the same user action service.
        userActionService = service.getService(UserActionService.class);
        restoreDefaultItem.initialize(userActionService);
        orientationLayout = (OrientationRelativeLayout) this.findViewById(R.id.order_layout);
        orientationLayout.setIsFullscreenRotate(true);
        // Top padding clears the notch, plus the status bar height on car devices.
        int distance = FullscreenSizeUtil.getNotchHeightInMainView(getContext());
        if (FeatureSwitch.isCarDevice()){
            distance += AppUtil.getStatusBarHeight();
        }
        UiUtil.setViewTopPadding(this, distance);
        super.setChildClassName(TAG);
    }

    /**
     * update linear layout margins.
     *
     * @param uiType the uiType
     */
    public final void updateLinearLayoutMargins(final UiType uiType) {
        // In the folded ALT mode the orientation layout is fixed at 180 and the bottom margin is
        // half the main view height plus the 34 dp offset. The left margin is 100 px in
        // right-to-left layouts and 0 otherwise. Other UI types get zero top and bottom margins,
        // and their left margin is left unchanged.
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.linear_layout);
        if (linearLayout == null) {
            Log.debug(TAG, "linearLayout is null.");
            return;
        }

        if (linearLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParameters = (ViewGroup.MarginLayoutParams) linearLayout
                    .getLayoutParams();
            if (uiType == UiType.ALT_FOLD) {
                // setMenuListViewWidth on altFolded mode
                orientationLayout.setOrientation(180, false);
                marginLayoutParameters.topMargin = 0;
                marginLayoutParameters.bottomMargin = AltProductUtil.getHalfMainViewHeight(getContext())
                        + bottomMarginOffset;

                if (AppUtil.isLayoutDirectionRtl()) {
                    marginLayoutParameters.leftMargin = 100;
                } else {
                    marginLayoutParameters.leftMargin = 0;
                }
            } else {
                marginLayoutParameters.topMargin = 0;
                marginLayoutParameters.bottomMargin = 0;
            }
            linearLayout.setLayoutParams(marginLayoutParameters);
        }
    }

    /**
     * Sets restore default listener.
     *
     * @param listener the restore default listener
     */
    public final void setRestoreDefaultListener(final RestoreDefaultItem.OnRestoreDefaultListener listener) {
        // Must be set before the restore button is pressed; the restore item's callbacks forward
        // to this listener.
        restoreDefaultListener = listener;
    }
}
