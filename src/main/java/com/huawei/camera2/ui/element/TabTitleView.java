/*
 * Builds a tab title when it is first needed by inflating the pro_tab_item layout and using its
 * first child as the title TextView. The text size depends on the extra-large font setting, and
 * both the title and its container get view ids from View.generateViewId. Every getter calls
 * generateLinearLayout until isHasInit is true. isHasInit is set only when the first child is a
 * TextView, so otherwise every getter call inflates again and returns null or 0. onUiType later
 * moves the title's margins when the UI type switches with animation on devices that pass the
 * product check.
 */
package com.huawei.camera2.ui.element;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;

public class TabTitleView extends FrameLayout implements OnUiTypeChangedCallback {
    private Context cameraContext;
    private FrameLayout linearLayout = null;
    private int linearLayoutId;
    private TextView textView;
    private String title;
    private int titleId;
    private boolean isHasInit = false;
    public TabTitleView(Context cameraContext, String title) {
        super(cameraContext);
        this.cameraContext = cameraContext;
        this.title = title;
    }

    /**
     * Calling this directly inflates a new layout each time and replaces the stored TextView,
     * layout and both ids.
     */
    public FrameLayout generateLinearLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(this.cameraContext);
        FrameLayout layout = (FrameLayout) layoutInflater.inflate(R.layout.pro_tab_item, null);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        View titleView = layout.getChildAt(0);
        if (titleView instanceof TextView) {
            textView = (TextView) titleView;
            if (title != null) {
                textView.setText(title);
            }
            // The chosen dimension is applied as a raw pixel size through COMPLEX_UNIT_PX.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.getDimensionPixelSize(SuitableAgingUtil.isExtraLargeFrontSize() ? R.dimen.pro_tab_title_padding_b : R.dimen.pro_tab_title_padding_a));
            textView.setTypeface(app.mode22.TypefaceUtil.getRegularTypeface());
            titleId = View.generateViewId();
            textView.setId(titleId);
            linearLayout = layout;
            isHasInit = true;
            // This id is only stored and returned by getmLinearLayoutId; it is not set on the
            // layout here.
            linearLayoutId = View.generateViewId();
        }
        return layout;
    }

    public TextView getTextView() {
        if (!isHasInit) {
            generateLinearLayout();
        }
        return textView;
    }

    public int getTitleId() {
        if (!isHasInit) {
            generateLinearLayout();
        }
        return titleId;
    }

    public FrameLayout getmLinearLayout() {
        if (!isHasInit) {
            generateLinearLayout();
        }
        return linearLayout;
    }

    public int getmLinearLayoutId() {
        if (!isHasInit) {
            generateLinearLayout();
        }
        return linearLayoutId;
    }
    @Override
    public void onUiType(UiType uiType, boolean isSwitchAnimation) {
        // Does nothing before initialisation, because textView would still be null.
        if (isHasInit && isSwitchAnimation && ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            ViewGroup.LayoutParams params = textView.getLayoutParams();
            // The cast below needs FrameLayout parameters; any other kind leaves the margins as
            // they are.
            if (!(params instanceof FrameLayout.LayoutParams)) {
                return;
            }
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) ((FrameLayout.LayoutParams) params);
            // ALT_FOLD gets a top margin only. Every other UI type clears the top margin and gets
            // a bottom margin instead.
            if (uiType == UiType.ALT_FOLD) {
                marginLayoutParams.setMargins(0, AppUtil.getDimensionPixelSize(R.dimen.skew_pro_mode_tablayout_height), 0, 0);
            } else {
                marginLayoutParams.setMargins(0, 0, 0, AppUtil.getDimensionPixelSize(2131165326));
            }
        }
    }
}
