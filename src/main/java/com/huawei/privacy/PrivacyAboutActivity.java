/*
 * Shows a privacy about screen whose paragraphs come from string resources, unless the launching
 * intent supplies replacement text in a serialized map under STRING_MAP. onCreate reads that map,
 * then initViews fills each TextView and records in localValues every map key it used. In four of
 * the paragraphs, initViews turns a link phrase into a ClickableSpan that opens a URL in a
 * browser. After that, setPublicStaticStringValue applies any unused map entries to views found by
 * id name, and the activity finishes and removes its task as soon as it is stopped.
 */
package com.huawei.privacy;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyAboutActivity extends Activity{

    /**
     * Fallback target for the Baidu link; initViews copies it into the static field below on every
     * run.
     */
    private static final String DEFAULT_BAIDU_PRIVACY_POLICY_URL = "https://www.baidu.com/duty/yinsiquan.html";

    /**
     * Static and mutable: BaiduClickSpan reads it when the link is tapped, so the value set by the
     * most recent initViews decides which page opens.
     */
    private static String BAIDU_PRIVACY_POLICY_URL = DEFAULT_BAIDU_PRIVACY_POLICY_URL;

    private TextView mTextViewContactUs;
    private TextView mTextViewInformation2;
    private TextView mTextViewInformation4;
    private TextView mTextViewData2;
    private TextView mTextViewData4;
    private TextView mTextViewBaidu;
    private TextView mTextViewHuawei;
    private TextView mTextViewDate;
    private TextView mTextViewHuaweiConsumer;

    /**
     * Map keys already applied by initViews; setPublicStaticStringValue skips these and compares
     * this list's size with the map's size.
     */
    private List localValues = new ArrayList();
    /**
     * Stays null when the intent has no STRING_MAP extra or the cast fails, in which case every
     * view shows its resource default.
     */
    private HashMap<String, String> textViewAndValue = null;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);

        // The list must start empty before initViews records keys, because the size comparison in
        // setPublicStaticStringValue counts them.
        localValues.clear();
        Intent intent = this.getIntent();
        try {
            // The cast checks only that the extra is a HashMap; its key and value types are not
            // checked at this point.
            textViewAndValue = (HashMap<String, String>)intent.getSerializableExtra("STRING_MAP");
        } catch (Exception e) {
            Log.e("OSGI_NCAM_PrivacyAboutActivity", "Exception is occured when getting extra data and " +
                    "casting to HashMap, and the detail is " + e.getMessage());
        }

        initViews();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the screen is no longer visible, the activity ends and its task is removed, so it
        // is rebuilt from the intent on the next launch rather than resumed.
        finishAndRemoveTask();
    }

    /**
     * Every paragraph follows the same steps: take a default from resources, let a map key replace
     * it, and record each key used so it is not applied a second time later.
     */
    private void initViews() {
        ActionBar actionBar = getActionBar();
        // Shows the up arrow handled in onOptionsItemSelected, together with the title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(R.string.objectrec_notification_about);

        //set text for mTextViewContactUs
        String contactUs = "";
        mTextViewContactUs = (TextView) findViewById(R.id.text_about_contact_us);
        String clickContactUsStr = AppUtil.getString(R.string.objectrec_about_introduce_contact_us);
        // Text and link phrase are overridden separately; if the map gives custom text but no
        // clickStr, the default resource phrase is still searched for inside the custom text.
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_about_contact_us")) {
                contactUs = textViewAndValue.get("text_about_contact_us");
                localValues.add("text_about_contact_us");
            }
            if (textViewAndValue.containsKey("text_about_contact_us_clickStr")) {
                clickContactUsStr = textViewAndValue.get("text_about_contact_us_clickStr");
                localValues.add("text_about_contact_us_clickStr");
            }
        }
        // A missing or empty custom text falls back to the resource string, with the link phrase
        // passed as the String.format argument, so the phrase is sure to appear in the text.
        if (contactUs == null || contactUs.length() == 0) {
            contactUs = String.format(AppUtil.getString(R.string.objectrec_about_introduce_4), clickContactUsStr);
        }
        mTextViewContactUs.setText(contactUs);
        // This must come after setText, because setOneClickableSpan reads the view's current text
        // to find the phrase.
        setOneClickableSpan(mTextViewContactUs, clickContactUsStr, new ContactUsClickSpan());


        //set text for mTextViewInformation2
        String text_information_2 = "";
        mTextViewInformation2 = (TextView) findViewById(R.id.text_information_2);
        // The default is the resource formatted with 14 as its only argument; a map entry replaces
        // the whole formatted string.
        text_information_2 = String.format(AppUtil.getString(R.string.objectrec_about_information_2),
                14);
        // Unlike the linked paragraphs, a map value here is used as is, with no fallback when it
        // is empty or null.
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_information_2")) {
                text_information_2 = textViewAndValue.get("text_information_2");
                localValues.add("text_information_2");
            }
        }
        mTextViewInformation2.setText(text_information_2);

        //set text for mTextViewInformation4
        String text_information_4 = "";
        mTextViewInformation4 = (TextView) findViewById(R.id.text_information_4);
        // Same pattern as above, with 1 as the format argument; the data paragraphs below use 1
        // and 2.
        text_information_4 = String.format(AppUtil.getString(R.string.objectrec_about_information_4),
                1);
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_information_4")) {
                text_information_4 = textViewAndValue.get("text_information_4");
                localValues.add("text_information_4");
            }
        }
        mTextViewInformation4.setText(text_information_4);

        //set text for mTextViewData2
        String text_data_2 = "";
        mTextViewData2 = (TextView) findViewById(R.id.text_data_2);
        text_data_2 = String.format(AppUtil.getString(R.string.objectrec_about_data_2),
                1);
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_data_2")) {
                text_data_2 = textViewAndValue.get("text_data_2");
                localValues.add("text_data_2");
            }
        }
        mTextViewData2.setText(text_data_2);

        //set text for mTextViewData4
        String text_data_4 = "";
        mTextViewData4 = (TextView) findViewById(R.id.text_data_4);
        text_data_4 = String.format(AppUtil.getString(R.string.objectrec_about_data_4),
                2);
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_data_4")) {
                text_data_4 = textViewAndValue.get("text_data_4");
                localValues.add("text_data_4");
            }
        }
        mTextViewData4.setText(text_data_4);



        //set text for mTextViewBaidu
        String baidu = "";
        mTextViewBaidu = (TextView) findViewById(R.id.text_baidu_privacy);
        String baiduClickStr = AppUtil.getString(R.string.baidu_privacy_policy);
        // Restores the default before the map is checked, so only the current intent can change
        // the link target.
        BAIDU_PRIVACY_POLICY_URL = DEFAULT_BAIDU_PRIVACY_POLICY_URL;
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_baidu_privacy")) {
                baidu = textViewAndValue.get("text_baidu_privacy");
                localValues.add("text_baidu_privacy");
            }
            if (textViewAndValue.containsKey("text_baidu_privacy_clickStr")) {
                baiduClickStr = textViewAndValue.get("text_baidu_privacy_clickStr");
                localValues.add("text_baidu_privacy_clickStr");
            }
            if (textViewAndValue.containsKey("text_baidu_privacy_clickUrl")) {
                // The static field is reset to the default above, so an override applies to
                // this launch only.
                BAIDU_PRIVACY_POLICY_URL = textViewAndValue.get("text_baidu_privacy_clickUrl");
                localValues.add("text_baidu_privacy_clickUrl");
            }
        }
        // Same fallback as the contact paragraph: an empty text is rebuilt from the resource
        // around the link phrase.
        if (baidu == null || baidu.length() == 0) {
            baidu = String.format(AppUtil.getString(R.string.objectrec_about_personal_6), baiduClickStr);
        }
        mTextViewBaidu.setText(baidu);
        // The span holds no URL of its own; it reads BAIDU_PRIVACY_POLICY_URL when tapped.
        setOneClickableSpan(mTextViewBaidu, baiduClickStr, new BaiduClickSpan());


        //set text for mTextViewHuawei
        String huawei = "";
        mTextViewHuawei = (TextView) findViewById(R.id.text_about_issues);
        String huaweiClickStr = AppUtil.getString(R.string.accessing_privacy_issues);
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_about_issues")) {
                huawei = textViewAndValue.get("text_about_issues");
                localValues.add("text_about_issues");
            }
            if (textViewAndValue.containsKey("text_about_issues_clickStr")) {
                huaweiClickStr = textViewAndValue.get("text_about_issues_clickStr");
                localValues.add("text_about_issues_clickStr");
            }
        }
        if (huawei == null || huawei.length() == 0) {
            huawei = String.format(AppUtil.getString(R.string.objectrec_about_introduce_5), huaweiClickStr);
        }
        mTextViewHuawei.setText(huawei);
        setOneClickableSpan(mTextViewHuawei, huaweiClickStr, new HuaweiClickSpan());

        //set text for mTextViewDate
        mTextViewDate = (TextView) findViewById(R.id.text_date);
        Calendar calendar = Calendar.getInstance();
        // Calendar month indexes start at 0, so 0 is January; the current time of day is kept.
        calendar.set(2018, 0, 26);
        String myDateStr = null;
        // Requests a numeric date that includes the year, ordered according to the device locale,
        // which is then inserted into the update-notice resource.
        int myFlag = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        myDateStr = DateUtils.formatDateTime(this, calendar.getTimeInMillis(), myFlag);
        String date = String.format(AppUtil.getString(R.string.objectrec_about_update_4), myDateStr);
        // A map entry replaces the whole line, including the formatted date.
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_date")) {
                date = textViewAndValue.get("text_date");
                localValues.add("text_date");
            }
        }
        mTextViewDate.setText(date);

        //set text for this->mTextViewHuaweiConsumer
        String huaweiConsumer = "";
        this.mTextViewHuaweiConsumer = (TextView)this.findViewById(R.id.text_huawei_privacy);
        String huaweiConsumerClickStr = AppUtil.getString(R.string.huawei_consumer_privacy_statement);
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_huawei_privacy")) {
                huaweiConsumer = textViewAndValue.get("text_huawei_privacy");
                localValues.add("text_huawei_privacy");
            }
            if (textViewAndValue.containsKey("text_huawei_privacy_clickStr")) {
                huaweiConsumerClickStr = textViewAndValue.get("text_huawei_privacy_clickStr");
                localValues.add("text_huawei_privacy_clickStr");
            }
        }
        if (huaweiConsumer == null || huaweiConsumer.length() == 0) {
            // Same fallback pattern, with the consumer statement link phrase as the format
            // argument.
            huaweiConsumer = String.format(AppUtil.getString(R.string.important_tips_about_huawei_consumer), huaweiConsumerClickStr);
        }
        this.mTextViewHuaweiConsumer.setText(huaweiConsumer);
        setOneClickableSpan(this.mTextViewHuaweiConsumer, huaweiConsumerClickStr, new HuaweiConsumerClickSpan());

        // This must run last, after every block above has recorded its keys, or the same entries
        // would be applied twice.
        setPublicStaticStringValue();
    }

    /**
     * Applies leftover map entries whose key equals a view id name in package com.huawei.camera.
     * If every key was used above, the sizes match and the loop is skipped. For example, a map of
     * 3 keys with 2 used gives 2 < 3, so the loop runs and handles only the third key.
     */
    private void setPublicStaticStringValue() {
        if (textViewAndValue != null && !textViewAndValue.isEmpty() && localValues.size() < textViewAndValue.size()) {
            for (Map.Entry<String, String> entry : textViewAndValue.entrySet()) {
                // Entries are skipped when the key or value is null or empty, or when the key was
                // already used, so empty values never blank a view here.
                if (entry.getKey() != null && entry.getKey().length() != 0 &&
                        entry.getValue() != null && entry.getValue().length() != 0 &&
                        !localValues.contains(entry.getKey())) {
                    // getIdentifier returns 0 when no id has that name; the null check below then
                    // skips keys that match no view.
                    int textViewId = getResources().getIdentifier(entry.getKey(), "id", "com.huawei.camera");
                    TextView tv = (TextView) this.findViewById(textViewId);
                    if (tv != null) {
                        tv.setText(entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Wraps the view's current text, marks the last occurrence of clickableStr with the span, and
     * sets the text back. For example, in "Read the policy here" with "policy", the start is 9 and
     * the end is 9 + 6 = 15.
     */
    private void setOneClickableSpan(TextView textView, String clickableStr, ClickableSpan clickableSpan) {
        SpannableString ss = new SpannableString(textView.getText());
        if (null != clickableStr) {
            // lastIndexOf is used, so when the phrase appears more than once, only its final
            // occurrence becomes the link.
            int startIndex = ss.toString().lastIndexOf(clickableStr);
            int endIndex = startIndex + clickableStr.length();
            // No span is set when the phrase is not found (start -1), when it is empty (start
            // equals end), or when it would run past the text's end.
            if (!(startIndex < 0 || startIndex >= endIndex || endIndex > textView.length())) {
                ss.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            Log.w("OSGI_NCAM_PrivacyAboutActivity", "clickableStr is null in setOneClickableSpan");
        }
        // The text is always set back, even without a span. LinkMovementMethod is what lets taps
        // reach the ClickableSpan.
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a generic VIEW intent for the parsed URI, and Android picks an app that can open it.
     */
    private Intent getBrowserIntent(String urlString) {
        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    /**
     * Looks up its URL from resources when tapped; if no app can handle the VIEW intent, the
     * failure is only logged.
     */
    private class HuaweiConsumerClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String huaweiConsumestUrl = AppUtil.getContext().getResources().getString(R.string.huawei_consumer_privacy_statement_url);
            Intent intent = getBrowserIntent(huaweiConsumestUrl);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("OSGI_NCAM_PrivacyAboutActivity", "no browsers found: " + e.getMessage());
            }
        }

        /**
         * super applies the default link color and underline first; both are then replaced with
         * the resource color and no underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(PrivacyAboutActivity.this.getResources().getColor(R.color.wave_view_tag_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * The only span whose target can be changed by the intent map, through the static URL field.
     */
    private class BaiduClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = getBrowserIntent(BAIDU_PRIVACY_POLICY_URL);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("OSGI_NCAM_PrivacyAboutActivity", "no browsers found: " + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(PrivacyAboutActivity.this.getResources().getColor(R.color.wave_view_tag_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Opens the privacy-issues URL from resources, handling failure the same way as the other
     * spans.
     */
    private class HuaweiClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String huaweiurl = AppUtil.getContext().getResources().getString(R.string.huawei_privacy_accessing_issues_url);
            Intent intent = getBrowserIntent(huaweiurl);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("OSGI_NCAM_PrivacyAboutActivity", "no browsers found: " + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(PrivacyAboutActivity.this.getResources().getColor(R.color.wave_view_tag_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Opens the contact-us URL from resources; it is attached to the contact paragraph in
     * initViews.
     */
    private class ContactUsClickSpan extends ClickableSpan{
        @Override
        public void onClick(View view) {
            String contactUsUrl = AppUtil.getContext().getResources().getString(R.string.huawei_privacy_contact_us_url);
            Intent intent = getBrowserIntent(contactUsUrl);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("OSGI_NCAM_PrivacyAboutActivity", "no browsers found: " + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(PrivacyAboutActivity.this.getResources().getColor(R.color.wave_view_tag_color));
            ds.setUnderlineText(false);
        }
    }
}
