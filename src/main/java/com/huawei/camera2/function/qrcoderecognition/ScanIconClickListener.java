/*
 * Reports a tapped scan icon to its page. The guidance page gives each icon its own listener
 * holding that code's map entry, and a click forwards the entry's key to the page's touch-down
 * listener when one is set.
 */
package com.huawei.camera2.function.qrcoderecognition;

import android.view.View;
import android.widget.ImageView;

import com.huawei.camera2.utils.Log;

import java.util.Map;

final class ScanIconClickListener implements View.OnClickListener {
    final QRCodeGuidanceFullPage page;
    final ImageView icon;
    final Map.Entry entry;

    ScanIconClickListener(QRCodeGuidanceFullPage qrCodeGuidanceFullPage, ImageView button, Map.Entry entry) {
        this.page = qrCodeGuidanceFullPage;
        this.icon = button;
        this.entry = entry;
    }

    @SuppressWarnings("checkstyle:AnonInnerLength")
    @Override
    public void onClick(View view) {
        Log.debug("QRCodeGuidanceFullPage", "showScanIcon onClick flag:" + icon.getTag());
        if (page.touchDownListener != null) {
            // The raw entry's key is cast to String, which matches the String-keyed map the page
            // builds the entries from.
            page.touchDownListener.onTouchDown((String) entry.getKey());
        }
    }
}
