/*
 * Closes the guidance page when the button it is attached to is tapped, by calling the page's
 * hide, which also stops icon animations and clears the images.
 */
package com.huawei.camera2.function.qrcoderecognition;

import android.view.View;

import com.huawei.camera2.utils.Log;

final class BackButtonClickListener implements View.OnClickListener {
    final QRCodeGuidanceFullPage page;

    BackButtonClickListener(QRCodeGuidanceFullPage qrCodeGuidanceFullPage) {
        this.page = qrCodeGuidanceFullPage;
    }

    @SuppressWarnings("checkstyle:AnonInnerLength")
    @Override
    public void onClick(View view) {
        Log.debug("QRCodeGuidanceFullPage", "onClick back");
        page.hide();
    }
}
