/*
 * Builds the top bar of the clip review screen: a FrameLayout inflated from top_btn_layout that
 * holds a back button and a save button, and sends their clicks to one OnClickListener callback.
 * The owner places getRootView() in its own layout and sets the callback with setCallback before
 * the buttons can be tapped. It may also hide the save button where saving is not offered here.
 * Clicks land in onClick, which picks the callback method by the tapped view's id.
 */
package com.huawei.camera2.shared.story.ui;

import com.huawei.camera.R;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

/**
 * Layout for top back and save buttons.
 */
public final class ClipTopBtnLayout implements View.OnClickListener {
    private final FrameLayout rootView;
    private RotateImageView saveButton;
    private RotateImageView backButton;
    private Context context;
    /**
     * Stays null until setCallback is called; onClick dispatches to it directly, so it must be set
     * before the buttons are shown to the user.
     */
    private OnClickListener callback;

    public ClipTopBtnLayout(Context context) {
        this.context = context;
        this.rootView = new FrameLayout(context);
        this.rootView.removeAllViews();
        View.inflate(this.rootView.getContext(), R.layout.top_btn_layout, this.rootView);
        // Fills the parent and pins to the top; a parent that adds this root with its own layout
        // params replaces these.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        this.rootView.setTag("story_clips_progress_view");
        this.rootView.setLayoutParams(layoutParams);

        // Both ids must exist in top_btn_layout, because onClick matches these same ids to choose
        // which callback method runs.
        this.saveButton = this.rootView.findViewById(R.id.topbtn_save_video);
        this.backButton = this.rootView.findViewById(R.id.topbtn_back_video);
        SuitableAgingUtil.showLargeAtLongPress(
                new SuitableAgingInfo(this.context, this.backButton, this.backButton.getDrawable(), null, null));
        SuitableAgingUtil.showLargeAtLongPress(
                new SuitableAgingInfo(this.context, this.saveButton, this.saveButton.getDrawable(), null, null));
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    /**
     * OnClickListener.
     *
     */
    public interface OnClickListener {
        /**
         * onClick Save.
         *
         */
        void onClickBtnSave();

        /**
         * OnClick back.
         *
         */
        void onClickBtnBack();
    }

    public final RotateImageView getBackButton() {
        return this.backButton;
    }

    public final FrameLayout getRootView() {
        return this.rootView;
    }

    public final void setCallback(OnClickListener onClickListener) {
        this.callback = onClickListener;
    }

    public final void hideSaveButton() {
        this.saveButton.setVisibility(View.GONE);
    }

    /**
     * Updates the button set where the clips cannot be saved from this layout (the copy shown in
     * the tab bar, or a video editor without mini-movie support): only the back button stays, the
     * save button is hidden.
     */
    public final void updateButtons() {
        hideSaveButton();
    }

    @Override
    public final void onClick(View view) {
        if (view == null) {
            Log.warn("ClipTopBtnLayout", "view is null");
            return;
        }
        // Save and back are told apart only by the ids looked up in the constructor; a click from
        // any other view is logged and produces no callback.
        if (view.getId() == R.id.topbtn_save_video) {
            this.callback.onClickBtnSave();
        } else if (view.getId() == R.id.topbtn_back_video) {
            this.callback.onClickBtnBack();
        } else {
            Log.warn("ClipTopBtnLayout", "v.getId() is not matcher");
        }
    }
}
