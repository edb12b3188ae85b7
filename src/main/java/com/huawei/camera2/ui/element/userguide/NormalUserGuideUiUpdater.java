/*
 * Configures the user-guide screens for ordinary devices by choosing drawables, strings and sizes
 * from the product type and screen state, then handing them to the base class helpers. Three
 * product branches recur in the same order: landscape products first, then fold products with full
 * display, then everything else as a phone. A product that passes both of the first two tests is
 * therefore treated as landscape. The GPS and vlog drawables and details come from the base class
 * defaults, while the mode page picks its own animation suffix or static image. updateLayout
 * resizes the picture, header and title area from the display metrics each time it runs.
 */
package com.huawei.camera2.ui.element.userguide;

import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

public class NormalUserGuideUiUpdater extends UserGuideUiUpdater {
    /**
     * Top offset of the guide page in pixels, converted once from 80 dp when the class loads;
     * updateLayout subtracts the status bar height from it.
     */
    private static final int GUIDE_PAGE_TOP = AppUtil.dpToPixel(80);
    /**
     * Suffixes appended to the caller's prefix to pick the mode page animation for each product
     * branch.
     */
    private static final String ANIM_RESOURCE_NAME_LANDSCAPE = "land_guide";
    private static final String ANIM_RESOURCE_NAME_NORMAL = "phone_guide";
    private static final String ANIM_RESOURCE_NAME_FOLD = "fold_guide";
    private static final String TAG = NormalUserGuideUiUpdater.class.getSimpleName();

    @Override
    protected void initProps() {
        Log.debug(TAG, "init");
        // Lets long detail text scroll inside its own view instead of being cut off.
        guideDetailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Both buttons drop their background so only their text shows.
        leftButton.setBackground(null);
        rightButton.setBackground(null);

        if (HwPcModeUtil.isInPcDeskCurrent()) {
            // In PC desk mode, keep the buttons above the navigation bar
            LinearLayout userGuideButton = parentLayout.findViewById(R.id.userguide_buttons);
            ViewGroup.LayoutParams layoutParams = userGuideButton.getLayoutParams();

            // The margin is only changed when the params are of the LinearLayout type; otherwise
            // the buttons keep their layout margins.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                // The bottom margin equals the navigation bar height for the parent's context.
                params.bottomMargin = AppUtil.getNavigationBarHeight(parentLayout.getContext());
                userGuideButton.setLayoutParams(params);
            }
        }
    }

    @Override
    public void loadGpsPageDrawable() {
        updateDefaultGpsPageDrawable();
    }

    @Override
    public boolean loadModePageAnimDrawable(@NonNull String prefix) {
        Log log = Log.begin(TAG, "loadAnimDrawable");
        String suffix;

        // Landscape is checked before fold, so this order decides which suffix wins when both
        // tests are true.
        if (ProductTypeUtil.isLandScapeProduct()) {
            suffix = ANIM_RESOURCE_NAME_LANDSCAPE;
        } else if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            suffix = ANIM_RESOURCE_NAME_FOLD;
        } else {
            suffix = ANIM_RESOURCE_NAME_NORMAL;
        }

        // The result of loading prefix plus suffix is passed straight back to the caller, with
        // timing logged around it.
        boolean result = loadAnimByPrefix(prefix, suffix);
        log.end();
        return result;
    }

    @Override
    public void loadModePageStaticDrawable() {
        // Uses the same landscape, fold, phone order as the animation path, as a still image for
        // the same page.
        if (ProductTypeUtil.isLandScapeProduct()) {
            guideImageView.setImageResource(R.drawable.default_pc_pad);
        } else {
            // A type of folded phone with full display ...
            guideImageView.setImageResource(ProductTypeUtil.isFoldProductWithFullDisp() ? R.drawable.new_fold_mode : R.drawable.default_phone);
        }
    }

    @Override
    public void loadVlogModeDrawable() {
        updateDefaultVlogDrawable();
    }

    @Override
    public void updateGpsPageDetails() {
        updateDefaultGpsPageDetails();
    }

    @Override
    public void updateGpsPageLayout(boolean show) {
        updateDefaultGpsPageLayout(show);
    }

    /**
     * get screen resolution ,then resize image view and text position
     */
    @Override
    public void updateLayout() {
        int screenWidth = parentLayout.getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = parentLayout.getContext().getResources().getDisplayMetrics().heightPixels;

        ImageView pictureImgView = parentLayout.findViewById(R.id.picture_image);
        ViewGroup.LayoutParams layoutParams = pictureImgView.getLayoutParams();
        // With a rotated main view the picture is a square of half the shorter screen side, e.g.
        // 1080x2340 gives 540. Otherwise it is four fifths of the width with the integer division
        // done first, e.g. 1080 gives 1080/5*4 = 864, and 1084 also gives 864.
        int mode = LandscapeUtil.isMainViewRotate90Acw() ? (int) (Math.min(screenWidth, screenHeight) * 0.5F) : screenWidth / 5 * 4;
        layoutParams.width = mode;
        layoutParams.height = mode;
        pictureImgView.setLayoutParams(layoutParams);
        //default_pc_pad modify the height make it easy to setup image out of border
        ImageView defaultPicView = parentLayout.findViewById(R.id.default_pc_pad);
        int statusBarHeight;
        statusBarHeight = AppUtil.getStatusBarHeight();
        // Only the unrotated layout shrinks this view; its height becomes 80 dp in pixels minus
        // the status bar height, while the rotated layout keeps its existing height.
        if (!LandscapeUtil.isMainViewRotate90Acw()) {
            defaultPicView.getLayoutParams().height = GUIDE_PAGE_TOP - statusBarHeight;
        }

        View pcTitleLayout = parentLayout.findViewById(R.id.pc_title_linearlayout);
        // The title container height is reset from a dimension resource on every call.
        pcTitleLayout.getLayoutParams().height = AppUtil.getDimensionPixelSize(R.dimen.userguide_title_down_container_height);

        SuitableAgingUtil.FrontSizeType currentFrontType = SuitableAgingUtil.getCurrentFrontType(AppUtil.getContext());
        // Only the largest aging font size combined with a Russian locale triggers the smaller
        // button text.
        boolean isSizeThree = currentFrontType == SuitableAgingUtil.FrontSizeType.EXTRA_LARGE_SIZE_THREE;
        if (LocalizeUtil.isRussian() && isSizeThree) {
            //俄语语言特殊布局，SIZE_3最大号字体后，遮挡问题的特殊处理
            leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, parentLayout.getContext().getResources()
                .getDimension(R.dimen.special_text_size_for_russian));
            rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, parentLayout.getContext().getResources()
                .getDimension(R.dimen.special_text_size_for_russian));
        }

        LinearLayout titleDescriptionLayout = parentLayout.findViewById(R.id.titleDescriptionLayout);
        // The title and description block takes the suggested column width for this context, with
        // 0 as the second argument.
        titleDescriptionLayout.getLayoutParams().width = CameraColumnsUtils.getSuggestColumnWidth(parentLayout.getContext(),
            0);
    }

    @Override
    public void updateModePageDetails() {
        // The image follows the same landscape, fold, phone order as the static drawable.
        int from = ProductTypeUtil.isLandScapeProduct() ? R.drawable.default_pc_pad : ProductTypeUtil.isFoldProductWithFullDisp() ? R.drawable.new_fold_mode : R.drawable.default_phone;

        int title = R.string.userguide_header_photo_title;

        int detail = R.string.userguide_header_photo_intro;
        // Landscape and full-display fold products share the pc intro text; phones keep the
        // default photo intro.
        if (ProductTypeUtil.isLandScapeProduct() || ProductTypeUtil.isFoldProductWithFullDisp()) {
            detail = R.string.userguide_header_photo_intro_pc;
        }

        int rightButton = R.string.all_got_it;

        // Passes -1 for the background image and left button, the same marker the vlog page uses
        // for a hidden left button, so only the got-it button is given text.
        updatePageDetails(new PageViewDetails()
                .setBgImageResId(-1)
                .setImageResId(from)
                .setTitleResId(title)
                .setDetailResId(detail)
                .setLeftButtonResId(-1)
                .setRightButtonResId(rightButton));
    }

    @Override
    public void updateVlogPageDetails(boolean saveTemp) {
        // The left button is only shown when saveTemp is false
        int leftResId = -1;
        if (!saveTemp) {
            leftResId = R.string.exit_your;
        }
        updatePageDetails(new PageViewDetails()
                .setBgImageResId(-1)
                .setImageResId(R.drawable.ic_vlog_tip_background)
                .setTitleResId(R.string.userguide_take_vlog_main_title)
                .setDetailResId(R.string.userguide_take_vlog_main_intro)
                .setLeftButtonResId(leftResId)
                .setRightButtonResId(R.string.all_got_it));
    }
}
