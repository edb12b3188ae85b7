/*
 * Presents a first-run security consent screen as a custom LinearLayout. It swaps between a
 * small-screen and a large-screen container, fills the permission and statement texts by replacing
 * format placeholders with styled spans, and wires the cancel and agree buttons. initLayout stores
 * the agree listener and then calls updateLayout, which picks the container, runs initMainView and
 * initStart, and applies column-based side margins only in the large layout. Without
 * setMainActivity the margin step is skipped and cancel does nothing. Tapping the second statement
 * link opens an explanatory dialog, which is dismissed when the view leaves its window.
 */
package com.huawei.camera2.ui.element.userguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.PrivacyStatementActivity;
import com.huawei.camera2.ui.element.ScrollViewNoFling;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

public class SecurityWelcomeLayout extends LinearLayout {
    private static final String TAG = "SecurityWelcomeLayout";
    /**
     * Format placeholders searched for literally in the layout texts; each replacement only
     * affects their first occurrence.
     */
    private static final String FIRST_PLACEHOLDER = "%1$s";
    private static final String SECOND_PLACEHOLDER = "%2$s";
    private static final String THIRD_PLACEHOLDER = "%3$s";
    /**
     * Placeholder for the count in the dialog warning, which gets its own color and no bold.
     */
    private static final String NUMBER_PLACEHOLDER = "%d";
    private Button cancelButton;
    private Button agreeButton;
    /**
     * Activity used to measure the display and to finish on cancel; it stays null until
     * setMainActivity is called.
     */
    private Activity mainActivity;

    private SecurityAgreeListener securityAgreeListener;
    /**
     * Last created dialog, kept so that a repeat tap does not open a duplicate and so that
     * detaching can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Callback run when the user accepts with the agree button.
     */
    public interface SecurityAgreeListener {
        void onSecurityConfirmExit();
    }

    public SecurityWelcomeLayout(Context context) {
        super(context);
    }

    public SecurityWelcomeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds and shows the dialog, then fills the count placeholder in its warning text with 3 and
     * makes the known button close it.
     */
    protected void createAlertDialog() {
        // A dialog that is already showing is left as it is, so repeated taps on the link open
        // only one.
        if (alertDialog != null && alertDialog.isShowing()) {
            Log.info(TAG, "createAlertDialog alertDialog is showing");
            return;
        }
        AlertDialog.Builder alertBuilder = buildNewDialog(getContext());
        alertDialog = alertBuilder.create();
        // Touches outside do not close it; the known button or back has to be used.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        // Looked up after show(), because the custom view is installed into the dialog window at
        // that point.
        TextView textView =  alertDialog.findViewById(R.id.security_confirm_warn);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(textView.getText());
        setPermissionsWithStyle(spannableString, NUMBER_PLACEHOLDER, "3");
        textView.setText(spannableString);

        Button knownButton = alertDialog.findViewById(R.id.security_confirm_button);
        if (knownButton != null) {
            knownButton.setOnClickListener(view2 -> alertDialog.dismiss());
        }
    }

    private AlertDialog.Builder buildNewDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The custom layout is inflated without a parent, and its scroll view has over-scroll
        // effects turned off.
        View dialogView = View.inflate(context, R.layout.layout_security_dialog, null);
        ScrollViewNoFling scrollView = dialogView.findViewById(R.id.scroll_view);
        if (scrollView != null) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        builder.setView(dialogView);
        return builder;
    }

    /**
     * Side margin in pixels from a column grid sized to the activity's display. Grids with more
     * than 8 columns add two gutters and two column widths to the margin, others add one of each.
     * Example with margin 24, gutter 12 and column width 60.4: more than 8 columns gives 24 + 24 +
     * 120 = 168, otherwise 24 + 12 + 60 = 96. Returns 0 when no activity is set.
     */
    private int getMargin() {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        int margin = 0;
        HwColumnSystem hwColumnSystem = new HwColumnSystem(this.getContext(), 0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (mainActivity != null) {
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int widthPixel = displayMetrics.widthPixels;
            int heightPixel = displayMetrics.heightPixels;
            hwColumnSystem.updateConfigation(this.getContext(), widthPixel, heightPixel, density);
            if (hwColumnSystem.getTotalColumnCount() > 8) {
                margin = hwColumnSystem.getMargin() + hwColumnSystem.getGutter() * 2 +
                        Math.round(hwColumnSystem.getSingleColumnWidth()) * 2;
            } else {
                margin = hwColumnSystem.getMargin() + hwColumnSystem.getGutter() +
                        Math.round(hwColumnSystem.getSingleColumnWidth());
            }
        }
        return margin;
    }

    /**
     * Applies the same left and right margin to the button row and to the text scroll view,
     * returning early on a zero margin or a missing view, so a zero margin is never written.
     */
    private void dealViewByHwColumnSystem() {
        int margin = getMargin();
        if (margin == 0) {
            Log.error(TAG, "calculate margin is 0.");
            return;
        }
        LinearLayout buttonLayout = findViewById(R.id.permission_guide_button);
        if (buttonLayout == null) {
            Log.error(TAG, "buttonLayout is null.");
            return;
        }
        if (buttonLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params1 =
                    (ViewGroup.MarginLayoutParams) buttonLayout.getLayoutParams();
            params1.leftMargin = margin;
            params1.rightMargin = margin;
            buttonLayout.setLayoutParams(params1);
        }
        ScrollView textViewLayout = findViewById(R.id.scroll_textView);
        if (textViewLayout == null) {
            Log.error(TAG, "textViewLayout is null.");
            return;
        }
        if (textViewLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params2 =
                    (ViewGroup.MarginLayoutParams) textViewLayout.getLayoutParams();
            params2.leftMargin = margin;
            params2.rightMargin = margin;
            textViewLayout.setLayoutParams(params2);
        }
    }

    /**
     * Binds the cancel and agree buttons for whichever container updateLayout made visible; the
     * ids follow the same rotation and tablet test.
     */
    private void initStart() {
        int cancelButtonId;
        int agreeButtonId;
        if (!LandscapeUtil.isMainViewRotate90Acw() && !AppUtil.isTabletProduct()) {
            cancelButtonId = R.id.permission_cancel_button;
            agreeButtonId = R.id.permission_agree_button;
        } else {
            cancelButtonId = R.id.permission_cancel_below_button;
            agreeButtonId = R.id.permission_agree_below_button;
        }
        cancelButton = findViewById(cancelButtonId);
        agreeButton = findViewById(agreeButtonId);
        if (ActivityUtil.isNewSimpleModeOn()) {
            cancelButton.setTextColor(Color.WHITE);
        }
        if (cancelButton != null) {
            // Cancel finishes the activity only if one has been set.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainActivity != null) {
                        SecurityUtil.safeFinishActivity(mainActivity);
                    }
                }
            });
        } else {
            Log.error(TAG, "cancelBtn null");
        }
        if (agreeButton != null) {
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The consent flag is written once; later taps find it already set to done and
                    // skip the write.
                    if (!"done".equals(PreferencesUtil.readString("persist_never_restore",
                            "security_authorize_welomce", null))) {
                        PreferencesUtil.writeString("persist_never_restore", "security_authorize_welomce", "done");
                    }
                    Log.debug(TAG, "agreeBtn click & to main activity");
                    // Control returns to the owner through the callback stored by initLayout.
                    securityAgreeListener.onSecurityConfirmExit();
                }

            });
        } else {
            Log.error(TAG, "agreeBtn null");
        }
    }

    /**
     * Replaces only the first occurrence of the placeholder and then colors the new text: the
     * count placeholder gets the permissions color, and any other placeholder gets the font color
     * plus bold. Example: %d in the dialog becomes 3, and only that one character is colored. A
     * missing placeholder or a null builder returns with no change.
     */
    private void setPermissionsWithStyle(SpannableStringBuilder spanStr, String replace, String newText) {
        if (replace == null || spanStr == null || !spanStr.toString().contains(replace)) {
            return;
        }
        int index = spanStr.toString().indexOf(replace);
        int newTextLength = newText == null ? 0 : newText.length();
        if (newText != null) {
            spanStr.replace(index, index + replace.length(), newText);
        }
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getColor(R.color.security_permissions_color));
        if (!NUMBER_PLACEHOLDER.equals(replace)) {
            span = new ForegroundColorSpan(getContext().getColor(R.color.security_permission_font_color));
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), index, index + newTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spanStr.setSpan(span, index, index + newTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Clickable span that opens the privacy statement screen; it keeps its own context and is
     * static, so it holds no reference to the layout.
     */
    private static class SecurityConfirmStatementActivitySpan extends ClickableSpan {
        private Context context;

        SecurityConfirmStatementActivitySpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            if (context == null) {
                Log.warn(TAG, "onClick: context is null");
                return;
            }
            Intent intent = new Intent(context, PrivacyStatementActivity.class);
            // NEW_TASK lets a non-activity context start it, and SINGLE_TOP avoids stacking a
            // second copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 1: opened from the secure camera, 2: opened otherwise
            int entryPath;
            // In the secure camera with an activity context, the keyguard is opened if needed and
            // that activity is finished before the statement starts, with entry path 1.
            if (AppUtil.isInSecurityCamera() && context instanceof Activity) {
                AppUtil.openSecurityKeyGuardIfNeed((Activity) context);
                SecurityUtil.safeFinishActivity((Activity) context);
                entryPath = 1;
            } else {
                entryPath = 2;
            }
            intent.putExtra("from_where", entryPath);
            // A statement screen that is already visible is not started again.
            if (!PrivacyStatementActivity.isActivityVisible()) {
                SecurityUtil.safeStartActivity(context, intent);
            } else {
                Log.warn(TAG, "PrivacyStatementActivity is running," +
                        "do not create new activity");
            }
        }

        @Override
        public void updateDrawState(TextPaint text) {
            super.updateDrawState(text);
            if (text == null) {
                Log.debug(TAG, "updateDrawState textPaint is null.");
                return;
            }
            // Link text draws without underline, in white in the new simple mode and otherwise in
            // the dark blue color.
            text.setUnderlineText(false);
            text.setColor(ActivityUtil.isNewSimpleModeOn() ? Color.WHITE :
                    context.getColor(R.color.blue_dark));
        }
    }

    /**
     * Swaps the first placeholder for the link text, then puts the click span and a bold typeface
     * span on the new range; a missing placeholder means no change.
     */
    private static void setStatementLink(SpannableStringBuilder spanStr, String replace,
                                         String newText, ClickableSpan span) {
        if (replace == null || spanStr == null || !spanStr.toString().contains(replace)) {
            return;
        }
        int index = spanStr.toString().indexOf(replace);
        int newTextLength = newText == null ? 0 : newText.length();
        if (newText != null) {
            spanStr.replace(index, index + replace.length(), newText);
        }
        spanStr.setSpan(span, index, index + newTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.BOLD)),
                index, index + newTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Follows the same steps as setStatementLink and is used for the dialog link.
     */
    private static void setShowDialogLink(SpannableStringBuilder spanStr, String replace,
                                          String newText, ClickableSpan span) {
        if (replace == null || spanStr == null || !spanStr.toString().contains(replace)) {
            return;
        }
        int index = spanStr.toString().indexOf(replace);
        int newTextLength = newText == null ? 0 : newText.length();
        if (newText != null) {
            spanStr.replace(index, index + replace.length(), newText);
        }
        spanStr.setSpan(span, index, index + newTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.BOLD)),
                index, index + newTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Non-static so that a click can call createAlertDialog on this layout.
     */
    private class ShowDialogSpan extends ClickableSpan {
        private Context context;

        ShowDialogSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            try {
                // Only ActivityNotFoundException is caught and logged; any other failure while
                // showing the dialog propagates.
                createAlertDialog();
                Log.warn(TAG, "to show dialog");
            } catch (ActivityNotFoundException e) {
                Log.debug(TAG, "ActivityNotFoundException." + e.getMessage());
            }
        }

        @Override
        public void updateDrawState(TextPaint text) {
            super.updateDrawState(text);
            if (text == null) {
                Log.debug(TAG, "updateDrawState textPaint is null.");
                return;
            }
            text.setUnderlineText(false);
            text.setColor(ActivityUtil.isNewSimpleModeOn() ? Color.WHITE :
                    context.getColor(R.color.blue_dark));
        }
    }

    /**
     * Stores the callback before building the layout, because the agree handler set up during
     * updateLayout calls it.
     */
    public void initLayout(SecurityAgreeListener callback) {
        securityAgreeListener = callback;
        updateLayout(true);
    }

    public void initMainView(View view) {
        int textTitleViewId;
        int textStatementId;
        int imageIconViewId;
        // Portrait phones use the upper view ids, while rotated or tablet layouts use the _below
        // ids, matching the container that updateLayout shows.
        if (!LandscapeUtil.isMainViewRotate90Acw() && !AppUtil.isTabletProduct()) {
            textTitleViewId = R.id.permission_guide_text;
            textStatementId = R.id.statement_link;
            imageIconViewId = R.id.icon_image;
        } else {
            textTitleViewId = R.id.permission_guide_text_below;
            textStatementId = R.id.statement_link_below;
            imageIconViewId = R.id.icon_image_below;
        }

        try {
            // The icon is loaded from the installed application info of the camera package; if
            // that package is not found, the icon view keeps its layout image.
            Drawable appIcon = getContext().getPackageManager().
                    getApplicationInfo("com.huawei.camera",
                            PackageManager.GET_META_DATA).loadIcon(getContext().getPackageManager());
            ImageView icon = findViewById(imageIconViewId);
            icon.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error(TAG, "find theme icon failed");
        }
        final TextView textView = view.findViewById(textTitleViewId);
        // Three permission names replace %1$s, %2$s and %3$s in order, each bold and colored. Once
        // they are replaced, a later call finds no placeholders and leaves the text alone.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(textView.getText());
        String placeOne = getContext().getString(R.string.security_permissions_title_camera_service);
        String placeTwo = getContext().getString(R.string.security_permissions_title_phone);
        String placeThree = getContext().getString(R.string.security_permissions_title_calendar);
        setPermissionsWithStyle(spanStr, FIRST_PLACEHOLDER, placeOne);
        setPermissionsWithStyle(spanStr, SECOND_PLACEHOLDER, placeTwo);
        setPermissionsWithStyle(spanStr, THIRD_PLACEHOLDER, placeThree);
        textView.setText(spanStr);

        final TextView textStatement = view.findViewById(textStatementId);
        SpannableStringBuilder styleSpanStr = new SpannableStringBuilder(textStatement.getText());
        SecurityConfirmStatementActivitySpan statementActivitySpan =
                new SecurityConfirmStatementActivitySpan(this.getContext());
        String statementTitle = getContext().getString(R.string.hint_privacy_statement);
        // In the statement text, %1$s becomes the privacy statement link and %2$s becomes the
        // dialog link.
        setStatementLink(styleSpanStr, FIRST_PLACEHOLDER, statementTitle, statementActivitySpan);
        ShowDialogSpan showDialogSpan = new ShowDialogSpan(this.getContext());
        String espaceStrTitle = getContext().getString(R.string.security_confirm_custom_title);
        setShowDialogLink(styleSpanStr, SECOND_PLACEHOLDER, espaceStrTitle, showDialogSpan);
        textStatement.setText(styleSpanStr);
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        textStatement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the dialog from outliving the window the layout was attached to.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public void setMainActivity(Activity activity) {
        this.mainActivity = activity;
    }

    /**
     * Shows the large container for rotated or tablet layouts and the small one otherwise, rebinds
     * the texts and buttons, and applies column margins only to the large container.
     */
    public void updateLayout(boolean isInitStart) {
        View securitySmallScreen = findViewById(R.id.security_permission_screen_small);
        View securityLargeScreen = findViewById(R.id.security_permission_screen_big);
        boolean canSetHwColumnSystem = false;
        if (LandscapeUtil.isMainViewRotate90Acw() || AppUtil.isTabletProduct()) {
            securitySmallScreen.setVisibility(View.GONE);
            securityLargeScreen.setVisibility(View.VISIBLE);
            canSetHwColumnSystem = true;
        } else {
            securitySmallScreen.setVisibility(View.VISIBLE);
            securityLargeScreen.setVisibility(View.GONE);
        }
        initMainView(this);
        initStart();
        if (canSetHwColumnSystem) {
            dealViewByHwColumnSystem();
        }
    }
}
