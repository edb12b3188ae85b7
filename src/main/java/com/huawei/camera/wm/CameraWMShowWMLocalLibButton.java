/*
 * Text button that opens the watermark library preview, pinned to the parent's top-end corner
 * below an area tied to the screen width. It is created hidden (GONE), and the code shown here
 * never makes it visible.
 */
package com.huawei.camera.wm;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.ResourceUtil;

public class CameraWMShowWMLocalLibButton extends TextView {
    public CameraWMShowWMLocalLibButton(Context context) {
        super(context);
        setParams(context);
    }

    private void setParams(Context context) {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addRule(RelativeLayout.ALIGN_PARENT_END);
        rl.setMarginEnd(getContext().getResources().getDimensionPixelSize(
                R.dimen.wm_show_wm_local_lib_btn_margin_end));
        int screenwidth = AppUtil.getScreenWidth();
        int margintoptemp = getContext().getResources().getDimensionPixelSize(
                R.dimen.show_wm_local_lib_btn_margin_top_float);
        int magicnum1 = 4;
        int magicnum2 = 3;
        // The multiplication runs before the division, which keeps integer precision; a 1080-pixel
        // screen width adds 1080 * 4 / 3 = 1440 to the base margin.
        int margintop = margintoptemp + screenwidth * magicnum1 / magicnum2;
        rl.topMargin = margintop;
        this.setLayoutParams(rl);
        // The dimension is already in pixels, so the text size is set in pixels to avoid scaling
        // it twice.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)getContext().getResources().
                getDimensionPixelSize(R.dimen.show_wm_local_lib_text_size));
        setText(ResourceUtil.getStringId(context, "button__watermarkpreview_entrance"));
        setBackgroundResource(ResourceUtil.getDrawableId(context, "watermark_entrance_btn_selector"));
        setGravity(Gravity.CENTER);
        setTextAppearance(context, ResourceUtil.getStyleId(context, "waterMarkEntranceTextStyle"));
        setVisibility(View.GONE);
    }
}
