/*
 * Shows a privacy statement screen for the plugin market, in one of two layouts and themes. The
 * full layout is used only when the device has finished setup and the launching intent sets the
 * camera-privacy flag; otherwise the setup layout is used. onCreate reads an optional override map
 * and that flag from the intent, binds the chosen layout, then initViews fills the text views,
 * preferring map entries over resource strings. In the full layout, clickable spans open a web
 * page, a data privacy activity or the privacy statement page. onStop ends the whole task, so
 * every launch builds the screen fresh.
 */
package com.huawei.privacy;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.huawei.camera.R;
import com.huawei.camera.databinding.PrivacyActivityLayoutBinding;
import com.huawei.camera.databinding.PrivacyActivityLayoutOobeBinding;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * textViewAndValue, pluginMarketContext and hwResourceModel are assigned in onCreate rather than
 * in a constructor, which is the case this warning suppression covers.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class PluginMarketPrivacyAboutActivity extends Activity {
    private static final String TAG = PluginMarketPrivacyAboutActivity.class.getSimpleName();
    /**
     * Intent extra key for a boolean flag. Together with the device provisioning check it chooses
     * the full layout with clickable links over the setup layout.
     */
    private static final String CAMERA_WATER_PRIVACY = "camera_water_privacy";
    /**
     * YEAR, MONTH and DATE set a fixed statement update date, which initViews formats unless the
     * override map supplies "text_date".
     */
    private static final int YEAR = 2019;
    private static final int MONTH = 11;
    private static final int DATE = 24;
    /**
     * Number of months inserted into the data storage duration heading by updateTextIndex.
     */
    private static final int DATA_SAVE_MONTH = 12;
    /**
     * Explicit component that DataPrivacyCenterSpan starts. If it cannot be resolved, the
     * ActivityNotFoundException is logged and nothing else happens.
     */
    private static final String DATA_PRIVACY_PACKAGE_NAME = "com.huawei.systemmanager";
    private static final String DATA_PRIVACY_CLASS_NAME = "com.huawei.dataprivacycenter.MainActivity";
    /**
     * OR-ed into the window's systemUiVisibility by hideSystemBars, as STATUS_BAR_DISABLE_BACK is
     * by hideNaviBackButton.
     */
    private static final int DEFAULT_IMMERSIVE_FLAGS = 4098;
    private static final int STATUS_BAR_DISABLE_BACK = 4194304;
    /**
     * Equals the fully qualified name of this class.
     */
    public static final String CAMERA_PRIVACY_ABOUT_CLASS_NAME = "com.huawei.privacy.PluginMarketPrivacyAboutActivity";
    /**
     * Intent extra key for a serializable map from text-view keys to strings that replace the
     * default texts.
     */
    private static final String INTENT_STRING_MAP = "STRING_MAP";
    private HwResourceModel hwResourceModel;
    private SharedPreferences cameraSharedPreferences = null;
    /**
     * Records which override keys were applied while the views are filled. onCreate clears it
     * before initViews so keys don't pile up.
     */
    private List localValues = new ArrayList(10);
    /**
     * Stays null when the extra is missing or fails to cast. Every reader checks for null and for
     * an empty map before looking up keys.
     */
    private HashMap<String, String> textViewAndValue = null;
    /**
     * Set to this activity in onCreate. Used for the provisioning check, the preferences file and
     * the link colors in the spans.
     */
    private Context pluginMarketContext;
    /**
     * Defaults to false, so the setup layout is used when the extra is missing or could not be
     * read.
     */
    private boolean isCameraPrivacy = false;

    /**
     * Add visibility flag for the activity window.
     *
     * @param window     activity window in which the ui flags are set
     * @param visibility visibility flag that needs to be added
     */
    private void addVisibilityFlag(Window window, int visibility) {
        if (window == null) {
            Log.error(TAG, "window is null");
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // OR-ing keeps flags that are already set, so the two hide methods add to each other
        // rather than replace each other.
        params.systemUiVisibility = params.systemUiVisibility | visibility;
        window.setAttributes(params);
    }

    /**
     * Agree the privacy date.
     *
     * @param context is the activity context
     * @return the agree date
     */
    private String getAgreeWmPrivacyDate(Context context) {
        String agreeWmPrivacyDate = "";
        if (context == null) {
            return agreeWmPrivacyDate;
        }
        // Re-fetches the preferences for the given context on every call. If the context were
        // null, the previous value would remain.
        setSharedPreferences(context);
        if (cameraSharedPreferences != null) {
            try {
                // A missing key gives 0L, which is formatted as the epoch start date, not as an
                // empty string. A stored value that is not a long throws ClassCastException, and
                // "" is returned.
                agreeWmPrivacyDate = DateUtils.formatDateTime(context,
                        cameraSharedPreferences.getLong("agree_plugin_market_privacy_statement_date", 0L),
                        DateUtils.FORMAT_SHOW_YEAR);
            } catch (ClassCastException e) {
                Log.debug(TAG, e.getLocalizedMessage());
            }
        }
        return agreeWmPrivacyDate;
    }

    private Intent getBrowserIntent(String url) {
        // Creates a generic ACTION_VIEW intent. Callers catch ActivityNotFoundException when no
        // app can handle the URI.
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    private Locale getLocal() {
        // Uses the DISPLAY locale so that numbers and dates in formatted strings match the UI
        // language.
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

    /**
     * Hide the navigation back button.
     */
    private void hideNaviBackButton() {
        addVisibilityFlag(getWindow(), STATUS_BAR_DISABLE_BACK);
    }

    /**
     * Hide the navigation system bars.
     */
    private void hideSystemBars() {
        addVisibilityFlag(getWindow(), DEFAULT_IMMERSIVE_FLAGS);
    }

    /**
     * Sets the "contact us" text and either makes part of it clickable (full layout) or inserts
     * the issues URL as plain text (setup layout).
     */
    private void initTextViewHuawei() {
        TextView textAboutIssues = (TextView) findViewById(R.id.text_about_issues);
        String textAboutIssuesClickStr = AppUtil.getString(R.string.water_accessing_privacy_issues);
        String textAboutIssuesString = "";
        // Map entries override both the body text and the clickable substring. Each key that is
        // used is recorded in localValues.
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_about_issues")) {
                textAboutIssuesString = textViewAndValue.get("text_about_issues");
                localValues.add("text_about_issues");
            }
            if (textViewAndValue.containsKey("text_about_issues_clickStr")) {
                textAboutIssuesClickStr = textViewAndValue.get("text_about_issues_clickStr");
                localValues.add("text_about_issues_clickStr");
            }
        }
        // Only when the map gave no body text is it built from resources. In the full layout the
        // clickable string is placed into the format, so setOneClickableSpan can find it later.
        if (TextUtils.isEmpty(textAboutIssuesString)) {
            if (isDeviceProvisioned(pluginMarketContext) && isCameraPrivacy) {
                textAboutIssuesString = String
                        .format(getLocal(), AppUtil.getString(R.string.privacy_about_contact_us_method),
                                textAboutIssuesClickStr);
            } else {
                textAboutIssuesString = AppUtil.getString(R.string.privacy_about_contact_us_method_oobe);
            }
        }
        textAboutIssues.setText(textAboutIssuesString);
        // Repeats the layout condition from onCreate, so link handling always matches the inflated
        // layout.
        if (isDeviceProvisioned(pluginMarketContext) && isCameraPrivacy) {
            setOneClickableSpan(textAboutIssues, textAboutIssuesClickStr, new AccessingIssuesLinkSpan());
        } else {
            // In the setup layout the current text is used as a format string, and its placeholder
            // receives the issues URL. A map-supplied text passes through here as well.
            textAboutIssues.setText(String.format(Locale.ENGLISH,
                    textAboutIssues.getText().toString(),
                    AppUtil.getContext()
                            .getResources()
                            .getString(R.string.huawei_privacy_accessing_issues_url)));
        }
    }

    /**
     * Fills the views in order: contact text, update date, guarantee links, the "more" link and
     * agree time, numbered headings, and the manage-data paragraph.
     */
    private void initViews() {
        initTextViewHuawei();
        TextView textDate = (TextView) findViewById(R.id.text_date);
        Calendar calendar = Calendar.getInstance();
        // Calendar.set changes only year, month and day, and the current time of day remains. Only
        // the date part is shown by the FORMAT_SHOW_YEAR formatting.
        calendar.set(YEAR, MONTH, DATE);
        String date = DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR);
        String textDateString = String
                .format(getLocal(), AppUtil.getString(R.string.ic_camera_water_update_time), date);
        // True whenever any override map with entries was passed, whatever its keys are.
        boolean isHuawei = textViewAndValue != null && !textViewAndValue.isEmpty();
        if (isHuawei && textViewAndValue.containsKey("text_date")) {
            textDateString = textViewAndValue.get("text_date");
            localValues.add("text_date");
        }
        textDate.setText(textDateString);
        TextView textAboutGuarantee = (TextView) findViewById(R.id.text_about_guarantee);
        // Gives a default bottom padding first. The full-layout branch below removes it because
        // the "more" link is shown beneath this view.
        textAboutGuarantee
                .setPadding(0, 0, 0, AppUtil.getDimensionPixelSize(R.dimen.privacy_water_about_default_bottom_fixed));
        // Turns the URL spans of the guarantee text into in-app links or plain text, depending on
        // the layout.
        textViewHyperLink(textAboutGuarantee);
        TextView textMore = (TextView) findViewById(R.id.objectrec_about_update_1_id_more);
        String textMoreString = AppUtil.getString(R.string.ic_camera_water_more);
        if (isDeviceProvisioned(pluginMarketContext) && isCameraPrivacy) {
            setOneClickableSpan(textMore, textMoreString, new DataPrivacyCenterSpan());
            textAboutGuarantee.setPadding(0, 0, 0, 0);
            textMore.setVisibility(View.VISIBLE);
            if (isDeviceProvisioned(pluginMarketContext) && isCameraPrivacy) {
                textMore.setPadding(0, 0, 0, 0);
            } else {
                textMore.setPadding(0, 0, 0, AppUtil.getDimensionPixelSize(R.dimen.emui_dimens_default_bottom_fixed));
            }
            // The agree time is shown only in the full layout, and only if agreement was recorded.
            setAgreeTime();
        }
        updateTextIndex();
        TextView manageDataContextTextView = (TextView) findViewById(R.id.privacy_about_manage_data_context);
        // The paragraph is formatted with three resource strings: the camera label, the market
        // title and the disagree-services text.
        manageDataContextTextView.setText(getString(R.string.privacy_about_manage_data_context,
                getString(R.string.camera_label), getString(R.string.plugin_market_title),
                getString(R.string.disagree_services)));
    }

    private static boolean isDeviceProvisioned(Context context) {
        // Reads the global DEVICE_PROVISIONED setting, defaulting to 0, so only a stored value of
        // 1 counts as set up. It is read on every call and not cached.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    private void setAgreeTime() {
        TextView setAgreeTimeView = (TextView) findViewById(R.id.customer_agree_time);
        // Hidden first, so the view stays hidden unless the preference reports that the user
        // agreed.
        setAgreeTimeView.setVisibility(View.GONE);
        if (PreferencesUtil.getPluginMarketAgreeState(getApplicationContext())) {
            String agreeWmDate = getAgreeWmPrivacyDate(pluginMarketContext);
            // Combines the formatted agree date with a notification label in the localized
            // template.
            setAgreeTimeView.setText(String.format(getLocal(), pluginMarketContext
                    .getString(R.string.privacy_statement_agree_date), agreeWmDate,
                    pluginMarketContext.getString(R.string.plugin_notification_about)));
            setAgreeTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void setOneClickableSpan(final TextView textView, String clickableStr, final ClickableSpan clickableSpan) {
        // Works on the view's current text, so the caller must set the text before calling this.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(textView.getText());
        if (clickableStr != null) {
            String currentText = spannableString.toString();
            // lastIndexOf targets the final occurrence. For example, "Contact us via Feedback"
            // with "Feedback" gives start 15 and end 23, which is not past length 23, so 15..23
            // gets the medium font and the click span.
            int spacePosition = currentText.lastIndexOf(clickableStr);
            int clickableEnd = spacePosition + clickableStr.length();
            boolean boundIsValid = spacePosition < clickableEnd && clickableEnd <= textView.length();
            // A missing substring gives -1 and no span. An empty substring gives start equal to
            // end, so the first bound fails and no span is added.
            if (spacePosition >= 0 && boundIsValid) {
                spannableString.setSpan(new TextAppearanceSpan(this,
                        R.style.privacyTextFontFamilyMedium), spacePosition, clickableEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickableSpan, spacePosition, clickableEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            Log.warn(TAG, "clickableStr is null in setOneClickableSpan");
        }
        // The text is reassigned even without a span. The movement method is what makes
        // ClickableSpan receive taps.
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setSharedPreferences(Context context) {
        if (context != null) {
            // Opens a named preferences file in private mode. getAgreeWmPrivacyDate reads the
            // agree date from it.
            cameraSharedPreferences = context
                    .getSharedPreferences("plugin_market_shared_preferences", Context.MODE_PRIVATE);
        } else {
            Log.error(TAG, "Fail to get shared preferences because context is null");
        }
    }

    private void textViewHyperLink(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        // Acts only when the resource text already carries URLSpans. Plain strings are left as
        // they are apart from the movement method.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            if (spannable == null) {
                return;
            }
            URLSpan[] hyperLinks = spannable.getSpans(0, end, URLSpan.class);
            if (hyperLinks.length == 0) {
                return;
            }
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
            // Removes the original URL spans and styles, so their own URLs can no longer be
            // opened. Only the spans added below stay active.
            spannableString.clearSpans();
            if (isDeviceProvisioned(pluginMarketContext) && isCameraPrivacy) {
                // Each original link range keeps its position but gets the medium font and a span
                // that opens the consumer privacy statement.
                for (URLSpan spanLink : hyperLinks) {
                    ConsumerPrivacyStatementSpan clickSpan = new ConsumerPrivacyStatementSpan();
                    spannableString.setSpan(
                            new TextAppearanceSpan(this, R.style.privacyTextFontFamilyMedium),
                            spannable.getSpanStart(spanLink),
                            spannable.getSpanEnd(spanLink),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                    spannableString.setSpan(clickSpan,
                            spannable.getSpanStart(spanLink),
                            spannable.getSpanEnd(spanLink),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    );
                }
            } else {
                String userAgreementText = AppUtil.getString(R.string.user_agreement_link);
                // In the setup layout the final character is replaced by the user agreement link
                // string. Because all spans were cleared, nothing in the text is clickable.
                spannableString.replace((text.length() - 1), text.length(), userAgreementText);
            }
            textView.setText(spannableString);
        }
    }

    /**
     * Numbers the section headings through format placeholders: 1 for the first title and twice
     * for its subtitle, then 2 to 6. The storage duration heading receives DATA_SAVE_MONTH instead
     * of an index.
     */
    private void updateTextIndex() {
        TextView about1Title;
        final Integer index1 = 1;
        about1Title = (TextView) findViewById(R.id.privacy_about_how_to_use_info_title);
        String about1TitleString = AppUtil.getString(R.string.privacy_about_how_to_use_info_title);
        // A null resource string leaves that view with its layout text, not a formatted one.
        if (about1TitleString != null) {
            about1Title.setText(String.format(getLocal(), about1TitleString, index1));
        }
        TextView about1SubTitle = (TextView) findViewById(R.id.privacy_about_how_to_use_info_sub_title);
        String about1SubTitleString = AppUtil.getString(R.string.privacy_about_how_to_use_info_sub_title);
        if (about1SubTitleString != null) {
            about1SubTitle.setText(String.format(getLocal(), about1SubTitleString, index1, index1));
        }
        TextView about2Title = (TextView) findViewById(R.id.privacy_about_data_storage_duration);
        String about2TitleString = AppUtil.getString(R.string.privacy_about_data_storage_duration);
        if (about2TitleString != null) {
            about2Title.setText(String.format(getLocal(), about2TitleString, DATA_SAVE_MONTH));
        }
        TextView about3Title = (TextView) findViewById(R.id.device_permission_use_title);
        String about3TitleString = AppUtil.getString(R.string.device_permission_use_title);
        if (about3TitleString != null) {
            about3Title.setText(String.format(getLocal(), about3TitleString, 2));
        }
        TextView about4Title = (TextView) findViewById(R.id.privacy_about_protect_child_title);
        String about4TitleString = AppUtil.getString(R.string.privacy_about_protect_child_title);
        if (about4TitleString != null) {
            about4Title.setText(String.format(getLocal(), about4TitleString, 3));
        }
        TextView about5Title = (TextView) findViewById(R.id.privacy_about_manage_data_title);
        String about5TitleString = AppUtil.getString(R.string.privacy_about_manage_data_title);
        if (about5TitleString != null) {
            about5Title.setText(String.format(getLocal(), about5TitleString, 4));
        }
        TextView about6Title = (TextView) findViewById(R.id.privacy_about_data_storage_title);
        String about6TitleString = AppUtil.getString(R.string.privacy_about_data_storage_title);
        if (about6TitleString != null) {
            about6Title.setText(String.format(getLocal(), about6TitleString, 5));
        }
        TextView about7Title = (TextView) findViewById(R.id.privacy_about_contact_us_title);
        String about7TitleString = AppUtil.getString(R.string.privacy_about_contact_us_title);
        if (about7TitleString != null) {
            about7Title.setText(String.format(getLocal(), about7TitleString, 6));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Refreshes the model bound to the layout, so bound values follow the new configuration.
        // It is null only if this runs before onCreate has bound a layout.
        if (hwResourceModel != null) {
            hwResourceModel.update(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SafeIntent wraps the launching intent before its extras are read.
        SafeIntent intent = new SafeIntent(getIntent());
        try {
            // Unchecked cast. If the extra is not a HashMap, the ClassCastException skips the next
            // line, so isCameraPrivacy stays false and the setup layout is used.
            textViewAndValue = (HashMap<String, String>) intent.getSerializableExtra(INTENT_STRING_MAP);
            isCameraPrivacy = intent.getBooleanExtra(CAMERA_WATER_PRIVACY, false);
        } catch (ClassCastException e) {
            Log.error(TAG, "ClassCastException ");
        } catch (BadParcelableException e) {
            Log.warn(TAG, "An exception occurred: " + CameraUtil.getExceptionMessage(e));
        }
        PluginMarketPrivacyAboutActivity activity = this;
        pluginMarketContext = activity;
        // The theme must be set before setContentView for it to apply. Both branches bind a
        // freshly updated HwResourceModel to their own binding type.
        if (isDeviceProvisioned(this) && isCameraPrivacy) {
            setTheme(R.style.PluginMarketPrivacyActivityTheme);
            PrivacyActivityLayoutBinding bind =  DataBindingUtil
                    .setContentView(activity, R.layout.privacy_activity_layout);
            hwResourceModel = new HwResourceModel();
            hwResourceModel.update(activity);
            if (bind != null) {
                bind.setHwresource(hwResourceModel);
            }

        } else {
            setTheme(R.style.PrivacyActivityTheme);
            PrivacyActivityLayoutOobeBinding bind = DataBindingUtil
                    .setContentView(activity, R.layout.privacy_activity_layout_oobe);
            hwResourceModel = new HwResourceModel();
            hwResourceModel.update(activity);
            if (bind != null) {
                bind.setHwresource(hwResourceModel);
            }
        }
        Log.debug(TAG, "set custom view");
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the up affordance. onOptionsItemSelected maps that home item to a back press.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        }
        // Cleared before initViews adds the keys it applies.
        localValues.clear();
        initViews();
        // Called after the content is set, when the window attributes exist.
        hideNaviBackButton();
        hideSystemBars();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as not handled.
        if (null == item) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes the activity and removes its task whenever it stops being visible.
        finishAndRemoveTask();
    }

    /**
     * Opens the issues URL from resources in a browser. It is attached to the clickable substring
     * of the contact text.
     */
    private class AccessingIssuesLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String url = AppUtil.getContext().getResources()
                    .getString(R.string.huawei_privacy_accessing_issues_url);
            Intent intent = getBrowserIntent(url);
            try {
                // Without a browser the tap is only logged.
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Log.error(TAG, "HuaweiClickSpan no browsers found: " + exception.getMessage());
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            // All three spans color their text blue from the current theme and remove the
            // underline that ClickableSpan draws by default.
            super.updateDrawState(textPaint);
            textPaint.setColor(pluginMarketContext.getResources()
                    .getColor(R.color.watermark_text_color_blue, pluginMarketContext.getTheme()));
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Starts the fixed data privacy activity by explicit class name. It is used for the "more"
     * link in the full layout.
     */
    private class DataPrivacyCenterSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            intent.setClassName(DATA_PRIVACY_PACKAGE_NAME, DATA_PRIVACY_CLASS_NAME);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, e.getMessage());
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint
                    .setColor(pluginMarketContext.getResources().getColor(R.color.watermark_text_color_blue,
                            pluginMarketContext.getTheme()));
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Opens the consumer privacy statement URL. textViewHyperLink places it over each link range
     * of the guarantee text.
     */
    private class ConsumerPrivacyStatementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String url = AppUtil.getContext().getResources()
                    .getString(R.string.huawei_consumer_privacy_statement_url);
            Intent intent = getBrowserIntent(url);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Log.error(TAG, "ConsumerSpan no browsers found: " + exception.getMessage());
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(pluginMarketContext.getResources()
                    .getColor(R.color.watermark_text_color_blue, pluginMarketContext.getTheme()));
            textPaint.setUnderlineText(false);
        }
    }
}
