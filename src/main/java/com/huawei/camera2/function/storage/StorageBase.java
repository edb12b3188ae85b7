/*
 * Shared base for storage functions: it checks free space before each capture, tracks raw mode and
 * the latest orientation and preview width, and lets subclasses add their own capture handlers.
 * init fetches the storage, raw and tip services. preAttach then installs the space-check
 * pre-capture handler, applies the subclass's prepareStorageRequest and registers the raw
 * callback, so it needs init to have run first. attach registers the event receiver on the bus and
 * detach unregisters it. While registered, the receiver forwards orientation and preview-size
 * events into the protected fields that subclasses read.
 */
package com.huawei.camera2.function.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.camera2ex.CaptureRequestEx;

import java.nio.charset.Charset;

public abstract class StorageBase extends FunctionBase {
    protected static final String TAG = "StorageBase";
    /**
     * Latest value from orientation events; isOrientationLandscape treats 90 and 270 as landscape.
     */
    protected int orientation;
    /**
     * Preview layout width from size events, used as the divisor in create3rdThumbnail.
     */
    protected int previewLayoutWidth;
    private RawService rawService;
    protected StorageService storageService;
    protected TipsPlatformService tipService;
    /**
     * Forwards bus events back into this instance. It is registered only between attach and
     * detach.
     */
    private StorageBaseEventReceiver eventReceiver = new StorageBaseEventReceiver(this);
    /**
     * Any non-null mode other than RAW_OPEN clears isRawOpened; a null mode leaves it unchanged.
     */
    protected RawService.RawModeChangedCallback rawModeChangedCallback = new RawService.RawModeChangedCallback() {
        @Override
        public void onRawModeChanged(RawService.RawMode mode) {
            if (mode != null) {
                StorageBase.this.isRawOpened = mode.equals(RawService.RawMode.RAW_OPEN);
            }
        }
    };
    /**
     * Cancels the capture when handlePromise finds too little space, and lets it continue
     * otherwise.
     */
    protected Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 1;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            Log.debug(StorageBase.TAG, "check storage space before capture");
            StorageBase.this.handlePromise(promise);
        }
    };
    protected boolean isRawOpened = false;

    /**
     * Subclasses return the request that installs their own capture handlers; preAttach applies it
     * to the mode.
     */
    protected abstract Mode.Request prepareStorageRequest();

    public StorageBase(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    protected void addCheckingRemainingStorageSpaceHandler() {
        this.mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        this.eventReceiver.init(this.bus);
    }

    /**
     * Picks a power-of-two sample size from length over the preview width. For example, 4000/1080
     * rounds up to 4 and stays 4, while 3000/1080 rounds up to 3 and drops to 2. The whole data
     * array is decoded; length only sets the scale.
     */
    protected Bitmap create3rdThumbnail(byte[] data, int length) {
        final int screenlnWidth = this.previewLayoutWidth;
        int sampleSize = Integer.highestOneBit((int) Math.ceil((double) length / screenlnWidth));
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = sampleSize;
        Bitmap third = BitmapFactory.decodeByteArray(data, 0, data.length, option);
        return third;
    }

    @Override
    public void detach() {
        this.eventReceiver.destroy(this.bus);
        super.detach();
    }

    /**
     * A missing storage service cancels the capture, just as a failed space check does.
     */
    protected void handlePromise(@NonNull Promise promise) {
        if (this.storageService == null) {
            promise.cancel();
            Log.error(TAG, "storageservice is not avaliable");
        } else if (hasEnoughStorageSpace()) {
            Log.debug(TAG, "has enough storage space");
            promise.done();
        } else {
            promise.cancel();
        }
    }

    /**
     * With raw on, only internal storage counts, and 104857600 or less fails with a toast.
     * Otherwise the storage service decides. Both failure paths pass the internal space to
     * reportInternalStorageErr.
     */
    protected boolean hasEnoughStorageSpace() {
        if (this.isRawOpened) {
            String internalStoragePath = this.storageService.getCameraInternalStoragePath();
            long availableSpace = this.storageService.getAvailableSpace(internalStoragePath);
            if (availableSpace <= 104857600) {
                if (this.tipService != null) {
                    this.tipService.show(this.tipConfiguration, this.pluginContext.getString(R.string.toast_internal_full), 3000);
                }
                reportInternalStorageErr(availableSpace, "capture raw chk storage fail.");
                return false;
            }
            return true;
        } else if (this.storageService.hasEnoughStorageSpace()) {
            return true;
        } else {
            String internalStoragePath2 = this.storageService.getCameraInternalStoragePath();
            long availableSpace2 = this.storageService.getAvailableSpace(internalStoragePath2);
            reportInternalStorageErr(availableSpace2, "capture chk storage fail.");
            return false;
        }
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // The services stay null when there is no platform service, and handlePromise then cancels
        // every capture.
        if (this.platformService != null) {
            this.storageService = this.platformService.getService(StorageService.class);
            this.rawService = this.platformService.getService(RawService.class);
            this.tipService = this.platformService.getService(TipsPlatformService.class);
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged paramChanged) {
        this.orientation = paramChanged.getOrientationChanged();
    }

    public void onPreviewLayoutChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged paramChanged) {
        this.previewLayoutWidth = paramChanged.getSize().getWidth();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // The space check is added before the subclass's own handlers are applied.
        addCheckingRemainingStorageSpaceHandler();
        prepareStorageRequest().apply(mode);
        this.rawService.addStateCallback(this.rawModeChangedCallback);
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        this.tipConfiguration = initTipConfiguration();
    }

    protected void setJpegFileName() {
        Log.info(TAG, "setJpegFileName");
        String name = null;
        JpegFileData currentData = JpegFileDataManager.instance().getCurrentJpegFileData();
        if (currentData != null) {
            name = currentData.getPhotoTitle();
            Log.debug(TAG, "photoTitle is " + name);
        } else {
            Log.error(TAG, "current jpeg filename is null");
        }
        // The title is set as UTF-8 bytes on the capture request and recorded, but only when it is
        // non-empty and a mode is attached.
        if (!TextUtils.isEmpty(name) && this.mode != null) {
            this.mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_JPEG_FILE_NAME, name.getBytes(Charset.forName("UTF-8")));
            JpegFileNameUtil.addJpegFileName(name);
        }
    }

    protected boolean isOrientationLandscape(int orientation) {
        return orientation == 90 || orientation == 270;
    }

    private void reportInternalStorageErr(long sizeLimit, String debugLog) {
        // Only negative space values are reported; a low but non-negative value is not.
        if (sizeLimit < 0) {
            CameraBusinessRadar.saveInternalStorageErrRadar(sizeLimit, debugLog);
        }
    }
}
