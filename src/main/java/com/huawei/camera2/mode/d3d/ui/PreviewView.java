/*
 * Shows the pre-capture preview tips. statusChange posts each status to the UI thread, where
 * updatePreviewUI hides or shows the tip and smile face and swaps the head background.
 * orientionChanged switches between the portrait and landscape tip layouts, and remindUser flashes
 * the tip in whichever layout is visible.
 */
package com.huawei.camera2.mode.d3d.ui;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.mode.d3d.util.D3DAnimationUtils;
import com.huawei.camera2.mode.d3d.util.D3DUIControl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

public class PreviewView {
    private static final String TAG = "PreviewViewPager";
    private View preview;
    private Context mcontext;
    private D3DUIControl d3DUIControl;

    private TextView tv_preview_tips;
    private TextView tv_preview_landscape;
    private ImageView iv_head;
    private ImageView iv_preview_smile_face;

    private RelativeLayout rl_preview_portrait;
    private RelativeLayout rl_preview_landscape;

    /**
     * Looks the views up at once, so the other methods can be called right after construction.
     */
    public PreviewView(View preview, D3DUIControl d3DUIControl,Context context) {
        this.preview = preview;
        this.d3DUIControl = d3DUIControl;
        this.mcontext = context;
        initView();
    }

    public void initView() {
        tv_preview_tips = (TextView) preview.findViewById(R.id.tv_preview_tips);
        tv_preview_landscape = (TextView) preview.findViewById(R.id.tv_preview_landscape);
        iv_head = (ImageView) preview.findViewById(R.id.iv_head);
        iv_preview_smile_face = (ImageView) preview.findViewById(R.id.iv_preview_smile_face);

        rl_preview_portrait = (RelativeLayout) preview.findViewById(R.id.rl_preview_portrait);
        rl_preview_landscape = (RelativeLayout) preview.findViewById(R.id.rl_preview_landscape);
    }

    public void statusChange(final int status) {
        Log.d(TAG,"status="+status);
        // The cast requires mcontext to be an Activity; a plain Context fails with
        // ClassCastException.
        ActivityUtil.runOnUiThread((Activity)mcontext, new Runnable() {
            @Override
            public void run() {
                updatePreviewUI(status);
            }
        });
    }
    private void updatePreviewUI(int status) {
        // Status 0 hides the tip and smile face, while status 2 and every other value show them
        // with different text and another head background.
        if (status == 0) {
            Log.d(TAG,"PREVIEW_SHOOT_OK");
            tv_preview_tips.setVisibility(View.INVISIBLE);
            iv_preview_smile_face.setVisibility(View.INVISIBLE);
            d3DUIControl.updateUIBackground(iv_head, 2130837830);
        } else if (status == 2) {
            Log.d(TAG,"PREVIEW_FACESMALL");
            d3DUIControl.updateTIPS(tv_preview_tips, getStatusInfo(2131428173));
            tv_preview_tips.setVisibility(View.VISIBLE);
            iv_preview_smile_face.setVisibility(View.VISIBLE);
            d3DUIControl.updateUIBackground(iv_head, 2130837829);
        } else {
            Log.d(TAG,"PREVIEW_CANNOT_SHOOT");
            d3DUIControl.updateTIPS(tv_preview_tips, getStatusInfo(2131428171));
            tv_preview_tips.setVisibility(View.VISIBLE);
            iv_preview_smile_face.setVisibility(View.VISIBLE);
            d3DUIControl.updateUIBackground(iv_head, 2130837829);
        }
    }
    public String getStatusInfo(int status) {
        return mcontext.getResources().getString(status);
    }

    public void remindUser() {
        Log.d(TAG,"remindUser");
        // When the portrait layout is anything but VISIBLE, the landscape tip is flashed instead.
        if(rl_preview_portrait.getVisibility() == View.VISIBLE) {
            D3DAnimationUtils.glintAnimation(tv_preview_tips, 500L, 2,mcontext);
        } else {
            D3DAnimationUtils.glintAnimation(tv_preview_landscape, 500L, 2,mcontext);
        }
    }

    public void orientionChanged(int status) {
        switch (status) {
            // 90 and 270 both show the landscape layout and rotate its text in opposite
            // directions. Every other value, 0 and 180 included, shows portrait and leaves the
            // landscape text at its last rotation.
            case 90:
                rl_preview_landscape.setVisibility(View.VISIBLE);
                rl_preview_portrait.setVisibility(View.INVISIBLE);
                tv_preview_landscape.setRotation(-90);
                break;
            case 270:
                rl_preview_landscape.setVisibility(View.VISIBLE);
                rl_preview_portrait.setVisibility(View.INVISIBLE);
                tv_preview_landscape.setRotation(90);
                break;
            default:
                rl_preview_landscape.setVisibility(View.INVISIBLE);
                rl_preview_portrait.setVisibility(View.VISIBLE);
                break;
        }
    }
}
