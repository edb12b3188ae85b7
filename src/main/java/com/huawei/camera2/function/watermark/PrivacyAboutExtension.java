/*
 * Adds an "About" entry to the camera settings menu whose second page shows watermark privacy
 * text, with two tappable phrases and agree and disagree buttons. init stores the activity and UI
 * controller and clears any cached views. attach creates the rotation helper, looks up the
 * user-action callback and registers for bus events. getUiElements builds the menu item and page
 * lazily and hands them to the settings menu. Button taps and phrase taps report a user action
 * when a callback exists, then either go back or start another activity, while orientation events
 * move the button bar and the dialog.
 */
package com.huawei.camera2.function.watermark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.constant.UiRankConstant;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;


public class PrivacyAboutExtension extends FunctionBase implements View.OnClickListener {
    private static final String TAG = "PrivacyAboutExtension";
    private Activity mActivity;
    private DialogRotate mDialogRotate;
    private SingleLineMenuItem mSingleLineMenuItem;
    private TextView mTextViewContent;
    /**
     * Page opened from the menu entry; built once per init by initViews and paired with
     * mSingleLineMenuItem in getUiElements.
     */
    private View secondView;
    /**
     * Button bar inside secondView whose bottom margin setOrientation adjusts; it is null until
     * initViews has run.
     */
    private View footView;
    private TextView mAgreeButton;
    private TextView mDisAgreeButton;
    private ImageView mImageViewBack;
    private TextView mTextViewLinkAll;
    private TextView mTextViewAgree;
    private UiController mUIController;
    private UserActionService.ActionCallback mUserActionCallback;

    public PrivacyAboutExtension(Context bundleContext, FunctionConfiguration configuration) {
        super(bundleContext, configuration);
    }

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        // The environment's Context is cast to Activity, so this function needs an Activity-backed
        // environment; exitSettingMenu later calls onBackPressed on it.
        this.mActivity = (Activity) cameraEnvironment.get(Context.class);
        mUIController = cameraEnvironment.get(UiController.class);
        // Clearing both cached views makes the next getUiElements call rebuild them against the
        // new environment's context.
        mSingleLineMenuItem = null;
        secondView = null;
    }

    private void initViews() {
        // Each view is created only while its field is null, so repeated getUiElements calls reuse
        // the same item and page.
        if (mSingleLineMenuItem == null) {
            mSingleLineMenuItem = new SingleLineMenuItem(AppUtil.getContext());
            mSingleLineMenuItem.setIcon(context.getDrawable(R.drawable.ic_gallery_info));
            mSingleLineMenuItem.setTitle(context.getString(R.string.settings_about));
        }
        if (secondView == null) {
            secondView = LayoutInflater.from(context).inflate(R.layout.reconfirm_layout, null);
            TextView secondViewTitle = secondView.findViewById(R.id.tv_menu_privacy_title);
            secondViewTitle.setText(R.string.settings_about);
            // footView must be set before setOrientation runs, because that method reads its
            // layout params.
            footView = secondView.findViewById(R.id.rl_agree);
            setOrientation(ActivityUtil.getRotation(mActivity));
            initTextView(secondView);
        }
    }

    private void initTextView(View view) {
        // The agree sentence is a format string whose placeholder is filled with the link phrase,
        // so the phrase appears in the final text and setOneClickableSpan can find it.
        String objectRecAgree = String.format(context.getString(R.string.objectrec_notification_agree_new),
                context.getString(R.string.water_notification_about));
        mTextViewAgree = view.findViewById(R.id.text_term_disclaimer);
        mTextViewAgree.setText(objectRecAgree);
        setOneClickableSpan(mTextViewAgree, context.getString(R.string.water_notification_about), new AboutPolicyClickSpan());

        //linkall联系上下文  点击"高德隐私保护声明"会链接到互联网显示关于高德隐私的声明
        String objectRecLinkAll = String.format(context.getString(R.string.water_notification_linkall),
                context.getString(R.string.water_privacy_protection_statement));
        mTextViewLinkAll = view.findViewById(R.id.text_term_linkall);
        mTextViewLinkAll.setText(objectRecLinkAll);
        setOneClickableSpan(mTextViewLinkAll, context.getString(R.string.water_privacy_protection_statement), new GaodePolicyClickSpan());

        String objectInfo = String.format(context.getString(R.string.water_collect_location_information),
                context.getString(R.string.water_collect_information_1));
        mTextViewContent = view.findViewById(R.id.water_collect_location_information);
        mTextViewContent.setText(objectInfo);
        setOneBoldText(mTextViewContent, context.getString(R.string.water_collect_information_1), null);

        mDisAgreeButton = view.findViewById(R.id.tv_serviceTermsAcitivity_disagree);
        mAgreeButton = view.findViewById(R.id.tv_serviceTermsAcitivity_agree);
        mImageViewBack = view.findViewById(R.id.btn_mode_privacy_about_back);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (UIUtil.isLayoutDirectionRTL(AppUtil.getContext())) {
            this.mImageViewBack.setRotation(180);
        }
        // All three controls share this class as listener; onClick tells them apart by view id.
        mAgreeButton.setOnClickListener(this);
        mDisAgreeButton.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
    }

    /**
     * Marks the last occurrence of clickableStr in the view's current text as bold, with the same
     * index checks as setOneClickableSpan.
     */
    private void setOneBoldText(TextView textView, String clickableStr, ClickableSpan clickableSpan) {
        SpannableString ss = new SpannableString(textView.getText());
        int startIndex = ss.toString().lastIndexOf(clickableStr);
        int endIndex = startIndex + clickableStr.length();
        if (startIndex >= 0 && startIndex < endIndex && endIndex <= textView.length()) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setOrientation(int orientation) {
        // The cast assumes the button bar's parent in the inflated layout is a RelativeLayout.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) footView.getLayoutParams();
        int degreeForLandscapeOrPortrait = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(orientation);
        // A result of 0 reserves space for the navigation bar, 180 leaves the current margin
        // unchanged, and any other value removes the margin.
        if (degreeForLandscapeOrPortrait == 0) {
            params.bottomMargin = AppUtil.getNavigationBarHeight(AppUtil.getContext());
        } else if (degreeForLandscapeOrPortrait == 180) {
            return;
        } else {
            params.bottomMargin = 0;
        }
        footView.setLayoutParams(params);
    }

    @Subscribe
    public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
        // An orientation of -1 is ignored, so neither the dialog nor the button bar changes.
        if (event != null && event.getOrientationChanged() != -1) {
            if (mDialogRotate != null) {
                mDialogRotate.setOrientation(event.getOrientationChanged(), true);
            }
            // This can run before initViews has built the views, so a null footView is skipped.
            if (footView != null) {
                setOrientation(event.getOrientationChanged());
            }
        }
    }

    @Override
    public void detach() {
        if (bus != null) {
            bus.unregister(this);
        }
        // Clearing the dialog and dropping the helper lets attach create a fresh DialogRotate the
        // next time this function is attached.
        if (mDialogRotate != null) {
            mDialogRotate.setDialog(null);
            mDialogRotate = null;
        }
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        if (mDialogRotate == null) {
            mDialogRotate = new DialogRotate();
        }
        // The callback stays null when there is no platform service. onClick and both spans check
        // it before calling.
        if (platformService != null) {
            mUserActionCallback = (UserActionService.ActionCallback) platformService.getService(UserActionService.class);
        }
        if (bus != null) {
            bus.register(this);
        }
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics silentCameraCharacteristics) {
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics silentCameraCharacteristics) {
        // Offered for every camera, whatever its characteristics.
        return true;
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
    }

    @Override
    public List<UiElement> getUiElements() {
        // The views are built on demand here, so the menu item and page exist before they are
        // placed in the element.
        initViews();
        // One settings-menu element: the rank is taken from HDR_MOVIE's ordinal, the single-line
        // item is the visible entry, and secondView is the page it opens.
        return Collections.singletonList(
                new UiElementImpl(UiRankConstant.SettingsMenu.HDR_MOVIE.ordinal(),
                        Location.SETTINGS_MENU, this.mSingleLineMenuItem, null, this.secondView)
        );
    }


    /**
     * Makes the last occurrence of clickableStr tappable. For text "Read About" and "About", start
     * is 5 and end is 10, which fits the length 10, so the span is set. A missing phrase gives
     * start -1, and an empty phrase gives start equal to end, so both leave the text without a
     * span. LinkMovementMethod is set so that taps reach the ClickableSpan.
     */
    private void setOneClickableSpan(TextView textView, String clickableStr, ClickableSpan clickableSpan) {
        SpannableString ss = new SpannableString(textView.getText());
        int startIndex = ss.toString().lastIndexOf(clickableStr);
        int endIndex = startIndex + clickableStr.length();
        if (startIndex >= 0 && startIndex < endIndex && endIndex <= textView.length()) {
            ss.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onClick(View v) {
        // Agree and disagree report a Positive or Negative watermark privacy action before
        // leaving. The back arrow leaves without reporting anything.
        switch (v.getId()) {
            case R.id.btn_mode_privacy_about_back:
                exitSettingMenu(true);
                break;
            case R.id.tv_serviceTermsAcitivity_disagree:
                if (mUserActionCallback != null) {
                    mUserActionCallback.onAction(UserActionService.UserAction.ACTION_WATERMARK_PRIVACY, "Negative");
                }
                exitSettingMenu(true);
                break;
            case R.id.tv_serviceTermsAcitivity_agree:
                if (mUserActionCallback != null) {
                    mUserActionCallback.onAction(UserActionService.UserAction.ACTION_WATERMARK_PRIVACY, "Positive");
                }
                exitSettingMenu(true);
                break;
            default:
                break;
        }
    }


    /**
     * With true this acts like a back press on the activity. With false it clears and then hides
     * the full-screen view. Either way nothing happens while mUIController is null.
     */
    private void exitSettingMenu(boolean isOnlyHideChidView) {
        if (mUIController != null) {
            if (isOnlyHideChidView) {
                mActivity.onBackPressed();
            } else {
                mUIController.showFullScreenView(null);
                mUIController.hideFullScreenView();
            }
        }
    }


    /**
     * Link style for the about phrase. A tap reports an enter-privacy action and then opens a
     * privacy activity by explicit class name.
     */
    private class AboutPolicyClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (mUserActionCallback != null) {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, "ACTION_ENTER_PRIVACY");
            }
            Intent intent = new Intent();
            intent.setClassName("com.huawei.camera", "com.huawei.privacy.PrivacyWaterAboutActivity");
            try {
                // If that activity is not installed, ActivityNotFoundException is caught and
                // logged, so the tap does nothing visible.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "start privacy about activity failed!");
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Drawn in the watermark text colour, fake-bold and without the default link
            // underline.
            ds.setColor(context.getResources().getColor(R.color.water_text_color));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

    }

    /**
     * Link style for the privacy-statement phrase. A tap reports the same enter-privacy action and
     * then opens a fixed web page through an ACTION_VIEW intent.
     */
    private class GaodePolicyClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (mUserActionCallback != null) {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY, "ACTION_ENTER_PRIVACY");
            }
            Uri uri = Uri.parse("https://cache.amap.com/h5/h5/publish/238/index.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // When no app can handle the view intent, the exception is logged and the tap has
                // no other effect.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no browsers found: " + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.water_text_color));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

    }

}
