/*
 * Runs a two-page first-run guide: a mode-switch page that plays a frame-by-frame animation, then
 * a location page that offers to turn on location for photos. The host calls setFromGpsPage or
 * setFromModePage before initLayout, because initLayout copies that start page into the current
 * state, finds the child views and shows the first page. A main-looper handler does two things: it
 * builds the animation frames after the mode page is shown, and it re-enables the buttons 500 ms
 * after each page switch. Button clicks move from the mode page to the location page. From the
 * location page they write the location preference, record that the guide is done and tell the
 * listener.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.impl.cameraservice.utils.DeviceKidAdaptUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.LocationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PermissionUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

/**
 * The current page is held in guideState, using the USR_GUIDE_PAGE_INDEX_* values. Values 2 and 3
 * are never stored there; they only choose which animation set to load.
 */
public class UserGuideLayout extends LinearLayout {
    private static final long LOAD_RESOURCES_DELAY_MILLIS = 300;
    private static final int LOAD_RESOURCES_TOTAL_NUMBERS = 10;
    private static final int FIRST_DELAY_TIME = 300;
    private static final int SECOND_DELAY_TIME = 350;
    private static final int FRAME_TIME = 83;
    private static final int MSG_LOAD_MODE_SWITCH_ANIM = 4;
    private static final int USR_GUIDE_PAGE_INDEX_MODE = 1;
    private static final int USR_GUIDE_PAD_PAGE_INDEX_MODE = 2;
    private static final int USR_GUIDE_TAH_PAGE_INDEX_MODE = 3;
    private static final int USR_GUIDE_PAGE_INDEX_GPS = 4;
    private static final int USR_GUIDE_PAGE_INDEX_EXIT = 5;
    private static final int MAX_INDEX = 10;
    private static final int MAX_ANIM_FRAME_PHONE = 53;
    private static final int MAX_ANIM_FRAME_LANDSCAPE = 38;
    private static final int PAGE_ANIM_DELAY_FIRST_INDEX = 0;
    private static final int PAGE_ANIM_DELAY_SECOND_INDEX = 14;
    private static final int PAGE_ANIM_DELAY_THIRD_INDEX = 27;
    private static final int DESCRIPTION_DELAY_TIME = 300;
    private static final int BUTTON_DISABLE_TIME = 500;
    private static final int MSG_BUTTON_ENABLE = 7;
    private static final int TEXT_COLUMN_COUNT_PAD = 6;
    private static final int TEXT_COLUMN_COUNT_TAH = 8;
    private static final String FINE_LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE_LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final int TEXT_MARGINS_PAD = AppUtil.dpToPixel(20);
    private static final int TEXT_MARGINS_TAH = AppUtil.dpToPixel(21);
    private static final int GUIDE_PAGE_TOP = AppUtil.dpToPixel(80);
    private static final String TAG = UserGuideLayout.class.getSimpleName();
    private UserGuideStateChangedListener userGuideStateChangedListener;
    private AnimationDrawable modeSwitchAnimDrawable;
    private int guideState = USR_GUIDE_PAGE_INDEX_MODE;
    private int guideStartState = USR_GUIDE_PAGE_INDEX_MODE;
    /**
     * Set by getAnimationDrawable when a frame cannot be decoded or is already recycled. The
     * handler then drops that animation and schedules a reload.
     */
    private boolean isRecycledResources = false;
    /**
     * Counts animation build attempts since the last successful start or recycle. Once it reaches
     * LOAD_RESOURCES_TOTAL_NUMBERS (10), retries are spaced 300 ms apart instead of being posted
     * at once.
     */
    private int loadResourcesNumbers = 0;
    private Button leftButton;
    private Button rightButton;
    private ImageView guideImageView;
    private TextView guideDetailTextView;
    private TextView guideTitleView;
    private String mResPackageName;
    /**
     * All posted work runs here on the main thread. switchToNewPage and recycleResource clear
     * every pending message, so a page change also cancels any pending animation load or button
     * re-enable.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_MODE_SWITCH_ANIM:
                Log log = Log.begin(TAG, "MSG_LOAD_MODE_SWITCH_ANIM");
                // The animation is built only once per page display. updateLayoutAndContent and
                // recycleResource null the drawable, which forces a rebuild. The frame set depends
                // on the product type: landscape products use set 2, full-display fold products
                // use set 3, and other products use set 1.
                if (null == modeSwitchAnimDrawable) {
                    if (CustomConfigurationUtil.isLandScapeProduct()) {
                        modeSwitchAnimDrawable = getAnimationDrawable(USR_GUIDE_PAD_PAGE_INDEX_MODE);
                    } else if (ProductTypeUtil.isFoldProductWithFullDisp()){
                        modeSwitchAnimDrawable = getAnimationDrawable(USR_GUIDE_TAH_PAGE_INDEX_MODE);
                    } else {
                        modeSwitchAnimDrawable = getAnimationDrawable(USR_GUIDE_PAGE_INDEX_MODE);
                    }
                }
                // On a successful build the retry counter resets and playback starts. On a failed
                // build the partial animation is discarded and reLoadResourceIfNeed posts another
                // attempt. That retry only happens while the page is still the mode page, because
                // it checks guideState.
                if (!isRecycledResources) {
                    loadResourcesNumbers = 0;
                    guideImageView.setImageDrawable(modeSwitchAnimDrawable);
                    modeSwitchAnimDrawable.start();
                } else {
                    modeSwitchAnimDrawable = null;
                    isRecycledResources = false;
                    reLoadResourceIfNeed();
                }
                log.end();
                break;
            case MSG_BUTTON_ENABLE:
                setButtonClickable(true);
                break;
            default:
                break;
            }
        }
    };
    /**
     * On the location page, a camera whose isSecureCamera() returns false goes through the
     * permission-aware path in handleSecureCamera. Otherwise location is stored as "off" and the
     * guide finishes. On the mode page the listener advances to the location page. On any other
     * state the click does nothing.
     */
    private OnClickListener rightButtonClickListener = v -> {
            Log.d(TAG, "switch to next page");
            if (guideState == USR_GUIDE_PAGE_INDEX_GPS) {
                if (!isSecureCamera()) {
                    handleSecureCamera();
                    return;
                }
                PreferencesUtil.writeString("persist_forever", "location_extension",
                        "off");
                exitUserGuide(true);
            } else if (guideState == USR_GUIDE_PAGE_INDEX_MODE) {
                switchToGpsPage();
            } else {
                Log.pass();
            }
    };
    /**
     * Describes one page as resource IDs. A button ID of -1 hides that button in switchToNewPage.
     */
    private static class PageViewDetails {
        private int mImageResId;
        private int mTitleResId;
        private int mDetailResId;
        private int mLeftButtonResId = -1;
        private int mRightButtonResId = -1;

        PageViewDetails(int guideImageResId, int titleResId, int detailResId, int leftButtonResId,
                int rightButtonResId) {
            this.mImageResId = guideImageResId;
            this.mTitleResId = titleResId;
            this.mDetailResId = detailResId;
            this.mLeftButtonResId = leftButtonResId;
            this.mRightButtonResId = rightButtonResId;
        }
    }

    public interface UserGuideStateChangedListener {
        void onUserGuideExit();
    }

    public UserGuideLayout(Context context) {
        super(context);
    }

    public UserGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the drawable name for one animation frame. The index is zero-padded to three digits:
     * mode 1 with index 5 gives "moshiqiehuan1_005", and index 12 gives "moshiqiehuan1_012".
     */
    private String getResourceName(int mode, int index) {
        return "moshiqiehuan" + mode + "_0" + (index < MAX_INDEX ? "0" + index : String.valueOf(index));
    }

    /**
     * Reached only when isSecureCamera() is false. If both location permissions are granted, run
     * mode "normal" stores "on" and opens location access; any other run mode stores "off". Either
     * way the guide then finishes with the listener notified. Without both permissions the guide
     * exits without notifying the listener. A permission request is made only if the context is an
     * Activity, and the flag recording that the request happened is written in every case.
     */
    private void handleSecureCamera() {
        if (hasLocationPermission()) {
            if ("normal".equals(CustomConfigurationUtil.getRunmode())) {
                PreferencesUtil.writeString("persist_forever", "location_extension", "on");
                Log.d(TAG, "open location in UserGuideLayout");
                LocationUtil.openLocationAccess(getContext());
            } else {
                PreferencesUtil.writeString("persist_forever", "location_extension", "off");
            }
            exitUserGuide(true);
        } else {
            exitUserGuide(false);
            if (getContext() instanceof Activity) {
                PermissionUtil.requestPermissions((Activity) getContext(), new String[] {
                        FINE_LOCATION_PERMISSION, COARSE_LOCATION_PERMISSION }, 20000);
            }
            PreferencesUtil.writeString("persist_forever", "has_request_location_permission", "true");
        }
    }

    /**
     * Each call counts as one load attempt. Set 1 loads 53 frames and sets 2 and 3 load 38 frames,
     * looked up by name in this app's package. The loop stops at the first frame that fails to
     * decode or is already recycled. In that case it returns the frames built so far and leaves
     * isRecycledResources set for the handler to act on.
     */
    private AnimationDrawable getAnimationDrawable(int mode) {
        AnimationDrawable anim = new AnimationDrawable();
        loadResourcesNumbers++;
        int maxFrame = MAX_ANIM_FRAME_LANDSCAPE;
        if (mode == USR_GUIDE_PAGE_INDEX_MODE) {
            maxFrame = MAX_ANIM_FRAME_PHONE;
        }
        for (int i = 0; i < maxFrame; i++) {
            int resId = getResources().getIdentifier(getResourceName(mode, i), "drawable", mResPackageName);
            // If the name is not found, getIdentifier returns 0 and decodeResource yields null.
            // That takes the failure branch.
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (mBitmap == null) {
                Log.e(TAG, "decodeResource return null");
                isRecycledResources = true;
                break;
            }
            BitmapDrawable frame = new BitmapDrawable(mBitmap);
            if (isRecycled(frame)) {
                Log.debug(TAG, "isRecycledResources is true");
                isRecycledResources = true;
                break;
            }
            anim.addFrame(frame, getFrameTime(mode, i));
        }
        return anim;
    }

    /**
     * A null drawable or a drawable that is not a bitmap counts as not recycled.
     */
    private boolean isRecycled(Drawable drawable) {
        if (drawable == null) {
            return false;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap().isRecycled();
        } else {
            return false;
        }
    }

    /**
     * Must run after the layout's children are inflated, since every view field is looked up here.
     * Calling it resets the current page to the start page chosen earlier.
     */
    public void initLayout(UserGuideStateChangedListener listener) {
        Log.d(TAG, "initCoreLayout");
        mResPackageName = getContext().getPackageName();
        guideImageView = (ImageView) findViewById(R.id.user_guide_image_view);
        guideDetailTextView = (TextView) findViewById(R.id.user_guide_detail_text);
        guideDetailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        guideTitleView = (TextView) findViewById(R.id.user_guide_title);
        leftButton = (Button) findViewById(R.id.user_guide_left_button);
        leftButton.setBackground(null);
        rightButton = (Button) findViewById(R.id.user_guide_right_button);
        rightButton.setBackground(null);
        // In PC desktop mode the buttons are lifted by the navigation bar height so they are not
        // covered.
        if (HwPcModeUtil.isInPcDeskCurrent()) {
            LinearLayout buttonsContainer = (LinearLayout) findViewById(R.id.user_guide_buttons_layout);
            LayoutParams buttonLayoutParams = (LayoutParams) buttonsContainer.getLayoutParams();
            buttonLayoutParams.bottomMargin = AppUtil.getNavigationBarHeight(getContext());
            buttonsContainer.setLayoutParams(buttonLayoutParams);
        }
        userGuideStateChangedListener = listener;
        guideState = guideStartState;

        updateLayoutAndContent();

        // The left button disables both buttons at once so repeated taps are ignored. It only acts
        // on the location page, where it finishes the guide and stores location as "off". On other
        // pages the buttons stay disabled until the next page switch re-enables them.
        leftButton.setOnClickListener(v -> {
                setButtonClickable(false);
                if (guideState == USR_GUIDE_PAGE_INDEX_GPS) {
                    exitUserGuide(true);
                    PreferencesUtil.writeString("persist_forever", "location_extension",
                            "off");
                    Log.d(TAG, "not open location in UserGuideLayout");
                }
        });
        rightButton.setOnClickListener(rightButtonClickListener);
    }

    /**
     * Re-measures the layout from the current display size and redraws the current page. Because
     * of that, it can be called again after a size or rotation change. It does nothing once the
     * guide has exited.
     */
    public void updateLayoutAndContent() {
        if (guideState == USR_GUIDE_PAGE_INDEX_EXIT) {
            return;
        }

        setOrientation(VERTICAL);
        int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        ImageView guideImage = (ImageView) findViewById(R.id.user_guide_image_view);
        LayoutParams imageViewLayoutParams = (LayoutParams) guideImage.getLayoutParams();
        // Sizes the square guide image. When the main view is rotated it is half the shorter
        // display side, so 1080x2340 gives 540 px. Otherwise it is four fifths of the width, so a
        // width of 1080 gives 864 px.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            int mImageWidth = (int) (Math.min(displayWidth, displayHeight) * 0.5f);
            imageViewLayoutParams.width = mImageWidth;
            imageViewLayoutParams.height = mImageWidth;
        } else {
            int mImageWidth = (displayWidth / 5) * 4;
            imageViewLayoutParams.width = mImageWidth;
            imageViewLayoutParams.height = mImageWidth;
        }
        guideImage.setLayoutParams(imageViewLayoutParams);
        ImageView spacingView = (ImageView) findViewById(R.id.spacing_guide);
        int statusBarHeight = AppUtil.getStatusBarHeight();
        // The top spacer brings the content 80 dp below the top of the screen, with the status bar
        // height subtracted. This is skipped when the main view is rotated.
        if (!LandscapeUtil.isMainViewRotate90Acw()) {
            spacingView.getLayoutParams().height = GUIDE_PAGE_TOP - statusBarHeight;
        }
        // Side margins for the text block are one column of the display width plus a fixed dp
        // offset. On landscape products a 1600 px width gives 266 px plus 20 dp on each side. The
        // margins are applied only when the container sits in a FrameLayout.
        int marginsPad = (displayWidth / TEXT_COLUMN_COUNT_PAD) + TEXT_MARGINS_PAD;
        int marginsTah = (displayWidth / TEXT_COLUMN_COUNT_TAH) + TEXT_MARGINS_TAH;
        LinearLayout textContainer = (LinearLayout) findViewById(R.id.user_guide_text_container);
        ViewGroup.LayoutParams textContainerlayoutParams = textContainer.getLayoutParams();
        if (textContainerlayoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textContainerlayoutParams;
            if (CustomConfigurationUtil.isLandScapeProduct()) {
                lp.setMargins(marginsPad, 0, marginsPad, 0);
            } else if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                lp.setMargins(marginsTah, 0, marginsTah, 0);
            } else {
                lp.setMargins(0, 0, 0, 0);
            }
            textContainer.setLayoutParams(lp);
        }

        // Dropping the old animation makes the mode page rebuild its frames for the new size. Kid
        // pads always show the location page.
        modeSwitchAnimDrawable = null;
        if (((guideState == USR_GUIDE_PAGE_INDEX_GPS) || DeviceKidAdaptUtil.isKidPad())) {
            switchToGpsPage();
        } else {
            switchToModePage();
        }
    }

    /**
     * Only takes effect at the next initLayout. It also picks which "done" preference key
     * storeGuidePrefences writes.
     */
    public void setFromGpsPage() {
        guideStartState = USR_GUIDE_PAGE_INDEX_GPS;
    }

    public void setFromModePage() {
        guideStartState = USR_GUIDE_PAGE_INDEX_MODE;
    }

    private boolean isSecureCamera() {
        if (getContext() instanceof CameraActivity) {
            return ((CameraActivity) getContext()).isSecureCamera();
        }
        return false;
    }

    private boolean hasLocationPermission() {
        if (getContext() instanceof Activity) {
            return PermissionUtil.hasPermission((Activity) getContext(), FINE_LOCATION_PERMISSION)
                  && PermissionUtil.hasPermission((Activity) getContext(), COARSE_LOCATION_PERMISSION);
        }
        return false;
    }

    /**
     * The page is switched before the load message is sent, because switchToNewPage clears all
     * pending messages. Posting the load message first would cancel it. Until the handler runs,
     * the first frame is shown as a still image.
     */
    private void switchToModePage() {
        Log.d(TAG, "switchToModePage");
        guideState = USR_GUIDE_PAGE_INDEX_MODE;
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            switchToNewPage(new PageViewDetails(R.drawable.moshiqiehuan2_000, R.string.mode_menu_selection,
                    R.string.pad_mode_menu_introduction_content, -1, R.string.user_guide_next));
        } else if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            switchToNewPage(new PageViewDetails(R.drawable.moshiqiehuan3_000, R.string.mode_menu_selection,
                    R.string.pad_mode_menu_introduction_content, -1, R.string.user_guide_next));
        } else {
            switchToNewPage(new PageViewDetails(R.drawable.moshiqiehuan1_000, R.string.mode_menu_selection,
                    R.string.mode_menu_introduction_content, -1, R.string.user_guide_next));
        }
        handler.sendEmptyMessage(MSG_LOAD_MODE_SWITCH_ANIM);
    }

    /**
     * On the mode page, a missing animation triggers a fresh load. After 10 attempts without a
     * success the retry is delayed 300 ms, so repeated decode failures do not keep the main thread
     * busy. On the location page this restores the still image and re-enables the buttons.
     */
    public void reLoadResourceIfNeed() {
        if (guideState == USR_GUIDE_PAGE_INDEX_MODE && modeSwitchAnimDrawable == null) {
            handler.removeMessages(MSG_LOAD_MODE_SWITCH_ANIM);
            if (loadResourcesNumbers < LOAD_RESOURCES_TOTAL_NUMBERS) {
                handler.sendEmptyMessage(MSG_LOAD_MODE_SWITCH_ANIM);
            } else {
                handler.sendEmptyMessageDelayed(MSG_LOAD_MODE_SWITCH_ANIM, LOAD_RESOURCES_DELAY_MILLIS);
            }
        } else if (guideState == USR_GUIDE_PAGE_INDEX_GPS) {
            guideImageView.setImageResource(R.drawable.location_guide_new);
            setButtonClickable(true);
        } else {
            Log.pass();
        }
    }

    /**
     * Recycling first frees the animation bitmaps, since the location page shows only a still
     * image. The detail text falls back to a Wi-Fi-only wording on devices without SMS. When
     * isOptaOptbBoth() is true a third wording replaces both.
     */
    private void switchToGpsPage() {
        Log.d(TAG, "switchToGpsPage");
        guideState = USR_GUIDE_PAGE_INDEX_GPS;
        recycleResource();
        int detail = R.string.location_guide_detail;
        if (!AppUtil.isSmsCapable(getContext())) {
            detail = R.string.location_guide_detail_wifi_only;
        }
        if (CustomConfigurationUtilHelper.isOptaOptbBoth()) {
            detail = R.string.location_guide_detail_new;
        }
        switchToNewPage(new PageViewDetails(R.drawable.location_guide_new, R.string.pref_camera_gps_title,
                detail, R.string.gps_attention_dialog_enable_later, R.string.gps_attention_dialog_enable));
        LayoutParams imageParam = (LayoutParams) guideImageView.getLayoutParams();
        imageParam.gravity = Gravity.CENTER;
        guideImageView.setLayoutParams(imageParam);

        if (LocalizeUtil.isMaori() && ActivityUtil.isNewSimpleModeOn()) {
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.user_guide_button_small_text_size));
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.user_guide_button_small_text_size));
        }
        // The secure camera only offers a single start button
        if (isSecureCamera()) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            setUpperCaseText(rightButton, R.string.user_guide_start);
        }

        // Focus is moved to the title after 300 ms so the screen reader announces the new page.
        // The post happens after switchToNewPage has cleared the handler, so it is not cancelled
        // by the page switch.
        if (AppUtil.isInScreenReadMode()) {
            handler.postDelayed(() -> {
                    guideTitleView.setFocusable(true);
                    guideTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    guideTitleView.requestFocus();
            }, DESCRIPTION_DELAY_TIME);
        }
    }

    /**
     * Every page switch disables both buttons for 500 ms, which stops a tap meant for one page
     * from landing on the next. The removeCallbacksAndMessages call also drops any earlier
     * re-enable or animation load.
     */
    private void switchToNewPage(PageViewDetails page) {
        guideImageView.setImageResource(page.mImageResId);
        guideDetailTextView.setText(page.mDetailResId);
        guideTitleView.setText(page.mTitleResId);
        if (page.mLeftButtonResId != -1) {
            leftButton.setVisibility(View.VISIBLE);
            setUpperCaseText(leftButton, page.mLeftButtonResId);
        } else {
            leftButton.setVisibility(View.GONE);
        }
        if (page.mRightButtonResId != -1) {
            rightButton.setVisibility(View.VISIBLE);
            setUpperCaseText(rightButton, page.mRightButtonResId);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        setButtonClickable(false);
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_BUTTON_ENABLE, BUTTON_DISABLE_TIME);
    }

    /**
     * Resource ID 0 and the hidden-button marker -1 are ignored, so no lookup is made for them.
     */
    private void setUpperCaseText(TextView button, int textResId) {
        if (button == null || (textResId == 0 || textResId == -1)) {
            return;
        }

        String targetOriginalString = getResources().getString(textResId);
        button.setText(Util.toUpperCaseDm(targetOriginalString, getContext()));
    }

    private void setButtonClickable(boolean clickable) {
        rightButton.setClickable(clickable);
        leftButton.setClickable(clickable);
    }

    /**
     * The "done" key depends on the page the guide started from, not on the page it ended on.
     */
    private void storeGuidePrefences() {
        if (guideStartState == USR_GUIDE_PAGE_INDEX_GPS) {
            PreferencesUtil.writeString("persist_never_restore", "user_gps_guidance",
                    "done");
        } else {
            PreferencesUtil.writeString("persist_never_restore", "user_guidance",
                    "done");
        }
    }

    /**
     * The listener is cleared after use, so it is notified at most once. When isfinished is false
     * it is dropped without being called. Setting the exit state makes later
     * updateLayoutAndContent calls do nothing.
     */
    private void exitUserGuide(boolean isfinished) {
        Log.d(TAG, "exitUserGuide");
        guideState = USR_GUIDE_PAGE_INDEX_EXIT;
        recycleResource();
        storeGuidePrefences();
        if (isfinished && userGuideStateChangedListener != null) {
            userGuideStateChangedListener.onUserGuideExit();
        }
        userGuideStateChangedListener = null;
    }

    /**
     * The image view is cleared before the frame bitmaps are recycled, so it no longer draws them.
     * Pending messages are also cleared, which stops a queued load from starting a recycled
     * animation.
     */
    public void recycleResource() {
        loadResourcesNumbers = 0;
        if (guideImageView != null) {
            guideImageView.setImageDrawable(null);
        }
        clearMessage();
        if (modeSwitchAnimDrawable != null) {
            modeSwitchAnimDrawable.stop();
            recycleAnimDrawable(modeSwitchAnimDrawable);
            modeSwitchAnimDrawable = null;
        }
    }

    public void clearMessage() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Every bitmap frame's bitmap is recycled. Callbacks are detached from the frames and the
     * animation so nothing keeps a reference to the view.
     */
    private void recycleAnimDrawable(AnimationDrawable animationDrawable) {
        int number = animationDrawable.getNumberOfFrames();
        for (int i = 0; i < number; i++) {
            Drawable drawable = animationDrawable.getFrame(i);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                bitmap.recycle();
            }
            drawable.setCallback(null);
        }
        animationDrawable.setCallback(null);
    }

    // The first and second key frames are held longer than the others
    private int getFrameTime(int mode, int index) {
        // With FRAME_TIME of 83 ms, frame 0 lasts 383 ms, frame 14 lasts 433 ms and every other
        // frame lasts 83 ms. The mode argument does not change the timing.
        int time = FRAME_TIME;
        switch (index) {
        case PAGE_ANIM_DELAY_FIRST_INDEX:
            time = FIRST_DELAY_TIME + FRAME_TIME;
            break;
        case PAGE_ANIM_DELAY_SECOND_INDEX:
            time = SECOND_DELAY_TIME + FRAME_TIME;
            break;
        default:
            time = FRAME_TIME;
            break;
        }
        return time;
    }
}
