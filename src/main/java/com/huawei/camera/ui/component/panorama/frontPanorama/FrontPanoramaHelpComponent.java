/*
 * A front panorama help screen with three stacked tip items, a check box and a button. Clicking
 * the button writes the check box state through FrontPanoramaHelpParameter, sets that parameter to
 * "off" and pushes it to the camera context. show() unchecks the box and attaches the click
 * listener, and hide() detaches it. The UiElement callbacks do nothing.
 */
package com.huawei.camera.ui.component.panorama.frontPanorama;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.FrontPanoramaHelpParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Util;

public class FrontPanoramaHelpComponent extends RelativeLayout implements UiElement {
    private CameraContext mCameraContext;
    private Button mButton;
    private CheckBox mCheckBox;

    private OnClickListener mButtonClickListener = new OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            FrontPanoramaHelpParameter parameter = mCameraContext
                    .getParameter(FrontPanoramaHelpParameter.class);
            // The check box choice is persisted before the parameter is set to "off" and applied,
            // so the stored value reflects the box at click time.
            parameter.writeToSharePreference(mCheckBox.isChecked());
            parameter.set("off");
            mCameraContext.setParameter(parameter);
        }
    };

    public FrontPanoramaHelpComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mCameraContext = ((CameraActivity) context).getCameraContext();
    }

    /**
     * mCameraContext is set only by the two-argument constructor, and the button listener reads
     * it.
     */
    public FrontPanoramaHelpComponent(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initializeFrontPanoramaHelpView();
    }

    private void initializeFrontPanoramaHelpView() {
        mButton = (Button) findViewById(R.id.button);
        mCheckBox = (CheckBox) findViewById(R.id.check_box);

        initializeFrontPanoramaHelpItem(R.id.front_panorama_help_item_1, R.string.front_panorama_help_text_1, 
                R.drawable.front_panorama_item_1, -1);
        initializeFrontPanoramaHelpItem(R.id.front_panorama_help_item_2, R.string.front_panorama_help_text_2, 
                R.drawable.front_panorama_item_2, R.id.front_panorama_help_item_1);
        initializeFrontPanoramaHelpItem(R.id.front_panorama_help_item_3, R.string.front_panorama_help_text_3, 
                R.drawable.front_panorama_item_3, R.id.front_panorama_help_item_2);
    }

    /**
     * An aboveViewId of -1 marks the first item, which gets a 40 dp top margin with its start and
     * end margins kept. Later items are placed BELOW the given id, so item 3 sits under item 2,
     * which sits under item 1.
     */
    private void initializeFrontPanoramaHelpItem(int layoutId, int stringId, int drawableId, int aboveViewId) {
        View itemLayout = findViewById(layoutId);

        TextView tipTextView = (TextView) itemLayout.findViewById(R.id.tip_text_view);
        tipTextView.setText(stringId);
        Util.setTypeFace(tipTextView, "/system/fonts/Roboto-Regular.ttf");
        ImageView imageView = (ImageView) itemLayout.findViewById(R.id.image_view);
        imageView.setImageResource(drawableId);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
        if (-1 == aboveViewId) {
            layoutParams.setMargins(layoutParams.getMarginStart(), AppUtil.dpToPixel(40), 
                    layoutParams.getMarginEnd(), 0);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, aboveViewId);
        }
        itemLayout.setLayoutParams(layoutParams);
    }

    /**
     * Unchecking on every show means a click records only the choice made during this showing.
     */
    public void show() {
        mCheckBox.setChecked(false);
        initialize();
    }

    /**
     * Only the click listener is removed here; the component's visibility is not changed.
     */
    public void hide() {
        release();
    }

    private void initialize() {
        if (mButton != null) {
            mButton.setOnClickListener(mButtonClickListener);
        }
    }

    private void release() {
        if (mButton != null) {
            mButton.setOnClickListener(null);
        }

    }

    @Override
    public void onHide() {
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean enforceChange) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public void onShow() {
    }

}
