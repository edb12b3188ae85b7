/*
 * Stand-in for com.huawei.uikit.hwresources.utils.HwWidgetInstantiator of the maker's UI kit: creates the flavour of
 * a widget that suits the device (phone, car…).
 */
package com.huawei.uikit.hwresources.utils;

import android.content.Context;
import android.util.Log;

/**
 * Creates a widget of the flavour suiting the device. This app runs as a phone app: the phone flavour of a widget
 * lives in the "phone" package beside the generic one.
 */
public final class HwWidgetInstantiator {
    private static final String TAG = "HwWidgetInstantiator";

    private static final String UIKIT_PACKAGE = "com.huawei.uikit.";

    private static final String PHONE_FLAVOUR = "phone.";

    private static final int TYPE_PHONE = 1;

    private HwWidgetInstantiator() {
    }

    /**
     * Returns the device type: the given phone default, as this app runs on phones.
     *
     * @param context the context
     * @param defaultType the type when none is configured
     * @param phoneType the phone type
     * @return the type
     */
    public static int getCurrentType(Context context, int defaultType, int phoneType) {
        return defaultType;
    }

    /**
     * Returns the name of the widget class for the device type: the phone flavour when that class is present, else
     * the generic class.
     *
     * @param context the context
     * @param widgetClass the generic class
     * @param type the device type
     * @return the class name
     */
    public static String getDeviceClassName(Context context, Class<?> widgetClass, int type) {
        String name = widgetClass.getName();
        if (type != TYPE_PHONE || !name.startsWith(UIKIT_PACKAGE)) {
            return name;
        }
        String phoneName = UIKIT_PACKAGE + PHONE_FLAVOUR + name.substring(UIKIT_PACKAGE.length());
        try {
            Class.forName(phoneName, false, widgetClass.getClassLoader());
            return phoneName;
        } catch (ClassNotFoundException e) {
            return name;
        }
    }

    /**
     * Creates a widget of the named class through its (Context) constructor.
     *
     * @param context the context
     * @param className the class name
     * @param expected the class the widget must be
     * @return the widget, or null when it cannot be created
     */
    public static Object instantiate(Context context, String className, Class<?> expected) {
        try {
            Class<?> clazz = Class.forName(className, true, expected.getClassLoader());
            if (!expected.isAssignableFrom(clazz)) {
                return null;
            }
            return clazz.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create " + className + ": " + e.getMessage());
            return null;
        }
    }
}
