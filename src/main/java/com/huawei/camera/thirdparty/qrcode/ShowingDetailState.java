/*
 * Launches the detail screen with the decode result under the "result" extra, then waits; only
 * goToIdle leads out of this state. The result must be Serializable, or the cast fails.
 */
package com.huawei.camera.thirdparty.qrcode;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.camera.util.Log;

import java.io.Serializable;

/**
 * The state indicates a qr code's detail is showing.
 */
public class ShowingDetailState extends QrCodeState {

    public ShowingDetailState(final QrCodeActivity activity, final QrCodePreview preview, final Object data) {
        Log.d(TAG, "enter ShowingDetailState");
        mActivity = activity;
        mPreview = preview;
        
        Intent intent = new Intent("com.huawei.zxing.resultdispatch.QrcodeDetailActivity");
        Bundle bundle = new Bundle();
        bundle.putSerializable("result", (Serializable) data);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    @Override
    public boolean goToIdle() {
        mActivity.onQrCodeStateChanged(new IdleState(mActivity, mPreview));
        return true;
    }

}
