/*
 * Drives a four-page user guide: init finds the views, disables swiping on the pager, registers
 * fold listeners when the context is an Activity, starts orientation tracking and fills the page
 * data, and updateLayout must follow because it builds the dots indicator and the pager. Pages are
 * inflated from the same layout and filled lazily by updateViewPagerUi, and each page's views are
 * looked up only the first time it is shown. The guide moves forward through the next button or
 * page-change callbacks, which share currentPage with the scroll-state logic. On the last page,
 * exitGuide notifies the listener and releases orientation tracking; it runs after a next-button
 * click or after a forward drag that ends idle.
 */
package com.huawei.camera2.ui.element.userguide;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.ui.container.modeswitch.view.viewpage.indicator.DotsIndicator;
import com.huawei.camera2.ui.element.RotateRelativeLayout;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.qcamera.control.OrientationController;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Handle the layout when it is supported by Bali feature.
 *
 */
public class BaliUserGuideUiUpdater extends UserGuideUiUpdater {
    private static final String TAG = BaliUserGuideUiUpdater.class.getSimpleName();
    /**
     * Alpha on the 0 to 255 drawable scale, so 51 gives the next button's background about 20
     * percent opacity.
     */
    private static final int BTN_BG_ALPHA = 51;
    private static final int PAGE_INDEX_ZERO = 0;
    private static final int PAGE_INDEX_ONE = 1;
    private static final int PAGE_INDEX_TWO = 2;
    private static final int PAGE_INDEX_THREE = 3;

    private HwDotsPageIndicator baliGuideIndicator;
    private BaliGuideViewPager baliGuideViewPage;
    private ArrayList<BaliGuideItem> baliGuideItems = new ArrayList<>();
    private DotsIndicator dotsIndicator;
    private ArrayList<View> viewList = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;
    private RelativeLayout doubleClickLayout;

    private ImageView doubleClickBottomIcon;
    private ImageView doubleClickUpIcon;
    private ImageView clickIcon;
    private ImageView rotateIcon;
    private ImageView slideIcon;
    private TextView doubleGuideTip;
    private TextView clickGuideTip;
    private TextView roteateGuideTip;
    private TextView slideGuideTip;
    private Button roteateGuideButton;
    /**
     * Index of the page on screen; the next button, the scroll-state handler and the orientation
     * callback all read it.
     */
    private int currentPage = 0;
    /**
     * Page recorded when a drag starts on the last page, checked again when scrolling goes idle.
     */
    private int tempPage = 0;
    private boolean startSlide = false;
    /**
     * Pixels moved since the drag started; a value of zero or more on the last page counts as a
     * request to exit.
     */
    private int slideDistance = 0;
    /**
     * Baseline offset for slideDistance; it is reset to 0 on drag start and set from the first
     * non-zero scroll offset.
     */
    private int startPosition = 0;
    private BaliUserGuideViewPagerAdapter baliUserGuideViewPagerAdapter;
    private Button nextBtn;
    private RotateRelativeLayout relativeLayout;
    /**
     * Angle applied to the rotating layout, with 0 and 180 swapped relative to the sensor value.
     */
    private int orient = 0;
    private FlipController flipController;

    /**
     * Only 0, 180 and other non-landscape angles are acted on; 90 and 270 leave the layout
     * unchanged.
     */
    private OrientationController.OrientationChangedLisenter orientationChangedLisenter = new OrientationController
            .OrientationChangedLisenter() {
        @Override
        public void onOrientationChanged(int orientation) {
            IntLog.debugInt("onOrientationChanged ", orientation, TAG);
            // Example: a sensor value of 0 sets orient to 180 and a value of 180 sets it to 0,
            // while any other value outside 90 and 270 is used as is.
            if (orientation != 90 && orientation != 270) {
                orient = orientation;
                if (orientation == 180) {
                    orient = 0;
                } else if (orientation == 0) {
                    orient = 180;
                } else {
                    Log.pass();
                }
                // View changes are posted to the main thread; the adapter receives the raw sensor
                // angle, not the swapped one.
                HandlerThreadUtil.runOnMainThread(() -> {
                    relativeLayout.setOrientation(orient, true);
                    baliUserGuideViewPagerAdapter.onOrientationChanged(orientation, currentPage);
                });
            }
        }
    };
    private UserGuideLayout.UserGuideStateChangedListener userGuideStateChangedListener;
    private OrientationController orientationController;

    /**
     * Instantiates a new bali user guide ui updater.
     *
     * @param userGuideStateChangedListener
     *            the user guide state changed listener.
     */
    public BaliUserGuideUiUpdater(UserGuideLayout.UserGuideStateChangedListener userGuideStateChangedListener) {
        this.userGuideStateChangedListener = userGuideStateChangedListener;
    }

    /**
     * Does nothing; each page's next button gets its listener from addNextBtnListener instead.
     */
    @Override
    public void setButtonClickListener(@NonNull View.OnClickListener buttonClickListener,
            @NonNull View.OnClickListener nonSystemUiTouchListener) {
    }

    /**
     * Binds the next button inside the given page view and gives it a translucent background; an
     * index beyond viewList is logged and ignored.
     */
    private void addNextBtnListener(int page) {
        if (page >= viewList.size()) {
            Log.error(TAG, "addNextBtnListener: IndexOutOfBoundsException");
            return;
        }
        nextBtn = (Button) viewList.get(page).findViewById(R.id.next_btn);
        Drawable drawable = context.getDrawable(R.drawable.bg_bali_guide_btn);
        drawable.setAlpha(BTN_BG_ALPHA);
        nextBtn.setBackground(drawable);
        nextBtn.setOnClickListener(this::onNextButtonClick);
    }

    /**
     * Handles a click on the next button.
     *
     * @param view the clicked button
     */
    public void onNextButtonClick(View view) {
        // With four items, pages 0 to 2 move forward; currentPage is incremented before the page
        // is built, so the new page's views are set up.
        if (currentPage >=0 && currentPage < baliGuideItems.size() - 1) {
            updateViewPagerUi(++currentPage, baliGuideItems);
            dotsIndicator.setCurrentItem(currentPage);
        } else if (currentPage == baliGuideItems.size() - 1) {
            if (baliUserGuideViewPagerAdapter != null) {
                baliUserGuideViewPagerAdapter.releaseAllAnimators();
            }
            exitGuide();
        }
    }

    private void addPagerListener() {
        baliGuideViewPage.addOnPageChangeListener(new HwViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Offsets are sampled only during a drag that began on the last page.
                if (startSlide) {
                    // The first non-zero offset becomes the baseline. Example: a first sample of
                    // 120 and a later one of 80 give slideDistance -40, which blocks the exit.
                    if (startPosition == 0) {
                        startPosition = offsetPixels;
                    }
                    slideDistance = offsetPixels - startPosition;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The page is built before currentPage changes, so anything using currentPage
                // inside the builders still sees the old page.
                updateViewPagerUi(position, baliGuideItems);
                currentPage = position;
                dotsIndicator.setCurrentItem(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                updatePageAnimator(state);
            }
        });

        baliGuideViewPage.getViewTreeObserver().addOnWindowAttachListener(
                new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                    }

                    // Leaving the window stops all animators and removes the fold listeners
                    // registered in init.
                    @Override
                    public void onWindowDetached() {
                        if (baliUserGuideViewPagerAdapter != null) {
                            baliUserGuideViewPagerAdapter.releaseAllAnimators();
                        }
                        if (flipController != null) {
                            flipController.unregisterFoldListeners();
                        }
                    }
                });
    }

    private void exitGuide() {
        // Does nothing unless the last page is showing, so callers on other pages have no effect.
        if (currentPage == baliGuideItems.size() - 1) {
            if (userGuideStateChangedListener != null) {
                userGuideStateChangedListener.onUserGuideExit();
            }
            // Orientation tracking is disabled and then released, so init must have created the
            // controller before the guide can exit.
            orientationController.disable();
            orientationController.release();
        }
    }

    private void initClickPageView(int position, ArrayList<BaliGuideItem> dataLists, RelativeLayout.LayoutParams
            layoutParams) {
        // Views are looked up only on the first visit; later visits skip setup and leave the
        // animator state to the adapter.
        if (clickIcon == null || clickGuideTip == null) {
            clickIcon = (ImageView) viewList.get(position).findViewById(R.id.bali_guide_icon);
            clickGuideTip = (TextView) viewList.get(position).findViewById(R.id.click_guide_tip);
            addNextBtnListener(position);
            setViewPagerText(clickGuideTip, position, dataLists, layoutParams);
            if (position >= 0 && position < dataLists.size()) {
                clickIcon.setImageResource(dataLists.get(position).getGuideDrawableId());
            }
            Optional<AnimatorSet> clickAnimatorOptional =
                    baliUserGuideViewPagerAdapter.initClickAnimator(clickIcon);
            // Unlike the other pages, this page starts its animator at once, because it is the
            // first page shown when the pager is built.
            if (clickAnimatorOptional.get() != null) {
                clickAnimatorOptional.get().start();
            }
        }
    }

    /**
     * Builds the four items in page order, matching PAGE_INDEX_ZERO to PAGE_INDEX_THREE in
     * updateViewPagerUi; it reads strings through parentLayout, so init must set that first.
     */
    private void initDatas() {
        if (baliGuideItems == null) {
            baliGuideItems = new ArrayList<>();
        }
        baliGuideItems.clear();
        // Index 0 is the single-click page.
        baliGuideItems.add(new BaliGuideItem(
                parentLayout.getContext().getResources().getString(R.string.click_guide_tip),
                R.drawable.ic_click));
        // Index 1 is the double-click page, drawn with the same click icon twice.
        baliGuideItems.add(new BaliGuideItem(
                parentLayout.getContext().getResources().getString(R.string.bali_double_click_guide_tip),
                R.drawable.ic_click));
        // Index 2 is the slide page.
        baliGuideItems.add(new BaliGuideItem(
                parentLayout.getContext().getResources().getString(R.string.bali_slide_guide_tip),
                R.drawable.ic_slide));
        // Index 3 is the rotate page, the last one, where the guide can exit.
        baliGuideItems.add(new BaliGuideItem(
                parentLayout.getContext().getResources().getString(R.string.bali_rotate_guide_tip),
                R.drawable.ic_bali_rotate));
    }

    private void initDoubleClickPageView(int position, ArrayList<BaliGuideItem> dataLists,
            RelativeLayout.LayoutParams layoutParams) {
        // Setup runs once, when any of the four cached views is still null.
        if (doubleClickLayout == null || doubleClickBottomIcon == null || doubleClickUpIcon == null
                || doubleGuideTip == null) {
            doubleClickLayout = (RelativeLayout) viewList.get(position).findViewById(R.id.double_click_layout);
            doubleClickBottomIcon = (ImageView) viewList.get(position).findViewById(R.id.double_click_bottom_icon);
            doubleClickUpIcon = (ImageView) viewList.get(position).findViewById(R.id.double_click_up_icon);
            doubleGuideTip = (TextView) viewList.get(position).findViewById(R.id.click_guide_tip);
            addNextBtnListener(position);
            setViewPagerText(doubleGuideTip, position, dataLists, layoutParams);
            AccessibilityUtil.obtainFocusActively(doubleGuideTip);
            if (position >= 0 && position < dataLists.size()) {
                doubleClickBottomIcon.setImageResource(dataLists.get(position).getGuideDrawableId());
                doubleClickUpIcon.setImageResource(dataLists.get(position).getGuideDrawableId());
            }
            // The layout's alpha is reset to fully opaque before the adapter sets up its animator.
            doubleClickLayout.setAlpha(1.0f);
            baliUserGuideViewPagerAdapter.initDoubleClickAnimator(doubleClickBottomIcon, doubleClickUpIcon);
        }
    }

    private void initRotateView(int position, ArrayList<BaliGuideItem> dataLists,
            RelativeLayout.LayoutParams layoutParams) {
        if (rotateIcon == null || roteateGuideTip == null) {
            rotateIcon = (ImageView) viewList.get(position).findViewById(R.id.bali_guide_icon);
            roteateGuideTip = (TextView) viewList.get(position).findViewById(R.id.click_guide_tip);
            roteateGuideButton = (Button) viewList.get(position).findViewById(R.id.next_btn);
            addNextBtnListener(position);
            // On the final page the next button is relabeled as the exit action, and its click
            // then reaches the exit branch of onNextButtonClick.
            roteateGuideButton.setText(R.string.bali_exit_guide_page);
            setViewPagerText(roteateGuideTip, position, dataLists, layoutParams);
            AccessibilityUtil.obtainFocusActively(roteateGuideTip);
            if (position >= 0 && position < dataLists.size()) {
                rotateIcon.setImageResource(dataLists.get(position).getGuideDrawableId());
            }
            // The icon's alpha is reset to fully opaque before the adapter sets up the rotate
            // animator.
            rotateIcon.setAlpha(1.0f);
            baliUserGuideViewPagerAdapter.initRotateAnimator(rotateIcon);
        }
    }

    private void initSlidePageView(int position, ArrayList<BaliGuideItem> dataLists,
            RelativeLayout.LayoutParams layoutParams) {
        if (slideIcon == null || slideGuideTip == null) {
            slideIcon = (ImageView) viewList.get(position).findViewById(R.id.bali_guide_slide_icon);
            slideGuideTip = (TextView) viewList.get(position).findViewById(R.id.click_guide_tip);
            addNextBtnListener(position);
            setViewPagerText(slideGuideTip, position, dataLists, layoutParams);
            AccessibilityUtil.obtainFocusActively(slideGuideTip);
            if (position >= 0 && position < dataLists.size()) {
                slideIcon.setImageResource(dataLists.get(position).getGuideDrawableId());
            }
            baliUserGuideViewPagerAdapter.initSlideAnimator(slideIcon);
        }
    }

    /**
     * Inflates four separate copies of one layout, one per page; the list is appended to, and the
     * index is shared with baliGuideItems.
     */
    private void initViewList() {
        View view = layoutInflater.inflate(R.layout.bali_guide_item, null);
        View view1 = layoutInflater.inflate(R.layout.bali_guide_item, null);
        View view2 = layoutInflater.inflate(R.layout.bali_guide_item, null);
        View view3 = layoutInflater.inflate(R.layout.bali_guide_item, null);
        viewList.add(view);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
    }

    /**
     * The order matters: page views exist before the adapter is built, and listeners are attached
     * before page 0 is filled.
     */
    private void initViewPager() {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parentLayout.getContext());
        }
        initViewList();
        baliUserGuideViewPagerAdapter = new BaliUserGuideViewPagerAdapter(viewList);
        baliGuideViewPage.setAdapter(baliUserGuideViewPagerAdapter);
        // currentPage is still 0 at this point, matching the PAGE_INDEX_ZERO render below.
        baliGuideViewPage.setCurrentItem(currentPage);
        baliGuideViewPage.setSupportLoop(false);
        baliGuideViewPage.setShadowEnable(false);
        baliGuideViewPage.setDynamicSpringAnimaitionEnabled(false);
        addPagerListener();
        updateViewPagerUi(PAGE_INDEX_ZERO, baliGuideItems);
    }

    /**
     * Callers pass null layoutParams, so margins are applied only when the view already carries
     * RelativeLayout params.
     */
    private void setViewPagerText(TextView clickGuideTip, int position, ArrayList<BaliGuideItem> dataLists,
            RelativeLayout.LayoutParams layoutParams) {
        if (clickGuideTip.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            layoutParams = (RelativeLayout.LayoutParams) clickGuideTip.getLayoutParams();
        }
        if (layoutParams != null) {
            // Text size and margins are in raw pixels: 22 px by default and 27 px for Chinese.
            float textSize = 22;
            if (LocalizeUtil.isChineseSimplifiedAndTraditional()) {
                layoutParams.topMargin = 12;
                layoutParams.leftMargin = 8;
                layoutParams.rightMargin = 8;
                clickGuideTip.setLayoutParams(layoutParams);
                textSize = 27;
            } else {
                layoutParams.topMargin = 8;
                layoutParams.leftMargin = 18;
                layoutParams.rightMargin = 18;
                clickGuideTip.setLayoutParams(layoutParams);
            }
            clickGuideTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // A position outside dataLists leaves the text unchanged and is only logged.
        if (position >= 0 && position < dataLists.size()) {
            clickGuideTip.setText(dataLists.get(position).getGuideTitle());
        } else {
            Log.error(TAG, "position illegal,return");
        }
    }

    // Scroll states: 0 idle, 1 dragging, 2 settling.
    private void updatePageAnimator(int state) {
        IntLog.debugInt("onScrollStateChanged status ", state, TAG);
        if (baliUserGuideViewPagerAdapter != null) {
            // Every state change first cancels the current page's animator; idle restarts it
            // below.
            baliUserGuideViewPagerAdapter.cancelAnimator(currentPage, false);
        }
        // A drag that starts on the last page resets the baseline and remembers the page, so a
        // later idle can tell whether the user stayed there.
        if (state == 1 && currentPage == baliGuideItems.size() - 1) {
            startSlide = true;
            startPosition = 0;
            tempPage = currentPage;
        }
        // Once settling begins, onPageScrolled stops sampling, which freezes slideDistance.
        if (state == 2) {
            startSlide = false;
        }
        if (state == 0) {
            startSlide = false;
            if (baliUserGuideViewPagerAdapter != null) {
                baliUserGuideViewPagerAdapter.doAnimator(currentPage, true);
            }
            // Example: a drag starts on page 3, the first offset is 30 and the last is 50, so
            // slideDistance is 20; the pager goes idle on page 3 and the guide exits.
            if (currentPage == baliGuideItems.size() - 1 && tempPage == currentPage && slideDistance >= 0) {
                if (baliUserGuideViewPagerAdapter != null) {
                    baliUserGuideViewPagerAdapter.releaseAllAnimators();
                }
                exitGuide();
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("onScrollStateChanged scroll end currentPage = ")
                        .append(currentPage).append("; tempPage = "), tempPage, TAG);
            }
        }
    }

    private void updateViewPagerUi(int position, ArrayList<BaliGuideItem> dataLists) {
        // Maps each page index to its builder; any other index is ignored.
        switch (position) {
            case PAGE_INDEX_ZERO:
                initClickPageView(position, dataLists, null);
                break;
            case PAGE_INDEX_ONE:
                initDoubleClickPageView(position, dataLists, null);
                break;
            case PAGE_INDEX_TWO:
                initSlidePageView(position, dataLists, null);
                break;
            case PAGE_INDEX_THREE:
                initRotateView(position, dataLists, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isButtonClickable() {
        return false;
    }

    @Override
    public void init(@NonNull UserGuideLayout parent) {
        // parentLayout and context must be set before the data and controller setup below, which
        // both read them.
        this.parentLayout = parent;
        this.context = parent.getContext();
        baliGuideIndicator = (HwDotsPageIndicator) parent.findViewById(R.id.bali_guide_indicator);
        baliGuideViewPage = (BaliGuideViewPager) parent.findViewById(R.id.bali_guide_viewpage);
        if (baliGuideViewPage != null) {
            // Swiping is turned off on the pager, so it does not take touch-driven page changes.
            baliGuideViewPage.setCanSwipe(false);
        } else {
            Log.error(TAG, "baliGuideViewPage init failed");
        }
        relativeLayout = (RotateRelativeLayout) parent.findViewById(R.id.switch_bali_rotateview);
        if (context instanceof Activity) {
            flipController = new FlipController((Activity) context);
            flipController.registerFoldListeners();
        }
        // The listener is added before enable, so the first orientation event reaches it.
        orientationController = new OrientationController(context, 0);
        orientationController.addListener(orientationChangedLisenter);
        orientationController.enable();
        initProps();
    }

    @Override
    protected void initProps() {
        initDatas();
    }

    @Override
    public void updateGpsPageLayout(boolean gotoGpsGuideActivity) {
    }

    @Override
    public void loadGpsPageDrawable() {
    }

    @Override
    public void loadModePageStaticDrawable() {
    }

    @Override
    public void updateGpsPageDetails() {
    }

    @Override
    public void updateVlogPageDetails(boolean gotoMediaSettingActivity) {
    }

    @Override
    public void updateModePageDetails() {
    }

    @Override
    public void updateLayout() {
        // Must run after init, which looks up the pager, the indicator and parentLayout; the dots
        // indicator must exist before any page change or next-button click uses it.
        dotsIndicator = new DotsIndicator(baliGuideViewPage, baliGuideIndicator, parentLayout.getContext());
        dotsIndicator.addListDatas();
        dotsIndicator.addListDatas();
        dotsIndicator.setCurrentItem(currentPage);
        initViewPager();
    }

    @Override
    public boolean loadModePageAnimDrawable(@NonNull String modeName) {
        return false;
    }

    @Override
    public void loadVlogModeDrawable() {
    }

    @Override
    public void recycleAnimResource() {
    }

    /**
     * Only disables orientation tracking; the controller is released only when the guide exits.
     */
    public void onPause() {
        Log.info(TAG, "onPause");
        if (orientationController != null) {
            orientationController.disable();
        }
    }
}
