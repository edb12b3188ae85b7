package com.huawei.camera2.function.externalflash;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.jalravik.utils.multimedia.JpegHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExternalFlashUtil {
    /**
     * Fixed preview and picture dimensions used elsewhere in this package.
     */
    static final int PREVIEW_BEAUTY_HEIGHT = 1536;

    static final int PREVIEW_BEAUTY_WIDTH = 2048;

    static final int PREVIEW_SIZE_WIDTH = 4096;

    static final int PREVIEW_SIZE_HEIGHT = 3072;

    static final int PREVIEW_WIDE_SIZE = 1456;

    static final int WIDE_HEIGHT = 1080;

    static final int WIDE_WIDTH = 1920;

    static final int SPECIAL_HEIGHT = 2448;

    static final int SPECIAL_WIDTH = 3264;

    static final double WIDE_RATIO  = 2.0;

    public static final double INIT_INTENSITY = 8.0;

    private static final double APERTURE = 1.9;

    private static final double OUTDOOR_INTENSITY = 9.5;

    private static final double DARK_INTENSITY = 7.0;

    private static final float EV_LOW = 0.0f;

    private static final float EV_HIGH = 7.0f;

    private static final long ONE_MILLION = 1000000L;

    private static final int LOG_2 = 2;

    private static final String RENRIREL_DEVICE = "C1";

    private static final String TAG = "ExternalFlashUtil";


    private ExternalFlashUtil() {

    }

    /**
     * Calculate ev by current iso and shutter.
     * @param iso int
     * @param shutter double
     * @return double
     */
    public static double calculateEv(int iso, double shutter) {
        // A zero iso or shutter would divide by zero, so 0 is returned, which falls in the default
        // intensity band.
        if (iso == 0 || shutter == 0) {
            return 0;
        }
        double aperture = APERTURE;
        try {
            // Falls back to the f/1.9 default when the aperture string cannot be parsed.
            aperture = Double.valueOf(JpegHandler.getApertureNumber());
        } catch (NumberFormatException numberException) {
            Log.error(TAG, " double parse exception " + numberException);
        }
        // EV = log2(N²/(iso·t)); for example N=1.9, iso=100, t=0.01 gives log2(3.61) ≈ 1.85.
        double ev = aperture * aperture / (iso * shutter);
        return Math.log(ev) / Math.log(LOG_2);
    }

    /**
     * Get current ev belong to which parameter.
     * @param iso int
     * @param shutter double
     * @return double
     */
    public static double getFlashIntensity(int iso, double shutter) {
        double ev = calculateEv(iso, shutter);
        // flash signal, high ev: 9.5 low ev: 7.0 default: 8.0
        return (ev < EV_LOW) ? DARK_INTENSITY : ((ev > EV_HIGH ? OUTDOOR_INTENSITY : INIT_INTENSITY));
    }

    /**
     * Transfer timestamp to string.
     * @param timestamp long
     * @return String the time string
     */
    public static String getFormatTimeStamp(long timestamp) {
        // only for format log time
        long differenceT = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // timestamp is in nanoseconds since boot; dividing by one million gives milliseconds,
        // which are added to the wall-clock offset of boot.
        differenceT += timestamp / ONE_MILLION;
        // set to format date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new Date(differenceT));
    }

    /**
     * check whether a bonded bluetooth device is a Renrirel flash by its major class, type and a name
     * starting with "C1".
     *
     * @param bluetoothDevice Bluetooth device need to check include name and bluetoothClass
     * @return true if bluetooth device is Renrirel
     */
    public static boolean isBondedRenrirelDevice(BluetoothDevice bluetoothDevice) {
        // Empty args
        if (bluetoothDevice == null) {
            return false;
        }
        BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
        if (bluetoothClass == null) {
            return false;
        }
        int majorNumber = bluetoothClass.getMajorDeviceClass();
        int deviceType = bluetoothDevice.getType();
        String deviceName = bluetoothDevice.getName();
        if (StringUtil.isEmptyString(deviceName)) {
            return false;
        }
        // major class 1280 is peripheral, type 2 is Bluetooth LE
        return majorNumber == 1280 && deviceType == 2 && deviceName.startsWith(RENRIREL_DEVICE);
    }
}
