package com.huawei.camera.controller.QRcode;

/**
 * QRCode Idle state  class, wait start scanning the QRCode.
 */
public class IdleState extends BaseState {

    private static final String TAG = "CAMERA3_" + IdleState.class.getSimpleName();

    public IdleState(QRCodeDecodeController controller) {
        super(controller);
    }

    /**
     * Start scanning callback, switches to the decoding state.
     */
    @Override
    public void onQRCodeScanningStart() {
        // Every scan start builds a fresh DecodingState, so its retry count and tick start at
        // zero.
        mQRCodeDecodeController.onDecodeStateChanged(new DecodingState(mQRCodeDecodeController));
    }
}
