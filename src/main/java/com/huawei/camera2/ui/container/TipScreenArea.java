/*
 * Hosts the camera tip screen: a top and a bottom tip area, a drop-down hint button, and any views
 * the current mode declares for the TIPSSCREEN location. init must run after inflation. It wires
 * both tip areas to one shared ConflictManager, binds the bottom and recommend tip views to the
 * tip service, creates the TipHintManager, and registers it, this view and the orientation
 * listener on the UI bus. On a mode change, the new mode's views are compared with the ones
 * already added, so only changed children are detached or attached. As a Moveable, moveBasedOn
 * turns the rects of other shown moveables, plus the hint button, into padding for both tip areas.
 */
package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.controller.pluginmanager.IPluginManager;
import com.huawei.camera2.R;
import com.huawei.camera2.api.internal.TipManager;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.api.uicontroller.IMoveManager;
import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.Moveable;
import com.huawei.camera2.api.uicontroller.UiControllerUtil;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.platform.DefaultTipsPlatformService;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.ui.element.Conflictable;
import com.huawei.camera2.ui.element.CustTipsLayout;
import com.huawei.camera2.ui.element.OrientationLinearLayout;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.element.VisibleConflictableImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.processor.PositionRelativeToPreviewUpdater;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TipScreenArea extends RelativeLayout implements IPluginManager.CurrentModeChangedListener,
        IReArrangeable, Moveable, VisibleConflictable {
    // This container shows tips.
    // It will add/remove view based on tips it has.
    // It will check the children views, and use result to moveBasedOn.

    private static final String TAG = TipScreenArea.class.getSimpleName();

    /**
     * Only views this container attached from mode UI elements; the remove/add diff works against
     * this list, so children from the inflated layout are never detached by it.
     */
    private List<View> addedViews = new ArrayList<>();
    /**
     * Shared by both tip areas and every Conflictable child added here, so their visibility
     * conflicts are resolved in one place.
     */
    private ConflictManager tipScreenConflictableManager = new ConflictManager();
    private TipArea tipArea;
    private TipAreaBottom tipAreaBottom;
    /**
     * Bound to the UI bus in init; its listener resets the hint button icon whenever the button's
     * position relative to the preview changes.
     */
    private PositionRelativeToPreviewUpdater positionRelativeToPreviewUpdater = new PositionRelativeToPreviewUpdater();
    private TipHintManager tipHintManager;
    private TipService tipService;
    private ImageView btnShowHint;
    /**
     * Delegate that applies setVisible requests together with their reason codes.
     */
    private VisibleConflictableImpl mVisibleConflictableImpl = new VisibleConflictableImpl(this, true);

    /**
     * Supplied through setRefresher and invoked after the top tip area finishes a rotation; stays
     * null until then, so rotations before that trigger nothing.
     */
    private Moveable.Refresher mRefresher = null;
    /**
     * Rebuilt from scratch on each moveBasedOn call before the product-specific margins are added.
     */
    private Rect mPaddingRect = new Rect();
    /**
     * Extra bottom padding given to both tip areas; nothing shown here changes it from 0.
     */
    private int mPaddingNavBar = 0;
    private String mModeName = null;
    /**
     * Last valid orientation from the bus; reArrangeLayout reuses it to re-sync the hint manager.
     */
    private int mCurrentOrientation = 0;
    /**
     * Latest width from either the narrow-screen event or the portrait-movie event; the hint
     * button is shifted left by this amount.
     */
    private int marginWidth;

    private OrientationChangeListener mOrientationChangeListener = new OrientationChangeListener();

    /**
     * <br> Description: It is used to monitor the Orientation Changed event </br>
     *
     */
    public class OrientationChangeListener {
        /**
         * <br> Description: records the current orientation carried by the event </br>
         *
         * @param orientationChangedEvent Orientation Changed Event
         */
        @Subscribe
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged orientationChangedEvent) {
            // A value of -1 is ignored, so the field keeps the last real orientation.
            if (orientationChangedEvent != null
                    && orientationChangedEvent.getOrientationChanged() != -1) {
                mCurrentOrientation = orientationChangedEvent.getOrientationChanged();
            }
        }
    }

    /**
     * <br>Description: shifts btnShowHint by the margin width carried by the FullScreenNarrowEvent </br>
     *
     * @param event FullScreenNarrowEvent
     */
    @Subscribe
    public void onFullScreenNarrowEvent(GlobalChangeEvent.FullScreenNarrowEvent event) {
        if (event != null) {
            Log.i(TAG, "onFullScreenNarrowEvent " + event.getMarginWidth());
            marginWidth = event.getMarginWidth();
            // The translation is posted so it runs on the UI thread; a width of 40 gives
            // translationX -40, which moves the button 40 pixels left, while the hint manager
            // receives the positive 40.
            post(new Runnable() {
                @Override
                public void run() {
                    btnShowHint.setTranslationX(-marginWidth);
                }
            });
            tipHintManager.setMarginWidth(marginWidth);
        }
    }

    /**
     * <br> Description: shifts btnShowHint by the margin width carried by the PortraitMovieEvent </br>
     *
     * @param event PortraitMovieEvent
     */
    @Subscribe
    public void onPortraiMovieModeSwitch(GlobalChangeEvent.PortraitMovieEvent event) {
        if (event != null) {
            Log.i(TAG, "onPortraiMovieModeSwitch " + event.marginWidth);
            marginWidth = event.marginWidth;
            // Same handling as the narrow-screen event; both handlers write the shared
            // marginWidth, so whichever event arrives last wins.
            post(new Runnable() {
                @Override
                public void run() {
                    btnShowHint.setTranslationX(-marginWidth);
                }
            });
            tipHintManager.setMarginWidth(marginWidth);
        }
    }

    public TipScreenArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private Context mContext;

    /**
     * Must run after inflation because it finds children by id; tipService and tipHintManager are
     * assigned only here, and the mode-change and re-arrange paths use them without a null check.
     */
    public void init(PlatformService env, UiController uiController, IMoveManager moveManager) {
        tipArea = (TipArea) this.findViewById(R.id.tip_area);
        tipArea.init(tipScreenConflictableManager, env);
        tipArea.enableAnimation(false);
        // Non-landscape products keep the tip area at 0 degrees when the device is at 180;
        // landscape products let it rotate to 180 instead.
        if (!CustomConfigurationUtil.isLandScapeProduct()) {
            tipArea.rotateTo0DegreeIn180Degree(true);
        } else {
            tipArea.enableRotateIn180Degree(true);
        }

        tipAreaBottom = (TipAreaBottom) this.findViewById(R.id.tip_area_bottom);
        tipAreaBottom.init(tipScreenConflictableManager, env);
        tipAreaBottom.enableAnimation(false);
        if (!CustomConfigurationUtil.isLandScapeProduct()) {
            tipAreaBottom.rotateTo0DegreeIn180Degree(true);
        } else {
            tipAreaBottom.enableRotateIn180Degree(true);
        }

        // The cast requires the registered tips platform service to be DefaultTipsPlatformService.
        tipService = ((DefaultTipsPlatformService) env.getService(TipsPlatformService.class)).getTipService();

        TextView bottomTipView = (TextView) this.findViewById(R.id.tip_area_bottom_content);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomTipView.getLayoutParams();
        // The bottom tip margin switches to a larger PC-desk dimension when that mode is active;
        // both values pass through toBaseDimension.
        layoutParams.bottomMargin = HwPcModeUtil.isInPcDeskCurrent()
                ? AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.auto_watermark_margin_bottom_pc))
                : AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.auto_watermark_margin_bottom));
        bottomTipView.setLayoutParams(layoutParams);
        tipService.bindBottomTipView(bottomTipView);

        CustTipsLayout recommendTipsLayout = (CustTipsLayout) this.findViewById(R.id.recommend_tips_layout);
        tipService.bindRecommendTipLayout(recommendTipsLayout);

        final Drawable tipHintDrawableIcon;
        tipHintDrawableIcon = mContext.getDrawable(R.drawable.ic_camera_tips_drop_down_bg);
        btnShowHint = (ImageView) this.findViewById(R.id.btn_show_hint);
        btnShowHint.setPadding(AppUtil.getDimensionPixelSize(R.dimen.drop_down_marginstart),
                AppUtil.getDimensionPixelSize(R.dimen.drop_down_margintop),
                AppUtil.getDimensionPixelSize(R.dimen.drop_down_marginend),
                AppUtil.getDimensionPixelSize(R.dimen.drop_down_marginbottom));
        // On landscape products that are not portrait tablets, the drop-down padding set just
        // above is cleared back to zero.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            if (!AppUtil.isPortraitTabProduct()) {
                btnShowHint.setPadding(0, 0, 0, 0);
            }
        }
        tipHintManager = new TipHintManager(btnShowHint, tipService, uiController, env.getService(MenuConfigurationService.class));

        // Portrait 16:10 tablet: shift the hint button by the preview margin
        if (ProductTypeUtil.isPortraitTab16To10Product()) {
            btnShowHint.setTranslationX(-AppUtil.getPreviewMargin());
            tipHintManager.setMarginWidth(AppUtil.getPreviewMargin());
        }

        // Primes the hint manager with orientation 0 before it joins the bus, so it is laid out
        // before any real orientation event arrives.
        tipHintManager.onOrientationChanged(new GlobalChangeEvent.OrientationChanged(0, false));
        uiController.getBus().register(tipHintManager);
        // Registering this view subscribes its two margin-width handlers; the orientation listener
        // is a separate subscriber because its handler lives in the inner class.
        uiController.getBus().register(this);
        uiController.getBus().register(this.mOrientationChangeListener);

        positionRelativeToPreviewUpdater.bus(uiController.getBus()).start();
        // The listener ignores inPreview and always restores the drop-down drawable captured
        // above.
        positionRelativeToPreviewUpdater.setListener(btnShowHint, new PositionRelativeToPreviewUpdater.OnPositionChanged() {
            @Override
            public void onChanged(boolean inPreview) {
                btnShowHint.setImageDrawable(tipHintDrawableIcon);
            }
        }).start();
    }

    /**
     * Both tip areas are reset to fill their parent first; their own re-layout and the
     * hint-manager re-sync with the last known orientation are posted, so they run after the new
     * layout params are applied. Tips currently shown are hidden at once through the TipManager
     * cast.
     */
    @Override
    public void reArrangeLayout() {
        tipArea.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tipAreaBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.post(() -> {
            tipArea.reArrangeLayout();
            tipAreaBottom.reArrangeLayout();
            tipHintManager.onOrientationChanged(new GlobalChangeEvent.OrientationChanged(mCurrentOrientation, false));
        });
        ((TipManager) tipService).hideOnScreenChanged();
    }

    /**
     * Normalises rotation into 0..359 before comparing: -90 gives -90 % 360 = -90, plus 360 = 270;
     * 450 gives 90. The int cast truncates fractional angles, and a degree outside 0..359 never
     * matches.
     */
    private boolean isRotationEqual(View view, int degree) {
        int tmp = (int) view.getRotation();
        tmp = tmp % 360;
        if (tmp < 0) {
            tmp += 360;
        }
        return tmp == degree;
    }

    /**
     * The top tip area is looked up again here because init has not run yet; after each completed
     * rotation the refresher, if set, is asked to refresh, while the before-rotation callback is
     * left empty.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tipArea = (TipArea) this.findViewById(R.id.tip_area);
        tipArea.setRotationChangedListener(new OrientationLinearLayout.RotationChangedListener() {
            @Override
            public void onBeforeRotationChanged(int toRotation) {
                // Do nothing
            }

            @Override
            public void onAfterRotationChanged(int finalRotation) {
                Log.d(TAG, "onAfterRotationChanged tiparea rotation=-" + finalRotation);
                if (mRefresher != null) {
                    mRefresher.refresh();
                }
            }
        });
    }

    public void onPause() {
        if (tipHintManager != null) {
            tipHintManager.onPause();
        }
    }

    /**
     * The mode name is stored first for the panorama check in moveBasedOn. View changes are posted
     * to the UI thread through the context, which must be an Activity. Waiting bottom tips are
     * cleared straight away on the calling thread, so this can happen before the posted view swap
     * runs. A null mode does nothing.
     */
    @Override
    public void onCurrentModeChanged(final ModePluginWrap currentMode) {
        if (currentMode != null) {
            mModeName = currentMode.getModeConfiguration().getName();
            ActivityUtil.runOnUiThread((Activity) getContext(), new Runnable() {
                @Override
                public void run() {
                    Log.begin(TAG, "TipScreenArea onCurrentModeChanged");
                    tipHintManager.onCurrentModeChanged(currentMode);

                    List<UiElement> tipsScreenItems = currentMode.getUiElements(Location.TIPSSCREEN);
                    if (tipScreenConflictableManager != null) {
                        if (!CollectionUtil.isEmptyCollection(tipsScreenItems)) {
                            refreshViews(tipsScreenItems);
                        } else {
                            // No TIPSSCREEN elements: removeOldViews gets null as the new list.
                            removeOldViews(null);
                        }
                        invalidate();
                    }
                    Log.end(TAG, "TipScreenArea onCurrentModeChanged");
                }
            });

            //clear unsent tip.
            tipService.clearWaitingTipsBottom();
        }
    }

    /**
     * Removal runs first against the current addedViews, then additions are computed against the
     * already-trimmed list; views present in both lists stay attached untouched.
     */
    private void refreshViews(List<UiElement> tipsScreenItems) {
        // Extract views from ui element list
        List<View> newChildren = UiControllerUtil.getViewsFromUiElements(tipsScreenItems);

        removeOldViews(newChildren);
        addNewViews(newChildren);
    }

    private void removeOldViews(List<View> newChildren) {
        // Conflictable views are unregistered from the shared manager before they are detached, so
        // the manager stops arbitrating for them.
        List<View> itemsNeedRemoved = CollectionUtil.subtraction(addedViews, newChildren);
        for (View view : itemsNeedRemoved) {
            if (view instanceof Conflictable) {
                tipScreenConflictableManager.remove((Conflictable) view);
            }
            this.removeView(view);
        }
        // Keeps addedViews matching exactly what this container has attached.
        addedViews.removeAll(itemsNeedRemoved);
    }

    private void addNewViews(List<View> newChildren) {
        List<View> itemsNeedToAdd = CollectionUtil.subtraction(newChildren, addedViews);
        for (View view : itemsNeedToAdd) {
            // New Conflictable children join the same manager as both tip areas before being
            // attached.
            if (view instanceof Conflictable) {
                tipScreenConflictableManager.addChildConflictable((Conflictable) view);
            }
            this.addView(view);
        }
        addedViews.addAll(itemsNeedToAdd);
    }

    @Override
    public int getMovePriority() {
        // Fixed priority the move manager uses to order this area against other moveables.
        return 6;
    }

    @Override
    public void setRefresher(Refresher refresher) {
        mRefresher = refresher;
    }

    /**
     * Mutates the caller's list by adding the hint button's window rect, but only while the button
     * is visible and the top tip area sits at 0 degrees, so the padding keeps tips clear of it.
     * Both tip areas get the same padding, with mPaddingNavBar added to the bottom.
     */
    @Override
    public void moveBasedOn(List<Rect> otherMoveableShown) {
        // check tip hint
        if (btnShowHint != null && btnShowHint.getVisibility() == View.VISIBLE && isRotationEqual(tipArea, 0)) {
            Rect rectHind = UIUtil.getLocationInWindow(btnShowHint);
            otherMoveableShown.add(rectHind);
        }

        mPaddingRect = UIUtil.getPaddingBasedOnRects(this, otherMoveableShown);

        // Non-landscape layouts with no 4:3 top preview margin add a top margin so the preview top
        // does not cover the tips.
        if (!CustomConfigurationUtil.isLandScapeProduct()
                && UIUtil.get4To3PreviewMarginTop((Activity) mContext) == 0) {
            // Margin to avoid block the tip area
            mPaddingRect.top += AppUtil.toBaseDimension(
                    AppUtil.getDimensionPixelSize(R.dimen.preview_margin_top_1610_portrait_front));
        }
        // The front panorama mode, compared by its exact configuration name, gets an extra top
        // margin on non-landscape products.
        if (!CustomConfigurationUtil.isLandScapeProduct() &&
                "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode".equals(mModeName)) {
            mPaddingRect.top += AppUtil.toBaseDimension(
                    AppUtil.getDimensionPixelSize(R.dimen.preview_margin_top_portrait_front));
        }
        // Landscape products always add fixed top and bottom margins on top of the computed
        // padding.
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            mPaddingRect.top += AppUtil.toBaseDimension(
                    AppUtil.getDimensionPixelSize(R.dimen.margin_top_landscape));
            mPaddingRect.bottom += AppUtil.toBaseDimension(
                    AppUtil.getDimensionPixelSize(R.dimen.margin_bottom_landscape));
        }
        tipArea.setPadding(mPaddingRect.left, mPaddingRect.top, mPaddingRect.right, mPaddingRect.bottom + mPaddingNavBar);
        tipAreaBottom.setPadding(mPaddingRect.left, mPaddingRect.top, mPaddingRect.right, mPaddingRect.bottom + mPaddingNavBar);
    }

    /**
     * With no shown rect and shouldMoveOthers false, this area only adapts to other moveables and
     * never reserves space for itself.
     */
    @Override
    public Rect getShownRect() {
        return null;
    }

    @Override
    public boolean shouldMoveOthers() {
        return false;
    }

    /**
     * A hide request also hides the hint view before the delegate applies it; the return value
     * comes from the delegate alone.
     */
    @Override
    public boolean setVisible(boolean visible, int reasonCode) {
        if (tipHintManager != null && !visible) {
            tipHintManager.hideHintView();
        }
        return mVisibleConflictableImpl.setVisible(visible, reasonCode);
    }
}
