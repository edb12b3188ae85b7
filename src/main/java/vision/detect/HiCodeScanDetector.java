/*
 * Checks that a frame holds a usable ARGB_8888 bitmap, then packs it with the current
 * DetectorParams into a Bundle and passes it, with a HiCodeScanCallback and a lock and condition,
 * to the inherited g call. The static helpers are what the callback uses to copy a parsed result
 * into the shared object and to wake threads waiting on the condition. setConfig replaces the
 * params that b() returns and that later detect calls use.
 */
package vision.detect;

import android.graphics.Bitmap;
import android.os.Bundle;

import app.config.ClientConfig;
import app.config.ConditionHolder;

import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.hicode.HiCodeResult;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import vision.frame.VisionFrame;
import vision.log.LogUtil;
import detector.DetectorParams;

/**
 * Detects HiCode codes in a bitmap.
 */
public final class HiCodeScanDetector extends com.huawei.hiai.vision.common.a {
    /**
     * Starts as a freshly built DetectorParams; b() returns this field, so setConfig also changes
     * what b() reports.
     */
    private DetectorParams config = new DetectorParams.ConfigBuilder().build();

    @Override
    protected int a() {
        LogUtil.debug("HiCodeScanDetector", "HiCodeDetector getAPIID is 656423");
        return 656423;
    }

    @Override
    protected int c() {
        return 0;
    }

    @Override
    protected ClientConfig b() {
        return config;
    }

    public void setConfig(DetectorParams config) {
        this.config = config;
    }

    public void detect(VisionFrame visionFrame, VisionCallback callback) {
        LogUtil.info("HiCodeScanDetector", "hiCode_detect");

        // A null bitmap returns early without calling the callback, unlike the illegal-image case
        // below, which reports error 200.
        if (visionFrame.getBitmap() == null) {
            LogUtil.error("HiCodeScanDetector", "hiCode_detect format AIRESULT_INPUT_ILLEGAL");
            return;
        }

        // 210 means the image can be used, 200 means it is illegal
        int imageState;
        if (visionFrame.getBitmap() == null || visionFrame.getBitmap().isRecycled()) {
            LogUtil.error("VisionBase", "Input image or bitmap is null");
            imageState = 200;
        } else if (visionFrame.getBitmap().getConfig() == Bitmap.Config.ARGB_8888) {
            imageState = 210;
        } else {
            LogUtil.error("VisionBase", "Input image or bitmap is not ARGB_8888");
            imageState = 200;
        }
        if (imageState != 210) {
            callback.onError(200);
            LogUtil.error("HiCodeScanDetector", "hiCode_detect AIRESULT_INPUT_ILLEGAL");
            return;
        }

        LogUtil.debug("HiCodeScanDetector", "hiCode_detect image ok");

        // A nonzero result from i() ends detect silently, with no callback call.
        int ret = i();
        if(ret != 0){
            return;
        }
        LogUtil.debug("HiCodeScanDetector", "hiCode_detect prepare ok");

        ReentrantLock lock = new ReentrantLock();
        Condition condition = lock.newCondition();
        HiCodeResult result = new HiCodeResult();
        int[] resultCode = {0};

        // Always true here, so the callback delivers results straight to the given VisionCallback
        // rather than signalling the condition.
        boolean bSyncRet = true;

        HiCodeScanCallback iHiAIVisionCallback = new HiCodeScanCallback(this,
                result, resultCode, bSyncRet, callback, lock, condition);

        Bundle bundle = config.toBundle();
        Bitmap bitmap = visionFrame.getBitmap();
        LogUtil.debug("HiCodeScanDetector", "target bitmap is" + String.valueOf(bitmap.getWidth()) +
                " * " + String.valueOf(bitmap.getHeight()));

        // The bitmap and model are added on top of the keys from config.toBundle(), replacing any
        // values already under these keys.
        bundle.putParcelable("bitmap_input", bitmap);
        bundle.putInt("hiCodeModel", config.getHiCodeModel());

        // The same lock and condition given to the callback are also wrapped here, with a
        // millisecond unit, for g.
        ConditionHolder conditionHolder = new ConditionHolder(lock, condition, TimeUnit.MILLISECONDS);

        g(bSyncRet, bundle, config.getProcessMode(), iHiAIVisionCallback, conditionHolder);
    }

    /**
     * signalAll is called with the lock held, as Condition requires, and wakes every waiting
     * thread.
     */
    static void notifyResultReady(HiCodeScanDetector scanDetector, Lock lock,
                                  Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Same signalling as notifyResultReady; the callback has already stored the error code in
     * resultCode when this runs.
     */
    static void notifyErrorReady(HiCodeScanDetector scanDetector, Lock lock, Condition condition) {
        lock.lock();
        try {
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    static void copyResultFields(HiCodeResult dst, HiCodeResult src) {
        // A null destination makes this a no-op.
        if (dst == null) return;
        dst.setCodeNum(src.getCodeNum());
        dst.setZoomFactor(src.getZoomFactor());
        dst.setLightenFactor(src.getLightenFactor());
        dst.setCodeInfoList(src.getCodeInfoList());
        dst.setLightCodeInfoList(src.getLightCodeInfoList());
        dst.setDetectState(src.getDetectState());
    }
}
