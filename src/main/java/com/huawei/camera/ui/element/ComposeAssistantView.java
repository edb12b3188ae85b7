/*
 * Shows a composition guide over the preview in design_view. An AssistantDesignParameter value
 * selects the guide: a left spiral drawable, a mirrored copy of it, or two kinds of three-by-three
 * grid drawn into a bitmap the size of the preview layout. Switching to any capture mode except
 * ProPhotoMode clears the guide, and a UiDisplayEventParameter hides or shows it. init must run
 * before onParameterChanged, which relies on the view and drawable that init loads.
 */
package com.huawei.camera.ui.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.DesignAssistantInterface;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.AssistantDesignParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;

public class ComposeAssistantView implements DesignAssistantInterface {

    private ImageView mDesignView;
    private Bitmap mBitmap;
    private CameraContext mCameraContext;
    private Drawable mLeftRotateDrawable;

    public ComposeAssistantView(CameraContext cameraContext) {
        mCameraContext = cameraContext;
    }

    @Override
    public void init() {
        mLeftRotateDrawable = mCameraContext.getActivity().getResources().getDrawable(R.drawable.left_rotate);
        mDesignView = (ImageView) mCameraContext.getActivity().findViewById(R.id.design_view);
        // ImageView.setAlpha(int) takes a value from 0 to 255, so 180 leaves the guide about 70%
        // opaque.
        mDesignView.setAlpha(180);
    }

    @Override
    public void release() {

    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isNotifyUI) {
        if (parameter instanceof AssistantDesignParameter) { //lines type
            // Every design change clears the old guide first, so an unknown value leaves the view
            // empty.
            clearLinesAndImagines();
            if ("left_circumgyratetion".equals(parameter.get())) {
                drawLeftCircle();
            } else if ("right_circumgyratetion".equals(parameter.get())) {
                drawRightCircle();
            } else if ("nine_part".equals(parameter.get())) {
                drawNinePart();
            } else if ("nine_golden_part".equals(parameter.get())) {
                drawNineGoldenPart();
            }
        } else if (parameter instanceof CaptureModeParameter) {
            if (!ProPhotoMode.class.getName().equals(parameter.get())) {
                clearLinesAndImagines();
            }
        } else if (parameter instanceof UiDisplayEventParameter) {
            // A value of 1 hides the guide, and any other value shows it.
            if (((UiDisplayEventParameter) parameter).get().intValue() == 1) {
                mDesignView.setVisibility(View.GONE);
            } else {
                mDesignView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void clearLinesAndImagines() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        // Both the drawable and the bitmap are cleared, because a guide may have been set either
        // way.
        mDesignView.setImageDrawable(null);
        mDesignView.setImageBitmap(null);
    }

    private void drawNineGoldenPart() {
        drawLinesAccordingCount(false);
    }

    /**
     * Draws two vertical and two horizontal lines, each placed at the running sum of the factors
     * over their total. Golden example at width 1080: the total is 3.32, so the lines fall at
     * 1080*1.16/3.32 = 377 and 1080*2.16/3.32 = 702. Equal factors give 360 and 720.
     */
    private void drawLinesAccordingCount(boolean equalParts) {
        CameraScreenNailParameter cameraScreenNail = mCameraContext.getParameter(CameraScreenNailParameter.class);
        int previewLayoutHeight = cameraScreenNail.getPreviewLayoutHeight();
        int previewLayoutWidth = cameraScreenNail.getPreviewLayoutWidth();
        // A fresh ARGB bitmap is allocated on every call. clearLinesAndImagines recycles it on the
        // next change.
        mBitmap = Bitmap.createBitmap(previewLayoutWidth, previewLayoutHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // drawLine uses the stroke width whatever the style, so the lines come out 2 px wide.
        paint.setStrokeWidth(2.0f);

        Point startPoint = new Point();
        Point endPoint = new Point();
        float sumF = 0;
        float goldenF[] = {1.16f, 1.0f, 1.16f};
        float equalF[] = {1.0f, 1.0f, 1.0f};
        float[] goldenOrEqualFactor = goldenF;
        if (equalParts) {
            goldenOrEqualFactor = equalF;
        }
        // i runs 1 and 2, and the inner loop sums the first i factors to place both the vertical
        // and the horizontal line.
        for (int i = 1; i < 3; i++) {
            //竖线
            sumF = 0;
            for (int k = 0; k < i; k++)
                sumF = goldenOrEqualFactor[k] + sumF;
            startPoint.x = (int) ((float) previewLayoutWidth * sumF / (goldenOrEqualFactor[0] + goldenOrEqualFactor[1] + goldenOrEqualFactor[2]));
            startPoint.y = 0;
            endPoint.x = startPoint.x;
            endPoint.y = previewLayoutHeight;
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
            //横线
            startPoint.x = 0;
            startPoint.y = (int) ((float) previewLayoutHeight * sumF / (goldenOrEqualFactor[0] + goldenOrEqualFactor[1] + goldenOrEqualFactor[2]));
            endPoint.x = previewLayoutWidth;
            endPoint.y = startPoint.y;
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        }
        mDesignView.setImageBitmap(mBitmap);
    }

    private void drawNinePart() {
        drawLinesAccordingCount(true);
    }

    /**
     * Shows the drawable directly, with no bitmap allocated.
     */
    private void drawLeftCircle() {
        mDesignView.setImageDrawable(mLeftRotateDrawable);
    }

    /**
     * Requires a BitmapDrawable. Scaling y by -1 and then rotating 180 degrees maps (x, y) to (-x,
     * y), which mirrors the spiral left to right.
     */
    private void drawRightCircle() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mLeftRotateDrawable;
        mBitmap = bitmapDrawable.getBitmap();
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postScale(1.0f, -1);
        matrix.postRotate(-180);
        // mBitmap is reassigned from the drawable's own bitmap to the flipped result.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mDesignView.setImageBitmap(mBitmap);
    }

}
