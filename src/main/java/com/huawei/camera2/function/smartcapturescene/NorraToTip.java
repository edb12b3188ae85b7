/*
 * Tip view that shows an icon, a title and a subtitle for one smart capture action code.
 * onFinishInflate looks up the three child views and caps the subtitle width. setActionName relies
 * on those fields being set, so it has to run after inflation. It reads a three-entry resource
 * table for the code from ModeIconTable.
 */
package com.huawei.camera2.function.smartcapturescene;

import norrato.ModeIconTable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.element.AntiColorRelativeLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public class NorraToTip extends AntiColorRelativeLayout {
    private ImageView tipMainIcon;
    private TextView tipContent;
    private TextView tipContentSubtitle;

    public NorraToTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setActionName(int actionCode) {
        Log.debug("NorraToTip", "setActionName: " + actionCode);
        int[] actionResIcons = ModeIconTable.getIcons(actionCode);
        // Entry 0 is the icon drawable, entry 1 the title string and entry 2 the subtitle string.
        // Any other table length leaves the view unchanged.
        if (actionResIcons == null || actionResIcons.length != 3) {
            return;
        }
        tipMainIcon.setImageResource(actionResIcons[0]);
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
        tipMainIcon = findViewById(R.id.smart_hint_tip_icon);
        tipContent = findViewById(R.id.smart_hint_tip_content);
        tipContentSubtitle = findViewById(R.id.smart_hint_tip_content_subtitle);
        // Integer division happens before the subtractions. For example, on a 1080 px screen with
        // 16 px padding on each side: 1080 * 2 / 3 = 720, then 720 - 32 = 688, minus 40 dp in
        // pixels.
        tipContentSubtitle.setMaxWidth(AppUtil.getScreenWidth() * 2 / 3 - this.getPaddingLeft()
                - this.getPaddingRight() - AppUtil.dpToPixel(40));
        Log.info("NorraToTip", "onFinishInflate over");
    }
}
