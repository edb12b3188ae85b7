/*
 * Hosts the OCR result text, a tip line and a resizable OCR frame, and owns the OcrService that
 * drives them. Dragging the handle view changes the frame height within a strict min/max range,
 * and every accepted height is written to preferences. resume() reads that height back and
 * restores both the frame and the handle position. Between resume() and pause(), an auto-focus
 * limiter rejects touch-focus points outside the frame. Result and tip text is posted to the
 * view's UI thread, and any touch on the layout returns the service to its idle state.
 */
package com.huawei.camera.ui.component.ocr;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.PreviewTouchEventProcessor;
import com.huawei.camera.menu.PersisType;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.ocr.OcrService;
import com.huawei.camera.model.parameter.menu.ComboPreferences;
import com.huawei.camera.util.AppUtil;

public class OcrComponent extends RelativeLayout {
    private TextView mResultsView;
    private TextView mOcrTips;
    private View mOcrFrame;
    private View mDragView;
    private int mFrameMinHeight;
    private int mFrameMaxHeight;
    private CameraContext mCameraContext;
    private OcrService mOcrService;

    /**
     * Any point outside the frame's current layout bounds, which are relative to its parent,
     * counts as limited. For example, with the frame at (0,100)-(720,400), a tap at (300,50)
     * returns true and a tap at (300,200) returns false.
     */
    private PreviewTouchEventProcessor.AutoFocusLimited mAutoFocusLimited = new PreviewTouchEventProcessor.AutoFocusLimited() {
        @Override
        public boolean isLimited(int x, int y) {
            Rect limitedMeterArea = new Rect(mOcrFrame.getLeft(), mOcrFrame.getTop(), mOcrFrame.getRight(),
                    mOcrFrame.getBottom());
            if (limitedMeterArea != null && !limitedMeterArea.contains(x, y)) {
                return true;
            }
            return false;
        }
    };

    /**
     * The context must be a CameraActivity or the cast throws. The frame height limits are read
     * once here from dimension resources.
     */
    public OcrComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraContext = ((CameraActivity) context).getCameraContext();
        mOcrService = new OcrService(mCameraContext, this);
        mFrameMinHeight = AppUtil.getDimensionPixelSize(R.dimen.ocr_frame_min_height);
        mFrameMaxHeight = AppUtil.getDimensionPixelSize(R.dimen.ocr_frame_max_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mResultsView = (TextView) findViewById(R.id.ocr_results);
        mOcrTips = (TextView) findViewById(R.id.ocr_tips);
        mDragView = findViewById(R.id.drag_handler);
        mOcrFrame = findViewById(R.id.ocr_seek_window);
        View scroll = findViewById(R.id.scroll_view);
        scroll.setFadingEdgeLength(20);
        scroll.setVerticalFadingEdgeEnabled(true);
        mDragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The new height is the finger's raw Y minus the frame's top. For example, raw Y
                // 600 with the frame top at 100 gives 500.
                int newHeight = (int) event.getRawY() - mOcrFrame.getTop();
                // Both bounds are exclusive, so a height exactly at the min or max is rejected and
                // the frame keeps its last height. Returning true consumes every event, so the
                // handle keeps receiving the rest of the drag gesture.
                if (newHeight > mFrameMinHeight && newHeight < mFrameMaxHeight) {
                    setFrameHeight(newHeight);
                    setDragViewHeight(newHeight);
                }
                return true;
            }
        });
        // Returning false lets the layout's own touch handling still run after the service is
        // reset to idle.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mOcrService.toIdleState();
                return false;
            }
        });
    }

    /**
     * This also persists the height, so each accepted drag step writes a preference.
     */
    private void setFrameHeight(int newHeight) {
        ViewGroup.LayoutParams lp = mOcrFrame.getLayoutParams();
        lp.height = newHeight;
        mOcrFrame.setLayoutParams(lp);

        writeOcrFrameHeight(newHeight);
    }

    /**
     * The tip is a string resource id. Posting lets callers on any thread update the text safely
     * on the UI thread.
     */
    public void showOcrTip(final int tip) {
        post(new Runnable() {
            @Override
            public void run() {
                mOcrTips.setText(tip);
            }
        });
    }

    public void showOcrResult(final String result) {
        post(new Runnable() {
            @Override
            public void run() {
                mResultsView.setText(result);
            }
        });
    }

    /**
     * The limiter is registered before the service resumes. The saved height falls back to the
     * minimum height when nothing was stored.
     */
    public void resume() {
        ((CameraActivity) getContext()).setPreviewTouchEventProcessorAutoFocusLimited(mAutoFocusLimited);
        mOcrService.onResume();
        int height = getOcrFrameHeight();
        setFrameHeight(height);
        setDragViewHeight(height);
    }

    private void setDragViewHeight(int height) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDragView.getLayoutParams();
        // The handle's top margin is the frame height plus an offset minus the handle's own
        // height. For example, height 500, offset 40 and handle 60 give a margin of 480.
        layoutParams.topMargin = height + AppUtil.getDimensionPixelSize(R.dimen.ocr_offset_height) -
                          AppUtil.getDimensionPixelSize(R.dimen.ocr_drag_view_height);
        mDragView.setLayoutParams(layoutParams);
    }

    public void pause() {
        ((CameraActivity) getContext()).setPreviewTouchEventProcessorAutoFocusLimited(null);
        mOcrService.onPause();
    }

    /**
     * The value is stored as a string and parsed back, so a non-numeric stored value makes
     * parseInt throw NumberFormatException.
     */
    public int getOcrFrameHeight() {
        PersisType persisType = new PersisType("ocr_resize_frame_persis_key", false, false, mCameraContext
                .getActivity().getResources().getInteger(R.integer.default_id));
        String result = ComboPreferences.get(mCameraContext.getActivity()).getString(persisType, "" + mFrameMinHeight);
        return Integer.parseInt(result);
    }

    /**
     * This must build the same key and PersisType as getOcrFrameHeight, or the saved height would
     * never be read back.
     */
    public void writeOcrFrameHeight(int value) {
        PersisType persisType = new PersisType("ocr_resize_frame_persis_key", false, false, mCameraContext
                .getActivity().getResources().getInteger(R.integer.default_id));
        ComboPreferences.get(mCameraContext.getActivity()).writeString(persisType, "" + value);
    }
}
