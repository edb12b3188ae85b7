/*
 * Starts each privacy or about activity with Robolectric and the extras that page reads, then
 * compares the shown texts with the app's string resources formatted the same way. Links are
 * followed by calling the ClickableSpan that lies over a piece of text and reading the intent the
 * activity started next, mostly only its data URI. The plugin market page is opened twice, once
 * with the device marked provisioned and once without, and each time it shows the issues address
 * differently. The up arrow is pressed through the shadow's menu click, and isFinishing confirms
 * the page closed.
 */
package com.huawei.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.huawei.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The privacy and about pages, each started with the extras its caller gives: the texts shown, a tap on a link opening
 * its page, the action bar's up arrow closing the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAboutPagesTest {
    /**
     * Taps the link over the last occurrence of linkText, as LinkMovementMethod does, and returns the intent started.
     */
    static Intent tapLink(Activity activity, int viewId, String linkText) {
        TextView view = activity.findViewById(viewId);
        Spanned text = (Spanned) view.getText();
        // lastIndexOf picks the final occurrence, so a link word that also appears earlier in
        // plain text is not the one tapped.
        int start = text.toString().lastIndexOf(linkText);
        // Only the first ClickableSpan over that range is clicked, and onClick gets the view as a
        // real tap would pass it.
        text.getSpans(start, start + linkText.length(), ClickableSpan.class)[0].onClick(view);
        // Taking the next started intent also removes it from the shadow's queue, so each tap is
        // read by exactly one call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void waterAboutPageShowsItsTextsAndOpensItsLinks() {
        // An explicit component intent with no extras starts the water about page.
        PrivacyWaterAboutActivity activity = Robolectric.buildActivity(PrivacyWaterAboutActivity.class,
                new Intent().setClassName("com.huawei.camera", "com.huawei.privacy.PrivacyWaterAboutActivity"))
                .setup().get();
        assertEquals(activity.getString(R.string.privacy_about_title), activity.getActionBar().getTitle());
        String contactUs = activity.getString(R.string.text_about_contact_us_clickStr);
        // The contact text is the default template filled with the clickable word, so the link
        // word sits inside the sentence.
        assertEquals(activity.getString(R.string.text_about_contact_us_default, contactUs),
                ((TextView) activity.findViewById(R.id.privacy_text_contact_us)).getText().toString());
        // Tapping the contact word opens a VIEW intent on the return URL.
        Intent contactPage = tapLink(activity, R.id.privacy_text_contact_us, contactUs);
        assertEquals(Intent.ACTION_VIEW, contactPage.getAction());
        assertEquals(activity.getString(R.string.return_url), contactPage.getDataString());
        // The second link is checked the same way, with both its clickable words and its target
        // taken from string resources.
        assertEquals(activity.getString(R.string.text_baidu_privacy_clickUrl), tapLink(activity,
                R.id.privacy_text_baidu_privacy_link, activity.getString(R.string.text_baidu_privacy_clickStr))
                .getDataString());
        // Here the link text is a literal, so it must match the text the page shows.
        assertEquals(activity.getString(R.string.privacy_pre_fill_url),
                tapLink(activity, R.id.as_version_info_2, "privacy pre fill url").getDataString());
    }

    @Test
    public void aboutPageTakesTextsFromTheStringMapAndClosesOnUp() {
        // The STRING_MAP extra supplies texts by view name; the entry for text_information_2 ends
        // up in that view.
        HashMap<String, String> texts = new HashMap<>();
        texts.put("text_information_2", "Pictures are kept for 7 days.");
        PrivacyAboutActivity activity = Robolectric.buildActivity(PrivacyAboutActivity.class,
                new Intent().putExtra("STRING_MAP", texts)).setup().get();
        assertEquals(activity.getString(R.string.objectrec_notification_about), activity.getActionBar().getTitle());
        assertEquals("Pictures are kept for 7 days.",
                ((TextView) activity.findViewById(R.id.text_information_2)).getText().toString());
        String statement = activity.getString(R.string.huawei_consumer_privacy_statement);
        // The privacy text is a template with the statement's name inserted, and tapping that name
        // opens the statement URL.
        assertEquals(activity.getString(R.string.important_tips_about_huawei_consumer, statement),
                ((TextView) activity.findViewById(R.id.text_huawei_privacy)).getText().toString());
        assertEquals(activity.getString(R.string.huawei_consumer_privacy_statement_url),
                tapLink(activity, R.id.text_huawei_privacy, statement).getDataString());
        // clickMenuItem returns true when the activity handled android.R.id.home, and handling it
        // finishes the page.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userAgreementPageShowsItsNumberedSections() {
        UserAgreementAboutActivity activity = Robolectric.buildActivity(UserAgreementAboutActivity.class,
                new Intent().putExtra("camera_water_privacy", true)).setup().get();
        // Section numbers are passed into the title templates: the first section is numbered 1.
        // and the contact section 18.
        assertEquals(activity.getString(R.string.user_agreement_about_us_title, "1."),
                ((TextView) activity.findViewById(R.id.user_agreement_about_us_title)).getText().toString());
        assertEquals(activity.getString(R.string.user_agreement_contact_us_title, "18."),
                ((TextView) activity.findViewById(R.id.user_agreement_contact_us_title)).getText().toString());
        assertEquals(activity.getString(R.string.user_agreement_contact_us_context_1, "555010"),
                ((TextView) activity.findViewById(R.id.user_agreement_contact_us_context_1)).getText().toString());
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginMarketPrivacyPageOpensTheIssuesPageAndTheDataPrivacyCenter() {
        // Marking the device provisioned gives the page its normal form, where the issues address
        // is behind a tappable word.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        PluginMarketPrivacyAboutActivity activity = Robolectric.buildActivity(PluginMarketPrivacyAboutActivity.class,
                new Intent().putExtra("camera_water_privacy", true)).setup().get();
        String issues = activity.getString(R.string.water_accessing_privacy_issues);
        assertEquals(activity.getString(R.string.privacy_about_contact_us_method, issues),
                ((TextView) activity.findViewById(R.id.text_about_issues)).getText().toString());
        assertEquals(activity.getString(R.string.huawei_privacy_accessing_issues_url),
                tapLink(activity, R.id.text_about_issues, issues).getDataString());
        // The more link leads to an explicit component of another app, so the check is on its
        // class name rather than a URI.
        Intent center = tapLink(activity, R.id.objectrec_about_update_1_id_more,
                activity.getString(R.string.ic_camera_water_more));
        assertEquals("com.huawei.dataprivacycenter.MainActivity", center.getComponent().getClassName());
        // The guarantee text's link is found by its literal words and opens the same privacy
        // statement URL as the about page.
        assertEquals(activity.getString(R.string.huawei_consumer_privacy_statement_url), tapLink(activity,
                R.id.text_about_guarantee, "Huawei consumer privacy statement").getDataString());
    }

    @Test
    public void pluginMarketPrivacyPageDuringSetupShowsTheIssuesAddressAsPlainText() {
        // DEVICE_PROVISIONED is not set in this case, so the page takes its setup form.
        PluginMarketPrivacyAboutActivity activity = Robolectric.buildActivity(PluginMarketPrivacyAboutActivity.class,
                new Intent().putExtra("camera_water_privacy", true)).setup().get();
        TextView issues = activity.findViewById(R.id.text_about_issues);
        // During setup the address itself is written into the text instead of a link word.
        assertEquals(activity.getString(R.string.privacy_about_contact_us_method_oobe,
                activity.getString(R.string.huawei_privacy_accessing_issues_url)), issues.getText().toString());
        // Copying into a SpannableString keeps the text's spans and allows getSpans on it; finding
        // no ClickableSpan shows nothing can be tapped.
        assertEquals(0, new SpannableString(issues.getText()).getSpans(0, issues.length(), ClickableSpan.class).length);
        TextView guarantee = activity.findViewById(R.id.text_about_guarantee);
        // The guarantee text still ends with the user agreement's link text.
        assertTrue(guarantee.getText().toString().endsWith(activity.getString(R.string.user_agreement_link)));
    }
}
