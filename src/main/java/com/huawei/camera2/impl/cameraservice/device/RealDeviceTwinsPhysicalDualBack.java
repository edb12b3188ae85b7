/*
 * Pairs the back cameras with the wide-angle camera as a physical twin device, built on
 * RealDeviceTwinsPhysical. The constructor lets the superclass set up from cameraId, then makes
 * the wide-angle id the second device's id with its own RealDeviceSingle. getAllDeviceForTwins
 * lists the back camera ids.
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.os.Handler;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class RealDeviceTwinsPhysicalDualBack extends RealDeviceTwinsPhysical {
    private static final String TAG = "RealDeviceTwinsPhysicalDualBack";

    RealDeviceTwinsPhysicalDualBack(Context context, Handler handler, DeviceTimeoutProcessor deviceTimeoutProcessor, String cameraId) {
        super(context, handler, deviceTimeoutProcessor, cameraId);
        // Java runs the superclass constructor first, so this replaces any frontCameraId it set.
        frontCameraId = GlobalCameraManager.getInstance().getWideAngelId();
        frontRealDevice = new RealDeviceSingle(context, handler, deviceTimeoutProcessor);
        Log.info(TAG, "allDevices: " + allDevices);
        Log.info(TAG, "backCameraId:" + backCameraId + ", frontCameraId:" + frontCameraId);
    }

    /**
     * get all lists of back cameras
     * @return all devices
     */
    @Override
    protected List<String> getAllDeviceForTwins() {
        final List<String> allBackDeviceIds = new ArrayList<>();
        // The back main id is added first, so on any platform it leads the list.
        putDevice(allBackDeviceIds, GlobalCameraManager.getInstance().getBackMainId());
        // tele ids are only added on non-mtk platforms
        if (!AbilityUtil.isMtkPlatform()) {
            putDevice(allBackDeviceIds, GlobalCameraManager.getInstance().getFirstTeleId());
            putDevice(allBackDeviceIds, GlobalCameraManager.getInstance().getSecondTeleId());
        }
        // Each call returns a new list, so callers never share one.
        return allBackDeviceIds;
    }
}
