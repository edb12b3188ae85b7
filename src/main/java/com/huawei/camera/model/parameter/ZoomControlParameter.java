/*
 * Turns zoom on or off as a String value, and also keeps a bit mask of the allowed zoom inputs
 * (scale, zoom bar, volume) and a zoom bar visibility state. disable and enable are reference
 * counted through a synchronized counter. Each disable call increments the count and turns zoom
 * off, and zoom comes back on only when enable brings the count to zero or below. Each on/off
 * change is pushed through the camera context's setParameter. isSupported combines the device zoom
 * capability, the on state and the capture mode's ZoomNeedShowParameter.
 */
package com.huawei.camera.model.parameter;

import android.util.Log;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.ZoomNeedShowParameter;
import com.huawei.camera.model.parameter.menu.ZoomParameter;

public class ZoomControlParameter extends AbstractParameter<String> {
    private static final String TAG = "CAMERA3_" + ZoomControlParameter.class.getSimpleName();

    public ZoomControlParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    /**
     * Synchronized so that calls from different threads do not lose updates; the count goes
     * negative if enable is called more often than disable.
     */
    private static class Counter {
        int count = 0;

        public synchronized void increment() {
            count++;
        }

        public synchronized void decrement() {
            count--;
        }

        public synchronized void reset() {
            count = 0;
        }

        public synchronized int getCount() {
            return count;
        }

    }

    public enum ZOOM_BAR_STATUS {
        HIDE, SHOW, ALWAYS_SHOW;
    }

    private ZOOM_BAR_STATUS mZoomBarStatus = ZOOM_BAR_STATUS.HIDE;
    private Counter mCounter = new Counter();
    private int mZoomSupport;

    /**
     * Flags combine with OR; SUPPORT_ALL_WAY is 0x1 | 0x2 | 0x4 = 0x7.
     */
    public static final int UNSUPPORT_ANYWAY = 0x0;
    public static final int SCALE_SUPPORT = 0x1;
    public static final int ZOOMBAR_SUPPORT = 0x2;
    public static final int VOLUME_SUPPORT = 0x4;
    public static final int SUPPORT_ALL_WAY = SCALE_SUPPORT | ZOOMBAR_SUPPORT | VOLUME_SUPPORT;

    @Override
    public void init() {
        super.init();
        set("on");
        mCounter.reset();
        mZoomSupport = SUPPORT_ALL_WAY;
    }

    public ZOOM_BAR_STATUS getZoomBarStatus() {
        return mZoomBarStatus;
    }

    public void setZoomBarStatus(ZOOM_BAR_STATUS zoomBarStatus) {
        this.mZoomBarStatus = zoomBarStatus;
    }

    /**
     * Every call is counted, but only a call made while zoom is on changes state, clearing all
     * input flags and hiding the zoom bar.
     */
    public void disable() {
        Log.d(TAG, "disable mCounter:" + mCounter.getCount());
        mCounter.increment();
        if ("on".equals(get())) {
            set("off");
            setZoomSupport(UNSUPPORT_ANYWAY);
            setZoomBarStatus(ZOOM_BAR_STATUS.HIDE);
            mCameraContext.setParameter(this, true);
        }
    }

    public void enable() {
        Log.d(TAG, "enable mCounter:" + mCounter.getCount());

        mCounter.decrement();
        // Example: two disables then one enable leave the count at 1, so zoom stays off until the
        // second enable.
        if ("off".equals(get()) && mCounter.getCount() <= 0) {
            set("on");
            setZoomSupport(SUPPORT_ALL_WAY);
            mCameraContext.setParameter(this, true);
        }
    }

    /**
     * Turns zoom on with the given mask regardless of the disable count; it also re-sends when
     * only the mask differs, and does nothing when zoom is already on with the same mask.
     */
    public void enableSupport(int support) {
        if ("off".equals(get()) || support != mZoomSupport) {
            set("on");
            setZoomSupport(support);
            mCameraContext.setParameter(this, true);
        }
    }

    public boolean getZoombarSupport() {
        return (mZoomSupport & ZOOMBAR_SUPPORT) != 0;
    }

    public boolean getScaleSupport() {
        return (mZoomSupport & SCALE_SUPPORT) != 0;
    }

    public boolean getVolumeSupport() {
        return (mZoomSupport & VOLUME_SUPPORT) != 0;
    }

    private void setZoomSupport(int support) {
        this.mZoomSupport = support;
    }

    public boolean isSupported() {
        return mCameraContext.getParameter(ZoomParameter.class).isCapabilitySupported() && "on".equals(get()) &&
                zoomSupportedByCaptureMode();
    }

    private boolean zoomSupportedByCaptureMode() {
        ZoomNeedShowParameter zoomNeedShowParameter = mCameraContext.getParameter(ZoomNeedShowParameter.class);
        // A missing ZoomNeedShowParameter counts as allowing zoom; only an explicit "off" blocks
        // it.
        return zoomNeedShowParameter == null || !"off".equals(zoomNeedShowParameter.get());
    }
}
