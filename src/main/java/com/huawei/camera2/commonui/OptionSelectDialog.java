/*
 * Shows a dialog that asks the user to pick one of two pictures, shown side by side with a radio
 * button and caption under each. createDialog must run first: it builds and shows the AlertDialog,
 * then initDialog looks up the views, wires the listeners and sizes the pictures for the device
 * through adjustDialog. Until then the setters do nothing and the radio queries return false. A
 * tap on either picture's background layout checks its radio. The radio listeners keep the two
 * choices exclusive and call onCheckedDailog, which draws a selection foreground on the chosen
 * picture and enables the positive button. Cancel, dismiss and positive clicks are passed to the
 * OptionDialogClickListener given to the constructor.
 */
package com.huawei.camera2.commonui;

import app.belmetra.CameraLogHelper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraColumnsUtils;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import surfaceinfo.FeatureSwitch;

public class OptionSelectDialog {
    /**
     * Width in dp for the pictures and their columns, used unless the inward-folding device is in
     * fold state 2 or back-as-front state is on; adjustDialogWidthForAlta passes it through
     * AppUtil.dpToPixel.
     */
    private static final float ALTA_EXPAND_WIDTH_PX = 136.0f;
    /**
     * The narrower width used in those two states.
     */
    private static final float ALTA_FOLD_WIDTH_PX = 125.0f;
    private static final float DP_TO_PX_OFFSET = 0.5f;
    private static final String TAG = OptionSelectDialog.class.getSimpleName();
    /**
     * The view fields stay null until createDialog runs initDialog, and stay null for any view the
     * inflated layout lacks; every public setter checks for null, so early calls are silently
     * dropped.
     */
    private TextView bottomTextView;
    private Context context;
    private RoundImageView leftImage;
    private LinearLayout leftLayout;
    private RadioButton leftRadioButton;
    private TextView leftTextView;
    /**
     * May be null; each forwarding callback checks before calling it.
     */
    private OptionDialogClickListener optionDialogClickListener;
    private RoundImageView rightImage;
    private LinearLayout rightLayout;
    private RadioButton rightRadioButton;
    private TextView rightTextView;
    /**
     * The dialog from the last createDialog call; onCheckedDailog uses it to reach the positive
     * button.
     */
    private AlertDialog shownTipDialog;
    private String title;
    private TextView topTextView;

    /**
     * The radios are neither clickable nor focusable, so this is how a left choice is made:
     * checking the radio fires onLeftRadioChecked, and the selected flags mark which background
     * layout is highlighted.
     */
    private View.OnClickListener onLeftBackgroundClicked = new View.OnClickListener() {
        public void onClick(View view) {
            OptionSelectDialog.this.leftRadioButton.setChecked(true);
            OptionSelectDialog.this.leftLayout.setSelected(true);
            OptionSelectDialog.this.rightLayout.setSelected(false);
        }
    };
    /**
     * Mirror of onLeftBackgroundClicked for the right picture.
     */
    private View.OnClickListener onRightBackgroundClicked = new View.OnClickListener() {
        public void onClick(View view) {
            OptionSelectDialog.this.rightRadioButton.setChecked(true);
            OptionSelectDialog.this.leftLayout.setSelected(false);
            OptionSelectDialog.this.rightLayout.setSelected(true);
        }
    };
    /**
     * Only a check does work here, not an uncheck. Unchecking the right radio calls
     * onRightRadioChecked with false, which returns at once, so the two listeners never bounce
     * back and forth.
     */
    private CompoundButton.OnCheckedChangeListener onLeftRadioChecked = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CameraLogHelper.logDebugWithFlag("Left radio button checked state changed, isChecked: ", isChecked, TAG);
            if (isChecked) {
                if (OptionSelectDialog.this.rightRadioButton != null) {
                    OptionSelectDialog.this.rightRadioButton.setChecked(false);
                }
                OptionSelectDialog.this.onCheckedDailog(OptionSelectDialog.this.leftImage, OptionSelectDialog.this.rightImage);
            }
        }
    };

    /**
     * Mirror of onLeftRadioChecked with the sides swapped.
     */
    private CompoundButton.OnCheckedChangeListener onRightRadioChecked = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CameraLogHelper.logDebugWithFlag("Right radio button checked state changed, isChecked: ", isChecked, TAG);
            if (isChecked) {
                if (OptionSelectDialog.this.leftRadioButton != null) {
                    OptionSelectDialog.this.leftRadioButton.setChecked(false);
                }
                OptionSelectDialog.this.onCheckedDailog(OptionSelectDialog.this.rightImage, OptionSelectDialog.this.leftImage);
            }
        }
    };

    /**
     * Receives the dialog's lifecycle events. An Android dialog that is cancelled is then
     * dismissed, so a back press or outside tap reaches onDialogCancelled and then
     * onDialogDismissed, while a positive click is followed by onDialogDismissed alone.
     */
    public interface OptionDialogClickListener {
        void onDialogCancelled();

        void onDialogDismissed();

        void onPositiveButtonClicked();
    }

    /**
     * Runs only at the end of initDialog, after leftImage and rightImage were found non-null. Car
     * devices take the separate square sizing and skip the rest. Otherwise, on an inward-folding
     * device with a landscape front camera, or when CustomConfigurationUtil reports a large enough
     * smallest width, both pictures and their column layouts are centred horizontally and given
     * the width from adjustDialogWidthForAlta. In every other case the inflated sizes are kept.
     */
    private void adjustDialog(AlertDialog alertDialog) {
        if (FeatureSwitch.isCarDevice()) {
            adjustDialogForCar();
            return;
        }
        LinearLayout leftImageLayout = (LinearLayout) alertDialog.findViewById(R.id.dialog_left_image_linerlayout);
        LinearLayout rightImageLayout = (LinearLayout) alertDialog.findViewById(R.id.dialog_right_image_linerlayout);
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() || CustomConfigurationUtil.isSmallestWidthDpLargeThanWgr(this.context)
                && leftImageLayout != null && rightImageLayout != null) {
            LinearLayout.LayoutParams imageViewParams;
            LinearLayout.LayoutParams linearLayoutParams;
            ViewGroup.LayoutParams layoutParams = this.leftImage.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                imageViewParams = (LinearLayout.LayoutParams) layoutParams;
                imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                adjustDialogWidthForAlta(imageViewParams);
                this.leftImage.setLayoutParams(imageViewParams);
            }
            layoutParams = this.rightImage.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                imageViewParams = (LinearLayout.LayoutParams) layoutParams;
                imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                adjustDialogWidthForAlta(imageViewParams);
                this.rightImage.setLayoutParams(imageViewParams);
            }
            layoutParams = leftImageLayout.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                adjustDialogWidthForAlta(linearLayoutParams);
                leftImageLayout.setLayoutParams(linearLayoutParams);
            }
            layoutParams = rightImageLayout.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
                linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                adjustDialogWidthForAlta(linearLayoutParams);
                // Runs after the CENTER_HORIZONTAL assignment above, so its gravity choice wins,
                // and only for the right column.
                adjustDialogWidthForArabic(linearLayoutParams);
                linearLayoutParams.rightMargin = 0;
                rightImageLayout.setLayoutParams(linearLayoutParams);
            }
        }
    }

    /**
     * Sizes both pictures as squares from half of the suggested column width minus two layout
     * dimensions. For example, a suggested width of 1000 px with dimensions of 24 and 16 px gives
     * 500 - 40 = 460 px per side. A result of zero or less falls back to -2 for both width and
     * height instead of a collapsed size.
     */
    private void adjustDialogForCar() {
        Log.debug(TAG, "adjustDialog for car");
        int cardWidth = (CameraColumnsUtils.getSuggestColumnWidth(this.context, 21) / 2) - (AppUtil.getDimensionPixelSize(R.dimen.picdragcampicAlignmentCalculate) + AppUtil.getDimensionPixelSize(R.dimen.dialograwmargin));
        ViewGroup.LayoutParams layoutParams = this.leftImage.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams carLeftImagePara = (LinearLayout.LayoutParams) layoutParams;
            carLeftImagePara.width = cardWidth > 0 ? cardWidth : -2;
            carLeftImagePara.height = cardWidth > 0 ? cardWidth : -2;
            this.leftImage.setLayoutParams(carLeftImagePara);
        }
        layoutParams = this.rightImage.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams carRightImagePara = (LinearLayout.LayoutParams) layoutParams;
            carRightImagePara.width = cardWidth > 0 ? cardWidth : -2;
            carRightImagePara.height = cardWidth > 0 ? cardWidth : -2;
            this.rightImage.setLayoutParams(carRightImagePara);
        }
    }

    /**
     * Picks the narrower width only when the inward-folding device is in fold state 2 or
     * back-as-front state is on, and writes the converted value into the params' width. For
     * example, an inward-folding device in another fold state with back-as-front off gets 136 dp,
     * and a device that is not inward-folding gets 136 dp unless back-as-front is on.
     */
    private void adjustDialogWidthForAlta(LinearLayout.LayoutParams layoutParams) {
        boolean isMainFoldState = true;
        float defaultWidthPx;
        if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() || AppUtil.getFoldState() != 2) {
            isMainFoldState = false;
        }
        if (isMainFoldState || AppUtil.isBackAsFrontState()) {
            defaultWidthPx = ALTA_FOLD_WIDTH_PX;
        } else {
            defaultWidthPx = ALTA_EXPAND_WIDTH_PX;
        }
        layoutParams.width = AppUtil.dpToPixel(defaultWidthPx);
    }

    /**
     * On an inward-folding device in fold state 2 with right-to-left layout, gravity becomes LEFT.
     * Tablets get centered with no end margin, and everything else gets CENTER_VERTICAL.
     */
    private void adjustDialogWidthForArabic(LinearLayout.LayoutParams layoutParams) {
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && AppUtil.getFoldState() == 2 && AppUtil.isLayoutDirectionRtl()) {
            layoutParams.gravity = Gravity.LEFT;
            return;
        }
        if (AppUtil.isTabletProduct()) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMarginEnd(0);
            return;
        }
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
    }

    /**
     * Must follow builder.show(), because an AlertDialog's content views exist only once the
     * dialog has been created. Each early return leaves the later fields null, so the matching
     * setters do nothing and adjustDialog is skipped.
     */
    private void initDialog() {
        if (this.shownTipDialog == null) {
            Log.error(TAG, "Create dialog failed.");
            return;
        }
        this.leftImage = (RoundImageView) this.shownTipDialog.findViewById(R.id.dialog_left_image);
        this.rightImage = (RoundImageView) this.shownTipDialog.findViewById(R.id.dialog_right_image);
        this.leftLayout = (LinearLayout) this.shownTipDialog.findViewById(R.id.dialog_left_image_background_layout);
        this.rightLayout = (LinearLayout) this.shownTipDialog.findViewById(R.id.dialog_right_image_background_layout);
        if (this.leftImage == null || this.rightImage == null || this.leftLayout == null || this.rightLayout == null) {
            Log.error(TAG, "imageView or layout is null,return.");
            return;
        }
        // Taps on the pictures fall through to their background layouts, which carry the selection
        // listeners.
        this.leftImage.setClickable(false);
        this.rightImage.setClickable(false);
        this.leftLayout.setOnClickListener(this.onLeftBackgroundClicked);
        this.rightLayout.setOnClickListener(this.onRightBackgroundClicked);
        this.leftRadioButton = (RadioButton) this.shownTipDialog.findViewById(R.id.dialog_left_image_radiobutton);
        this.rightRadioButton = (RadioButton) this.shownTipDialog.findViewById(R.id.dialog_right_image_radiobutton);
        if (this.leftRadioButton == null || this.rightRadioButton == null) {
            Log.error(TAG, "RadioButton is null,return.");
            return;
        }
        // The radios can't be clicked or focused, so only background taps check them. Both start
        // unchecked, so isRadioChecked stays false until a choice is made, and the listener
        // ignores the false state set here.
        this.leftRadioButton.setOnCheckedChangeListener(this.onLeftRadioChecked);
        this.leftRadioButton.setChecked(false);
        this.leftRadioButton.setClickable(false);
        this.leftRadioButton.setFocusable(false);
        this.rightRadioButton.setOnCheckedChangeListener(this.onRightRadioChecked);
        this.rightRadioButton.setChecked(false);
        this.rightRadioButton.setClickable(false);
        this.rightRadioButton.setFocusable(false);
        this.leftTextView = (TextView) this.shownTipDialog.findViewById(R.id.dialog_left_image_text);
        this.rightTextView = (TextView) this.shownTipDialog.findViewById(R.id.dialog_right_image_text);
        this.topTextView = (TextView) this.shownTipDialog.findViewById(R.id.dialog_top_image_text);
        this.bottomTextView = (TextView) this.shownTipDialog.findViewById(R.id.dialog_below_description_text);
        // The positive button stays disabled until onCheckedDailog runs. The car layout adds no
        // positive button, so getButton may return null there.
        if (this.shownTipDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            this.shownTipDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
        // Comes last because it reads the picture fields set above.
        adjustDialog(this.shownTipDialog);
    }

    /**
     * Only stores its arguments; nothing is built until createDialog. A null title leaves the
     * dialog untitled.
     */
    public OptionSelectDialog(Context context, String title, OptionDialogClickListener optionDialogClickListener) {
        this.context = context;
        this.title = title;
        this.optionDialogClickListener = optionDialogClickListener;
    }

    /**
     * Each call builds and shows a new dialog and rebinds shownTipDialog and every view field to
     * it. The layout and the positive button depend on ProductTypeUtil.isCarProduct, while
     * adjustDialog tests FeatureSwitch.isCarDevice.
     */
    public AlertDialog createDialog() {
        Log.debug(TAG, "Create dialog.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, UiUtil.getDialogTheme(this.context));
        builder.setView(ProductTypeUtil.isCarProduct() ? R.layout.dialog_picture_sharp_car : R.layout.dialog_picture_sharp);
        if (this.title != null) {
            builder.setTitle(this.title);
        }
        // Car layouts get no positive button, which is why later code checks getButton for null.
        if (!ProductTypeUtil.isCarProduct()) {
            builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (OptionSelectDialog.this.optionDialogClickListener != null) {
                        OptionSelectDialog.this.optionDialogClickListener.onPositiveButtonClicked();
                    }
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (OptionSelectDialog.this.optionDialogClickListener != null) {
                    OptionSelectDialog.this.optionDialogClickListener.onDialogCancelled();
                }
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (OptionSelectDialog.this.optionDialogClickListener != null) {
                    OptionSelectDialog.this.optionDialogClickListener.onDialogDismissed();
                }
            }
        });
        // show() both creates and displays the dialog, so initDialog can look up its views right
        // after.
        this.shownTipDialog = builder.show();
        initDialog();
        return this.shownTipDialog;
    }

    public RoundImageView getLeftImage() {
        return this.leftImage;
    }

    public RoundImageView getRightImage() {
        return this.rightImage;
    }

    /**
     * False before createDialog or when the radio is missing from the layout.
     */
    public boolean isLeftRadioChecked() {
        return this.leftRadioButton != null && this.leftRadioButton.isChecked();
    }

    /**
     * True once either picture is chosen; the radio listeners keep at most one checked.
     */
    public boolean isRadioChecked() {
        return isLeftRadioChecked() || isRightRadioChecked();
    }

    public boolean isRightRadioChecked() {
        return this.rightRadioButton != null && this.rightRadioButton.isChecked();
    }

    /**
     * Besides the radio listeners, callers can invoke this directly to mark a picture. The
     * foreground comes from the theme context: the DM drawable when CustomConfigurationUtil
     * reports support, otherwise the car or ordinary night variant. If that lookup gives null,
     * nothing changes, not even the button. Otherwise a null view is skipped, and button -1 is
     * enabled when the dialog has one.
     */
    public void onCheckedDailog(RoundImageView selectedView, RoundImageView unselectedView) {
        Drawable selectForeground = null;
        if (CustomConfigurationUtil.isDmSupported()) {
            selectForeground = AppUtil.getThemeContext().getDrawable(R.drawable.btn_compare_select_dm);
        } else {
            if (FeatureSwitch.isCarDevice()) {
                selectForeground = AppUtil.getThemeContext().getDrawable(R.drawable.btn_compare_select_night_car);
            } else {
                selectForeground = AppUtil.getThemeContext().getDrawable(R.drawable.btn_compare_select_night);
            }
        }
        if (selectForeground != null) {
            if (selectedView != null) {
                selectedView.setForeground(selectForeground);
            }
            if (unselectedView != null) {
                unselectedView.setForeground(null);
            }
            if (this.shownTipDialog != null && this.shownTipDialog.getButton(-1) != null) {
                this.shownTipDialog.getButton(-1).setEnabled(true);
            }
        }
    }

    /**
     * The string is shown as literal text, not looked up as a resource.
     */
    public void setBottomText(String bottomTextResId) {
        if (this.bottomTextView != null) {
            this.bottomTextView.setText(bottomTextResId);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setBottomTextVisibility(int visibility) {
        if (this.bottomTextView != null) {
            this.bottomTextView.setVisibility(visibility);
        }
    }

    /**
     * A null bitmap keeps the current picture.
     */
    public void setLeftBitmap(Bitmap originalLeftImage) {
        if (this.leftImage != null && originalLeftImage != null) {
            this.leftImage.setImageBitmap(originalLeftImage);
        }
    }

    /**
     * Sets the content description for the clickable left picture area.
     */
    public void setLeftLayoutDescription(String description) {
        if (this.leftLayout != null) {
            this.leftLayout.setContentDescription(description);
        }
    }

    /**
     * Unlike setTopText, a null text is ignored rather than passed on.
     */
    public void setLeftText(String leftText) {
        if (!(this.leftTextView == null || leftText == null)) {
            this.leftTextView.setText(leftText);
        }
    }

    public void setRightBitmap(Bitmap originalRightImage) {
        if (this.rightImage != null && originalRightImage != null) {
            this.rightImage.setImageBitmap(originalRightImage);
        }
    }

    public void setRightLayoutDescription(String description) {
        if (this.rightLayout != null) {
            this.rightLayout.setContentDescription(description);
        }
    }

    public void setRightText(String rightText) {
        if (!(this.rightTextView == null || rightText == null)) {
            this.rightTextView.setText(rightText);
        }
    }

    /**
     * A null argument is passed on and clears the text; the argument is literal text.
     */
    public void setTopText(String topTextResId) {
        if (this.topTextView != null) {
            this.topTextView.setText(topTextResId);
        }
    }

    public void setTopTextVisibility(int visibility) {
        if (this.topTextView != null) {
            this.topTextView.setVisibility(visibility);
        }
    }
}
