/*
 * Decides whether a newly ranked mode should be pointed out and, if so, shows a one-time full
 * screen overlay. The overlay has a hollow cut over that mode's item, an arrow and a title. The
 * static checkWhetherNewModeOccur compares grouped modes with all modes and records a candidate
 * name in preferences. checkAndShow later reads that name and, unless it is already marked shown,
 * builds the overlay once, registers callbacks and shows it. The overlay hides on any touch, when
 * the more menu closes, when touch exploration turns on, or on a ui type change with main draw;
 * once it stops being visible the callbacks are removed.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import app.thumbnail.ThumbnailLogUtil;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.api.ModeItemInformation;
import com.huawei.camera2.ui.container.modeswitch.view.more.HollowMaskLayout;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.Collections;
import java.util.List;

/**
 * new mode tip class
 */
public class NewModeGuidance implements OnUiTypeChangedCallback {
    private static final String TAG = "NewModeGuidance";
    /**
     * Value that showGuidance writes to a separate preference; when checkAndShow reads it back, it
     * marks the pending mode as shown without displaying anything.
     */
    private static final String HAS_SHOWN = "hasShown";
    /**
     * Appended to a stored mode name once its guidance has been shown; both
     * checkWhetherNewModeOccur and checkAndShow test stored names for this ending.
     */
    private static final String HAS_SHOWN_SUFFIX = "_hasShown";

    /**
     * Pixel bounds used to clip the inflated title and message sizes, so a layout size outside the
     * range is pulled to the nearest bound, e.g. a 30 dp title becomes 24 dp.
     */
    private static final float MIN_TITLE_TEXT_SIZE = AppUtil.dpToPixel(18);
    private static final float MAX_TITLE_TEXT_SIZE = AppUtil.dpToPixel(24);
    private static final float MIN_MESSAGE_TEXT_SIZE = AppUtil.dpToPixel(14);
    private static final float MAX_MESSAGE_TEXT_SIZE = AppUtil.dpToPixel(20);
    /**
     * Scale factor that mirrors the arrow image along one axis.
     */
    private static final int IMAGE_FLIP_SCALE = -1;

    private Context context;
    private ModeItemInformation modeItemInformation;
    /**
     * Cached overlay; once it is set, initFullScreenView(String) returns true at once, and the
     * title and positions from the first build are kept for later calls.
     */
    private FullScreenView illustrationView;
    /**
     * Picks both the inflated layout and the arrow placement; a ui type not listed in those
     * switches stops the overlay from being built.
     */
    private UiType uiType;
    private LinearLayout newModeArrow;
    /**
     * Screen rect of the new mode's item, set by initLayoutParams and read by the touch listener
     * and both layout update methods.
     */
    private Rect rect;

    /**
     * hides the guidance when the more menu is closed
     */
    private final UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() { @Override public void onAction(UserActionService.UserAction action, Object object) {
        // Only a more-menu show action carrying Boolean false hides the guidance; a true value or
        // a non-Boolean object is ignored.
        if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && object instanceof Boolean && !((Boolean) object)) {
            hideGuidance();
        }
    } };

    /**
     * constructor
     *
     * @param context current context
     */
    public NewModeGuidance(Context context) {
        this.context = context;
        // The initial ui type comes from the ui service; afterwards onUiType keeps it current, but
        // only while addCallbacks has registered this object.
        this.uiType = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).getUiType();
    }

    /**
     * Called by showGuidance just before the overlay is shown; removeCallbacks undoes both
     * registrations when the overlay stops being visible.
     */
    private void addCallbacks() {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.addUiTypeCallback(this);
        }

        PlatformService platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        if (platformService != null) {
            UserActionService userActionService = platformService.getService(UserActionService.class);
            userActionService.addActionCallback(userActionCallback);
        }
    }

    /**
     * @param groupList match modes
     * @param modeList all modes
     * @return true:show the guidance, false:not show
     */
    public static boolean checkWhetherNewModeOccur(@NonNull List<String> groupList, @NonNull List<ModeInfo> modeList) {
        // With the new simple mode on, nothing is reported and the stored preference is left
        // unchanged.
        if (ActivityUtil.isNewSimpleModeOn()) {
            return false;
        }
        // Picks the highest-ranked mode whose group name is not in groupList and whose rank
        // reaches the guidance threshold. Ties keep the first one seen, since the comparison is
        // strict. A rank of 0 or below never wins because maxRank starts at 0. Example: ranks 5
        // and 7 above a threshold of 3 pick the rank 7 mode.
        String newMode = null;
        int maxRank = 0;
        for (ModeInfo modeInfo : modeList) {
            if (!groupList.contains(modeInfo.getModeGroupName())
                    && modeInfo.getModeRank() >= ModeRankConstant.getModeGuidanceThresholdRank()) {
                if (modeInfo.getModeRank() > maxRank) {
                    maxRank = modeInfo.getModeRank();
                    newMode = modeInfo.getModeGroupName();
                }
            }
        }
        // The stored value is either a plain mode name or a name ending in the shown suffix.
        String readNewMode = PreferencesUtil.readNewMode();
        if (!TextUtils.isEmpty(newMode)) {
            // A candidate that the stored value does not start with counts as new. The candidate
            // is written only when nothing is stored or the stored value lacks the shown suffix,
            // yet true is returned in both cases. Example: stored "A_hasShown" and candidate "B"
            // returns true without writing B.
            if (TextUtils.isEmpty(readNewMode) || !readNewMode.startsWith(newMode)) {
                if (TextUtils.isEmpty(readNewMode) || !readNewMode.endsWith(HAS_SHOWN_SUFFIX)) {
                    Log.info(TAG, "new mode is:" + newMode);
                    PreferencesUtil.writeNewMode(newMode);
                    return true;
                }
                Log.info(TAG, "mode" + readNewMode + " has shown");
                return true;
            }
            // The stored value starts with the candidate, so it was recorded before and false is
            // returned.
            Log.info(TAG, "mode exist");
        } else {
            // With no candidate, true is returned only when a value is stored, the intro mode is
            // non-empty, and the stored value does not start with it.
            if (!TextUtils.isEmpty(readNewMode)) {
                String introMode = ModeRankConstant.getIntroMode();
                if (TextUtils.isEmpty(introMode) || readNewMode.startsWith(introMode)) {
                    return false;
                }
                ZoomTypeAdapter.logInfo("introMode: ", introMode, TAG);
                return true;
            } else {
                Log.info(TAG, "The mode is empty.");
            }
        }
        return false;
    }

    /**
     * The listener hides the overlay on every touch, and also clicks the mode when the touch lands
     * inside its rect; returning false leaves the event unconsumed.
     */
    private View.OnTouchListener getOnTouchListener(String newMode) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideGuidance();
                // Coordinates are relative to the root layout the listener is set on and are
                // truncated to int before the rect test.
                if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    modeItemInformation.onModeClick(newMode);
                }
                return false;
            }
        };
    }

    /**
     * hide new mode guidance
     */
    private void hideGuidance() {
        // Reached from touches, the more menu callback, touch exploration turning on and main-draw
        // ui type changes.
        Log.info(TAG, Log.Domain.GUI, "hideGuidance");
        // hide the fullscreenview
        ActivityUtil.getUiService(context).hideFullScreenView();
    }

    /**
     * Wraps the root layout in a full screen view. The view adds a touch exploration listener when
     * it is created, and removes that listener together with this object's callbacks once it
     * becomes not visible.
     */
    private SimpleFullScreenView initFullScreenView(HollowMaskLayout rootLayout) {
        AccessibilityManager.TouchExplorationStateChangeListener touchExplorationStateChangeListener =
                new AccessibilityManager.TouchExplorationStateChangeListener() {
                    @Override
                    public void onTouchExplorationStateChanged(boolean touch) {
                        // Turning touch exploration on while the overlay exists hides it, in line
                        // with checkAndShow skipping the overlay in that state.
                        if (touch) {
                            hideGuidance();
                        }
                    }
                };
        final SimpleFullScreenView simpleFullScreenView = new SimpleFullScreenView(rootLayout) {
            AccessibilityManager accessibilityManager = null;

            {
                // This instance initializer runs when the view is constructed, so the listener is
                // added before the overlay is ever shown.
                Object accessibility = NewModeGuidance.this.context.getSystemService("accessibility");
                if (accessibility instanceof AccessibilityManager) {
                    accessibilityManager = (AccessibilityManager) accessibility;
                    accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationStateChangeListener);
                }
            }

            @Override
            public boolean isHideOnPause() {
                return true;
            }

            @Override
            public boolean canAcceptEvent() {
                return true;
            }

            @Override
            public List<FullScreenView.MainUiAears> needHideAreas() {
                return Collections.singletonList(FullScreenView.MainUiAears.NONE);
            }

            @Override
            public boolean onBackPressed() {
                return false;
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                super.onVisibilityChanged(visibility);
                // INVISIBLE and GONE both trigger the cleanup; showGuidance registers the
                // callbacks again the next time it shows the overlay.
                if (visibility != View.VISIBLE) {
                    if (accessibilityManager != null) {
                        accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationStateChangeListener);
                    }
                    NewModeGuidance.this.removeCallbacks();
                }
            }
        };
        return simpleFullScreenView;
    }

    /**
     * Builds the overlay for newMode, or returns true at once when one is already cached.
     */
    private boolean initFullScreenView(String newMode) {
        if (illustrationView != null) {
            // the illustrationView inited, needn't again
            return true;
        }
        LayoutInflater layoutInflater;
        int layout;
        // TAH_FULL and LAND_PAD use the pad layout; BAL_FOLD, ALT_MULTI_WINDOW and PHONE use the
        // phone layout; any other ui type returns false and nothing is built.
        switch (uiType) {
            case TAH_FULL:
            case LAND_PAD:
                layoutInflater = LayoutInflater.from(context);
                layout = R.layout.new_mode_guidance_overlay_pad;
                break;
            case BAL_FOLD:
            case ALT_MULTI_WINDOW:
            case PHONE:
                layoutInflater = LayoutInflater.from(context);
                layout = R.layout.new_mode_guidance_overlay_phone;
                break;
            default:
                return false;
        }
        // Inflated without a parent; the hollow mask root and the text views are all looked up in
        // this tree.
        View illustrationLyt = layoutInflater.inflate(layout, null);
        HollowMaskLayout rootLayout = illustrationLyt.findViewById(R.id.illustration_root_layout_id);
        // Set title of image mask
        TextView title = illustrationLyt.findViewById(R.id.title);
        // The size is set with COMPLEX_UNIT_PX so that the clipped pixel value is applied as is
        // rather than being scaled again.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, MathUtil.clip(title.getTextSize(), MIN_TITLE_TEXT_SIZE, MAX_TITLE_TEXT_SIZE));
        title.setText(modeItemInformation.getModeTitle(newMode));
        // Set message of image mask
        TextView message = illustrationLyt.findViewById(R.id.message);
        // The message keeps its text from the layout; only its size is clipped.
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, MathUtil.clip(message.getTextSize(), MIN_MESSAGE_TEXT_SIZE, MAX_MESSAGE_TEXT_SIZE));
        // Set main layout of image mask
        LinearLayout illustrationLayout = illustrationLyt.findViewById(R.id.effect_mode_hint_layout);
        // Stored in the field as well, because initLayoutParams writes the adjusted params back
        // through this field.
        newModeArrow = rootLayout.findViewById(R.id.new_mode_arrow_id);
        // The touch listener is set up even if the layout params fail. The full screen view is
        // built and kept only when they succeed, so a later check can build it again.
        boolean initLayoutParams = initLayoutParams(rootLayout, newModeArrow, illustrationLayout, illustrationLyt, newMode);
        // add click event
        rootLayout.setOnTouchListener(getOnTouchListener(newMode));
        if (initLayoutParams) {
            illustrationView = initFullScreenView(rootLayout);
        }
        return initLayoutParams;
    }

    /**
     * Here illustrationLyt is the hint layout and illustrationLytTop is the whole inflated tree.
     * Returns true only after the hollow cut and arrow have been placed for a supported ui type.
     */
    private boolean initLayoutParams(HollowMaskLayout rootLayout, View newModeArrow, View illustrationLyt, View illustrationLytTop, String newMode) {
        rect = modeItemInformation.getModeRect(newMode);
        // Rejected when null, starting left of the screen, ending past the screen width, or having
        // zero or negative width; top and bottom are not checked.
        if (rect == null || rect.left < 0 || rect.right > AppUtil.getScreenWidth() || rect.width() <= 0) {
            Log.warn(TAG, "rect invalid" + rect);
            return false;
        }
        // set the modeItem rect for hollowMaskLayout and draw it.
        rootLayout.setHollowRect(rect.left, rect.top, rect.right, rect.bottom);
        if (newModeArrow.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newModeArrow.getLayoutParams();
            // True when the item's horizontal centre lies in the left half, since left + right <
            // width means centre < width / 2. Example: rect 100..300 on a 1080 px screen gives 400
            // < 1080, so left.
            boolean left = rect.left + rect.right < AppUtil.getScreenWidth();
            switch (uiType) {
                case BAL_FOLD:
                case ALT_MULTI_WINDOW:
                case PHONE:
                    updateLayoutForPhone(newModeArrow, params, left);
                    break;
                case TAH_FULL:
                case LAND_PAD:
                    updateLayoutForPad(newModeArrow, params, illustrationLyt, left);
                    break;
                // Other ui types return false after the hollow rect has already been set on the
                // root layout.
                default:
                    return false;
            }
            this.newModeArrow.setLayoutParams(params);
            // Layout is requested on the whole inflated tree so that the changed margins take
            // effect.
            illustrationLytTop.requestLayout();
            return true;
        }
        Log.error(TAG, "newModeArrow parameter error");
        return false;
    }

    /**
     * Reverses addCallbacks; it is called from the overlay's visibility change once the overlay is
     * no longer visible.
     */
    private void removeCallbacks() {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.removeUiTypeCallback(this);
        }
        PlatformService platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        if (platformService != null) {
            UserActionService userActionService = platformService.getService(UserActionService.class);
            userActionService.removeActionCallback(userActionCallback);
        }
    }

    /**
     * @param newMode mode name what need show guidance
     */
    private void showGuidance(String newMode) {
        ZoomTypeAdapter.logInfo("show guidance for ", newMode, TAG);
        // Nothing is recorded when the overlay cannot be built, so a later checkAndShow can try
        // again.
        if (!initFullScreenView(newMode)) {
            Log.warn(TAG, "init view failed");
            return;
        }
        Log.info(TAG, Log.Domain.GUI, "showGuidance");
        addCallbacks();
        FullScreenViewControllerInterface uiService = ActivityUtil.getUiService(context);
        if (uiService != null) {
            uiService.showFullScreenView(illustrationView);
        }
        // Both preferences are written after the show request whether or not a ui service was
        // found, marking this mode and any later one as shown.
        PreferencesUtil.writeNewMode(newMode + HAS_SHOWN_SUFFIX);
        PreferencesUtil.writeHasShownNewMode(HAS_SHOWN);
    }

    /**
     * Pad placement puts the arrow beside the item and flips it vertically when the item lies
     * above the mode middle. The hint layout goes next to the arrow, and its top margin centres a
     * max-size block on the mode middle, e.g. middle 800 and max size 400 give 600.
     */
    private void updateLayoutForPad(View newModeArrow, RelativeLayout.LayoutParams params, View illustrationLayout, boolean left) {
        if (illustrationLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams illustrationTopLayout = (RelativeLayout.LayoutParams) illustrationLayout.getLayoutParams();
            // set the correct arrow position for newModeArrow. and decide the arrow direct
            if (rect.centerY() < modeItemInformation.getModeMiddle()) {
                // The arrow's top is set so that its lower edge lines up with the item's bottom,
                // using rect.bottom minus the arrow width dimension.
                newModeArrow.setScaleY(IMAGE_FLIP_SCALE);
                params.topMargin = rect.bottom - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_arrow_width);
            } else {
                params.topMargin = rect.top;
            }
            // compute the correct image and arrow margin for new mode guidance
            if (left) {
                // For an item on the left, the arrow is mirrored and placed one space margin to
                // the right of the item, and the hint layout starts one arrow offset further
                // right.
                newModeArrow.setScaleX(IMAGE_FLIP_SCALE);
                params.leftMargin = rect.right + AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_space_margin);
                illustrationTopLayout.leftMargin = params.leftMargin
                        + AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_arrow_offset);
                // shift the layout when the message is wider than the max size
                TextView message = illustrationLayout.findViewById(R.id.message);
                // measure(0, 0) passes UNSPECIFIED specs, so the message reports its unconstrained
                // width.
                illustrationLayout.measure(0, 0);
                float overflowSize = 0;
                if (message.getMeasuredWidth() > AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_layout_max_size)) {
                    // When the message is wider than the max size, the layout shifts right by one
                    // text size, e.g. 40 px for a 40 px font.
                    overflowSize = message.getTextSize();
                }
                // Overwrites the margin set above, now adding the overflow shift.
                illustrationTopLayout.leftMargin = params.leftMargin
                        + AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_arrow_offset)
                        + (int) overflowSize;
            } else {
                // For an item on the right, the arrow sits arrow offset plus space margin to the
                // left of the item's left edge, and the hint layout sits a further max size to the
                // left.
                params.leftMargin = rect.left - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_arrow_offset)
                        - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_space_margin);
                illustrationTopLayout.leftMargin = params.leftMargin
                        - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_layout_max_size);
            }
            // set image layout margin
            illustrationTopLayout.topMargin = (int) (modeItemInformation.getModeMiddle()
                    - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_layout_max_size) * 0.5f);
        } else {
            Log.error(TAG, "illustrationLyt parameter error");
        }
    }

    /**
     * Phone placement sets only the arrow's left and bottom margins; the hint layout keeps its
     * positions from the layout.
     */
    private void updateLayoutForPhone(View newModeArrow, RelativeLayout.LayoutParams params, boolean left) {
        if (left) {
            newModeArrow.setScaleX(IMAGE_FLIP_SCALE);
            // For an item on the left, the mirrored arrow's left margin is rect.right minus the
            // arrow offset plus the arrow width. Otherwise it starts one arrow width left of the
            // item's left edge.
            params.leftMargin = rect.right - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_arrow_offset)
                    + AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_arrow_width);
        } else {
            params.leftMargin = rect.left - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_arrow_width);
        }
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context);
        if (uiInfo != null) {
            // The arrow is lifted to one space margin above the item's top. Example: main view
            // height 2000, top 1500 and space 20 give 520. With no ui info, the bottom margin
            // keeps its layout value.
            params.bottomMargin = uiInfo.mainViewHeight - (rect.top - AppUtil.getDimensionPixelSize(R.dimen.mode_guidance_space_margin));
        }
    }

    /**
     * check and show the guidance
     *
     * @param modeInformation the modeItem info
     */
    public void checkAndShow(ModeItemInformation modeInformation) {
        // The item information is stored before any early return, so later layout code uses the
        // latest one.
        this.modeItemInformation = modeInformation;
        String newMode = PreferencesUtil.readNewMode();
        if (TextUtils.isEmpty(newMode)) {
            Log.info(TAG, "new mode is empty");
            return;
        }
        // A stored value that ends in the shown suffix means this mode's guidance has already
        // appeared.
        if (newMode.endsWith(HAS_SHOWN_SUFFIX)) {
            Log.info(TAG, ThumbnailLogUtil.concat3("new mode", newMode, " has shown"));
            return;
        }
        String hasShownNewMode = PreferencesUtil.readHasShownNewMode();
        // While the flag holds HAS_SHOWN, a newly recorded mode is only marked shown, so this
        // method displays nothing more.
        if (HAS_SHOWN.equals(hasShownNewMode)) {
            PreferencesUtil.writeNewMode(newMode + HAS_SHOWN_SUFFIX);
            Log.info(TAG, androidx.constraintlayout.widget.SharedSteps.concat("hasShownNewMode", hasShownNewMode));
            return;
        }
        // need check cvaa status, when open -> hide it; when close -> show it for one time
        Object object = context.getSystemService("accessibility");
        // A missing service, or one that is not an AccessibilityManager, counts as touch
        // exploration being off.
        if (!(object instanceof AccessibilityManager) || !((AccessibilityManager) object).isTouchExplorationEnabled()) {
            showGuidance(newMode);
        } else {
            Log.info(TAG, "CVAA is opened, hide the visual guidance");
        }
    }

    /**
     * notify ui type change
     *
     * @param type     current ui type
     * @param mainDraw main draw
     */
    @Override
    public void onUiType(UiType type, boolean mainDraw) {
        // The new type is used the next time a layout is chosen; an overlay that is already cached
        // is not rebuilt for it.
        uiType = type;
        if (mainDraw) {
            hideGuidance();
        }
    }
}
