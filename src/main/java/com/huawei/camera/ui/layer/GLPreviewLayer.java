/*
 * Inflates the preview frame holding a GL root view, installs a CameraScreenNail as its content
 * pane and publishes that nail through CameraScreenNailParameter to the camera context. Render
 * requests from the nail become forced renders on the GL root, and the layer's resume and pause
 * drive the GL view's own lifecycle. Preview size changes reset the frame's aspect ratio and top
 * margin.
 */
package com.huawei.camera.ui.layer;

import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.opengl.GLRoot;
import com.huawei.camera.opengl.GLRootView;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.element.PreviewFrameLayout;
import com.huawei.camera.util.ConstantValue;

/**
 * The layer which has GL Surface view.
 *
 */
public class GLPreviewLayer implements Layer {

    /**
     * Width-to-height ratio of a 4:3 preview, about 1.333, matched with a 0.05 tolerance in
     * getMarginTop.
     */
    public static final double RATIO_4_3 = 4.0 / 3;
    private GLRoot mGLRoot;

    private CameraScreenNailParameter mGLPreviewParameter;
    private PreviewFrameLayout mPreviewFrameLayout;

    public GLPreviewLayer(ViewInflater viewInflater,
            CameraContext cameraContext) {
        ViewGroup container = (ViewGroup) viewInflater
                .inflate(R.layout.preview_frame_layout);
        mPreviewFrameLayout = (PreviewFrameLayout) container
                .findViewById(R.id.preview);
        mGLRoot = (GLRoot) container.findViewById(R.id.gl_root_view);
        ((GLRootView) mGLRoot).setPreserveEGLContextOnPause(true);

        mGLPreviewParameter = cameraContext
                .getParameter(CameraScreenNailParameter.class);
        // The listener field is initialized before this constructor body runs, so the nail gets a
        // non-null listener.
        CameraScreenNail cameraScreenNail = new CameraScreenNail(
                (Activity) mPreviewFrameLayout.getContext(),
                mCameraScreenNailListener);
        mGLRoot.setContentPane(cameraScreenNail);
        mGLPreviewParameter.set(cameraScreenNail);
    }

    private CameraScreenNail.Listener mCameraScreenNailListener = new CameraScreenNail.Listener() {

        @Override
        public void requestRender() {
            if (mGLRoot != null) {
                mGLRoot.requestRenderForced();
            }
        }

        @Override
        public void onCaptureTextureCopied() {
            // nothing to do
        }
    };

    @Override
    public void onResume() {
        if (mGLRoot != null) {
            ((GLRootView) mGLRoot).onResume();
        }
    }

    @Override
    public void onPause() {
        if (mGLRoot != null) {
            ((GLRootView) mGLRoot).onPause();
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDevice) {
        if (parameter instanceof PreviewSizeParameter) {
            Camera.Size size = (Camera.Size) parameter.get();
            int marginTop = getMarginTop(size);
            // Both sides are cast to double so the ratio is not truncated: 1440x1080 gives 1.333
            // rather than 1.
            mPreviewFrameLayout.setAspectRatio((double) size.width
                    / (double) size.height);
            mPreviewFrameLayout.setMarginTop(marginTop);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }
    
    /**
     * Gets the margin top according to the size.
     *
     * @param size the size
     * @return the margin top
     */
    private int getMarginTop(Camera.Size size) {
        // Margin depends on preview shape, with a 0.05 tolerance on width/height: 720x720 (1.0)
        // gives a third of the display width, 360 on a 1080-pixel-wide display; 1440x1080 (1.333)
        // gives ConstantValue.PREVIEW_MARGIN_TOP; 1920x1080 (1.78) matches neither and gives 0.
        int marginTop = 0;
        double ratio = (double) size.width / size.height;
        if (Math.abs(ratio - 1) < 0.05) {
            WindowManager winManager = (WindowManager) mPreviewFrameLayout
                    .getContext().getSystemService("window");
            int width = winManager.getDefaultDisplay().getWidth();
            marginTop = width / 3;
        } else if (Math.abs(ratio - RATIO_4_3) < 0.05) {
            marginTop = ConstantValue.PREVIEW_MARGIN_TOP;
        }
        return marginTop;
    }
}
