/*
 * Holds the state of a QR code scan next to the menu value: the raw decode result as an untyped
 * object, an integer code type, and whether a result is currently on screen. The setters and
 * getters do no checks, so the result is null, the type 0 and the flag false until set.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

/**
 * <!-- QR Code parameter for QR Code Scan. -->
 */
public class QrCodeParameter extends AbstractMenuParameter {

    private Object mRawResult;

    private int mQRCodeType;

    private boolean mIsShowingResult;

    public QrCodeParameter(CameraContext cameraContext) {
        super(cameraContext);

    }

    public void setRawResult(Object result) {
        mRawResult = result;
    }

    public Object getRawResult() {
        return mRawResult;
    }

    public void setQRCodeType(int type) {
        mQRCodeType = type;
    }

    public int getQrCodeType() {
        return mQRCodeType;
    }

    public void setShowingResult(boolean isShow) {
        mIsShowingResult = isShow;
    }

    public boolean isShowingResult() {
        return mIsShowingResult;
    }
}
