/*
 * Dialog click listener that opens a market deep link with an ACTION_VIEW intent, using the
 * context from the function environment given at construction.
 */
package com.huawei.camera2.shared.story;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

final class MarketLaunchListener implements DialogInterface.OnClickListener {
    final FunctionEnvironmentInterface fei;

    MarketLaunchListener(final FunctionEnvironmentInterface fei) {
        this.fei = fei;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = fei.getContext();
        // The link is a fixed string, so every click opens the same market page.
        String url = "market://com.huawei.appmarket.applink?appId=APP_ID_PLACEHOLDER";
        Log.info("l", "start launch market:" + url);
        Uri uri = Uri.parse(url);
        // Starting goes through SecurityUtil.safeStartActivity instead of calling
        // context.startActivity directly.
        SecurityUtil.safeStartActivity(context,new Intent(Intent.ACTION_VIEW, uri));
    }
}
