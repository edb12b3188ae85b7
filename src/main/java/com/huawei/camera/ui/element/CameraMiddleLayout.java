/*
 * Before each measure pass, lays out its visible children in one horizontal row by rewriting their
 * start margins and horizontal align rules, treating each item as 48 dp wide. A single visible
 * item gets a zero margin, the two button ids in isFlashButton sit at the start edge, switch_menu
 * takes the middle slot when two or three items are visible, and everything else is spread evenly
 * across the width.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;

public class CameraMiddleLayout extends RelativeLayout {

    public CameraMiddleLayout(Context context) {
        super(context);
    }

    public CameraMiddleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraMiddleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Horizontal rules are stripped first so rules from an earlier pass do not combine with
        // the new margins.
        int nodeCount = this.getChildCount();
        View[] views = new View[nodeCount];
        int size = 0;
        int index;

        for (index = 0; index < nodeCount; index++) {
            View view = getChildAt(index);
            if (view.getVisibility() == View.VISIBLE) {
                views[size] = view;
                removeAllRules(views[size]);
                size++;
            }
        }

        // Uses the width from the previous layout, which is 0 before the first layout.
        int width = this.getWidth();
        int height = AppUtil.dpToPixel(48);
        for (index = 0; index < size; index++) {
            LayoutParams layoutParams = getLayoutParamsAccordingIndex(index, width, size, views[index], height);
            views[index].setLayoutParams(layoutParams);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Even-spacing example: width 1080, height 144 and size 4 give space (1080-576)/3 = 168, so
     * index 2 gets 2*168+288 = 624. The switch menu with the same numbers gets space (1080-432)/2
     * = 324 and a margin of 468.
     */
    private LayoutParams getLayoutParamsAccordingIndex(int index, int width, int size, View view, int height) {
        float initX, space;
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        // A lone item gets a zero margin but no align rule, because removeAllRules already cleared
        // it.
        if (size == 1) {
            initX = 0;
        } else if (isFlashButton(view)) {
            initX = 0;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else if (isSwitchMenu(view)
                && (size == 2 || size == 3)) {

            space = (width - 3 * height) / 2.0f;
            initX = height + space;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        } else {
            // size is at least 2 here, because size 1 was handled first.
            space = (float) (width - size * height) / (size - 1);
            initX = index * space + height * index;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        // The margin is truncated to whole pixels.
        layoutParams.setMarginStart((int) initX);
        return layoutParams;
    }

    private boolean isSwitchMenu(View view) {
        return null != view && view.getId() == R.id.switch_menu;
    }

    private boolean isFlashButton(View view) {
        return null != view && (view.getId() == R.id.HDR_button || view.getId() == 2131624114);
    }

    private void removeAllRules(View view) {
        LayoutParams layoutParams = (LayoutParams) view
                .getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
    }
}
