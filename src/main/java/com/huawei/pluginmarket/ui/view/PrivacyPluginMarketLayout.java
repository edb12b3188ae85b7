/*
 * Fills a permission notice inside an inflated LinearLayout. Once its children exist, the text
 * from a string resource has its four literal placeholders replaced in turn: %1$s and %2$s become
 * styled, colored permission names, and %3$s and %4$s become clickable links whose spans start
 * explicit activities in the camera package. Each replacement searches the builder's current text,
 * so spans set by earlier steps move with later edits. Setting LinkMovementMethod on the TextView
 * is what lets the link spans receive taps.
 */
package com.huawei.pluginmarket.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.huawei.camera.R;
import com.huawei.camera2.utils.Log;

/**
 * Show when first to enter theme service
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE")
public class PrivacyPluginMarketLayout extends LinearLayout {
    private static final String TAG = PrivacyPluginMarketLayout.class.getSimpleName();
    /**
     * Found and filled in initView, so it is null until inflation finishes.
     */
    private TextView stickerPermissions;

    public PrivacyPluginMarketLayout(Context context) {
        super(context);
    }

    public PrivacyPluginMarketLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyPluginMarketLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        // Needs onFinishInflate to have run, since this TextView is a child from the layout.
        stickerPermissions = findViewById(R.id.plugin_market_collect_information);
        stickerPermissions.setText(getContext().getString(R.string.plugin_market_permission_content));
        // The resource text still holds the literal placeholders; they are replaced in this
        // builder rather than by String.format.
        SpannableStringBuilder stickerPermissoin = new SpannableStringBuilder(stickerPermissions.getText());
        setPermissionsBold(stickerPermissoin, "%1$s", getContext().getString(R.string.plugin_market_network_permission));
        setPermissionsBold(stickerPermissoin, "%2$s", getContext().getString(R.string.plugin_market_storage_permission));
        /**
         * Set the theme servic agreement link
         */
        AboutUserAgreementClickSpan aboutPrivacyLink = new AboutUserAgreementClickSpan();
        setStatementLink(stickerPermissoin, "%3$s", getContext().getString(R.string.plugin_user_agreement), aboutPrivacyLink);
        /**
         * Set the plugin privacy policy link
         */
        AboutPolicyClickSpan aboutPolicyLink = new AboutPolicyClickSpan();
        setStatementLink(stickerPermissoin, "%4$s", getContext().getString(R.string.plugin_notification_about), aboutPolicyLink);
        stickerPermissions.setText(stickerPermissoin);
        stickerPermissions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Introduction, bold permissions to users
     *
     * @param stringBuilder
     *            StringBuilder for about config
     * @param target
     *            placeholder to replace
     * @param value
     *            permission text put in place of the placeholder
     */
    private void setPermissionsBold(SpannableStringBuilder stringBuilder, String target, String value) {
        if (stringBuilder != null && stringBuilder.toString().contains(target)) {
            // Only the first occurrence is replaced. Example: in "Allow %1$s" with value
            // "network", startIdx is 6, the 4-character placeholder at 6..10 becomes "network",
            // and both spans cover 6..13.
            int startIdx = stringBuilder.toString().indexOf(target);
            int endIdx = startIdx + value.length();
            stringBuilder.replace(startIdx, startIdx + target.length(), value);
            // Exclusive bounds keep text inserted at either edge, such as by a later replacement,
            // out of the span.
            stringBuilder.setSpan(new TextAppearanceSpan(getContext()
            , R.style.AboutTextAppearance), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The color is resolved from a fixed numeric resource id against the current theme.
            int color = getContext().getResources().getColor(33882500, getContext().getTheme());
            stringBuilder.setSpan(new ForegroundColorSpan(color), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Introduction, replace a placeholder with a clickable link
     *
     * @param stringBuilder
     *            StringBuilder for about config
     * @param target
     *            placeholder to replace
     * @param value
     *            link text put in place of the placeholder
     * @param span
     *            span handling clicks on the link
     */
    private void setStatementLink(SpannableStringBuilder stringBuilder, String target, String value, ClickableSpan span) {
        // A missing placeholder or a null value leaves the builder untouched.
        if (stringBuilder != null && target != null && stringBuilder.toString().contains(target) && value != null) {
            int startIdx = stringBuilder.toString().indexOf(target);
            int endIdx = startIdx + value.length();
            stringBuilder.replace(startIdx, startIdx + target.length(), value);
            // The click span covers exactly the inserted link text, so taps elsewhere in the
            // notice do nothing.
            stringBuilder.setSpan(span, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new TextAppearanceSpan(getContext()
                    , R.style.AboutTextAppearance), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int color = ContextCompat.getColor(getContext(), R.color.watermark_text_color_blue);
            stringBuilder.setSpan(new ForegroundColorSpan(color), startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Non-static, so it can use the layout's context to start the activity.
     */
    public class AboutUserAgreementClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            // Explicit component in the camera package; the boolean extra is passed along to the
            // started activity.
            intent.setClassName("com.huawei.camera", "com.huawei.privacy.UserAgreementAboutActivity");
            intent.putExtra("camera_water_privacy", true);
            // A missing activity is caught and logged, so the tap does not crash the view.
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, "no browsers found: " + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // super applies the link styling, including an underline; this then removes only the
            // underline.
            ds.setUnderlineText(false);
        }
    }

    /**
     * Same flow as the agreement span, but it targets the privacy policy activity.
     */
    public class AboutPolicyClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClassName("com.huawei.camera", "com.huawei.privacy.PluginMarketPrivacyAboutActivity");
            intent.putExtra("camera_water_privacy", true);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, "no browsers found: " + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView runs here because findViewById finds the children only after inflation has
        // added them.
        initView();
    }
}
