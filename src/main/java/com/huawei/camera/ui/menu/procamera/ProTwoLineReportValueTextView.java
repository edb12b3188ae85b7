/*
 * Shows a two-line menu entry whose value line holds either the selected support's title or, when
 * the show-report-value setting reads "on", the preference's report value. It reuses the title and
 * value views found by ProTwoLineTextView and repeats its visibility and index checks.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.View;

import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.parameter.menu.ShowReportValueParameter;

public class ProTwoLineReportValueTextView extends ProTwoLineTextView {
    /**
     * Fetched from the camera context on the first update that reaches the value line, then
     * reused.
     */
    private ShowReportValueParameter mShowReportValue;

    public ProTwoLineReportValueTextView(Context context, MenuPreference menuParameter) {
        super(context, menuParameter);
    }

    @Override
    protected void updateView(View convertView, boolean needAnimation) {
        if (mSupports.size() < 1) {
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        int index = mMenuParameter.findIndexByValue(mMenuParameter.get());

        // A current value with no matching support leaves both lines unchanged.
        if (index == -1 || index >= mSupports.size()) {
            return;
        }

        String title = "NULL Title";
        MenuItem item = mMenuParameter.getMenuItem();
        if (item != null) {
            title = item.getTitle();
        }

        if (mTitle != null) {
            mTitle.setText(title);
        }
        if (mValue != null) {
            String support = mSupports.get(index).getTitle();
            if (mShowReportValue == null) {
                mShowReportValue = mCameraContext.getParameter(ShowReportValueParameter.class);
            }
            // Any other setting, including a null value, keeps the support's title on the value
            // line.
            if ("on".equals(mShowReportValue.get())) {
                support = mMenuParameter.getReportValue();
            }
            mValue.setText(support);
        }
    }
}
