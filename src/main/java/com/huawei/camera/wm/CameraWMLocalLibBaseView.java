/*
 * Full-width panel behind the local watermark library, with a translucent black background, a
 * centred title row at the top and an accessibility description. The constructor sets the
 * background, adds the title and then sets the description. The panel consumes every touch and
 * ignores orientation changes.
 */
package com.huawei.camera.wm;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.util.ResourceUtil;
import com.huawei.watermark.ui.watermarklib.WMLocalLibBaseView;

public class CameraWMLocalLibBaseView extends WMLocalLibBaseView {

    public CameraWMLocalLibBaseView(Context context) {
        super(context);
        setBackgroundColor();
        addTitleTextView(context);
        setContentDescription(getContext().getResources().getString(
                R.string.accessibility_local_watermark_base_view_description));
    }

    @Override
    public void setLayoutParams() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(rl);
    }

    @Override
    public void setBackgroundColor() {
        // ARGB value: alpha 0xcc (204 of 255, about 80% opaque) over black.
        setBackgroundColor(0xcc000000);
    }

    /**
     * The title spans the parent's width at a fixed resource height and is pinned to the top of
     * the panel.
     */
    public void addTitleTextView(Context context) {
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, getContext().getResources().
                        getDimensionPixelSize(R.dimen.wm_local_lib_title_tv_height));
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title.setGravity(Gravity.CENTER);
        // About 90% opaque white text (alpha 0xe5).
        title.setTextColor(0xe5ffffff);
        // The dimension is already in pixels, so the unit is set to pixels to keep it from being
        // scaled again.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getContext().
                getResources().getDimensionPixelSize(R.dimen.wm_local_lib_title_tv_text_size));
        title.setText(ResourceUtil.getStringId(context, "Title_localwatermark_titleprompt"));
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setLayoutParams(rl);
        addView(title);
    }

    @Override
    public void onOrientationChanged(int orientation) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views under the panel receive none.
        return true;
    }
}
