/*
 * Process-wide shared state for the back panorama UI: a listener list, the hint resource,
 * small-preview info and flags, and a preview bitmap. Setters that change what the UI shows call
 * notifyParameterChanged with either a key or a class so listeners can tell which part changed.
 * The bitmap and its use flags are guarded by one lock object. Direction helpers convert between
 * the stored "horizontal"/"vertical" preference and the "on"/"off" feature values.
 */
package com.huawei.camera2.mode.panorama.back;

import android.graphics.Bitmap;

import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.PanoramaParameter;
import com.huawei.camera2.mode.panorama.ParameterChangedListener;
import com.huawei.camera2.mode.panorama.ui.back.SmallPreviewInfo;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Panorama parameter.
 */

public class BackPanoramaParameter extends PanoramaParameter {
    private static final String TAG = "OSGI_NCAM_" + BackPanoramaParameter.class.getSimpleName();

    /**
     * Lazily created by instance(), which also calls init, so the listener list exists before any
     * add, remove or notify.
     */
    private static BackPanoramaParameter instance;
    // listener parameter changed
    private CopyOnWriteArrayList<ParameterChangedListener> mParameterListener;

    private int mHintID = 2131427873;

    private boolean mNeedShowSmallPreview;

    public Bitmap mPreviewImage = null;
    private Object mSyncObj = new Object();
    private boolean isUse = false;
    private boolean isDisplayPreviewUse = false;

    private boolean isDisplayPreviewDraw = false;

    private SmallPreviewInfo mSmallPreviewInfo = null;

    public static synchronized BackPanoramaParameter instance() {
        if (instance == null) {
            instance = new BackPanoramaParameter();
            instance.init();
        }
        return instance;
    }

    public void init() {
        if (mParameterListener == null) {
            mParameterListener = new CopyOnWriteArrayList<ParameterChangedListener>();
        }

    }

    public void removeParameterChangedListener(ParameterChangedListener listener) {
        mParameterListener.remove(listener);
    }

    public void addParameterChangedListener(ParameterChangedListener listener) {
        // Adding a listener that is already present does nothing, so each listener is called once
        // per notification.
        if (!mParameterListener.contains(listener)) {
            mParameterListener.add(listener);
        }
    }

    /**
     * Calls listeners on the caller's thread; the copy-on-write list lets a listener remove itself
     * during the loop without disturbing the iteration.
     */
    public void notifyParameterChanged(Class cls, String key) {
        for (ParameterChangedListener listener : mParameterListener) {
            listener.onParameterChanged(cls, key);
        }
    }

    /**
     * While the preview use flag is set, new bitmaps are dropped and the current one is kept.
     */
    public void setPreviewImage(Bitmap bitmap) {
        synchronized (mSyncObj) {
            if (isUse)
                return;
        }
        synchronized (mSyncObj) {
            this.mPreviewImage = bitmap;
        }
    }

    public Bitmap getPreviewImage() {
        synchronized (mSyncObj) {
            return mPreviewImage;
        }
    }

    public void setPreviewUseFlag(boolean use) {
        synchronized (mSyncObj) {
            this.isUse = use;
        }
    }

    public void setDisplayPreviewUseFlag(boolean use) {
        synchronized (mSyncObj) {
            this.isDisplayPreviewUse = use;
        }
    }

    public boolean getDisplayPreviewUseFlag() {
        synchronized (mSyncObj) {
            return isDisplayPreviewUse;
        }
    }

    public void setDisplayPreviewDrawFlag(boolean use) {
        synchronized (mSyncObj) {
            this.isDisplayPreviewDraw = use;
        }
    }

    public boolean getDisplayPreviewDrawFlag() {
        synchronized (mSyncObj) {
            return isDisplayPreviewDraw;
        }
    }

    public void setNeedShowSmallPreview(boolean needShowSmallPreview) {
        mNeedShowSmallPreview = needShowSmallPreview;
        // Listeners are notified with this key even when the value does not change.
        notifyParameterChanged(null, "small_preview_parameter");
    }

    public boolean getNeedShowSmallPreview() {
        return mNeedShowSmallPreview;
    }

    public void setPreviewInfo(SmallPreviewInfo smallPreviewInfo) {
        mSmallPreviewInfo = smallPreviewInfo;
        // Notified by class with a null key, unlike the key-based small-preview change.
        notifyParameterChanged(BackPanoramaParameter.class, null);
    }

    public void setHintID(int hintID) {
        this.mHintID = hintID;
    }

    public int getHintID() {
        return mHintID;
    }

    public boolean isHorizontalShot(IPanoramaModeContext context) {
        return readBackPanoramaDirectionValue(context);
    }

    /**
     * True when the stored direction is "horizontal" or when none is stored, because that is the
     * default; the context argument is not read.
     */
    public boolean readBackPanoramaDirectionValue(IPanoramaModeContext context) {
        String value = PreferencesUtil.readString("persist_forever", "back_panorama_direction", "horizontal");
        return "horizontal".equals(value);
    }

    /**
     * Maps the stored direction to the feature value: "vertical" gives "off", and "horizontal", a
     * missing value or anything else gives "on".
     */
    public String readBackPanoramaDirectionValue() {
        // default horizontal
        String ret = "on";

        String value = PreferencesUtil.readString("persist_forever", "back_panorama_direction", "horizontal");
        if ("vertical".equals(value)) {
            ret = "off";
        }
        return ret;
    }

    /**
     * Write value to shared preference.
     */
    public void writeBackPanoramaDirectionValue(String value) {
        Log.d(TAG, "value == " + value);
        // Only the exact string "on" stores "horizontal"; "off", null or any other value stores
        // "vertical".
        String strValue = "vertical";
        if ("on".equals(value)) {
            strValue = "horizontal";
        }
        PreferencesUtil.writeString("persist_forever", "back_panorama_direction", strValue);
    }
}
