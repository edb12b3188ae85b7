package com.huawei.camera.model.parameter;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The default implementation of Parameter, holding the value, the registered
 * listeners and the CameraContext.
 * 
 * @param <T>
 *            The value type of this parameter deals with
 */
public abstract class AbstractParameter<T> implements Parameter<T> {
    protected T mValue;
    /**
     * Copy-on-write list, so notify() can iterate while listeners are added or removed during
     * dispatch without a ConcurrentModificationException.
     */
    private List<ParameterChangedListener> mParameterChangedListenerList = new CopyOnWriteArrayList<ParameterChangedListener>();
    protected CameraContext mCameraContext;

    /**
     * Create AbstractParameter object
     * 
     * @param cameraContext
     *            The camera context for event dispatching
     */
    public AbstractParameter(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        // Every parameter starts with the CameraContext registered as a listener, so the context
        // must also be a CameraManager or this cast throws ClassCastException.
        addParameterChangedListener((CameraManager) cameraContext);
    }

    /**
     * Get the parameter of this parameter
     * 
     * @return The value of this parameter
     */
    public T get() {
        return mValue;
    }

    /**
     * Get the supported parameters of this parameter from CameraDevice
     * 
     * @return The supported parameters
     */
    public List<String> getSupportedValues() {
        // Base default: no supported list; subclasses that query the device override this.
        return null;
    }

    /**
     * Get the default parameter of this parameter from CameraDevice
     * 
     * @return The default parameter
     */
    public String getDeviceDefaultValue() {
        return null;
    }

    /**
     * Store the parameter to this parameter.
     * 
     * @param value
     *            The parameter to store
     */
    public void set(T value) {
        mValue = value;
    }

    /**
     * Restore the parameter to default or uninitialized
     * 
     * @return If true, attempt to reapply the parameter later
     */
    public boolean restore() {
        // Base default: nothing to reapply later.
        return false;
    }

    /**
     * The value of target parameter will be used for this parameter to notify
     * parameter changing
     * 
     * @param target
     *            The parameter data to copy from
     */
    public void update(Parameter<T> target, boolean setToDeviceImmediately) {
        // Updating with itself skips the copy, but the change is still reported to the context.
        if (target != this) {
            set(target.get());
        }
        // Always reported, even when the copied value equals the current one.
        mCameraContext.notifyParameterChanged(this, setToDeviceImmediately);
    }

    /**
     * Notify all the registered listeners with the specified parameter, or
     * with this parameter if none is given. Do not call this method from
     * {@link ParameterChangedListener#onParameterChanged} , otherwise it may
     * cause dead recursion.
     * 
     * @param notified
     *            The parameter data to notify
     * @param setToDeviceImmediately Indicate whether this parameter should be 
     *                               set to device immediately
     */
    public void notify(Parameter<T> notified, boolean setToDeviceImmediately) {
        for (ParameterChangedListener listener : mParameterChangedListenerList) {
            // A null argument reports this parameter itself as the changed one.
            listener.onParameterChanged((notified == null) ? this : notified, setToDeviceImmediately);
        }
    }
    
    /**
     * Initialize the status of this object.
     */
    public void init() {
    	
    }
    
    /**
     * Indicate whether this parameter need to be written to device
     * while resuming from sleep.
     * @return true if parameter is protected, false otherwise.
     */
    public boolean isProtected() {
    	return false;
    }
    
    /**
     * Indicate that this parameter should be written to device
     */
    public void protect() {
    	
    }
    
    /**
     * Indicate that this parameter need not be written to device
     */
    public void unprotect() {
    	
    }
    
    /**
     * Free all the resources held by this parameter
     */
    public void onDestroy() {}
    
    /**
     * Do the needed operations when the camera resumes
     */
    public void onResume() {}
    
    /**
     * Free all the CameraDevice resources in onPause() of this parameter
     */
    public void onPause() {}
    /**
     * Add a parameter listener to the listener list
     * 
     * @param listener
     *            The listener to add
     */
    public void addParameterChangedListener(ParameterChangedListener listener) {
        // Keeps each listener at most once, so a repeated add does not cause double notification.
        if (!mParameterChangedListenerList.contains(listener)) {
            mParameterChangedListenerList.add(listener);
        }
    }

    /**
     * Remove a parameter change listener from the listener list
     * 
     * @param listener
     *            The listener to remove
     */
    public void removeParameterChangedListener(
            ParameterChangedListener listener) {
        // Removing a listener that was never added has no effect.
        mParameterChangedListenerList.remove(listener);
    }
}
