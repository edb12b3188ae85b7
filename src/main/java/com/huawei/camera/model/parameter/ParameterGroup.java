package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is used to manage all the parameters that should be taken care of in the {@link #updateParameter()}
 * method. Parameters that are not added to this group will be ignored by the method.
 *
 */
public class ParameterGroup {

    /**
     * Classes in mClassList are refreshed from the context's own parameter; entries in
     * mParameterList push a stored value.
     */
    private CameraContext mCameraContext;
    private List<Class> mClassList;
    private Map<Class<? extends Parameter>, Parameter> mParameterList;

    public ParameterGroup(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        // Copy-on-write allows add or remove while updateParameter iterates.
        mClassList = new CopyOnWriteArrayList<Class>();
        mParameterList = new HashMap<Class<? extends Parameter>, Parameter>();
    }

    /**
     * Add a parameter to this group. If the same key already exists, it will replace it.
     *
     * @param klass key class
     */
    public void add(Class klass) {
        // A class is kept in only one of the two collections.
        mParameterList.remove(klass);
        mClassList.add(klass);
    }

    /**
     * Add a parameter to this group. If the same key already exists, it will replace it.
     *
     * @param klass key class.
     * @param parameter  {@link Parameter}
     */
    public void add(Class klass, Parameter parameter) {
        // Replaces any class-only entry so the class is not notified twice.
        mClassList.remove(klass);
        mParameterList.put(klass, parameter);
    }

    /**
     * Mark a parameter should be ignored in {@link #updateParameter()} method. If the same key already
     * exists, it will replace it.
     *
     * @param klass key class.
     */
    public void addIgnored(Class klass) {
        mClassList.remove(klass);
        mParameterList.remove(klass);
        // The placeholder marks the class as skipped while keeping it known to getParameter and
        // notifyParameterChanged.
        mParameterList.put(klass, new IgnoredParameter(mCameraContext));
    }

    /**
     * Remove the parameter from group.
     *
     * @param klass key class.
     */
    public void remove(Class klass) {
        mClassList.remove(klass);
        mParameterList.remove(klass);
    }

    /**
     * Update all the parameters in this group.
     */
    public void updateParameter() {
        for (Class klass : mClassList) {
            Parameter parameter = mCameraContext.getParameter(klass);
            // A null source tells the parameter to notify with its current value, without applying
            // to the device.
            parameter.notify(null, false);
        }

        for (Iterator<Map.Entry<Class<? extends Parameter>, Parameter>> it = mParameterList.entrySet().iterator();
                it.hasNext(); ) {
            Map.Entry<Class<? extends Parameter>, Parameter> entry = it.next();

            Parameter p1 = entry.getValue();
            // Null or ignored entries are skipped, so nothing is notified for them.
            if (p1 == null || p1 instanceof IgnoredParameter) {
                continue;
            }

            // Pushes the stored value into the live context parameter without applying to the
            // device.
            mCameraContext.getParameter(entry.getKey()).notify(p1, false);
        }
    }
    /**
     * Returns null for classes added without a value; an ignored class returns its
     * IgnoredParameter.
     */
    public <T extends Parameter> T getParameter(Class<T> klass) {
        return (T) mParameterList.get(klass);
    }

    /**
     * notify Parameter.
     * @param parameter parameter for notify.
     * @param applyToDeviceImmediately is true or false.
     */
    public void notifyParameterChanged(Parameter parameter, boolean applyToDeviceImmediately) {
        // Only parameters the group does not hold notify; held or ignored ones stay silent until
        // updateParameter.
        Parameter p = mParameterList.get(parameter.getClass());
        if (p == null) {
            parameter.notify(parameter, applyToDeviceImmediately);
        }
    }
}
