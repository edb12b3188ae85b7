/*
 * Hosts the scanning screen and drives the scan loop. When the preview view reports that preview
 * has started, the activity sizes the frame layout, sets up the flash button, enters the idle
 * state and starts an autofocus loop. Each focus callback asks the current state for a frame and
 * schedules the next focus 100 ms later. Frames come back through onPreviewFrame and go to the
 * state as decode or goToIdle, and each state swaps itself out through onQrCodeStateChanged.
 * mCurrentState stays null until the first onPreviewStarted.
 */
package com.huawei.camera.thirdparty.qrcode;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera.ui.element.PreviewFrameLayout;
import com.huawei.camera.ui.element.RotateImageView;
import com.huawei.camera.util.Size;

/**
 * Qr code activity, it is the main activity of qr code module.
 */
public class QrCodeActivity extends Activity implements QrCodePreview.QrCodePreviewListener {
    private static final String TAG = "CAMERA3_" + QrCodeActivity.class.getSimpleName();
    
    // QR code related stuff.
    private QrCodeState mCurrentState;
    private QrCodePreview mPreview;
    private QrCodeScanner mScanner;
    
    // UI related stuff.
    private PreviewFrameLayout mPreviewFrameLayout;
    private RotateImageView mFlashButton;
    /**
     * Kept across preview restarts so that initializeFlashButton can reapply the last torch
     * choice.
     */
    private boolean mIsFlashOn = false;
    
    private MainHandler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, keep screen on, translucent navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qr_code);
        
        getWindow().setBackgroundDrawable(null);
        
        mPreview = (QrCodePreview) findViewById(R.id.qr_code_preview_view);
        mPreview.setQrCodePreviewListener(this);
        mPreviewFrameLayout = (PreviewFrameLayout) findViewById(R.id.qr_code_preview_layout);
        mScanner = (QrCodeScanner) findViewById(R.id.qr_code_scanner_view);
        // Created on the main thread, so its autofocus messages are handled there.
        mHandler = new MainHandler();
    }
    
    @Override
    public void onPreviewStarted(Camera.Parameters parameters) {
        initializePreviewFrameLayout(parameters);
        initializeFlashButton();
        mCurrentState = new IdleState(this, mPreview);
        mHandler.sendEmptyMessage(MainHandler.MSG_AUTO_FOCUS);
    }
    
    private void initializeFlashButton() {
        mFlashButton = (RotateImageView) findViewById(R.id.qr_code_button_flash);
        // Torch support is read from the parameters the preview just applied. Without it, the
        // button is hidden and the flash is never set.
        if (mPreview.isFlashSupported()) {
            setFlashState(mIsFlashOn);
            mFlashButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setFlashState(!mIsFlashOn);
                }
                
            });
        } else {
            mFlashButton.setVisibility(View.GONE);
        }
    }

    private void setFlashState(final boolean on) {
        if (on) {
            mPreview.setFlashState(true);
            mFlashButton.setImageResource(R.drawable.ic_flash_on);
        } else {
            mPreview.setFlashState(false);
            mFlashButton.setImageResource(R.drawable.ic_flash_off);
        }
        mIsFlashOn = on;
    }

    private void initializePreviewFrameLayout(final Camera.Parameters parameters) {
        if (mPreviewFrameLayout != null) {
            Camera.Size previewSize = parameters.getPreviewSize();
            // Height over width of the camera frame; for example, a 1280x720 preview gives 720 /
            // 1280 = 0.5625.
            mPreviewFrameLayout.setAspectRatio(1.0 * previewSize.height / previewSize.width);
        }
    }
    
    @Override
    public void onPreviewStopped() {
        // Drops any pending autofocus so the loop stops with the preview; onPreviewStarted starts
        // it again.
        mHandler.removeMessages(MainHandler.MSG_AUTO_FOCUS);
    }

    @Override
    public void onAutoFocus(boolean success) {
        requestPreviewFrame();
        // The loop continues whether focus succeeded or not. Only the idle state acts on
        // requestPreviewFrame, so extra ticks do nothing while a frame is pending or being
        // decoded.
        mHandler.sendEmptyMessageDelayed(MainHandler.MSG_AUTO_FOCUS, 100);
    }

    @Override
    public void onPreviewFrame(byte[] data) {
        // A missing frame goes to the state as goToIdle, and a real one goes as decode.
        if (data == null) {
            goToIdle();
        } else {
            decode(data);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mScanner.startAnimation();
        mPreview.resumePreview();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mScanner.stopAnimation();
        mPreview.closeCamera();
    }

    @Override
    public void onBackPressed() {
        mScanner.stopAnimation();
        super.onBackPressed();
    }

    public void onQrCodeStateChanged(final QrCodeState newState) {
        mCurrentState = newState;
    }

    public boolean requestPreviewFrame() {
        return mCurrentState.requestPreviewFrame();
    }

    public boolean decode(final byte[] data) {
        return mCurrentState.decode(data);
    }

    public boolean showDetail(final Object data) {
        // The scan line stops before the state launches the detail screen.
        mScanner.stopAnimation();
        return mCurrentState.showDetail(data);
    }

    public boolean goToIdle() {
        return mCurrentState.goToIdle();
    }

    public Rect getValidQrCodeRect() {
        Camera.Size previewSize = mPreview.getPreviewSize();
        Size pixel = QrCodeUtil.getScreenPixel(this);

        // Scales screen coordinates to frame coordinates using the frame width over the screen
        // height. For example, a 1280-wide frame on a 1920-high screen gives 0.667, so a scanner
        // top of 600 maps to 400.
        float factor = 1.0f * previewSize.width / pixel.mHeight;
        int top = Math.round(mScanner.getTop() * factor);
        int left = Math.round(mScanner.getLeft() * factor);
        int bottom = Math.round(mScanner.getBottom() * factor);
        int right = Math.round(mScanner.getRight() * factor);
        // The frame is treated as the screen turned a quarter turn. The scanner's top and bottom
        // become the rect's left and right, and its left and right become the rect's top and
        // bottom.
        return new Rect(top, left, bottom, right);
    }
    
    private class MainHandler extends Handler {
        public static final int MSG_AUTO_FOCUS = 1;
        
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_AUTO_FOCUS:
                // The result comes back through the preview's focus callback as onAutoFocus, which
                // continues the loop.
                mPreview.autoFocus();
                break;
            }
        }
    }
    
}
