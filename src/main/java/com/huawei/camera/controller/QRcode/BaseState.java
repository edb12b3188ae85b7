package com.huawei.camera.controller.QRcode;

import com.huawei.camera.model.CameraContext;

/**
 * QRCode recognition base state class, provider method to initialize QRCode decode controller and camera context, all default implements to do nothing.
 */
public abstract class BaseState {
    /**QRCode decode controller*/
    public QRCodeDecodeController mQRCodeDecodeController;

    /**Camera context*/
    protected CameraContext mCameraContext;

    /**
     * Construction method for the state class.
     *
     * @param controller The QRCode recognition controller.
     */
    protected BaseState(QRCodeDecodeController controller) {
        // The controller must already hold its camera context, since subclasses read
        // mCameraContext in their constructors.
        mQRCodeDecodeController = controller;
        mCameraContext = mQRCodeDecodeController.getCameraContext();
    }

    /**
     * Activity pause callback.
     */
    public void onPause() {

    }
    /**
     * Activity resume callback.
     */
    public void onResume() {

    }

    /**
     * Start QRCode scan callback.
     */
    public void onQRCodeScanningStart() {
    }

    /**
     * Stop show QRCode result callback.
     */
    public void onQRCodeResultDisappear() {
    }

    /**
     * Successfully decoded QRCode.
     *
     * @param data decoded QRCode result.
     * @param decodedResultType type of the decoded result.
     */
    public void onDecodeSuccess(final Object data, final int decodedResultType) {
    }

    /**
     * Failed to decoded QRCode.
     *
     * @param ticks tick of the scan that failed.
     */
    public void onDecodeFail(final int ticks) {
    }

    /**
     * Called when a parameter needed by the state is no longer valid; the default does nothing.
     */
    public void onParameterInvalid() {
    }
}
