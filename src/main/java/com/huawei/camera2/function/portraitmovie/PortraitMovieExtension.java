/*
 * Frames an 18:9 preview with movie borders and shows a one-time guide dialog that is rotated to
 * match landscape orientation. preAttach subscribes to the bus, init builds the views and attach
 * shows the borders and, if the guide has never been confirmed, the dialog. The sticky
 * preview-size event computes the border width, resizes both borders and posts an enabled
 * PortraitMovieEvent once per attach. The sticky orientation event records 90 or 270 and rotates
 * the dialog content. The dialog starts invisible while initRunnable polls until it is measured,
 * then resizes, rotates and reveals it; detach dismisses it, clears the enable flag and
 * unsubscribes.
 */
package com.huawei.camera2.function.portraitmovie;

import app.common.util.helper.LogHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.movievideo.MovieVideoExtensionBase;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import org.greenrobot.eventbus.Subscribe;

/**
 * Provide the portrait movie when recording.
 */
public class PortraitMovieExtension extends MovieVideoExtensionBase {
    /**
     * Width part of the 18:9 screen ratio
     */
    private static final int SCREEN_SIZE_WIDTH = 9;
    /**
     * Height part of the 18:9 screen ratio
     */
    private static final double SCREEN_SIZE_HEIGHT = 18.0;
    private static final String EMPTY = "empty";
    private static final String SHOWN = "shown";
    private static final String IS_SHOW_PORTRAIT_MOVIE_GUIDE = "persist_never_restoreisShowPortraitMovieGuide";
    private static final String TAG = "PortraitMovieExtension";
    private static final int RIGHT_TO_LEFT_FLAG = -1;
    private static final int AVERAGE = 2;
    private static final int DELAY_MILLIS = 10;
    private static final int NUM_FOUR = 4;
    private static final int NUM_TWENTY_FOUR = 24;
    private static final int NUM_NINE = 9;
    private static final int NAV_BAR_HEIGHT_DP = 40;
    /**
     * Set by the first accepted 18:9 size event and cleared in detach, so borders are resized and
     * the event posted at most once per attach.
     */
    private boolean isEnable = false;
    private int previewLayoutWidth;
    private int previewLayoutHeight;
    private int marginWidth;
    /**
     * Only 90 or 270 is ever stored; the value is negated to give the dialog content rotation.
     */
    private int orientation = 270;
    private AlertDialog guideDialog;
    private View contentView;
    private int adaptePortraitWidth;
    private int adaptePortraitHeight;
    private int rotateViewPortraitWidth;
    private int rotateViewPortraitHeight;

    /**
     * Constructor of portrait movie extension
     *
     * @param actContext the context of activity
     * @param configuration function configuration
     */
    public PortraitMovieExtension(Context actContext, FunctionConfiguration configuration) {
        super(actContext, configuration);
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        // Registration precedes super.preAttach so the sticky size and orientation events are
        // delivered to this instance.
        bus.register(this);
        super.preAttach(mode);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        Log.info(TAG, "init ...");
        initView();
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        ((Activity) context).runOnUiThread(() -> {
            leftValtaLio.setVisibility(View.VISIBLE);
            rightValtaLio.setVisibility(View.VISIBLE);
        });
        if (isNeedShowGuideDialog()) {
            showGuideDialog();
        }
    }

    @Override
    public void detach() {
        Log.info(TAG, "detach");
        dismissGuideDialog();
        isEnable = false;
        bus.unregister(this);
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        Log.info(TAG, LogHelper.newStringBuilder("onPreviewLayoutSizeChanged event.size = ").append(event.getSize())
                .toString());
        previewLayoutHeight = event.getSize().getHeight();
        previewLayoutWidth = event.getSize().getWidth();
        // A zero width or height would make the ratio below divide by zero, so such sizes are
        // ignored.
        if (previewLayoutWidth * previewLayoutHeight == 0) {
            return;
        }
        // The cast keeps the fraction; with ints, 2160/1080 and 2200/1080 would both give 2.
        double ratio = (double) previewLayoutHeight / previewLayoutWidth;
        double verticalRatio = Math.abs(SCREEN_SIZE_HEIGHT / SCREEN_SIZE_WIDTH - ratio);
        if (verticalRatio > ConstantValue.RATIO_THRESHOLDS) {
            Log.info(TAG, "preview ratio is not 18:9");
            return;
        }
        if (isEnable) {
            return;
        }
        isEnable = true;

        // For a 1080x2160 preview: ratio 2.0 passes the check, movieWidth = 2160*9/24 = 810, and
        // marginWidth = (1080-810)/2 = 135 pixels per side.
        int movieWidth = previewLayoutHeight * SCREEN_SIZE_WIDTH / NUM_TWENTY_FOUR;
        marginWidth = ((previewLayoutWidth - movieWidth) / AVERAGE);

        ((Activity) context).runOnUiThread(() -> {
            // resize left movie border.
            ViewGroup.LayoutParams leftParams = leftValtaLio.getLayoutParams();
            leftParams.width = marginWidth;
            leftValtaLio.setLayoutParams(leftParams);

            // resize right movie border.
            ViewGroup.LayoutParams rightParams = rightValtaLio.getLayoutParams();
            rightParams.width = marginWidth;
            rightValtaLio.setLayoutParams(rightParams);

            leftValtaLio.setVisibility(View.VISIBLE);
            rightValtaLio.setVisibility(View.VISIBLE);
        });

        LogHelper.logWithValue(new StringBuilder().append("GlobalChangeEvent.PortraitMovieEvent true size: ")
                        .append(new Size(previewLayoutWidth, previewLayoutHeight)).append(" marginWidth: "),
                marginWidth, TAG);
        // Receivers get the preview size and margin; the reset extension posts the same event with
        // false and zeros.
        bus.post(new GlobalChangeEvent.PortraitMovieEvent(true, new Size(previewLayoutWidth, previewLayoutHeight), marginWidth));
    }

    @Subscribe (sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Other orientations are ignored, leaving the previous rotation in place.
        if (event.getOrientationChanged() != 90 && event.getOrientationChanged() != 270) {
            return;
        }

        orientation = event.getOrientationChanged();
        if (contentView != null) {
            // Posting runs the rotation on the view's thread after any pending layout.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    contentView.setRotation(-orientation);
                }
            });
        }
    }

    private void showGuideDialog() {
        Log.debug(TAG, "Switch to the main thread update UI.");
        ((Activity) context).runOnUiThread(() -> {
            // Prevents stacking a second dialog while one is already showing.
            if (guideDialog == null || !guideDialog.isShowing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.portrait_movie_guide_message);
                builder.setPositiveButton(R.string.accessibility_thirty_confirm, new GuideDialogClickListener(this));
                // Back key and outside touches cannot close it, so it stays until its button or
                // dismissGuideDialog closes it.
                builder.setCancelable(false);
                guideDialog = builder.create();
                guideDialog.show();
                // keep the dialog invisible until it has been measured and rotated
                Window window = guideDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Alpha 0 hides the unrotated first frame; initRunnable restores alpha 1 after
                // resizing.
                lp.alpha = 0;
                window.setAttributes(lp);
                // Posting to the decor view defers the work until after the dialog's first layout
                // pass, when measured sizes are available.
                guideDialog.getWindow().getDecorView().post(initRunnable);
            }
        });
    }

    /**
     * Marks the guide as shown, so it is not shown again, and closes it.
     *
     * @param extension the extension whose guide was confirmed
     */
    static void onGuideConfirmed(PortraitMovieExtension extension) {
        // Once SHOWN is stored under the key, isNeedShowGuideDialog returns false on later
        // attaches.
        PreferencesUtil.writeString("persist_forever", IS_SHOW_PORTRAIT_MOVIE_GUIDE, SHOWN);
        extension.dismissGuideDialog();
    }

    private boolean isNeedShowGuideDialog() {
        // A missing key yields the EMPTY default, so the guide shows until it has been confirmed.
        return EMPTY.equals(PreferencesUtil.readString("persist_forever",
                IS_SHOW_PORTRAIT_MOVIE_GUIDE, EMPTY));
    }

    private void dismissGuideDialog() {
        // The context check guards the cast to Activity used for the UI-thread call.
        if (guideDialog != null && guideDialog.isShowing() && context instanceof Activity) {
            Log.info(TAG, "guideDialog.dismiss");
            ((Activity) context).runOnUiThread(() -> guideDialog.dismiss());
        }
    }

    /**
     * Reads the portrait-measured sizes of the decor view and of the parent of the content frame,
     * then lays the dialog out for landscape.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            Log.warn(TAG, "initRunnable run.");
            if (guideDialog == null) {
                Log.warn(TAG, "initRunnable mDialog == null.");
                return;
            }
            View content = guideDialog.getWindow().getDecorView();
            adaptePortraitWidth = content.getMeasuredWidth();
            adaptePortraitHeight = content.getMeasuredHeight();
            if (adaptePortraitWidth != 0 && adaptePortraitHeight != 0) {
                FrameLayout frameLayout = guideDialog.getWindow().getDecorView().findViewById(android.R.id.content);
                ViewParent viewGroup = frameLayout.getParent();
                if (viewGroup instanceof View) {
                    contentView = (View) viewGroup;
                }
                if (contentView == null) {
                    Log.error(TAG, "run: Error.");
                    return;
                }

                rotateViewPortraitWidth = contentView.getMeasuredWidth();
                rotateViewPortraitHeight = contentView.getMeasuredHeight();

                Window window = guideDialog.getWindow();
                Log.info(TAG, LogHelper.newStringBuilder("adaptePortraitWidth: ").append(adaptePortraitWidth)
                        .append(", adaptePortraitHeight: ").append(adaptePortraitHeight).append(", rotateViewPortraitWidth: ")
                        .append(rotateViewPortraitWidth).append(", rotateViewPortraitHeight: ").append(rotateViewPortraitHeight)
                        .append(", ").toString());
                WindowManager.LayoutParams lp = window.getAttributes();
                // Width and height are swapped: a decor measured 900x400 gets a 400x900 window.
                lp.width = adaptePortraitHeight;
                lp.height = adaptePortraitWidth;
                // Centers the window vertically in the activity, then shifts it up by a quarter of
                // 40dp: activityHeight 2160 and width 900 give 630 minus that offset.
                lp.y = (((UiInfo) LogHelper.getUiInfo(context)).activityHeight - adaptePortraitWidth) / AVERAGE
                        - (AppUtil.dpToPixel(NAV_BAR_HEIGHT_DP) / NUM_FOUR);
                window.setAttributes(lp);

                android.view.ViewGroup.LayoutParams params = contentView.getLayoutParams();
                // Pins the content to its portrait size so it does not stretch to fill the swapped
                // window before it is rotated.
                params.width = rotateViewPortraitWidth;
                params.height = rotateViewPortraitHeight;
                contentView.setLayoutParams(params);
                contentView.setRotation(-orientation);

                boolean isLayoutRtl = DevkitUiUtil.isLayoutDirectionRtl(guideDialog.getContext());
                // Re-centers the rotated content. Width 800 and height 300 give -250 in
                // left-to-right layouts and +250 in right-to-left layouts; the halving happens in
                // integer math before abs.
                contentView.setTranslationX(-Math.abs((rotateViewPortraitWidth - rotateViewPortraitHeight) / AVERAGE)
                        * (isLayoutRtl ? RIGHT_TO_LEFT_FLAG : 1));
                contentView.setTranslationY(Math.abs((adaptePortraitWidth - adaptePortraitHeight) / AVERAGE));
                // The dialog becomes visible only here, after every adjustment has been applied.
                lp.alpha = 1;
                window.setAttributes(lp);
            } else {
                // An unmeasured decor is retried every 10 ms, with no limit on the number of
                // retries.
                content.postDelayed(initRunnable, DELAY_MILLIS);
            }
        }
    };
}
