package com.huawei.camera.model.parameter;

/**
 * This is the basic interface of camera parameters. It defines the methods of operating a camera parameter.
 * User should use {@link ParameterGroup} to have the management of a group of parameters.
 *
 */
public interface Parameter<T> {

    /**
     * get the parameter value.
     * @return value.
     */
    T get();

    /**
     * set parameter.
     * @param value set value.
     */
    void set(T value);

    /**
     * init The method of initializing.
     */
    void init();

    /**
     * onDestroy Do some necessary cleanup when this parameter will be released.
     */
    void onDestroy();

    /**
     * onPause do something if necessary when camera is pause.
     */
    void onPause();

    /**
     * onResume do something if necessary when camera is resume.
     */
    void onResume();

    /**
     * add parameter changed listener.
     * @param listener listener.
     */
    void addParameterChangedListener(ParameterChangedListener listener);

    /**
     * update parameter. If setDeviceImmediately is true, this parameter change
     * will take effect immediately.
     * @param parameter updated parameter.
     * @param setDeviceImmediately is true or false.
     */
    void update(Parameter<T> parameter, boolean setDeviceImmediately);

    /**
     * notify parameter changed.
     * @param parameter updated parameter.
     * @param applyToDeviceImmediately is true or false.
     */
    void notify(Parameter<T> parameter, boolean applyToDeviceImmediately);
}
