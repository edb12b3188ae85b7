/*
 * Builds the privacy statement activity on a device marked as provisioned and drives its links:
 * the clickable span under "Data privacy", the view more item, and the home menu item. A second
 * test builds the super privacy activity with no extras and expects it to finish at once.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The privacy statement, opened from the camera's user guide on a set-up phone: its title and bundled statement, the
 * statement's link and "view more" opening their pages, the up arrow going back to the camera with its setting menu;
 * the super privacy page, which shows only on the folding phone's full display.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {
    @Test
    public void statementShowsItsTextAndOpensItsLinks() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "device_provisioned", 1);
        // setup() runs the activity through create, start and resume, with from_where set to 2.
        PrivacyStatementActivity activity = Robolectric.buildActivity(PrivacyStatementActivity.class,
                new Intent().putExtra("from_where", 2)).setup().get();
        assertTrue(PrivacyStatementActivity.isActivityVisible());
        assertEquals(activity.getString(R.string.privacy_statement_title, "2023-07-09"),
                ((TextView) activity.findViewById(R.id.privacy_title)).getText().toString());
        TextView statement = activity.findViewById(R.id.privacy_statement);
        String text = statement.getText().toString();
        assertTrue(text.contains("To view or manage the data that Camera keeps, go to Data privacy."));
        assertFalse(text.contains("(Links in this statement open once the device is set up.)"));

        // Only spans overlapping the first character of "Data privacy" are fetched; [0] requires
        // at least one, or the array access throws.
        int start = text.indexOf("Data privacy");
        ((Spanned) statement.getText()).getSpans(start, start + 1, PrivacyStatementActivity.UrlClickableSpan.class)[0]
                .onClick(statement);
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // view more intent.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.magic_url_data_privacy), page.getDataString());

        assertTrue(activity.findViewById(R.id.privacy_view_more).performClick());
        assertEquals("com.huawei.dataprivacycenter.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Clearing the flag first means the later true check proves that the home press set it.
        AppUtil.setIsShouldShowSettingMenu(false);
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertTrue(AppUtil.isShouldShowSettingMenu());
    }

    @Test
    public void superPrivacyPageClosesAtOnceOffTheFoldingPhone() {
        BalPrivacyActivity activity = Robolectric.buildActivity(BalPrivacyActivity.class).setup().get();
        // Without the folding phone's full display, the activity finishes during setup.
        assertTrue(activity.isFinishing());
    }
}
