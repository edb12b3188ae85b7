/*
 * MenuUtils holds static helpers that resolve a menu preference key through the ParameterManager
 * of a CameraActivity's camera context. inflateMenu creates the preference's UI class by
 * reflection, passing the context and the preference to its constructor. getMenuParameter returns
 * the camera context's parameter instance for the preference's parameter class. Both helpers
 * require the context to be a CameraActivity.
 */
package com.huawei.camera.menu;

import android.content.Context;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

import java.lang.reflect.Constructor;

/**
 * Some tool functions.
 */
public class MenuUtils {
    private static final String TAG = "CAMERA3_" + MenuUtils.class.getSimpleName();
    /**
     * Every UI class must declare a public constructor with exactly this (Context, MenuPreference)
     * signature, because getConstructor finds only public ones.
     */
    private static final Class<?>[] CTOR_SIGNATURE = { Context.class, MenuPreference.class };

    /**
     * Inflate menu by key.
     *
     * @param context camera activity context
     * @param menuPreferenceKey menu preference key
     * @return menu ui
     */
    public static MenuUi inflateMenu(Context context, String menuPreferenceKey) {
        CameraActivity cameraActivity = (CameraActivity) context;
        CameraContext cameraContext = cameraActivity.getCameraContext();
        MenuUi menuUi = null;
        ParameterManager parameterManager = cameraContext.getParameterManager();
        MenuPreference menuInfo = parameterManager.findMenuPreferenceByKey(menuPreferenceKey);
        AssertUtil.Assert(menuInfo != null, "can not find MenuPreference for key " + menuPreferenceKey);

        Class uiClass = menuInfo.getUiClass();
        AssertUtil.Assert(uiClass != null,
                "can not getUiClass(" + menuInfo.getUiClassName() + ") for MenuPreference key "
                        + menuPreferenceKey);

        // Any failure here is logged and leaves the result null, so callers must handle a null
        // MenuUi. Failures include a missing constructor, an exception inside the constructor, or
        // a class that is not a MenuUi.
        try {
            Constructor<?> ctor = uiClass.getConstructor(CTOR_SIGNATURE);
            // The context and preference are passed in the same order as CTOR_SIGNATURE.
            menuUi = (MenuUi) ctor.newInstance(new Object[] { context, menuInfo });
        } catch (Exception e) {
            Log.e(TAG, "inflateMenu(" + menuPreferenceKey + ") error got Exception:", e);
        }
        return menuUi;

    }

    /**
     * Get menu parameter by key.
     *
     * @param context camera activity context
     * @param menuPreferenceKey menu preference key
     * @return menu parameter
     */
    public static MenuParameter getMenuParameter(Context context, String menuPreferenceKey) {
        CameraActivity cameraActivity = (CameraActivity) context;
        CameraContext cameraContext = cameraActivity.getCameraContext();
        ParameterManager parameterManager = cameraContext.getParameterManager();
        MenuPreference menuInfo = parameterManager.findMenuPreferenceByKey(menuPreferenceKey);
        AssertUtil.Assert(menuInfo != null, "can not find MenuPreference for key "
                                 + menuPreferenceKey);
        Class parameterClass = menuInfo.getParameterClass();
        // The cast assumes the parameter registered for this class is a MenuParameter.
        return (MenuParameter) cameraContext.getParameter(parameterClass);
    }
}
