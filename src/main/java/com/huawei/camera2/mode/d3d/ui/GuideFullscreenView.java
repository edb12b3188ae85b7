/*
 * Runs a two-step full-screen guide inside a layout passed in by the caller. The constructor finds
 * the child views, loads an animation drawable into the animation image and registers itself as
 * click listener on three buttons. Next moves to step two and starts the animation. Back returns
 * to step one through initGuidePage on the main thread. Begin-photo hides the full-screen view
 * through D3DUIControl, stops the animation and stores "false" under the guide preference key.
 */
package com.huawei.camera2.mode.d3d.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.mode.d3d.util.D3DUIControl;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

public class GuideFullscreenView implements  View.OnClickListener{
    /**
     * The root layout in which every child view is looked up; it is public, so other code can
     * reach it directly.
     */
    public View guideFullscreenView1;
    private Context context;
    private Button bt_next;
    private Button bt_back;
    private Button bt_begin_photo;
    private ImageView iv_guide_animataion;
    private ImageView iv_guide_phone;
    private LinearLayout ll_btn;
    private TextView tv_guide;
    private AnimationDrawable animationDrawable;
    private D3DUIControl d3DUIControl;

    public GuideFullscreenView(Context context, View guideFullscreenView1, D3DUIControl d3DUIControl) {
        this.guideFullscreenView1 = guideFullscreenView1;
        this.context = context;
        this.d3DUIControl = d3DUIControl;
        // initView must come before addListener, because the listeners are set on the buttons it
        // finds.
        initView();
        addListener();
    }

    public void initView() {
        bt_next = (Button) guideFullscreenView1.findViewById(R.id.bt_next);
        bt_back = (Button) guideFullscreenView1.findViewById(R.id.bt_back);
        bt_begin_photo = (Button) guideFullscreenView1.findViewById(R.id.bt_begin_photo);
        iv_guide_animataion = (ImageView) guideFullscreenView1.findViewById(R.id.iv_guide_animataion);
        iv_guide_phone = (ImageView) guideFullscreenView1.findViewById(R.id.iv_guide_phone);
        ll_btn = (LinearLayout) guideFullscreenView1.findViewById(R.id.ll_btn);
        tv_guide = (TextView) guideFullscreenView1.findViewById(R.id.tv_guide);
        // One drawable instance is loaded and attached here, so start in step two and stop in the
        // other paths act on the same animation.
        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.shoot_guide_animation);
        iv_guide_animataion.setImageDrawable(animationDrawable);
    }

    public void addListener() {
        bt_next.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        bt_begin_photo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Log.d("GuideFullscreenView","v id="+v.getId());
        // Only the three buttons registered in addListener are handled; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.bt_next:
                Log.d("GuideFullscreenView","bt_next onclick=");
                // Step two: next is removed from the layout, the button row appears, the phone
                // image is hidden but keeps its space, and the animation shows with the scene
                // recommendation text.
                bt_next.setVisibility(View.GONE);
                ll_btn.setVisibility(View.VISIBLE);
                iv_guide_phone.setVisibility(View.INVISIBLE);
                iv_guide_animataion.setVisibility(View.VISIBLE);
                tv_guide.setText(R.string.d3d_photographing_scene_recommendation);
                animationDrawable.start();
                break;
            case R.id.bt_back:
                Log.d("GuideFullscreenView","bt_back onclick=");
                initGuidePage();
                break;
            case R.id.bt_begin_photo:
                Log.d("GuideFullscreenView","bt_begin_photo onclick=");
                d3DUIControl.hideFullScreenView();
                animationDrawable.stop();
                // Written as the string "false" to store "persist_never_restore" under key
                // "persist_never_restoreisShowGuideView".
                PreferencesUtil.writeString("persist_never_restore", "persist_never_restoreisShowGuideView", "false");
                break;
            default:
                break;
        }
    }

    /**
     * Restores the step-one views, text and stopped animation. The work is posted to the main
     * thread, so this can be called from any thread.
     */
    public void initGuidePage() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d("GuideFullscreenView", "initGuidePage");
                ll_btn.setVisibility(View.GONE);
                bt_next.setVisibility(View.VISIBLE);
                iv_guide_phone.setVisibility(View.VISIBLE);
                iv_guide_animataion.setVisibility(View.INVISIBLE);
                tv_guide.setText(R.string.d3d_photographing_scene_take);
                animationDrawable.stop();
            }
        });

    }
}
