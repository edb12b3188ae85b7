/*
 * Shows a two-step hint page as a small dialog near the bottom of the screen. tipsViewOnClick
 * toggles it: a showing dialog is dismissed, otherwise showDialog runs on the UI thread.
 * showDialog creates the AlertDialog once, moves the guide view out of any parent into the dialog
 * window, and sizes and places that window. Next moves to step two and starts the hand animation.
 * Back and every dismissal reset to step one through onBackandKnowBtnClick, and know dismisses the
 * dialog. The context is cast to Activity for UI-thread posting, so it must be an Activity.
 */
package com.huawei.camera2.mode.d3d.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

public class GuideWindowView extends BasePager {
    private View guideWindowView;
    private Button bt_window_next;
    private Button bt_window_back;
    private Button bt_window_know;
    private TextView tv_tips_1;
    private TextView tv_tips_2;
    private ImageView iv_hand;
    private ImageView iv_hand_animation;
    private LinearLayout ll_btn;
    /**
     * Created on the first showDialog and reused after that; until then it is null, which the know
     * and dismiss paths check.
     */
    private AlertDialog dialog;
    /**
     * Cached from the first show and reused on later shows.
     */
    private Window window;
    private AnimationDrawable animationDrawable;

    public GuideWindowView(View guideWindowView, Context context) {
        this.guideWindowView = guideWindowView;
        this.context = context;
        // BasePager.init runs initView and then addListener, so the buttons exist before listeners
        // are set.
        init();
    }

    @Override
    public void initView() {
        bt_window_next = (Button) guideWindowView.findViewById(R.id.bt_window_next);
        bt_window_back = (Button) guideWindowView.findViewById(R.id.bt_window_back);
        bt_window_know = (Button) guideWindowView.findViewById(R.id.bt_window_know);
        tv_tips_1 = (TextView) guideWindowView.findViewById(R.id.tv_tips_1);
        tv_tips_2 = (TextView) guideWindowView.findViewById(R.id.tv_tips_2);
        iv_hand = (ImageView) guideWindowView.findViewById(R.id.iv_hand);
        iv_hand_animation = (ImageView) guideWindowView.findViewById(R.id.iv_hand_animation);
        ll_btn = (LinearLayout) guideWindowView.findViewById(R.id.ll_button);
        // The single drawable that step two starts and the reset stops.
        animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.shoot_hand_animation);
        iv_hand_animation.setImageDrawable(animationDrawable);
    }

    @Override
    public View getView() {
        return guideWindowView;
    }

    @Override
    public void addListener() {
        bt_window_next.setOnClickListener(this);
        bt_window_back.setOnClickListener(this);
        bt_window_know.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_window_next:
                Log.d("GuideWindowViewPager", "bt_window_next ONCLICK");
                // Step two: next is removed, the button row shows, the still hand is hidden but
                // keeps its space, and the hand animation and second tip become visible.
                bt_window_next.setVisibility(View.GONE);
                ll_btn.setVisibility(View.VISIBLE);
                iv_hand.setVisibility(View.INVISIBLE);
                iv_hand_animation.setVisibility(View.VISIBLE);
                tv_tips_1.setVisibility(View.INVISIBLE);
                tv_tips_2.setVisibility(View.VISIBLE);
                animationDrawable.start();
                break;
            case R.id.bt_window_back:
                Log.d("GuideWindowViewPager", "bt_window_back ONCLICK");
                onBackandKnowBtnClick();
                break;
            case R.id.bt_window_know:
                Log.d("GuideWindowViewPager", "bt_window_know ONCLICK");
                // Dismissing fires the OnDismissListener set in showDialog, which resets the page
                // to step one, so no reset is needed here.
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Puts back the step-one views. The animation is stopped only when it is running, so a reset
     * when nothing was started leaves the drawable alone.
     */
    public void onBackandKnowBtnClick() {
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                bt_window_next.setVisibility(View.VISIBLE);
                iv_hand.setVisibility(View.VISIBLE);
                iv_hand_animation.setVisibility(View.INVISIBLE);
                tv_tips_1.setVisibility(View.VISIBLE);
                tv_tips_2.setVisibility(View.INVISIBLE);
                ll_btn.setVisibility(View.GONE);
                Log.d("GuideWindowViewPager", "ISRUNNING=" + animationDrawable.isRunning());
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }
        });

    }

    public void tipsViewOnClick() {
        Log.d("GuideWindowViewPager", "dialog==" + dialog);
        // Acts as a toggle: a visible dialog is dismissed, while a dialog that is missing or
        // hidden is shown.
        if ((dialog != null) && dialog.isShowing()) {
            dismissDialog();
        } else {
            Log.d("GuideWindowViewPager", "showDialog");
            ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Resets the page, then dismisses; the dismiss listener posts a second reset that sets
            // the same views again.
            onBackandKnowBtnClick();
            dialog.dismiss();
            Log.d("GuideWindowViewPager", "dialogDismiss");
        }
    }

    public void showDialog() {
        // The dialog and its reset-on-dismiss listener are created only once, with the d3d dialog
        // style.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context, R.style.alert_dialog_d3d).create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onBackandKnowBtnClick();
                }
            });
        }
        // The content view, gravity and attributes are applied after show on every call, so each
        // show sizes and places the window again.
        dialog.show();
        if (window == null) {
            window = dialog.getWindow();
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width, height and y offset come from dimension resources; with BOTTOM gravity, y moves
        // the window up from the bottom edge.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.d3d_alert_dialog_small_width);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.d3d_alert_dialog_small_height);
        layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.d3d_window_pager_size);
        Log.d("GuideWindowViewPager", "dialogwidth=" + layoutParams.width);
        // A view can have only one parent, so it is detached first. On a second show its parent is
        // the dialog's own content container; without this step setContentView would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) guideWindowView.getParent();
        if (parent != null) {
            parent.removeView(guideWindowView);
        } else {
            Log.d("GuideWindowViewPager", "parent==null");
        }
        window.setContentView(guideWindowView);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
    }


}
