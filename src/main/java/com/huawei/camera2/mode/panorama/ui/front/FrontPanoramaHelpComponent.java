/*
 * Builds the front-panorama help screen. After inflation it binds a button, a checkbox and a
 * label, applies the app typeface, and fills three stacked guide items with a text and an image
 * each. On the first layout pass it moves the button to sit just above the bottom view at the foot
 * of a 4:3 preview area.
 */
package com.huawei.camera2.mode.panorama.ui.front;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Util;

public class FrontPanoramaHelpComponent extends RelativeLayout {
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaHelpComponent.class.getSimpleName();
    /**
     * Zero on wide-screen tablets, otherwise 36 dp converted to pixels. The value is fixed once
     * when the class loads.
     */
    public static final int PREVIEW_MARGIN_TOP = (AppUtil.isTabletProduct() &&  AppUtil.isWideScreenTablet()) ? 0 : AppUtil.dpToPixel(36);
    private Button mButton;
    private CheckBox mCheckBox;
    private TextView mTextView;
    private boolean isButtonParamsSet = false;
    private IPanoramaModeContext mContext;
    private Typeface typeface;

    public FrontPanoramaHelpComponent(Context context) {
        super(context);
    }

    public FrontPanoramaHelpComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContext(IPanoramaModeContext context) {
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initializeFrontPanoramaHelpView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The button's height is only known after super.onLayout. The flag stops the margin from
        // being recomputed and reapplied on every later layout pass.
        if (!isButtonParamsSet) {
            int buttonHeight = mButton.getHeight();
            LayoutParams rl = (LayoutParams) mButton.getLayoutParams();
            // Example: with a 108 px margin, a 1080 px screen width (1080 * 4 / 3 = 1440), a 300
            // px bottom view and a 150 px button, topMargin is 108 + 1440 - 300 - 150 = 1098.
            rl.topMargin = PREVIEW_MARGIN_TOP + AppUtil.getScreenWidth() * 4 / 3 -
                    (getContext().getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_bottom_view_height)) - buttonHeight;
            mButton.setLayoutParams(rl);
            isButtonParamsSet = true;
        }
    }

    private void initializeFrontPanoramaHelpView() {
        mButton = (Button) findViewById(R.id.panorama_help_button);

        mCheckBox = (CheckBox) findViewById(R.id.panorama_help_checkbox);
        mTextView = (TextView) findViewById(R.id.panorama_help_checkbox_text);

        typeface = Util.getLKTypeFace(getContext());
        if (typeface != null && mButton != null) {
            mButton.setTypeface(typeface);
        }
        Util.setLKTypeFace(getContext(), mTextView);
        // The three items form a chain: item1 gets a fixed top margin, and item2 and item3 are
        // each placed below the previous one.
        initializeFrontPanoramaHelpItem(R.id.panorama_help_item1, R.string.panorama_hint_tip, R.drawable.front_panorama_help_guide_item_1, -1);
        initializeFrontPanoramaHelpItem(R.id.panorama_help_item2, R.string.panorama_hint_tip_twice, R.drawable.front_panorama_help_guide_item_2, R.id.panorama_help_item1);
        initializeFrontPanoramaHelpItem(R.id.panorama_help_item3, R.string.panorama_hint_tip_3, R.drawable.front_panorama_help_guide_item_3, R.id.panorama_help_item2);
    }

    private void initializeFrontPanoramaHelpItem(int itemId, int itemStringId, int itemImageSrcId, int lastItemId) {
        View view = findViewById(itemId);
        TextView itemTextView = (TextView) view.findViewById(R.id.item_text);
        Util.setLKTypeFace(getContext(), itemTextView);
        itemTextView.setText(itemStringId);
        ImageView itemImageView = (ImageView) view.findViewById(R.id.item_gif);
        itemImageView.setImageResource(itemImageSrcId);
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        // -1 marks the first item, which gets a 40 dp top margin with its start and end margins
        // kept and no bottom margin. Any other value is the id of the item to lay this one out
        // below.
        if (-1 == lastItemId) {
            params.setMargins(params.getMarginStart(), AppUtil.dpToPixel(40), params.getMarginEnd(), 0);
        } else {
            params.addRule(RelativeLayout.BELOW, lastItemId);
        }
        view.setLayoutParams(params);
    }
}
