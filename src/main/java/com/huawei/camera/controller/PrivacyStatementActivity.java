/*
 * Shows the camera privacy statement from a locale-specific HTML asset, under a title carrying a
 * fixed formatted date. onCreate inflates the layout, caches four views, runs the setup tasks,
 * registers HomeKeyReceiver for close-system-dialogs broadcasts and records the from_where extra.
 * Whether the device is provisioned decides three things: whether "view more" is shown, whether
 * bracketed text is stripped, and whether statement links open or are only highlighted. from_where
 * decides whether leaving through back or up sets or clears AppUtil's setting-menu flag. A static
 * flag marks the activity visible from onCreate until onStop or onDestroy.
 */
package com.huawei.camera.controller;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.shortcut.AltProductUtil;

public class PrivacyStatementActivity extends FragmentActivity {
    public static final int DEFAULT_INT = 0;
    private static final String TAG = "PrivacyStatementActivity";
    /**
     * Static so other code can query it through isActivityVisible; it is set in onCreate and
     * cleared in onStop and onDestroy.
     */
    private static boolean activityVisible = false;
    /**
     * Rebuilt on every link tap, after which it holds the two URLs read from string resources.
     */
    private static List<String> allowedUrls = new ArrayList();
    private Context appContext;
    /**
     * Keeps 2 when there is no intent; otherwise onCreate overwrites it with the from_where extra,
     * which defaults to 0. On exit, 1 clears and 2 sets the setting-menu flag, and in onCreate 0
     * hides the navigation bar.
     */
    private int fromWhere = 2;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver homeKeyReceiver = new HomeKeyReceiver();
    private View statementLayout;
    private TextView statementView;
    private TextView titleView;
    private TextView viewMoreView;

    /**
     * Replaces a URLSpan so that a tap opens the URL only when it equals one of two
     * string-resource URLs; the link is drawn without an underline.
     */
    public final class UrlClickableSpan extends ClickableSpan {
        private String url;

        public UrlClickableSpan(String url1) {
            this.url = url1;
        }

        @Override
        public void onClick(View widget) {
            // The allowlist is rebuilt from resources on each tap, so it follows the strings of
            // the current locale.
            allowedUrls = Arrays.asList(new String[]{appContext.getString(R.string.magic_url_data_privacy), appContext.getString(R.string.feedback_html)});
            if (allowedUrls.contains(this.url)) {
                // Opens the URL with an ACTION_VIEW intent; if no app can handle it, the exception
                // is logged and nothing else happens.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.url));
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Log.error(PrivacyStatementActivity.TAG, "startActivity ActivityNotFoundException." + e.getMessage());
                    return;
                }
            }
            // Reached only for URLs outside the allowlist, which are logged and not opened.
            Log.error(PrivacyStatementActivity.TAG, "Illegal url:" + this.url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (ds != null) {
                ds.setUnderlineText(false);
            } else {
                Log.warn(PrivacyStatementActivity.TAG, "TextPaint is null");
            }
        }
    }

    public static void setupViews(PrivacyStatementActivity activity) {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        if (activity.statementLayout == null) {
            Log.debug(TAG, "find privacy_statement_layout failed");
        } else {
            // Uyghur follows the locale's layout direction; every other language is forced
            // left-to-right.
            activity.statementLayout.setLayoutDirection("ug".equals(language) ? View.LAYOUT_DIRECTION_LOCALE : View.LAYOUT_DIRECTION_LTR);
        }
        TextView textView = activity.statementView;
        if (textView != null) {
            textView.setTextIsSelectable(true);
        } else {
            Log.warn(TAG, "privacyStatement is null");
        }
        textView = activity.viewMoreView;
        if (textView != null) {
            textView.setTextColor(activity.getColor(R.color.transparent_black_80));
            activity.viewMoreView.setOnClickListener(new DataPrivacyClickListener(activity));
        } else {
            Log.warn(TAG, "privacyViewMore is null");
        }
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            // The action bar shows only an auto-mirrored back arrow, with title and home icon
            // turned off; taps on it are handled in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            Drawable drawable = activity.getDrawable(R.drawable.actionbar_back);
            if (drawable != null) {
                drawable.setAutoMirrored(true);
                actionBar.setHomeAsUpIndicator(drawable);
            }
        }
        // Before device setup is finished, the "view more" link is removed from the layout.
        if (!isDeviceProvisioned(activity.appContext)) {
            activity.viewMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the HTML for the current locale, renders it into the statement view, sets the dated
     * title and then rewrites the links. interceptHyperLink must run last because it works on the
     * text set here.
     */
    public static void loadStatement(PrivacyStatementActivity activity) {
        Locale language = Locale.getDefault();
        String lang = language.getLanguage().toLowerCase(Locale.ENGLISH);
        String script = language.getScript().toLowerCase(Locale.ENGLISH);
        String country = language.getCountry().toLowerCase(Locale.ENGLISH);
        // The asset is chosen by language, script and country, with English as the fallback. The
        // Hong Kong test precedes the generic traditional-Chinese one, so zh-Hant-HK gives the hk
        // file, zh-Hant-TW the tw file, zh-Hans-HK the cn file and de the en file.
        String htmlFilePath = "privacy_declaration" + File.separator + "privacy_statement_en.html";
        if ("bo".equals(lang)) {
            htmlFilePath = "privacy_declaration" + File.separator + "privacy_statement_bo.html";
        } else if ("ug".equals(lang)) {
            htmlFilePath = "privacy_declaration" + File.separator + "privacy_statement_ug.html";
        } else if ("zh".equals(lang) && "hans".equals(script)) {
            htmlFilePath = "privacy_declaration" + File.separator + "privacy_statement_cn.html";
        } else if ("zh".equals(lang) && "hant".equals(script) && "hk".equals(country)) {
            htmlFilePath = "privacy_declaration" + File.separator + "privacy_statement_hk.html";
        } else if ("zh".equals(lang) && "hant".equals(script)) {
            htmlFilePath = "privacy_declaration" + File.separator + "privacy_statement_tw.html";
        }
        String tmpStatementContent = "";
        InputStream inputStream = null;
        try {
            inputStream = activity.getAssets().open(htmlFilePath);
            if (inputStream == null) {
                Log.warn(TAG, "inputStream is null");
            } else {
                // The buffer is sized from available() and filled by reading until end of stream;
                // the bytes are then decoded with the platform default charset.
                byte[] buffer = new byte[inputStream.available()];
                while (inputStream.read(buffer) != -1) {
                }
                tmpStatementContent = new String(buffer, Charset.defaultCharset());
            }
        } catch (IOException e) {
            // If the asset cannot be opened or read, the content stays empty and an empty
            // statement is shown; the stream is closed either way.
            Log.warn(TAG, "Fail to find sdk list Html template.");
        } finally {
            FileUtil.closeSilently(inputStream);
        }
        // Once the device is set up, bracketed parts of the statement are left out
        if (isDeviceProvisioned(activity.appContext)) {
            // The pattern is greedy and its dot does not cross line breaks, so each line loses
            // everything from its first "(" to its last ")": "a (b) c (d) e" becomes "a  e".
            tmpStatementContent = tmpStatementContent.replaceAll("\\(.*\\)", "");
        }
        activity.statementView.setText(Html.fromHtml(tmpStatementContent, 0));
        // Date shown in the title
        Calendar calendar = Calendar.getInstance();
        calendar.set(2023, 6, 9);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Long.valueOf(calendar.getTimeInMillis()));
        // The title resource is a format string whose single argument is that fixed date, written
        // as year-month-day.
        String title = String.format(Locale.ENGLISH, activity.getString(R.string.privacy_statement_title), new Object[]{date});
        activity.titleView.setText(title);
        interceptHyperLink(activity, activity.statementView);
    }

    /**
     * Converts each URLSpan in the view's text into a span chosen by provisioning state. Missing
     * text, non-spannable text or text without links leaves the view unchanged and ends in a
     * single warning naming the reason.
     */
    private static void interceptHyperLink(PrivacyStatementActivity activity, TextView textView) {
        String message;
        if (textView == null) {
            message = "interceptHyperLink TextView is null";
        } else {
            // Set first, so the view uses link movement even when no spans are rewritten.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            if (text == null) {
                message = "text is null";
            } else {
                int length = text.length();
                CharSequence charSequence = textView.getText();
                if (charSequence == null) {
                    message = "charSequence is null";
                } else if (charSequence instanceof Spannable && text instanceof Spannable) {
                    Spanned spanned = (Spannable) charSequence;
                    URLSpan[] urlSpans = spanned.getSpans(0, length, URLSpan.class);
                    if (urlSpans != null && urlSpans.length != 0) {
                        // Spans are edited on a copy while start and end offsets are read from the
                        // original text, so removing a span from the copy does not lose its range.
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        // Links open only on a provisioned device; otherwise they are just highlighted in bold
                        for (URLSpan urlSpan : urlSpans) {
                            String url = urlSpan.getURL();
                            CharacterStyle style;
                            // Provisioning is checked here with the activity as context, while
                            // setupViews and loadStatement use the cached application context.
                            if (isDeviceProvisioned(activity)) {
                                style = activity.new UrlClickableSpan(url);
                            } else {
                                style = new ForegroundColorSpan(activity.getColor(33882500));
                                builder.setSpan(new StyleSpan(1), spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), 33);
                            }
                            builder.removeSpan(urlSpan);
                            // The replacement span covers exactly the range of the removed
                            // URLSpan.
                            builder.setSpan(style, spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), 33);
                        }
                        textView.setText(builder);
                        return;
                    }
                    message = "urlSpans is null";
                } else {
                    message = "invalid charSequence or invalid text";
                }
            }
        }
        Log.warn(TAG, message);
    }

    /**
     * True only when the global device_provisioned setting is 1; a null context, or a missing
     * setting read as 0, counts as not provisioned.
     */
    private static boolean isDeviceProvisioned(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) == 1;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onBackPressed() {
        Log.debug(TAG, "onBackPressed");
        // from_where 0, or any value other than 1 and 2, leaves the setting-menu flag untouched.
        int i = this.fromWhere;
        if (i == 1) {
            AppUtil.setIsShouldShowSettingMenu(false);
        } else if (i == 2) {
            AppUtil.setIsShouldShowSettingMenu(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.debug(TAG, "onCreate");
        // The application context is cached before super.onCreate so the setup steps and
        // provisioning checks can use it.
        this.appContext = AppUtil.getContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aosp_privacy_statement);
        this.statementLayout = findViewById(R.id.privacy_statement_layout);
        this.titleView = (TextView) findViewById(R.id.privacy_title);
        this.statementView = (TextView) findViewById(R.id.privacy_statement);
        this.viewMoreView = (TextView) findViewById(R.id.privacy_view_more);
        // Called on the UI thread, runOnUiThread runs the task immediately, so this task completes
        // before the following lines; the second task runs only when the statement view was found.
        runOnUiThread(new BackgroundTask(this, 0));
        if (this.statementView != null) {
            this.statementView.setMovementMethod(ScrollingMovementMethod.getInstance());
            runOnUiThread(new androidx.activity.ActionById(this, 3));
        } else {
            Log.warn(TAG, "privacyStatement is null");
        }
        ActivityUtil.registerReceiver(this, this.homeKeyReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        activityVisible = true;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, so such an intent hides the navigation bar and leaves the
            // menu flag alone on exit.
            int intExtra = intent.getIntExtra("from_where", 0);
            this.fromWhere = intExtra;
            LogHelper.appendAndLog(new StringBuilder("from where:"), this.fromWhere, TAG);
            if (this.fromWhere == 0) {
                Log.info(TAG, "hide NavigationBar");
                // Hide the navigation bar with the immersive flag
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.systemUiVisibility = 2050;
                getWindow().setAttributes(lp);
            }
        } else {
            Log.debug(TAG, "intent is null");
        }
        // Reported once per onCreate call.
        ReporterWrap.reportAccessCameraPrivacy();
    }

    @Override
    protected void onDestroy() {
        Log.debug(TAG, "onDestroy");
        // Removes the receiver registered in onCreate and clears the visibility flag in case
        // onStop has not already done so.
        ActivityUtil.unregisterReceiver(this, this.homeKeyReceiver);
        activityVisible = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // This item gets the same flag handling as onBackPressed, but the activity is finished
        // through SecurityUtil instead of the default back behaviour.
        if (item.getItemId() == 16908332) {
            int i = this.fromWhere;
            if (i == 1) {
                AppUtil.setIsShouldShowSettingMenu(false);
            } else if (i == 2) {
                AppUtil.setIsShouldShowSettingMenu(true);
            }
            SecurityUtil.safeFinishActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Log.debug(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.debug(TAG, "onResume");
        super.onResume();
        // In split-screen, the requested orientation is pinned on every resume.
        if (AltProductUtil.isSplitScreenFlag()) {
            setRequestedOrientation(1);
        }
    }

    @Override
    protected void onStart() {
        Log.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.debug(TAG, "onStop");
        super.onStop();
        // Cleared after super.onStop, so isActivityVisible turns false once the activity is no
        // longer shown, even though it is not yet destroyed.
        activityVisible = false;
    }
}
