/*
 * Shows the user agreement as a scrolling page of numbered sections built from string resources.
 * onCreate applies the theme, inflates the data-bound layout, binds an HwResourceModel and fills
 * every heading and paragraph. Headings are numbered by passing "1." to "18." as format arguments:
 * initView covers 1 to 11 and initList covers 12 to 18. Window flags are then OR-ed into the
 * system UI visibility. The page does not outlive onStop, because it finishes and removes its task
 * there.
 */
package com.huawei.privacy;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.huawei.camera.R;
import com.huawei.camera.databinding.UserAgreementActivityLayoutBinding;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.Log;

import java.util.Locale;

/**
 * User agreement details activity.
 */
public class UserAgreementAboutActivity extends Activity {
    /**
     * Holds this class's fully qualified name as a plain string, so it does not follow a rename or
     * move of the class and must be kept in step by hand.
     */
    public static final String CAMERA_USER_AGREEMENT_CLASS_NAME = "com.huawei.privacy.UserAgreementAboutActivity";
    /**
     * Both flag constants are only ever OR-ed into the window's systemUiVisibility through
     * addVisibilityFlag; this class never clears them.
     */
    private static final int STATUS_BAR_DISABLE_BACK = 0x400000;
    private static final int DEFAULT_IMMERSIVE_FLAGS = 0x1002;
    /**
     * Passed as an integer format argument to the qualification paragraph, so that string
     * resource's placeholder must accept an int.
     */
    private static final int AVAILABLE_AGE = 18;
    private static final String TAG = UserAgreementAboutActivity.class.getSimpleName();
    private HwResourceModel hwResourceModel;
    /**
     * Assigned to this activity in onCreate and null before that, so initView and initList must
     * only run after the assignment.
     */
    private Context pluginMarketContext;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the bound resource model so that layout values bound to it follow the new
        // configuration; the null check covers a call made before onCreate has built the model.
        if(hwResourceModel != null){
            hwResourceModel.update(this);
        }

    }

    @Override
    @TargetApi(5)
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        // The action bar's home item acts as back and is reported as consumed; every other item
        // falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug(TAG, "onCreate");
        pluginMarketContext = this;
        // The theme is set after super.onCreate but before setContentView, so the layout is
        // inflated with it.
        setTheme(R.style.PluginMarketPrivacyActivityTheme);
        UserAgreementActivityLayoutBinding binding =
                DataBindingUtil.setContentView(this, R.layout.user_agreement_activity_layout);
        this.hwResourceModel = new HwResourceModel();
        // The model is updated before it is bound, so the first values the layout reads already
        // reflect the current configuration.
        hwResourceModel.update(this);
        if(binding != null){
            binding.setHwresource(this.hwResourceModel);
        }
        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            // setDisplayOptions with a single argument replaces the whole option set with this
            // mask rather than adding to it.
            actionBar.setDisplayOptions(0x4);
        }
        // Views are filled only after the content view exists and pluginMarketContext is set;
        // findViewById results are not null-checked, so the layout must contain every id used.
        initView();
        initList();
        hideNaviBackButton();
        hideSystemBars(getWindow());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the page, for example by going home, ends it and removes its task, so returning
        // later never finds it still open.
        finishAndRemoveTask();
    }

    private void hideNaviBackButton() {
        final Window window = getWindow();
        if (window != null) {
            addVisibilityFlag(window, STATUS_BAR_DISABLE_BACK);
        }
    }

    private void addVisibilityFlag(Window window, int status) {
        // The current flags are read back and OR-ed with the new bits, so earlier flags survive.
        // setAttributes is needed for the change to reach the window.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.systemUiVisibility = attributes.systemUiVisibility | status;
        window.setAttributes(attributes);
    }

    private void hideSystemBars(Window window) {
        addVisibilityFlag(window, DEFAULT_IMMERSIVE_FLAGS);
    }

    private void initView() {
        TextView userAgreementAboutUsTitle = (TextView) findViewById(R.id.user_agreement_about_us_title);
        // Headings built with String.format use the default DISPLAY-category locale from getLocal,
        // while getString with arguments formats with the resources' own locale; both forms only
        // insert the section number.
        userAgreementAboutUsTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_about_us_title), "1."));
        TextView userAgreementPurposeTitle = (TextView) findViewById(R.id.user_agreement_purpose_title);
        userAgreementPurposeTitle.setText(getString(R.string.user_agreement_purpose_title, "2."));
        TextView userAgreementQualificationTitle = (TextView) findViewById(R.id.user_agreement_qualification_title);
        userAgreementQualificationTitle.setText(getString(R.string.user_agreement_qualification_title, "3."));
        TextView userAgreementQualificationContext = (TextView) findViewById(R.id.user_agreement_qualification_context);
        userAgreementQualificationContext.setText(getString(R.string.user_agreement_qualification_context,
                AVAILABLE_AGE));
        TextView userAgreementAccessServiceTitle = (TextView) findViewById(R.id.user_agreement_access_service_title);
        userAgreementAccessServiceTitle.setText(getString(R.string.user_agreement_access_service_title, "4."));
        TextView userAgreementServiceTitle = (TextView) findViewById(R.id.user_agreement_service_title);
        userAgreementServiceTitle.setText(getString(R.string.user_agreement_service_title, "5."));
        TextView userAgreementAccoutSecurityTitle = (TextView) findViewById(R.id.user_agreement_accout_security_title);
        userAgreementAccoutSecurityTitle.setText(getString(R.string.user_agreement_accout_security_title, "6."));
        TextView userAgreementUseRuleTitle = (TextView) findViewById(R.id.user_agreement_use_rule_title);
        userAgreementUseRuleTitle.setText(getString(R.string.user_agreement_use_rule_title, "7."));
        TextView userAgreementUseHuaweiTitle = (TextView) findViewById(R.id.user_agreement_use_huawei_title);
        userAgreementUseHuaweiTitle.setText(getString(R.string.user_agreement_use_huawei_title, "8."));
        TextView userAgreementYourContent = (TextView) findViewById(R.id.user_agreement_your_content);
        userAgreementYourContent.setText(getString(R.string.user_agreement_your_content, "9."));
        TextView userAgreementManageService = (TextView) findViewById(R.id.user_agreement_manage_service);
        userAgreementManageService.setText(getString(R.string.user_agreement_manage_service, "10."));
        TextView userAgreementDataCollect = (TextView) findViewById(R.id.user_agreement_data_collect);
        userAgreementDataCollect.setText(getString(R.string.user_agreement_data_collect, "11."));
        // Runs after the headings so that every TextView in the first part of the layout has been
        // filled before initList continues.
        initPathText();
    }

    private void initPathText() {

        TextView userAgreementPurposeContext = (TextView) findViewById(R.id.user_agreement_purpose_context);
        // These paragraphs take other string resources as arguments, so changing those names also
        // changes the text shown here.
        userAgreementPurposeContext.setText(getString(R.string.user_agreement_purpose_context,
                getString(R.string.plugin_market_title), getString(R.string.plugin_notification_about)));
        TextView userAgreementSuspendContext = (TextView) findViewById(R.id.user_agreement_suspend_context);
        userAgreementSuspendContext.setText(getString(R.string.user_agreement_suspend_context,
                getString(R.string.camera_label), getString(R.string.plugin_market_title),
                getString(R.string.disagree_services)));
    }

    private void initList() {
        TextView userAgreementDisclaimerTitle = (TextView) findViewById(R.id.user_agreement_disclaimer_title);
        // Continues the numbering at "12." where initView stops at "11."; adding or removing a
        // section means renumbering the literals in both methods.
        userAgreementDisclaimerTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_disclaimer_title), "12."));
        TextView userAgreementSuspendTitle = (TextView) findViewById(R.id.user_agreement_suspend_title);
        userAgreementSuspendTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_suspend_title), "13."));
        TextView userAgreementHuaweiSuspendTitle = (TextView) findViewById(R.id.user_agreement_huawei_suspend_title);
        userAgreementHuaweiSuspendTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_huawei_suspend_title), "14."));
        TextView userAgreementChangeThisAgreementTitle =
                (TextView) findViewById(R.id.user_agreement_change_this_agreement_title);
        userAgreementChangeThisAgreementTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_change_this_agreement_title), "15."));
        TextView userAgreementLawTitle = (TextView) findViewById(R.id.user_agreement_law_title);
        userAgreementLawTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_law_title), "16."));
        TextView userAgreementOtherTitle = (TextView) findViewById(R.id.user_agreement_other_title);
        userAgreementOtherTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_other_title), "17."));
        TextView userAgreementContactUsTitle = (TextView) findViewById(R.id.user_agreement_contact_us_title);
        userAgreementContactUsTitle.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_contact_us_title), "18."));
        TextView userAgreementContactUsContext1 = (TextView) findViewById(R.id.user_agreement_contact_us_context_1);
        // The contact line is formatted with the literal "555010" as its only argument.
        userAgreementContactUsContext1.setText(String.format(getLocal(),
                pluginMarketContext.getString(R.string.user_agreement_contact_us_context_1), "555010"));

    }

    private Locale getLocal() {
        // Uses the DISPLAY category so numbers are formatted for the user's display language
        // rather than the general default.
        return Locale.getDefault(Locale.Category.DISPLAY);
    }

}
