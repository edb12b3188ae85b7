/*
 * Start task that only passes its type code up to the base class.
 */
package com.huawei.camera2.impl.cameraservice.startcameratask;

class StartTaskNormal extends AbstractStartTask {
    public StartTaskNormal(int type) {
        super(type);
    }
}
