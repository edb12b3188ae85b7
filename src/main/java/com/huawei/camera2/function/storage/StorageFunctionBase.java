/*
 * Base for storage functions, holding the services, orientation, preview width and raw-mode state
 * that subclasses read. init must come first, since it fetches the storage, raw and tips services
 * the rest depend on. preAttach then adds the shared pre-capture handler, applies the subclass's
 * request and starts listening for raw-mode changes, and attach registers the subscriber that
 * keeps orientation and preview width current. The pre-capture handler runs checkStorageSpace,
 * which completes or cancels the capture promise according to device type, raw mode and free
 * space, showing a tip when space runs out.
 */
package com.huawei.camera2.function.storage;

import app.ui.VendorKeys;

import com.huawei.camera.R;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.storageservice.JpegFileData;
import com.huawei.camera2.storageservice.JpegFileDataManager;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.JpegFileNameUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Locale;

public abstract class StorageFunctionBase extends FunctionBase {
    /**
     * Written by StorageChangeSubscriber from bus events, and 0 until the first event arrives.
     */
    protected int orientation;
    protected int previewWidth;
    private RawService rawService;
    protected boolean rawModeEnabled = false;
    protected RawService.RawModeChangedCallback rawModeCallback = new RawService.RawModeChangedCallback() {
        @Override
        public final void onRawModeChanged(RawService.RawMode rawMode) {
            // A null mode leaves the flag as it was, and any mode other than RAW_OPEN clears it.
            // checkStorageSpace reads this flag to decide whether to apply the raw threshold.
            if (rawMode != null) {
                StorageFunctionBase.this.rawModeEnabled = rawMode.equals(RawService.RawMode.RAW_OPEN);
            }
        }
    };
    protected StorageService storageService2;
    private StorageChangeSubscriber storageSubscriber = new StorageChangeSubscriber(this);
    protected TipsPlatformService tipsService;

    protected static boolean isRotated(int orientation) {
        // Car products count as rotated at any orientation; on other devices only 90 and 270 do.
        return ProductTypeUtil.isCarProduct() || orientation == 90 || orientation == 270;
    }

    public StorageFunctionBase(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    protected final void checkStorageSpace(@NonNull Promise promise) {
        boolean result = true;
        if (this.storageService2 == null) {
            promise.cancel();
            Log.error("StorageBase", "storageservice is not avaliable");
            return;
        }
        if (surfaceinfo.FeatureSwitch.isCarDevice()) {
            long storageFreeSpace = this.storageService2.getAvailableSpace(this.storageService2.getCameraInternalStoragePath());
            long CameraInternalTotalSpace = this.storageService2.getTotalSpace(this.storageService2.getCameraInternalStoragePath());
            // A total of -1 or less is treated as unreadable and refuses the capture without
            // showing a tip.
            if (CameraInternalTotalSpace <= -1) {
                result = false;
            } else {
                BigDecimal totalSpace = new BigDecimal(CameraInternalTotalSpace);
                BigDecimal usedSpace = new BigDecimal(CameraInternalTotalSpace - storageFreeSpace);
                // The used share is rounded half up to two decimals, then scaled to a percent.
                // With a total of 1000 and 395 free, 605/1000 = 0.605 rounds to 0.61, giving 61
                // percent, so the capture is refused.
                long usedPercent = usedSpace.divide(totalSpace, 2, 4).multiply(new BigDecimal(100)).longValue();
                // capture is refused once 60 percent of the internal storage is in use
                if (usedPercent >= 60) {
                    if (this.tipsService != null) {
                        this.tipsService.show(this.tipConfiguration, this.pluginContext.getString(R.string.not_enough_storage_tip), 3000);
                    }
                    ReporterWrap.report(3032, String.format(Locale.ENGLISH, "{cm:%s}", ConfigurationMap.getReportModeName(this.mode.getModeName())));
                    result = false;
                }
            }
        } else if (this.rawModeEnabled) {
            long storageFreeSpace = this.storageService2.getAvailableSpace(this.storageService2.getCameraInternalStoragePath());
            // Raw capture needs strictly more free space than the fixed threshold, so exactly the
            // threshold is refused with a tip. A negative reading is also recorded by the radar.
            if (storageFreeSpace > 104857600) {
                result = true;
            } else {
                result = false;
            }
            if (!result) {
                if (this.tipsService != null) {
                    this.tipsService.show(this.tipConfiguration, this.pluginContext.getString(R.string.not_enough_storage_tip), 3000);
                }
                if (storageFreeSpace < 0) {
                    CameraBusinessRadar.saveInternalStorageErrRadar(storageFreeSpace, "capture raw chk storage fail.");
                }
            }
        } else if (!this.storageService2.hasEnoughStorageSpace()) {
            // Ordinary captures rely on the service's own check, and free space is read here only
            // to record negative readings.
            long storageFreeSpace = this.storageService2.getAvailableSpace(this.storageService2.getCameraInternalStoragePath());
            if (storageFreeSpace < 0) {
                CameraBusinessRadar.saveInternalStorageErrRadar(storageFreeSpace, "capture chk storage fail.");
            }
            result = false;
        }
        if (result) {
            Log.debug("StorageBase", "has enough storage space");
            promise.done();
            return;
        }
        promise.cancel();
    }

    @Override
    @SuppressFBWarnings({"UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        this.bus.register(this.storageSubscriber);
    }

    protected abstract Mode.Request createRequest();

    protected void setJpegFileName() {
        Log.info("StorageBase", "setJpegFileName");
        // The current JPEG's title is sent as UTF-8 bytes in the capture metadata and recorded
        // with JpegFileNameUtil. An empty title or a missing mode sends nothing, and only a
        // missing record is logged as an error.
        JpegFileData currentJpegFileData = JpegFileDataManager.instance().getCurrentJpegFileData();
        if (currentJpegFileData != null) {
            String photoTitle = currentJpegFileData.getPhotoTitle();
            Log.debug("StorageBase", "photoTitle is " + photoTitle);
            if (!TextUtils.isEmpty(photoTitle) && this.mode != null) {
                this.mode.getCaptureFlow().setParameter(VendorKeys.CaptureMetadataKeys.hwJpegFilename, photoTitle.getBytes(Charset.forName("UTF-8")));
                JpegFileNameUtil.addJpegFileName(photoTitle);
                return;
            }
            return;
        }
        Log.error("StorageBase", "current jpeg filename is null");
    }

    @Override
    public void detach() {
        if (this.bus != null) {
            this.bus.unregister(this.storageSubscriber);
        }
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Without a platform service the services stay null, and checkStorageSpace then cancels
        // every capture.
        if (this.platformService != null) {
            this.storageService2 = this.platformService.getService(StorageService.class);
            this.rawService = this.platformService.getService(RawService.class);
            this.tipsService = this.platformService.getService(TipsPlatformService.class);
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        // The shared storage check is added before the subclass request is applied, so this
        // handler and the subclass's handlers sit on the same capture flow.
        this.mode.getCaptureFlow().addPreCaptureHandler(this.preCaptureHandler);
        createRequest().apply(mode);
        // rawService is used without a null check, so init must have found the raw service before
        // preAttach runs.
        this.rawService.addStateCallback(this.rawModeCallback);
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // checkStorageSpace passes this configuration to the tips service when it shows a storage
        // tip.
        this.tipConfiguration = initTipConfiguration();
    }

    /**
     * Rank 1 storage check shared by the subclasses; BurstPreCaptureHandler adds its own check at
     * rank 0.
     */
    protected Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public final int getRank() {
            return 1;
        }

        @Override
        public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            Log.debug("StorageBase", "check storage space before capture");
            StorageFunctionBase.this.checkStorageSpace(promise);
        }
    };
}
