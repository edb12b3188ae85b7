/*
 * Static factory that puts the concrete camera service, camera ability, extend-command and
 * post-storage classes behind their interfaces. Each method builds a new object on every call, and
 * nothing is cached or shared between calls.
 */
package com.huawei.camera2.camerafactory;

import android.content.Context;

import app.camera.CameraServiceImpl;

import com.huawei.camera2.ability.CameraAbilityInterface;
import com.huawei.camera2.ability.CameraAbilityImpl;
import com.huawei.camera2.ability.HwExtendCommandImpl;
import com.huawei.camera2.ability.HwPostStorageImpl;
import com.huawei.camera2.ability.HwExtendCommandInterface;
import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;

/**
 * create CameraController
 *
 */
public class CameraServiceFactory {
    /**
     * Private, so the class is used only through its static methods.
     */
    private CameraServiceFactory() {
    }

    /**
     * create CameraController
     * @param context context
     * @param dehi dehi
     * @param cdi cdi
     * @return CameraController
     */
    public static CameraController createInstance(Context context, DeviceEventHubInterface dehi,
                                                  CameraDependencyInterface cdi) {
        // The context and both interfaces go straight to the CameraServiceImpl constructor, with
        // no check on any argument here.
        return new CameraServiceImpl(context, dehi, cdi);
    }

    /**
     * create CameraAbilityInterface
     * @param context context
     * @return CameraAbilityInterface
     */
    public static CameraAbilityInterface createCameraAbility(Context context) {
        // A new ability object on each call, so two calls never share state.
        return new CameraAbilityImpl(context);
    }

    /**
     * create HwExtendCommandInterface
     * @return HwExtendCommandInterface
     */
    public static HwExtendCommandInterface createHwExtendCommand() {
        // Unlike createCameraAbility, this needs no context, since HwExtendCommandImpl is built
        // with no arguments.
        return new HwExtendCommandImpl();
    }

    /**
     * create HwPostStorageInterface
     * @return HwPostStorageInterface
     */
    public static HwPostStorageInterface createHwPostStorage() {
        return new HwPostStorageImpl();
    }
}
