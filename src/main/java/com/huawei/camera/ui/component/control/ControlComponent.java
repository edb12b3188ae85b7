package com.huawei.camera.ui.component.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera.ui.menu.Menu;
import com.huawei.camera.util.Log;

/**
 * The control bar below the preview: it holds the gallery thumbnail, the effect button, the
 * snapshot and pause buttons used while recording, the photo/video button of the pro modes, the
 * color text button and the capture mode switcher. It hands clicks on its buttons to the
 * listeners set here, and slides on the preview to the mode switcher.
 */
public class ControlComponent extends RelativeLayout implements SwitcherSlide {
    private static final String TAG = "CAMERA3_ControlComponent";

    /**
     * The constructor of ControlComponent.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public ControlComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the listener of the gallery thumbnail.
     *
     * @param listener the click listener
     */
    public void setOnGalleryClickedListener(View.OnClickListener listener) {
        setButtonListener(R.id.gallery, listener);
    }

    /**
     * Sets the listener of the effect button.
     *
     * @param listener the click listener
     */
    public void setOnEffectClickedListener(View.OnClickListener listener) {
        setButtonListener(R.id.select_effect, listener);
    }

    /**
     * Tells whether the effect button can be used: it is shown and enabled.
     *
     * @return true if the effect button is usable
     */
    public boolean isEffectEnabled() {
        View effect = findViewById(R.id.select_effect);
        // A layout without the button, or with it disabled, INVISIBLE or GONE, counts as unusable.
        return effect != null && effect.isEnabled() && effect.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the listener of the snapshot button shown while recording.
     *
     * @param listener the click listener
     */
    public void setOnCaptureInVideoClickedListener(View.OnClickListener listener) {
        setButtonListener(R.id.snap_button, listener);
    }

    /**
     * Sets the listener of the pause/resume button shown while recording.
     *
     * @param listener the click listener
     */
    public void setOnPauseInVideoListener(View.OnClickListener listener) {
        setButtonListener(R.id.pause_button, listener);
    }

    /**
     * Shows at once the icon of a running recording on the pause/resume button, while the resume
     * itself is still delayed.
     */
    public void setPauseInVideoResumeIcon() {
        // Only an ImageView gets the icon. With any other view, or none, the call does nothing.
        View pause = findViewById(R.id.pause_button);
        if (pause instanceof ImageView) {
            ((ImageView) pause).setImageResource(R.drawable.element_stop_video_normal);
        }
    }

    /**
     * Sets the listener of the photo/video button of the pro modes.
     *
     * @param listener the click listener
     */
    public void setOnPhotoVideoClickedListener(View.OnClickListener listener) {
        setButtonListener(R.id.video_button, listener);
    }

    /**
     * Sets the listener of the color text button of the lock screen post.
     *
     * @param listener the click listener
     */
    public void setOnColorTextListener(View.OnClickListener listener) {
        setButtonListener(R.id.lock_screen_post, listener);
    }

    private void setButtonListener(int id, View.OnClickListener listener) {
        View button = findViewById(id);
        // A missing button is logged and skipped rather than throwing, so a layout without one of
        // these buttons still works.
        if (button == null) {
            Log.w(TAG, "no button " + getResources().getResourceEntryName(id) + " in the control bar");
            return;
        }
        // Passing null removes the earlier listener.
        button.setOnClickListener(listener);
    }

    /**
     * The switcher is looked up on each call, so it follows whatever mode_switcher view is in the
     * layout at that moment. It returns null when there is none or it is not a Switcher.
     */
    private Switcher getSwitcher() {
        View view = findViewById(R.id.mode_switcher);
        // The switcher stands either by itself or inside a menu.
        if (view instanceof Menu) {
            view = ((Menu) view).getView();
        }
        return view instanceof Switcher ? (Switcher) view : null;
    }

    @Override
    public boolean slideLeft() {
        Switcher switcher = getSwitcher();
        // Without a switcher the slide is reported as not handled.
        return switcher != null && switcher.slideLeft();
    }

    @Override
    public boolean slideRight() {
        Switcher switcher = getSwitcher();
        // Without a switcher the slide is reported as not handled.
        return switcher != null && switcher.slideRight();
    }
}
