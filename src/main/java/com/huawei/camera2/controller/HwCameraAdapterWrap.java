/*
 * Holds process-wide camera service objects built by CameraServiceFactory behind static accessors.
 * The camera ability object is created lazily on first access and can later be rebuilt with
 * updateHwCameraAbility. The extend-command and post-storage objects are created once when the
 * class loads.
 */
package com.huawei.camera2.controller;

import android.content.Context;

import com.huawei.camera2.ability.CameraAbilityInterface;
import com.huawei.camera2.ability.HwExtendCommandInterface;
import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.camerafactory.CameraServiceFactory;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public class HwCameraAdapterWrap {
    private static final Object CAMERA_ABILITY_ACCESS_LOCK = new Object();
    private static final String TAG = "HwCameraAdapterWrap";
    /**
     * volatile so that the unlocked null check in getCameraAbility sees a fully published instance
     * from another thread.
     */
    private static volatile CameraAbilityInterface cameraAbility;
    private static HwExtendCommandInterface extendCommand = CameraServiceFactory.createHwExtendCommand();
    private static HwPostStorageInterface postStorage = CameraServiceFactory.createHwPostStorage();

    private HwCameraAdapterWrap() {
    }

    public static CameraAbilityInterface getCameraAbility() {
        // Double-checked locking: the second check under the lock stops two threads that both saw
        // null from creating two instances.
        if (cameraAbility == null) {
            synchronized (CAMERA_ABILITY_ACCESS_LOCK) {
                if (cameraAbility == null) {
                    cameraAbility = CameraServiceFactory.createCameraAbility(AppUtil.getApplicationContext());
                }
            }
        }
        return cameraAbility;
    }

    public static HwExtendCommandInterface getHwExtendCommand() {
        // Only logs when the factory returned null; callers still receive null.
        if (extendCommand == null) {
            Log.error(TAG, "getHwExtendCommand sHwExtendCommand == null");
        }
        return extendCommand;
    }

    public static HwPostStorageInterface getHwPostStorage() {
        if (postStorage == null) {
            Log.error(TAG, "getHwPostStorage sHwPostStorage == null");
        }
        return postStorage;
    }

    public static CameraController initCameraController(Context context, DeviceEventHubInterface eventHub, CameraDependencyInterface dependency) {
        // Creates a new controller on every call; nothing is cached here.
        return CameraServiceFactory.createInstance(context, eventHub, dependency);
    }

    public static void updateHwCameraAbility(Context context) {
        Log updateLog = Log.begin(TAG, "updateHwCameraAbility");
        Log clearLog = Log.begin(TAG, "clear default camera characteristics");
        // If no instance exists yet, this first creates one from the application context, only to
        // clear it before it is replaced.
        getCameraAbility().clearDefaultCameraCharacteristics();
        clearLog.end();
        // The replacement is made under the same lock as lazy creation, so a concurrent first
        // access cannot overwrite it with an instance built from the application context.
        synchronized (CAMERA_ABILITY_ACCESS_LOCK) {
            cameraAbility = CameraServiceFactory.createCameraAbility(context);
        }
        updateLog.end();
    }
}
