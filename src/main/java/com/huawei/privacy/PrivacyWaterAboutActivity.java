/*
 * Shows a page of five text blocks and a version line, each block starting from a string resource
 * and replaceable through the "STRING_MAP" HashMap extra. onCreate reads that map, then initViews
 * fills the views in turn: pick the default, apply any override, fall back to the formatted
 * template when the text is empty, set it, and link one phrase with setOneClickableSpan. Three
 * click spans open a URL through ACTION_VIEW, and textViewHyperLink makes the version line's links
 * open one fixed URL. The activity finishes and removes its task when stopped.
 */
package com.huawei.privacy;

import com.huawei.camera.R;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PrivacyWaterAboutActivity extends Activity {
    /**
     * Static and reset to the default in initViews before any override is applied, so each launch
     * starts from the default link.
     */
    private static String GAODE_PRIVACY_POLICY_URL = AppUtil.getString(R.string.text_baidu_privacy_clickUrl);
    private TextView mTextViewContactUs;
    private TextView mTextViewInformation2;
    private TextView mTextViewBaidu;
    private TextView mTextViewHuawei;
    private TextView mTextViewDate;
    private TextView mTextViewHuaweiConsumer;
    /**
     * Keys whose map values replaced a default, in the order initViews applied them; the shown
     * code only clears and appends to it.
     */
    private List localValues = new ArrayList();
    /**
     * Null when there is no intent or extra, or when the cast throws; every override check tests
     * for null and empty first.
     */
    private HashMap<String, String> textViewAndValue = null;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // android.R.id.home is the up arrow enabled in initViews, and it behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_water_about);
        localValues.clear();
        final Intent intent = getIntent();
        if (intent != null) {
            try {
                // A missing extra yields null. The cast checks only that the object is a HashMap,
                // not its key and value types, and any exception here leaves the map null.
                textViewAndValue = (HashMap<String, String>) intent.getSerializableExtra("STRING_MAP");
            } catch (Exception e) {
                Log.e("OSGI_NCAM_PrivacyWaterAboutActivity", "Exception is occured when getting extra data and casting to HashMap, and the detail is "
                        + e.getMessage());
            }
        }
        // Must follow the map read, since every block in initViews consults the map.
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the page, for example for the home screen, ends it and drops its task from
        // recents, so coming back means a fresh onCreate.
        finishAndRemoveTask();
    }

    /**
     * Each text view gets its text before its span, because setOneClickableSpan builds the span
     * from the view's current text; a later setText on that view would drop the link.
     */
    private void initViews() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(R.string.privacy_about_title);
        mTextViewContactUs = (TextView) findViewById(R.id.privacy_text_contact_us);
        String text_about_contact_us_clickStr = AppUtil.getString(R.string.text_about_contact_us_clickStr);
        String text_about_contact_us = "";
        // The sentence and the click phrase are overridden separately. A sentence override that
        // lacks the phrase, default or overridden, simply shows no link.
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_about_contact_us")) {
                text_about_contact_us = textViewAndValue.get("text_about_contact_us");
                localValues.add("text_about_contact_us");
            }
            if (textViewAndValue.containsKey("text_about_contact_us_clickStr")) {
                text_about_contact_us_clickStr = textViewAndValue.get("text_about_contact_us_clickStr");
                localValues.add("text_about_contact_us_clickStr");
            }
        }

        // Null or empty text, including an empty override, falls back to the template with the
        // phrase inserted, so the phrase is there to link. For example, template "Write to %s."
        // with phrase "us" gives "Write to us."
        if (text_about_contact_us == null || text_about_contact_us.length() == 0) {
            text_about_contact_us = String.format(AppUtil.getString(R.string.text_about_contact_us_default)
                    , text_about_contact_us_clickStr);
        }
        mTextViewContactUs.setText(text_about_contact_us);
        setOneClickableSpan(mTextViewContactUs, text_about_contact_us_clickStr, new ContactUsClickSpan());

        mTextViewInformation2 = (TextView) findViewById(R.id.privacy_text_information2);
        // The template takes the number 14, but an override replaces the whole formatted sentence,
        // so an override must carry its own number.
        String text_information_2 = String.format(AppUtil.getString(R.string.text_information_2), 14);
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_information_2")) {
                text_information_2 = textViewAndValue.get("text_information_2");
                localValues.add("text_information_2");
            }
        }
        // This block gets no clickable span.
        mTextViewInformation2.setText(text_information_2);
        mTextViewBaidu = (TextView) findViewById(R.id.privacy_text_baidu_privacy_link);
        String text_baidu_privacy_clickStr = AppUtil.getString(R.string.text_baidu_privacy_clickStr);
        String text_baidu_privacy = "";
        GAODE_PRIVACY_POLICY_URL = AppUtil.getString(R.string.text_baidu_privacy_clickUrl);
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_baidu_privacy")) {
                text_baidu_privacy = textViewAndValue.get("text_baidu_privacy");
                localValues.add("text_baidu_privacy");
            }
            if (textViewAndValue.containsKey("text_baidu_privacy_clickStr")) {
                text_baidu_privacy_clickStr = textViewAndValue.get("text_baidu_privacy_clickStr");
                localValues.add("text_baidu_privacy_clickStr");
            }
            // GaodeClickSpan reads the static URL only at click time, so the value stored here,
            // override or resource default, is what a click opens.
            if (textViewAndValue.containsKey("text_baidu_privacy_clickUrl")) {
                GAODE_PRIVACY_POLICY_URL = textViewAndValue.get("text_baidu_privacy_clickUrl");
                localValues.add("text_baidu_privacy_clickUrl");
            }
        }

        if (text_baidu_privacy == null || text_baidu_privacy.length() == 0) {
            text_baidu_privacy = String.format(AppUtil.getString(R.string.text_baidu_privacy), text_baidu_privacy_clickStr);
        }
        mTextViewBaidu.setText(text_baidu_privacy);
        setOneClickableSpan(mTextViewBaidu, text_baidu_privacy_clickStr, new GaodeClickSpan());

        mTextViewHuawei = (TextView) findViewById(R.id.privacy_text_contact_us_link);
        String text_about_issues_clickStr = AppUtil.getString(R.string.text_about_issues_clickStr);
        String text_about_issues = "";
        if (textViewAndValue != null && !textViewAndValue.isEmpty()) {
            if (textViewAndValue.containsKey("text_about_issues")) {
                text_about_issues = textViewAndValue.get("text_about_issues");
                localValues.add("text_about_issues");
            }
            // Only this block's sentence and phrase can be overridden; the URL its span opens
            // always comes from a resource.
            if (textViewAndValue.containsKey("text_about_issues_clickStr")) {
                text_about_issues_clickStr = textViewAndValue.get("text_about_issues_clickStr");
                localValues.add("text_about_issues_clickStr");
            }
        }
        if (text_about_issues == null || text_about_issues.length() == 0) {
            text_about_issues = String.format(AppUtil.getString(R.string.text_about_issues), text_about_issues_clickStr);
        }
        mTextViewHuawei.setText(text_about_issues);
        setOneClickableSpan(mTextViewHuawei, text_about_issues_clickStr, new HuaweiClickSpan());

        mTextViewDate = (TextView) findViewById(R.id.privacy_text_date);
        final Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day comes from now. The formatted text
        // shows the year in the device locale, and an override below replaces all of it.
        calendar.set(2018, Calendar.JANUARY, 26);
        int myFlag = DateUtils.FORMAT_SHOW_YEAR;
        String myDateStr = DateUtils.formatDateTime(this,
                calendar.getTimeInMillis(),myFlag);
        String text_date = String.format(AppUtil.getString(R.string.text_data_4), myDateStr);
        // The override is checked for and read under the same key, "text_date".
        if (textViewAndValue != null && !textViewAndValue.isEmpty()
                && textViewAndValue.containsKey("text_date")) {
            text_date = textViewAndValue.get("text_date");
            localValues.add("text_date");
        }

        mTextViewDate.setText(text_date);

        mTextViewHuaweiConsumer = (TextView) findViewById(R.id.as_version_info_2);
        // The version text comes from the layout, and only links already in it are rewritten.
        textViewHyperLink(mTextViewHuaweiConsumer);
    }

    /**
     * When the text is Spannable and holds URLSpans, it is copied, stripped of every span, and
     * given a WMURLSpan over each old link's range. Every link then opens the same pre-fill URL
     * whatever its own target, and other styling spans are lost. Text without links is left
     * unchanged, apart from the movement method.
     */
    private void textViewHyperLink(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence curTextCharSequence = textView.getText();
        if (curTextCharSequence instanceof Spannable) {
            int end = curTextCharSequence.length();
            Spannable sp = (Spannable) textView.getText();
            if (sp == null) {
                return;
            }
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(curTextCharSequence);
            spannableStringBuilder.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                urlSpan.getURL();
                WMURLSpan myURLSpan = new WMURLSpan();
                // Start and end come from the original spannable, whose text the builder copied,
                // so the offsets still match.
                spannableStringBuilder.setSpan(myURLSpan, sp.getSpanStart(urlSpan),
                        sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableStringBuilder);
        }
    }

    /**
     * Links the last occurrence of the phrase: for "Tap here or here" and "here", lastIndexOf
     * gives 12 and the end is 16, so only the second "here" is linked. A missing phrase gives -1
     * and an empty one gives start equal to end; both leave the text unlinked but still reset.
     */
    private void setOneClickableSpan(TextView textView,
                                     String clickableStr,
                                     ClickableSpan clickSpan) {
        SpannableString spanStr = new SpannableString(textView.getText());
        if(clickableStr != null) {
            int startIndex = spanStr.toString().lastIndexOf(clickableStr);
            int endIndex = startIndex + clickableStr.length();
            if (startIndex >= 0 && startIndex < endIndex && endIndex <= textView.length()) {
                spanStr.setSpan(clickSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            Log.w("OSGI_NCAM_PrivacyWaterAboutActivity", "clickableStr is null in setOneClickableSpan");
        }
        textView.setText(spanStr);
        // Without LinkMovementMethod the view ignores taps on ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * No handler check is made here; each caller catches ActivityNotFoundException when no app can
     * view the URL.
     */
    private Intent getBrowserIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        return it;
    }

    /**
     * Static, so it holds no reference to the activity. It reads resources through AppUtil and,
     * unlike the other spans, opens one resource URL for every link it replaces.
     */
    static class WMURLSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String preFillUrl = AppUtil.getContext().getResources().getString(R.string.privacy_pre_fill_url);
            Uri uri = Uri.parse(preFillUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // Started from the page that holds the link: the application context can't start an activity outside a
                // new task.
                widget.getContext().startActivity(it);
            } catch (android.content.ActivityNotFoundException exception) {
                Log.e("OSGI_NCAM_PrivacyWaterAboutActivity", "no browsers found: " + exception.getMessage());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super first applies the default link colour and underline, which the next lines then
            // override.
            super.updateDrawState(ds);
            ds.setColor(AppUtil.getContext().getResources().getColor(R.color.privacy_link,
                    AppUtil.getThemeContext().getTheme()));
            ds.setFakeBoldText(true);//字体加粗
            ds.setUnderlineText(false);  //去掉下划线
        }
    }

    /**
     * Inner, so onClick can use the activity's getBrowserIntent and startActivity; it reads the
     * URL from the static field only when clicked.
     */
    private class GaodeClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent it = getBrowserIntent(GAODE_PRIVACY_POLICY_URL);
            try {
                startActivity(it);
            } catch (android.content.ActivityNotFoundException exception) {
                Log.e("OSGI_NCAM_PrivacyWaterAboutActivity", "no browsers found: " + exception.getMessage());
            }
        }

        // 更改文字颜色
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(AppUtil.getContext().getResources().getColor(R.color.privacy_link,
                    AppUtil.getThemeContext().getTheme()));
            ds.setFakeBoldText(true);//字体加粗
            ds.setUnderlineText(false);  //去掉下划线
        }
    }

    /**
     * Opens the privacy_issues_url resource, with the same styling as the other spans.
     */
    private class HuaweiClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String returnUrl = AppUtil.getContext().getResources().getString(R.string.privacy_issues_url);
            Intent it = getBrowserIntent(returnUrl);
            try {
                startActivity(it);
            } catch (android.content.ActivityNotFoundException exception) {
                Log.e("OSGI_NCAM_PrivacyWaterAboutActivity", "no browsers found: " + exception.getMessage());
            }
        }

        // 更改文字颜色
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(AppUtil.getContext().getResources().getColor(R.color.privacy_link,
                    AppUtil.getThemeContext().getTheme()));
            ds.setFakeBoldText(true);//字体加粗
            ds.setUnderlineText(false);  //去掉下划线
        }
    }


    /**
     * Opens the return_url resource from the contact block's phrase.
     */
    private class ContactUsClickSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String returnUrl = AppUtil.getContext().getResources().getString(R.string.return_url);
            Intent it = getBrowserIntent(returnUrl);
            try {
                startActivity(it);
            } catch (android.content.ActivityNotFoundException exception) {
                Log.e("OSGI_NCAM_PrivacyWaterAboutActivity", "no browsers found: " + exception.getMessage());
            }
        }

        // 更改文字颜色
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(AppUtil.getContext().getResources().getColor(R.color.privacy_link,
                    AppUtil.getThemeContext().getTheme()));
            ds.setFakeBoldText(true);//字体加粗
            ds.setUnderlineText(false);  //去掉下划线
        }
    }
}
