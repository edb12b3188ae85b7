/*
 * A full-size, semi-transparent black backdrop for the watermark local library that consumes every
 * touch. The constructor sets the background, adds a hidden title TextView at the top, and sets a
 * content description from a string resource. setLayoutParams makes the view fill its
 * RelativeLayout parent.
 */
package com.huawei.camera2.function.watermark.wm;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.utils.ResourceUtil;
import com.huawei.watermark.ui.watermarklib.WMLocalLibBaseView;

/**
 * The LocalLibBaseView of waterMark
 */
public class CameraWMLocalLibBaseView extends WMLocalLibBaseView {

    /**
     * Constructor
     *
     * @param context <code>Context</code>
     */
    public CameraWMLocalLibBaseView(Context context) {
        super(context);
        // Calls the override below, which paints the view black at alpha 0xCC, about 80% opaque.
        setBackgroundColor();
        addTitleTextView(context);
        this.setContentDescription(getContext().getResources().getString(2131427394));
    }

    @Override
    public void setLayoutParams() {
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.setLayoutParams(rl);
    }

    @Override
    public void setBackgroundColor() {
        this.setBackgroundColor(0xCC000000);
    }

    public void addTitleTextView(Context context) {
        // the title is added hidden
        TextView title = new TextView(context);
        // GONE means the title takes no space and draws nothing, even though it is fully laid out
        // and styled below.
        title.setVisibility(GONE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                this.getContext().getResources().getDimensionPixelSize(
                        2131362159));
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xE5FFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.getContext().getResources().getDimensionPixelSize(
                        2131362158));
        // The title text is looked up by resource name at run time through ResourceUtil.
        title.setText(ResourceUtil.getStringId(context, "Title_localwatermark_titleprompt"));
        title.setBackgroundColor(0x00000000);
        title.setLayoutParams(rl);
        this.addView(title);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views beneath the backdrop receive none.
        return true;
    }

    @Override
    public void onOrientationChanged(int orientation) {
    }
}
