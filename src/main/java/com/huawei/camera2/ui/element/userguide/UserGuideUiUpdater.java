/*
 * Base for the guide's page renderers: init finds the shared image, text and button views in the
 * layout, and subclasses fill them through the abstract load and update methods. Page content is
 * described with the PageViewDetails builder and applied by updatePageDetails, where -1 hides the
 * background image or a button. The mode-page animation is looked up by drawable name and held in
 * modeSwitchAnimDrawable, and isResourceLoaded tells the layout whether to load it or retry; the
 * recycle methods stop the animation and clear the flag. Both buttons are made clickable or
 * unclickable together.
 */
package com.huawei.camera2.ui.element.userguide;

import android.annotation.SuppressLint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.util.Optional;

/**
 * User guide UI updater abstract class.
 */

public abstract class UserGuideUiUpdater {
    private static final String TAG = UserGuideUiUpdater.class.getSimpleName();


    protected Button leftButton;
    protected Button rightButton;

    protected ImageView guideImageView;


    protected TextView guideDetailTextView;

    protected TextView guideTitleView;


    protected ImageView guideBgImageView;


    /**
     * Supplies resources and context for every lookup; set by init, so the other methods need init
     * to have run first.
     */
    protected UserGuideLayout parentLayout;
    /**
     * Set by loadAnimByPrefix only when the drawable is Animatable; startAnim does nothing while
     * it is null.
     */
    protected Animatable modeSwitchAnimDrawable;

    /**
     * True once loadAnimByPrefix has shown a drawable; cleared by the recycle methods and by a
     * failed load.
     */
    protected boolean isResourceLoaded = false;

    private void removeClickAndLongAnnounce(TextView text) {
        // Applies only in screen reader mode; click and long-click actions are stripped so the
        // text is not announced as actionable.
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        if (text == null) {
            return;
        }
        text.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // An IllegalArgumentException from the base setup is logged and swallowed, so the
                // actions below are still removed.
                try {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                } catch (IllegalArgumentException e) {
                    Log.error(TAG, "IllegalArgumentException");
                }
                info.setClickable(false);
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            }
        });
    }

    private void setUpperCaseText(final TextView textView, final int resId) {
        // Both 0 and -1 mean no text, which leaves the view's current text unchanged.
        if (textView == null || resId == 0 || resId == -1) {
            return;
        }
        textView.setText(Util.toUpperCaseDm(parentLayout.getResources().getString(resId), parentLayout.getContext()));
    }

    public boolean getIsResourceLoaded() {
        return isResourceLoaded;
    }

    /**
     * init Layout components
     *
     * @param layout UserGuideLayout
     */
    public void init(@NonNull UserGuideLayout layout) {
        parentLayout = layout;
        guideBgImageView = layout.findViewById(R.id.user_guide_whole_img);
        guideImageView = layout.findViewById(R.id.guide_image_view);
        guideDetailTextView = layout.findViewById(R.id.user_guide_detail_txt);
        guideTitleView = layout.findViewById(R.id.user_guide_title_txt);
        leftButton = layout.findViewById(R.id.left_button);
        rightButton = layout.findViewById(R.id.right_button);
        // initProps runs after every view is found, so subclasses can use those views in it.
        initProps();
        removeClickAndLongAnnounce(guideDetailTextView);
    }

    protected abstract void initProps();

    protected boolean isButtonClickable() {
        // True only when both buttons are clickable.
        return rightButton.isClickable() && leftButton.isClickable();
    }

    protected boolean loadAnimByPrefix(String resPackage, String drawablePrefix) {
        Optional formDrawable = Optional.empty();

        // The lookup runs only while nothing is loaded; the layout checks the flag before calling.
        if (!isResourceLoaded) {
            @SuppressLint("DiscouragedApi")
            Log log = Log.begin(TAG, "asyncLoadAnimation :" + drawablePrefix);
            // getIdentifier returns 0 when the package has no drawable with that name, leaving the
            // result empty.
            int id = parentLayout.getResources().getIdentifier(drawablePrefix, "drawable", resPackage);
            if (id != 0) {
                // A null drawable becomes an empty Optional through ofNullable.
                formDrawable = Optional.ofNullable(parentLayout.getContext().getDrawable(id));
            }
            log.end();
        }
        // A drawable that is not Animatable is still shown and still counts as loaded.
        if (formDrawable.isPresent()) {
            Drawable drawable = (Drawable) formDrawable.get();
            if (drawable instanceof Animatable) {
                modeSwitchAnimDrawable = (Animatable) drawable;
            }
            guideImageView.setImageDrawable(drawable);
            isResourceLoaded = true;
        } else {
            modeSwitchAnimDrawable = null;
            isResourceLoaded = false;
        }
        return isResourceLoaded;
    }

    public abstract void loadGpsPageDrawable();

    public abstract boolean loadModePageAnimDrawable(@NonNull String resPackage);

    public abstract void loadModePageStaticDrawable();

    public abstract void loadVlogModeDrawable();

    public void recycleAnimationResource() {
        // The animation is stopped before the reference is dropped; the image view keeps the
        // drawable.
        if (modeSwitchAnimDrawable != null) {
            modeSwitchAnimDrawable.stop();
            modeSwitchAnimDrawable = null;
        }
        isResourceLoaded = false;
    }

    public void recycleAnimResource() {
        // The image view is cleared first so it no longer holds the drawable, and then the
        // animation is stopped and the flag reset.
        if (guideImageView != null) {
            guideImageView.setImageDrawable(null);
        }
        recycleAnimationResource();
    }

    public void requestFocusInScreenReadMode() {
        AccessibilityUtil.obtainFocusActively(guideTitleView);
    }

    /**
     * set button click listener
     *
     * @param leftListener  left button listener
     * @param rightListener right button listener
     */
    public void setButtonClickListener(@NonNull View.OnClickListener leftListener, @NonNull View.OnClickListener rightListener) {
        leftButton.setOnClickListener(leftListener);
        rightButton.setOnClickListener(rightListener);
    }

    public void setButtonClickable(boolean clickable) {
        // The null checks let this run before init has found the buttons.
        if (rightButton != null) {
            rightButton.setClickable(clickable);
        }
        if (leftButton != null) {
            leftButton.setClickable(clickable);
        }
    }

    public void startAnim() {
        if (modeSwitchAnimDrawable != null) {
            modeSwitchAnimDrawable.start();
        }
    }

    protected void updateDefaultGpsPageDetails() {
        // The opta/optb configuration overrides the detail text; otherwise SMS-capable devices get
        // gps_detail and others get the no_message variant.
        final int whereToShareTextId = AppUtil.isSmsCapable(parentLayout.getContext())
            ? R.string.user_guide_dialog_gps_detail
            : R.string.user_guide_dialog_gps_detail_no_message;
        final int details = CustomConfigurationUtilHelper.isOptaOptbBoth()
                ? R.string.gps_user_guide_details_opta_option_b
                : whereToShareTextId;
        // -1 hides the background image, and both buttons get labels.
        updatePageDetails(new PageViewDetails()
            .setBgImageResId(-1)
            .setImageResId(R.drawable.user_gps_guide_bg)
            .setTitleResId(R.string.user_guide_dialog_gps_title)
            .setDetailResId(details)
            .setLeftButtonResId(R.string.user_guide_dialog_btn_not_open)
            .setRightButtonResId(R.string.user_guide_dialog_btn_open));
    }

    protected void updateDefaultGpsPageDrawable() {
        guideImageView.setImageResource(R.drawable.user_gps_guide_bg);
    }

    protected void updateDefaultGpsPageLayout(boolean isFromSecureCamera) {
        ViewGroup.LayoutParams layoutParams = guideImageView.getLayoutParams();
        // Only RelativeLayout params support the centring rule; with any other params the method
        // returns early and also skips the button changes below.
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        // This centres the image.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        guideImageView.setLayoutParams(params);

        // The Maori locale with new simple mode on uses a dedicated button text size, applied in
        // pixels.
        if (LocalizeUtil.isMaori() && ActivityUtil.isNewSimpleModeOn()) {
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    parentLayout.getContext().getResources()
                            .getDimension(R.dimen.user_guide_button_text_size_maori_new_simple_mode_on));
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    parentLayout.getContext().getResources()
                            .getDimension(R.dimen.user_guide_button_text_size_maori_new_simple_mode_on));
        }
        // A secure camera shows only the right button, labelled done.
        if (isFromSecureCamera) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            setUpperCaseText(rightButton, R.string.user_guide_dialog_btn_done);
        }
    }

    protected void updateDefaultVlogDrawable() {
        guideImageView.setImageResource(R.drawable.user_vlog_guide_bg);
    }

    public abstract void updateGpsPageDetails();

    public abstract void updateGpsPageLayout(boolean from);

    public abstract void updateLayout();

    public abstract void updateModePageDetails();

    protected void updatePageDetails(PageViewDetails details) {
        // A background ID of -1 hides the background; the image, title and detail IDs are applied
        // without any check.
        if (details.bgImageResId != -1) {
            guideBgImageView.setImageResource(details.bgImageResId);
            guideBgImageView.setVisibility(View.VISIBLE);
        } else {
            guideBgImageView.setVisibility(View.GONE);
        }
        guideImageView.setImageResource(details.imageResId);
        guideDetailTextView.setText(details.detailResId);
        guideTitleView.setText(details.titleResId);

        // A button ID of -1 hides the button. A builder field left unset is 0, not -1, so an unset
        // button stays visible and setUpperCaseText keeps its old text.
        if (details.leftButtonResId != -1) {
            leftButton.setVisibility(View.VISIBLE);
            setUpperCaseText(leftButton, details.leftButtonResId);
        } else {
            leftButton.setVisibility(View.GONE);
        }

        if (details.rightButtonResId != -1) {
            rightButton.setVisibility(View.VISIBLE);
            setUpperCaseText(rightButton, details.rightButtonResId);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public abstract void updateVlogPageDetails(boolean from);

    /**
     * Page View details
     */
    public static class PageViewDetails {
        /**
         * All IDs default to 0; callers pass -1 to hide the background image or a button.
         */
        private int bgImageResId;
        private int imageResId;
        private int titleResId;
        private int detailResId;
        private int leftButtonResId;
        private int rightButtonResId;

        public int getBgImageResId() {
            return bgImageResId;
        }

        public int getDetailResId() {
            return detailResId;
        }

        public int getImageResId() {
            return imageResId;
        }

        public int getLeftButtonResId() {
            return leftButtonResId;
        }

        public int getRightButtonResId() {
            return rightButtonResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        /**
         * Each setter returns this so that calls can be chained.
         */
        public PageViewDetails setBgImageResId(int res) {
            bgImageResId = res;
            return this;
        }

        public PageViewDetails setDetailResId(int res) {
            detailResId = res;
            return this;
        }

        public PageViewDetails setImageResId(int res) {
            imageResId = res;
            return this;
        }

        public PageViewDetails setLeftButtonResId(int res) {
            leftButtonResId = res;
            return this;
        }

        public PageViewDetails setRightButtonResId(int res) {
            rightButtonResId = res;
            return this;
        }

        public PageViewDetails setTitleResId(int res) {
            titleResId = res;
            return this;
        }
    }
}
