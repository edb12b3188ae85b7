/*
 * Wraps a modeling-failure layout whose one button restarts shooting. Unlike GuideWindowView, the
 * constructor does not call init, so the caller must call init before clicks are handled.
 * addListener skips registration when the button is not found. A click calls hideFullScreenView,
 * endCaptureProcessing, shimmerTipsView and setPhotoGuidePagerCurrentView(0, true) on
 * D3DUIControl, in that order.
 */
package com.huawei.camera2.mode.d3d.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.huawei.camera2.R;
import com.huawei.camera2.mode.d3d.util.D3DUIControl;
import com.huawei.camera2.utils.Log;

public class ModelFailViewPager extends BasePager {
    private View modeling_fail_layout;
    private Button bt_photo_again;
    private D3DUIControl d3DUIControl;

    public ModelFailViewPager(Context context, View modeling_fail_layout, D3DUIControl d3DUIControl) {
        this.context = context;
        this.modeling_fail_layout = modeling_fail_layout;
        this.d3DUIControl = d3DUIControl;
    }

    @Override
    public void initView() {
        bt_photo_again = (Button) modeling_fail_layout.findViewById(R.id.bt_photo_again);
    }

    @Override
    public View getView() {
        return modeling_fail_layout;
    }

    @Override
    public void addListener() {
        // initView may have found no bt_photo_again in this layout; in that case no listener is
        // set and the page ignores clicks.
        if (bt_photo_again != null) {
            bt_photo_again.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("ModelFailViewPager", "ONCLICK");
        // Only bt_photo_again is handled; any other id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.bt_photo_again:
                Log.d("ModelFailViewPager", "bt_photo_again ONCLICK");
                d3DUIControl.hideFullScreenView();
                d3DUIControl.endCaptureProcessing();
                d3DUIControl.shimmerTipsView();
                d3DUIControl.setPhotoGuidePagerCurrentView(0, true);
                break;
        }
    }
}
