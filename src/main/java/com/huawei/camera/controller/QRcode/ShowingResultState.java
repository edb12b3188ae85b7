/*
 * Holds a decoded result while it is shown. On resume it writes the raw result, its type resource
 * id and a showing flag into QrCodeParameter; on pause it clears the flag. Both an invalidating
 * event and the result view hiding switch the controller back to IdleState.
 */
package com.huawei.camera.controller.QRcode;

import com.huawei.camera.model.parameter.menu.QrCodeParameter;

public class ShowingResultState extends BaseState{
    private static final String TAG = "CAMERA3_" + ShowingResultState.class.getSimpleName();

    private Object mRawResult;
    private int mResultType;

    public ShowingResultState(QRCodeDecodeController QRCodeDecodeController, Object rawResult, int resultType){
        super(QRCodeDecodeController);
        this.mRawResult = rawResult;
        this.mResultType = resultType;
    }

    @Override
    public void onResume() {
        QrCodeParameter qrCodeParameter = mCameraContext.getParameter(QrCodeParameter.class);
        qrCodeParameter.setRawResult(mRawResult);
        qrCodeParameter.setQRCodeType(mResultType);
        qrCodeParameter.setShowingResult(true);
        // Applying with true sets the parameter at once, so observers of QrCodeParameter receive
        // the result while this state is active.
        mCameraContext.setParameter(qrCodeParameter, true);
    }

    @Override
    public void onPause() {
        QrCodeParameter qrCodeParameter = mCameraContext.getParameter(QrCodeParameter.class);
        qrCodeParameter.setShowingResult(false);
        mCameraContext.setParameter(qrCodeParameter, true);
    }

    @Override
    public void onParameterInvalid() {
        // onDecodeStateChanged calls this state's onPause before IdleState resumes, so the showing
        // flag is cleared first.
        if(mQRCodeDecodeController != null){
            mQRCodeDecodeController.onDecodeStateChanged(new IdleState(mQRCodeDecodeController));
        }
    }

    @Override
    public void onQRCodeResultDisappear(){
        if(mQRCodeDecodeController != null){
            mQRCodeDecodeController.onDecodeStateChanged(new IdleState(mQRCodeDecodeController));
        }
    }
}
