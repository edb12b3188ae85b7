/*
 * Multi-icon variant of the tip that fills a caller-supplied icon row, plus a title and a
 * subtitle, from a list of action codes. The whole list is passed to NorraToIconUtil to build the
 * icons. Only the code at index 1 selects the title and subtitle strings. The text views are
 * looked up in onFinishInflate, so setActionName only works after inflation.
 */
package com.huawei.camera2.function.smartcapturescene;

import norrato.ModeIconTable;
import norrato.NorraToIconUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

public class NorraToTip2 extends LinearLayout
{
    private TextView tipContent;
    private TextView tipContentSubtitle;

    public NorraToTip2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"NewApi"})
    public final void setActionName(@NonNull List<Integer> actionCodes, @NonNull LinearLayout iconsLayout) {
        Log.debug("SmartCaptureTip2", "setActionName: " + actionCodes.toString());
        // The list must hold at least two codes, because get(1) throws IndexOutOfBoundsException
        // on a shorter list, before any of the checks below run.
        int[] actionResIcons = ModeIconTable.getIcons(actionCodes.get(1));
        if ((actionResIcons == null) || (actionResIcons.length != 3) || (iconsLayout == null)) {
            return;
        }
        NorraToIconUtil.addIcons(actionCodes, iconsLayout);
        // The icon row gets the title as its description, so screen readers describe the icons
        // with the same text shown in the tip.
        iconsLayout.setContentDescription(this.getContext().getResources().getString(actionResIcons[1]));
        // The announcement is spoken only in screen read mode. Otherwise the description set above
        // is only read when the row gets focus.
        if (AppUtil.isInScreenReadMode()) {
            iconsLayout.announceForAccessibility(
                    LocalizeUtil.getLocalizeString(
                            this.getContext().getResources().getString(actionResIcons[1]),
                            iconsLayout.getContentDescription()));
        }
        tipContent.setText(this.getContext().getResources().getString(actionResIcons[1]));
        // set tip content description and set clickable
        tipContent.setContentDescription(this.getContext().getResources().getString(actionResIcons[1]));
        tipContent.setClickable(true);
        tipContentSubtitle.setText(this.getContext().getResources().getString(actionResIcons[2]));
        tipContentSubtitle.setContentDescription(this.getContext().getResources().getString(actionResIcons[2]));
        tipContentSubtitle.setClickable(true);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        tipContent = findViewById(R.id.smart_hint_tip_content_line3);
        tipContentSubtitle = findViewById(R.id.smart_hint_tip_content_subtitle_line3);
        // This uses the same width cap as the single-icon tip: two thirds of the screen width,
        // minus this layout's horizontal padding and 40 dp.
        tipContentSubtitle.setMaxWidth(AppUtil.getScreenWidth() * 2 / 3 - this.getPaddingLeft() -
                this.getPaddingRight() - AppUtil.dpToPixel(40));
        Log.info("SmartCaptureTip2", "onFinishInflate over");
    }
}
