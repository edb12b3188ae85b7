/*
 * Hosts the GIF recording button, aligns it with the shutter, and fills it with a progress ring
 * when recording starts. inflateView must run first: it inflates the layout into this view, finds
 * the button and its container, and aligns the container's bottom to the shutter button. gifStart
 * then builds a GifCircleDrawable 90dp across in a product-specific colour, sets it on the button
 * and starts its five-second animation.
 */
package com.huawei.camera2.ui.element.recordingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

public class GifRecordingView extends RelativeLayout {
    private static final String TAG = GifRecordingView.class.getSimpleName();

    /**
     * Size in dp of the progress drawable; gifStart converts it to pixels.
     */
    private static final float GIF_BUTTON_WIDTH = 90; // 视频拍摄GIF按钮宽度
    Context context;
    // 视频拍摄GIF按钮
    private ImageView gifRecordingButton;
    RelativeLayout relativeLayout;
    private RelativeLayout gifguideshutterLayout;
    private int color;
    private int maxWidth;

    public GifRecordingView(Context context) {
        super(context);
        this.context = context;
        // ViewGroups skip their own drawing by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public GifRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
    }

    public GifRecordingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setWillNotDraw(false);
    }

    public void gifStart() {
        Log.debug(TAG, "gif start");
        this.maxWidth = AppUtil.dpToPixel(GIF_BUTTON_WIDTH);
        if (CustomConfigurationUtil.isDmSupported()) {
            //DM产品线使用不同的颜色
            color = context.getColor(R.color.gif_button_recording_dm);
        } else {
            color = context.getColor(R.color.gif_button_recording_ge);
        }
        GifCircleDrawable drawable = new GifCircleDrawable(this.maxWidth, color);
        // Setting the drawable first makes the button its callback, so invalidateSelf in each
        // animation step redraws the button. This needs inflateView to have found the button.
        gifRecordingButton.setImageDrawable(drawable);
        drawable.start(0, 0);
    }

    public void inflateView() {
        Object inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater instanceof LayoutInflater) {
            // attachToRoot is true, so the returned view is this layout itself.
            View view = ((LayoutInflater) inflater).inflate(R.layout.gif_recording_view, this, true);
            if (view instanceof RelativeLayout) {
                relativeLayout = (RelativeLayout) view;
            }
        }
        Log.debug(TAG, "inflate gifrecordingview menu, view " + (relativeLayout == null ? "null" : "not null"));
        // If inflation failed, the button stays unset and gifStart cannot use it.
        if (relativeLayout == null) {
            return;
        }
        gifRecordingButton = relativeLayout.findViewById(R.id.gif_recording_button);
        gifguideshutterLayout = relativeLayout.findViewById(R.id.gif_recording_button_layout);
        // 设置shutter位置
        DevkitUiUtil.alignBottomToShutterButton(gifguideshutterLayout, false);
    }
}
