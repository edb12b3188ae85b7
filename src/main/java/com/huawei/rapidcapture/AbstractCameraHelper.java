/*
 * Drives a camera preview shown in an overlay window, and the capture flow around it. onBind and
 * startCamera inflate the content view once, then open the camera, first switching rapid mode on
 * if needed. startCamera with a pending preview also adds the view to the WindowManager and starts
 * the preview. Capture results arrive through the surface view listener and are posted to
 * mainHandler, which calls the subclass hooks in send order. Teardown runs through onDestroy,
 * which closes the camera and schedules removeView, and through stopSelf, which cancels pending
 * timeouts and asks the Listener to destroy.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import mivovia.material.HwCameraAdapterWrap;

import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

abstract class AbstractCameraHelper implements AbstractCameraSurfaceView.Listener {
    private static final String LOG_TAG = ("RapidCaptureService: " + AbstractCameraHelper.class.getSimpleName());
    AbstractCameraSurfaceView cameraPreview;
    Context context;
    View contentView = null;
    /**
     * Set by scheduleRemoveView and cleared by initWindow and startPreview. removeView acts only
     * while it is true, so a restart voids a removal still pending.
     */
    private boolean destroyed = false;
    Handler mainHandler = new MessageHandler(Looper.getMainLooper());
    private Handler backgroundHandler = new Handler(HandlerThreadUtil.getLooper());
    private Listener listener;
    /**
     * When set, startCamera goes on to startPreview after a successful open.
     */
    private boolean pendingPreview;
    /**
     * Passed to the surface view's startPreview; markReady sets it and nothing here clears it.
     */
    private boolean ready;
    private BaseUiModel uiModel;
    /**
     * True from a successful addView until removeView; it stops startPreview from adding the same
     * view twice.
     */
    private boolean viewAdded = false;
    WindowManager windowManager;
    private HelperReleaseTask removeViewTask = new HelperReleaseTask(this);
    private HelperRunTask timeoutTask = new HelperRunTask(this);

    final class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg == null) {
                Log.error(AbstractCameraHelper.LOG_TAG, "handleMessage: msg is null!");
                return;
            }
            int what = msg.what;
            AbstractCameraHelper absCamera = AbstractCameraHelper.this;
            // Messages sent together are handled in send order, so for a rapid capture case 6
            // (thumbnail) runs before case 4 (complete).
            switch (what) {
                case 2:
                    absCamera.stopSelf();
                    return;
                case 3:
                    absCamera.onCaptureTimeout();
                    return;
                case 4:
                    absCamera.onCaptureComplete(absCamera.uiModel);
                    return;
                case 5:
                    Bundle bundle = msg.getData();
                    // Only a message that carries a bundle reaches onBitmapDecoded.
                    if (bundle != null) {
                        Bitmap bitmap = (Bitmap) bundle.getParcelable("bitmap");
                        absCamera.onBitmapDecoded();
                        return;
                    }
                    return;
                case 6:
                    try {
                        // Converts the captured bytes to a Drawable; if conversion throws an index
                        // error, it is logged and the thumbnail hook is skipped.
                        absCamera.onThumbnailReady(Util.convertBytesToDrawable(msg.getData().getByteArray("rapidBackground")), absCamera.uiModel);
                        return;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.error(AbstractCameraHelper.LOG_TAG, "handleMessage: array index is out of bounds!");
                        return;
                    }
                default:
                    return;
            }
        }
    }

    public interface Listener {
        void destroy();
    }

    void onBitmapDecoded() {
    }

    abstract WindowManager.LayoutParams createLayoutParams();

    protected abstract int getLayoutResId();

    abstract void onCaptureComplete(BaseUiModel baseUiModel);

    abstract void onCaptureTimeout();

    /**
     * Called when the rapid capture service is unbound, so the helper can hand over to the full
     * camera.
     */
    abstract void onUnbind();

    abstract void onThumbnailReady(Drawable drawable, BaseUiModel baseUiModel);

    void onViewAdded() {
    }

    AbstractCameraHelper(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) this.context.getSystemService("window");
    }

    public static void removeView(AbstractCameraHelper helper) {
        if (helper.contentView == null) {
            Log.debug(LOG_TAG, "mContentView is null");
        } else if (!helper.viewAdded || !helper.destroyed) {
            Log.debug(LOG_TAG, "mViewAdded is false");
        } else {
            Log log = Log.begin(LOG_TAG, "removeView");
            helper.windowManager.removeView(helper.contentView);
            log.end();
            helper.contentView = null;
            helper.viewAdded = false;
        }
    }

    private void initWindow() {
        Log log = Log.begin(LOG_TAG, "initWindow");
        this.destroyed = false;
        // The view is inflated and wired only once; later calls reuse it and its preview surface.
        if (this.contentView == null) {
            Log.info(LOG_TAG, "mContentView created");
            this.contentView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(getLayoutResId(), null);
            this.cameraPreview = (AbstractCameraSurfaceView) this.contentView.findViewById(2131363076);
            // The surface buffer is fixed at 1280x720, whatever the size of the view.
            this.cameraPreview.getHolder().setFixedSize(1280, 720);
            this.cameraPreview.listener = this;
        }
        log.end();
    }

    private boolean openCamera() {
        Log log = Log.begin(LOG_TAG, "openCamera");
        if (this.cameraPreview == null) {
            Log.error(LOG_TAG, "openCamera mCameraPreview is null");
            log.end();
            return false;
        }
        // Rapid mode is switched on once and remembered through RapidUtil. closeCamera clears the
        // flag, so the next open sends the commands again.
        if (this.cameraPreview.isRapidCapture() && !RapidUtil.isRapidEnabled()) {
            HwCameraAdapterWrap.getHwExtendCommand().sendCommandWithArgs(23, new Object[]{(byte) 1});
            HwCameraAdapterWrap.getHwExtendCommand().sendCommand(3);
            RapidUtil.setRapidEnabled(true);
        }
        boolean openCameraSucceed = this.cameraPreview.openCamera();
        log.end();
        return openCameraSucceed;
    }

    final void closeCamera() {
        Log.info(LOG_TAG, "closeCamera");
        if (this.cameraPreview == null) {
            Log.error(LOG_TAG, "closeCamera mCameraPreview == null");
            return;
        }
        RapidUtil.setRapidEnabled(false);
        this.cameraPreview.close();
    }

    final void stopSelf() {
        Log.info(LOG_TAG, "stopSelf");
        // Both timeout paths are cancelled before the Listener is asked to destroy, so neither
        // fires afterwards.
        this.backgroundHandler.removeCallbacks(this.timeoutTask);
        this.mainHandler.removeMessages(2);
        if (this.listener != null) {
            this.listener.destroy();
        }
    }

    final void onBind() {
        Log.info(LOG_TAG, "onBind");
        initWindow();
        // The open result is ignored here; startCamera is the path that reports it and may also
        // start the preview.
        openCamera();
    }

    void onDestroy() {
        Log.info(LOG_TAG, "onDestroy");
        closeCamera();
        scheduleRemoveView();
    }

    final void scheduleTimeout() {
        this.backgroundHandler.removeCallbacks(this.timeoutTask);
        this.mainHandler.removeMessages(2);
        // Sets two deadlines: message 2 reaches stopSelf on the main looper after 1000 ms, and
        // timeoutTask runs on the background looper after 5000 ms. Earlier deadlines are removed
        // first, so only the latest call counts.
        this.backgroundHandler.postDelayed(this.timeoutTask, 5000L);
        this.mainHandler.sendEmptyMessageDelayed(2, 1000);
    }

    final void scheduleRemoveView() {
        // Marking destroyed before posting lets removeView pass its check. Removing the task from
        // mainHandler first drops any copy still queued there.
        this.destroyed = true;
        this.mainHandler.removeCallbacks(this.removeViewTask);
        AppUtil.runOnUiThread(this.removeViewTask);
    }

    @Override
    public void onTakePictureFailure() {
        stopSelf();
    }

    @Override
    public void onMediaSaved() {
    }

    @Override
    public void onTakePictureSuccess(byte[] data, BaseUiModel uiModel) {
        Log.info(LOG_TAG, "onCallback called, will close camera and start hwcamera");
        // Stored before the messages are sent, because handler cases 4 and 6 both read it.
        this.uiModel = uiModel;
        if (this.cameraPreview.isRapidCapture()) {
            Message message = Message.obtain();
            message.what = 6;
            Bundle bundle = new Bundle();
            bundle.putByteArray("rapidBackground", data);
            message.setData(bundle);
            this.mainHandler.sendMessage(message);
        }
        this.mainHandler.sendEmptyMessage(4);
    }

    final void setPendingPreview(boolean pendingPreview) {
        this.pendingPreview = pendingPreview;
    }

    final void markReady() {
        this.ready = true;
    }

    final boolean startCamera() {
        initWindow();
        boolean result = openCamera();
        // The preview starts only when the open succeeded and a preview is pending; otherwise the
        // open result is returned.
        if (result && this.pendingPreview) {
            return startPreview();
        }
        return result;
    }

    final boolean startPreview() {
        // Starting a preview cancels both stop timeouts, and clearing destroyed makes any pending
        // view removal do nothing.
        this.backgroundHandler.removeCallbacks(this.timeoutTask);
        this.mainHandler.removeMessages(2);
        this.destroyed = false;
        Log.info(LOG_TAG, "startPreview");
        if (this.cameraPreview == null) {
            Log.error(LOG_TAG, "startPreview mCameraPreview is null");
            return false;
        }
        String value;
        // Without overlay permission, or with the view already added, the view is not added, but
        // the preview still starts and true is returned. false comes only from a null
        // cameraPreview.
        if (!Settings.canDrawOverlays(AppUtil.getApplicationContext())) {
            value = "Camera does not have MANAGE_OVERLAY_PERMISSION";
            Log.error(LOG_TAG, value);
        } else if (this.viewAdded || this.cameraPreview == null) {
            value = "critical error , something is not initialized mViewAdded:" + this.viewAdded + " mCameraPreview: " + this.cameraPreview;
            Log.error(LOG_TAG, value);
        } else {
            this.windowManager.addView(this.contentView, createLayoutParams());
            onViewAdded();
            this.viewAdded = true;
            Log.info(LOG_TAG, "addView Called");
        }
        this.cameraPreview.startPreview(this.ready);
        return true;
    }
}
