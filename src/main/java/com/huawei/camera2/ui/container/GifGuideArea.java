package com.huawei.camera2.ui.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.controller.shutter.state.ShutterState;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.view.ModeIndicator;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

/**
 * GifGuideArea shows and hides the gif guide tips view.
 */
public class GifGuideArea extends RelativeLayout {
    private static final String TAG = GifGuideArea.class.getSimpleName();
    private static final int TWO = 2;
    // Store the gif guide layout in memory
    private RelativeLayout gifGuideLayout = null;

    // Record the gif guide is showing or not
    private boolean isShowGifGuide = false;

    // Mode indicator, hidden while the gif guide tips are shown
    private View mModeIndicator = null;
    private ModeSwitcher mModeSwitcher = null;
    private IndicatorBar indicatorBar = null;
    private boolean isShowlensAr = false;
    private RectF tipsRect = new RectF();
    private TouchEventService touchEventService;
    private Context context;

    /**
     * This constructor used for creating a GifGuideArea programmatically.
     *
     */
    public GifGuideArea(Context context) {
        super(context, null);
        this.context = context;
    }

    /**
     * This constructor used for creating a GifGuideArea instance by layout file.
     *
     */
    public GifGuideArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * GifGuideArea view that is used to be constructed by XML.
     *
     */
    public GifGuideArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Only an ACTION_DOWN can report true, and only while the tips are visible; getTipsLocation
     * returns null otherwise, so a hidden or missing layout never counts as a touch outside.
     */
    private boolean isTouchDownOutsideTips(MotionEvent motionEvent, RelativeLayout tips) {
        boolean isDownOutsideTips = false;
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            RectF tipsLocation = getTipsLocation(tips);
            float rawX = motionEvent.getRawX();
            float rawY = motionEvent.getRawY();
            // Raw coordinates are screen-based, matching the on-screen rectangle from
            // getTipsLocation, so the check does not depend on where this view sits in its parent.
            if (tipsLocation != null && !tipsLocation.contains(rawX, rawY)) {
                isDownOutsideTips = true;
            }
        }
        return isDownOutsideTips;
    }

    private void showGifGuideTips(ShutterState shutterStateInfo) {
        if (null == gifGuideLayout) {
            Log.debug(TAG, "gifGuideLayout == null");
            return;
        }
        // The flag stops a second show request from repositioning tips already on screen; it is
        // cleared only by hideGifGuideTips.
        if (isShowGifGuide || shutterStateInfo.shouldSkipGifGuide()) {
            Log.debug(TAG, "no need to show gif tips "
                + isShowGifGuide + shutterStateInfo.shouldSkipGifGuide());
            return;
        }
        Log.debug(TAG, "showGifGuideTips");
        // Position depends on whether the treasure box panel has been opened and whether the
        // current AR mode supports it, so it is recomputed on every show.
        boolean hasCaptured = TreasureBoxUtil.isBoxPanelOpenedOrOpening(context);
        UiUtil.updateGifGuidePosition(gifGuideLayout, context);
        gifGuideLayout.setVisibility(View.VISIBLE);
        isShowGifGuide = true;
    }

    /**
     * get gif guide tips visible location.
     *
     * @param tips need gif guide layout.
     * @return visible location.
     */
    public RectF getTipsLocation(RelativeLayout tips) {
        if (tips == null || tips.getVisibility() != View.VISIBLE) {
            return null;
        }
        // tipsRect is reused for every call, so the returned rectangle is overwritten by the next
        // call and must not be kept.
        tipsRect.set(DevkitUiUtil.getLocationOnScreen(tips));
        return tipsRect;
    }

    /**
     * hide gif guide when clicked on long press onShutter Action.
     *
     */
    public void hideGifGuideTips() {
        Log.debug(TAG, "hideGifGuideTips");
        if (null != gifGuideLayout) {
            gifGuideLayout.setVisibility(View.GONE);
            if (isShowGifGuide) {
                isShowGifGuide = false;
            }
        }
    }

    /**
     * init the GifGuideArea view and set the listeners for shutter long click and touch.
     *
     */
    public void init(PlatformService platformService) {
        // The layout must already be inflated as a child of this view; if the id is missing,
        // gifGuideLayout stays null and every show and hide call does nothing.
        gifGuideLayout = (RelativeLayout) findViewById(R.id.gif_guide_layout);
        touchEventService = platformService.getService(TouchEventService.class);
        UserActionService userActionService = platformService.getService(UserActionService.class);
        userActionService.addActionCallback(hideGifGuidelongClick);
        // The listener is built and registered here; it hides the tips directly without clearing
        // isShowGifGuide, so a later show request is skipped until hideGifGuideTips runs.
        mTouchListener = new TouchEventService.TouchListener() {
            @Override
            public void dispatchTouchEvent(MotionEvent motionEvent) {
                if (isTouchDownOutsideTips(motionEvent, gifGuideLayout)) {
                    if (gifGuideLayout != null && gifGuideLayout.getVisibility() == View.VISIBLE) {
                        gifGuideLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        touchEventService.addListener(mTouchListener);
    }

    private TouchEventService.TouchListener mTouchListener;
    private UserActionService.ActionCallback hideGifGuidelongClick = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object extra) {
            // Covers the plain long click and the hide action, which both need a Boolean extra;
            // null also counts as wrong.
            boolean isWrong = !(extra != null && extra instanceof Boolean);
            // restore and hide gif guide if it need.
            if (action == UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON && !isWrong) {
                hideGifGuideTips();
                // The indicator is restored only if a SHOW action hid it, tracked by isShowlensAr,
                // so a long click never shows an indicator hidden for another reason.
                if ((boolean) extra && isShowlensAr) {
                    if (mModeIndicator instanceof ModeIndicator) {
                        ((ModeIndicator) mModeIndicator).setVisible(true);
                    }
                    isShowlensAr = false;
                }
            }

            // hide mode indicator.
            if (action == UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON_AND_HIDE && !isWrong) {
                // if needShowArInMainPage is true,hide modeIndicator and save this modeIndicator for gifguide display.
                if (context instanceof Activity) {
                    // The indicator is looked up on every HIDE and SHOW action rather than once in
                    // init; a non-Activity context keeps the previous reference.
                    mModeIndicator = ((Activity) context).findViewById(R.id.mode_indicator_bar);
                }
                if (mModeIndicator == null) {
                    Log.debug(TAG, "mModeIndicator = null");
                }
                // A false extra only logs an error; neither the tips nor the indicator change.
                if ((boolean) extra) {
                    // hide ModeIndicator.
                    hideGifGuideTips();
                    // Unlike SHOW, this hide leaves isShowlensAr unset, so the later plain long
                    // click will not make the indicator visible again.
                    if (mModeIndicator instanceof ModeIndicator && CustomConfigurationUtil.needShowArInMainPage()) {
                        ((ModeIndicator) mModeIndicator).setVisible(false);
                    } else {
                        Log.pass();
                    }
                } else {
                    Log.error(TAG, "extras is wrong = false");
                }
            }

            // hide mode indicator and show gif guide.
            isWrong = !(extra instanceof ShutterState);
            // isWrong is recomputed because SHOW carries a ShutterState, not a Boolean; a null
            // extra fails instanceof here too.
            if (action == UserActionService.UserAction.ACTION_LONGCLICK_ON_SHUTTERBUTTON_AND_SHOW && !isWrong) {
                if (context instanceof Activity) {
                    mModeIndicator = ((Activity) context).findViewById(R.id.mode_indicator_bar);
                }
                if (mModeIndicator == null) {
                    Log.debug(TAG, "mModeIndicator = null");
                }
                // The indicator is hidden and isShowlensAr set even when showGifGuideTips returns
                // early, as long as the indicator is a ModeIndicator.
                showGifGuideTips((ShutterState) extra);
                if (mModeIndicator instanceof ModeIndicator) {
                    ((ModeIndicator) mModeIndicator).setVisible(false);
                    isShowlensAr = true;
                }
            }
        }
    };

}
