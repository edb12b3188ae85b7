/*
 * Pairs the back cameras with the front main camera as a physical twin device, built on
 * RealDeviceTwinsPhysical. The superclass sets up from cameraId, then the front main id becomes
 * the second device's id with its own RealDeviceSingle. Unlike RealDeviceTwinsPhysicalDualBack,
 * the wide-angle id is listed with the back cameras here.
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.os.Handler;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class RealDeviceTwinsPhysicalFrontBack extends RealDeviceTwinsPhysical {
    private static final String TAG = "RealDeviceTwinsPhysicalFrontBack";

    RealDeviceTwinsPhysicalFrontBack(Context context, Handler handler, DeviceTimeoutProcessor deviceTimeoutProcessor, String cameraId) {
        super(context, handler, deviceTimeoutProcessor, cameraId);
        // This runs after the superclass constructor, so it replaces any frontCameraId set there.
        frontCameraId = GlobalCameraManager.getInstance().getFrontMainId();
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
        // The back main id goes in first, so on MTK it is the only id put in the list.
        putDevice(allBackDeviceIds, GlobalCameraManager.getInstance().getBackMainId());
        // wide angle and tele ids are only added on non-mtk platforms
        if (!AbilityUtil.isMtkPlatform()) {
            putDevice(allBackDeviceIds,GlobalCameraManager.getInstance().getWideAngelId());
            putDevice(allBackDeviceIds,GlobalCameraManager.getInstance().getFirstTeleId());
            putDevice(allBackDeviceIds, GlobalCameraManager.getInstance().getSecondTeleId());
        }
        // A new list is built on each call.
        return allBackDeviceIds;
    }
}
