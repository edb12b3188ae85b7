/*
 * Turns an intent that DeepLinkCaptureController recognizes as coming from the bot into a
 * still-image capture intent for this app's camera activity, then closes its own task. Both
 * onCreate and onNewIntent wrap the incoming intent in a SafeIntent and pass it to handleIntent,
 * so each delivery is handled the same way. When the keyguard is securely locked, the secure
 * camera activity is the target instead of the normal one.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.secure.android.common.intent.SafeIntent;

public class BotResponseActivity extends Activity {
    private static final String TAG = "BotResponseActivity";

    private void handleIntent(SafeIntent safeIntent) {
        // There are three outcomes. An unrecognized intent is logged and the activity is finished
        // at the end, a recognized one without data is finished at once, and only a recognized one
        // with data is forwarded.
        if (!DeepLinkCaptureController.isMireNoIntent(safeIntent)) {
            Log.error(TAG, "not called from bot");
        } else if (safeIntent.getData() == null) {
            Log.error(TAG, "the intent has no data");
            SecurityUtil.safeFinishActivity(this);
            return;
        } else {
            Intent newIntent = new Intent();
            // The incoming data URI is the only thing copied to the new intent; extras are not
            // carried over.
            newIntent.setData(safeIntent.getData());
            Context applicationContext;
            Class cls;
            if (ActivityUtil.isKeyguardSecureLock(this)) {
                newIntent.setAction("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                applicationContext = getApplicationContext();
                cls = SecureCameraActivity.class;
            } else {
                newIntent.setAction("android.media.action.STILL_IMAGE_CAMERA");
                applicationContext = getApplicationContext();
                cls = CameraActivity.class;
            }
            newIntent.setClass(applicationContext, cls);
            // The bot flag is set before the start and reset only if the start throws
            // ActivityNotFoundException, so it stays set for the camera activity that was
            // launched.
            ActivityUtil.setFromBotV2(true);
            newIntent.addFlags(8388608);
            newIntent.addFlags(268435456);
            newIntent.addFlags(536870912);
            newIntent.addFlags(67108864);
            newIntent.addFlags(32768);
            newIntent.setPackage("com.huawei.camera");
            try {
                startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                ActivityUtil.setFromBotV2(false);
                Log.error(TAG, CameraUtil.getExceptionMessage(e));
            }
            // finishAffinity runs whether or not the start succeeded, closing this activity and
            // the ones below it in the same task that share its affinity.
            finishAffinity();
            return;
        }
        SecurityUtil.safeFinishActivity(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Log.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        handleIntent(new SafeIntent(getIntent()));
    }

    @Override
    protected final void onDestroy() {
        Log.info(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        Log.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        handleIntent(new SafeIntent(intent));
    }

    @Override
    protected final void onPause() {
        Log.info(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected final void onResume() {
        Log.info(TAG, "onResume");
        super.onResume();
    }
}
