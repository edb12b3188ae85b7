/*
 * Provides a settings menu entry that opens a child page of privacy text with two tappable policy
 * links, one bold phrase, and back, disagree and agree controls. attach must run before
 * getUiElements: it stores the activity and the user-action callback and clears the cached views.
 * getUiElements then builds those views lazily through initViews. Every control on the page ends
 * by calling the activity's onBackPressed. Agree and disagree also record the choice as a user
 * action first. The function has one fixed value, which it also always reports as current.
 */
package com.huawei.camera2.function.watermark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomLandScapeProductUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.Collections;

/**
 * Class PrivacyAboutFunction.
 */
public class PrivacyAboutFunction extends FunctionBase implements View.OnClickListener {

    private static final String TAG = "PrivacyAboutFunction";

    /**
     * Resolved once when the class loads, so later resource or locale changes do not update it.
     */
    private static final String GAODE_PRIVACY_POLICY_URL = AppUtil.getString(2131429083);
    private TextView mAgreeButton;
    private TextView mDisAgreeButton;
    private TextView mTextViewContent;
    private TextView mTextViewLinkAll;
    private TextView mTextViewAgree;
    private View footView;
    private View secondView;
    private ImageView mImageViewBack;
    private Activity mActivity = null;
    private UserActionService.ActionCallback mUserActionCallback = null;
    private SingleLineMenuItem mSingleLineMenuItem;

    /**
     * Gives both link spans the same look: a theme color, fake bold and no underline. The empty
     * onClick leaves the behavior to subclasses.
     */
    private class ClickableSpanCommon extends ClickableSpan {
        @Override
        public void onClick(View widget) {}

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(env.getContext().getResources()
                    .getColor(2131689668, AppUtil.getThemeContext().getTheme()));
            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }
    }

    private class AboutPolicyClickSpan extends ClickableSpanCommon {
        @Override
        public void onClick(View widget) {
            // The visit is recorded before launching. If no activity matches, the failure is only
            // logged and the page stays open.
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY,
                    "ACTION_ENTER_PRIVACY");
            Intent intent = new Intent();
            intent.setClassName("com.huawei.camera", "com.huawei.privacy.PrivacyWaterAboutActivity");
            try {
                env.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "start privacy about activity failed!");
            }
        }
    }

    private class GaodePolicyClickSpan extends ClickableSpanCommon {
        @Override
        public void onClick(View widget) {
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_ENTER_GALLERY,
                    "ACTION_ENTER_PRIVACY");
            // Opens the URL with ACTION_VIEW in whatever app handles it. If there is none, the
            // error message is logged.
            Uri uri = Uri.parse(GAODE_PRIVACY_POLICY_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                env.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no browsers found: " + e.getMessage());
            }
        }
    }

    private void initViews(Context context) {
        // These null checks build each view once per attach, because attach clears them.
        if (mSingleLineMenuItem == null) {
            mSingleLineMenuItem = new SingleLineMenuItem(AppUtil.getContext());
            mSingleLineMenuItem.setIcon(context.getDrawable(2130838721));
            mSingleLineMenuItem.setTitle(context.getString(2131428383));
        }

        if (secondView == null) {
            secondView = LayoutInflater.from(context).inflate(2130968822, null);
            TextView secondViewTitle = (TextView) secondView.findViewById(2131887156);
            secondViewTitle.setText(2131428383);
            // footView must be found before setOrientation, which reads its layout params.
            // mActivity comes from attach.
            footView = secondView.findViewById(2131887071);
            setOrientation(ActivityUtil.getRotation(mActivity));
            initTextView(context, secondView);
        }
    }

    @Override
    public boolean isAvailable(FunctionEnvironmentInterface environment) {
        // Hidden unless the device is in the Chinese zone or isROne holds; otherwise the base
        // class decides.
        if (!CustomConfigurationUtil.isChineseZone() && !CustomConfigurationUtil.isROne()) {
            return false;
        } else {
            return super.isAvailable(environment);
        }
    }

    private void initTextView(Context context, View view) {
        // Each block formats a template around a phrase and then searches for that same phrase to
        // place a span. If the phrase is not in the formatted text, no span is added.
        String objectRecAgree = String.format(
                context.getString(2131428097), context.getString(2131428783));
        mTextViewAgree = (TextView) view.findViewById(2131887081);
        mTextViewAgree.setText(objectRecAgree);
        setOneClickableSpan(mTextViewAgree, context.getString(2131428783), new AboutPolicyClickSpan());

        String objectRecLinkAll = String.format(
                context.getString(2131428785), context.getString(2131428789));
        mTextViewLinkAll = (TextView) view.findViewById(2131887080);
        mTextViewLinkAll.setText(objectRecLinkAll);
        setOneClickableSpan(mTextViewLinkAll, context.getString(2131428789),
                new GaodePolicyClickSpan());

        String objectInfo = String.format(context.getString(2131428768),
                context.getString(2131428767));
        mTextViewContent = (TextView) view.findViewById(2131887073);
        mTextViewContent.setText(objectInfo);
        setOneBoldText(mTextViewContent, context.getString(2131428767), null);

        mDisAgreeButton = view.findViewById(2131887157);
        mImageViewBack = (ImageView) view.findViewById(2131887155);
        mAgreeButton = (TextView) view.findViewById(2131887158);
        // In right-to-left layouts the back image is turned 180 degrees to point the other way.
        if (UIUtil.isLayoutDirectionRTL(AppUtil.getContext())) {
            mImageViewBack.setRotation(180.0f);
        }
        // All three controls share this class's onClick, which dispatches by view id.
        mDisAgreeButton.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mAgreeButton.setOnClickListener(this);
    }

    /**
     * Makes the last occurrence of the given text in the view bold.
     */
    private void setOneBoldText(TextView textView, String clickableStr, ClickableSpan clickableSpan) {
        SpannableString spanStr = new SpannableString(textView.getText());
        String text = spanStr.toString();
        // Worked example: for the text "Read A and A" and phrase "A", lastIndexOf gives 11 and the
        // end is 12, so only the second "A" is styled.
        int startIndex = text.lastIndexOf(clickableStr);
        int endIndex = startIndex + clickableStr.length();
        // A missing phrase gives -1 and an empty phrase gives start equal to end; both skip the
        // span, but the text is still reset.
        if (startIndex >= 0 && startIndex < endIndex && endIndex <= textView.length()) {
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spanStr);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setOrientation(int orientationDegree) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footView.getLayoutParams();
        // A mapped 0 lifts the footer above the navigation bar, and any other value except 180
        // clears the margin.
        int degreeForLandscapeOrPortrait = CustomLandScapeProductUtil.getDegreeForLandscapeOrPortrait(orientationDegree);
        switch (degreeForLandscapeOrPortrait) {
            case 0:
                params.bottomMargin = AppUtil.getNavigationBarHeight(AppUtil.getContext());
                break;
            case 180:
                // At 180 the layout params are left untouched, so the previous margin stays.
                return;
            default:
                params.bottomMargin = 0;
                break;
        }
        footView.setLayoutParams(params);
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.WATERMARK_PRIVACY;
    }

    @Override
    public void attach(FunctionEnvironmentInterface environment) {
        super.attach(environment);
        mActivity = (Activity) env.getContext();
        // Clearing the caches makes the next getUiElements rebuild the views with the newly
        // attached context.
        mSingleLineMenuItem = null;
        secondView = null;
        mUserActionCallback = (UserActionService.ActionCallback) env.getPlatformService().getService(
                UserActionService.class);
    }

    @Override
    public @Nullable ValueSetInterface getSupportedValueSet() {
        // Offers a single fixed value, matching what get returns and what getUiElements sets.
        return new ValueSet().setValues(Collections.singletonList("cust_view_fun_value"));
    }

    @Override
    public @Nullable String get(@NonNull ConflictParamInterface conflictParam) {
        return "cust_view_fun_value";
    }

    @Override
    public @Nullable UiElementInterface getUiElements(Context context) {
        initViews(context);
        // The single-line item is the menu entry, and the inflated page is its child view.
        return new CustomUiElement().setView(mSingleLineMenuItem).setChildView(secondView).
                setValue("cust_view_fun_value");
    }

    private void setOneClickableSpan(TextView textView, String clickableStr, ClickableSpan clickableSpan) {
        SpannableString spanStr = new SpannableString(textView.getText());
        String text = spanStr.toString();
        int startIndex = text.lastIndexOf(clickableStr);
        int endIndex = startIndex + clickableStr.length();
        if (startIndex >= 0 && startIndex < endIndex && endIndex <= textView.length()) {
            spanStr.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spanStr);
        // LinkMovementMethod is what lets a ClickableSpan receive taps in a TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // The ids match the back image, the disagree button and the agree button found in
        // initTextView. Back records no action.
        switch (v.getId()) {
            case 2131887155:
                exitSettingMenu(true);
                break;
            case 2131887157:
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_WATERMARK_PRIVACY, "Negative");
                exitSettingMenu(true);
                break;
            case 2131887158:
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_WATERMARK_PRIVACY, "Positive");
                exitSettingMenu(true);
                break;
            default:
                break;
        }
    }

    private void exitSettingMenu(boolean isOnlyHideChidView) {
        if (isOnlyHideChidView) {
            // Uses the activity captured in attach to close the child page.
            mActivity.onBackPressed();
        } else {
            env.getUiService().showFullScreenView(null);
            env.getUiService().hideFullScreenView();
        }
    }
}
