/*
 * Builds the force-touch shortcut list for the camera icon. A lazily filled list of modes holds,
 * for each shortcut, a camera id, a mode class name, an icon and a title. Each mode becomes one
 * QuickAction. Its PendingIntent starts CameraActivity in a fresh task, with the camera id, the
 * mode and a force-touch marker passed as extras.
 */
package com.huawei.camera.controller;

import com.huawei.camera.R;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.huawei.android.quickaction.ActionIcon;
import com.huawei.android.quickaction.QuickAction;
import com.huawei.android.quickaction.QuickActionService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * force touch quick action service.
 */
public class ForceTouchQuickActionService extends QuickActionService {

    private static final String TAG = "OSGI_NCAM_" + CameraApi2Module.class.getSimpleName();
    private List<Mode> mModes;

    /**
     * Plain value holder for one shortcut entry; onGetQuickActions reads its fields directly.
     */
    private static class Mode {
        /*
         * camera id.
         */
        private String stringId;

        /*
         * mode.
         */
        private String mode;

        /*
         * icon.
         */
        private int iconId;

        /*
         * title.
         */
        private String title;

        public Mode(String id, String mode, int icon, String title) {
            stringId = id;
            this.mode = mode;
            iconId = icon;
            this.title = title;
        }
    }

    /**
     * Fills mModes only on the first call; later calls keep the cached list, so titles are read
     * from resources once and keep the resulting strings.
     */
    private void initModes() {
        if (mModes != null) {
            return;
        }
        mModes = new ArrayList<Mode>();
        // The characteristics of camera 0 are used only to pick the title of the white-black
        // entry.
        SilentCameraCharacteristics cameraCharacteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(0);
        // The beauty entry uses camera id "1", while every other entry uses "0".
        mModes.add(new Mode("1", "com.huawei.camera2.mode.beauty.BeautyMode", R.drawable.force_touch_beauty,
                this.getResources().getString(R.string.mode_beauty_selfie)));
        mModes.add(new Mode("0", "com.huawei.camera2.mode.video.VideoMode", R.drawable.force_touch_video,
                this.getResources().getString(R.string.mode_video)));
        // Both branches add the same mode class and icon; only the title string differs.
        if (CameraUtil.isCameraVirtualMonoSupported(cameraCharacteristics)) {
            mModes.add(new Mode("0", "com.huawei.camera2.mode.whiteblack.WhiteBlackMode", R.drawable.force_touch_white_black,
                    this.getResources().getString(R.string.mode_white_black)));
        } else {
            mModes.add(new Mode("0", "com.huawei.camera2.mode.whiteblack.WhiteBlackMode", R.drawable.force_touch_white_black,
                    this.getResources().getString(R.string.mode_black_white)));
        }
        mModes.add(new Mode("0", "com.huawei.camera2.mode.prophoto.ProPhotoMode", R.drawable.force_touch_pro_photo,
                this.getResources().getString(R.string.mode_pro)));
    }

    @Override
    public List<QuickAction> onGetQuickActions(ComponentName targetActivityName) {
        Log.begin(TAG, "onGetQuickActions");
        Log.d(TAG, "force touch,onGetQuickActions begin");
        initModes();
        ComponentName componentName = new ComponentName(this, CameraActivity.class);
        int sizeValue = mModes.size();
        List<QuickAction> list = new ArrayList<>();
        for (int i = 0; i < sizeValue; i++) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("force_touch_tag", "force_touch_tag");
            bundle.putString("cameraId", mModes.get(i).stringId);
            bundle.putString("mode", mModes.get(i).mode);
            intent.putExtras(bundle);
            intent.setComponent(componentName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The loop index is the request code, so each entry gets its own PendingIntent; Intent
            // equality ignores extras, so with one shared code the four intents would match and
            // share one PendingIntent.
            PendingIntent pi = PendingIntent.getActivity(this, i, intent, 0);
            // An entry whose PendingIntent is null is dropped, so the returned list can be shorter
            // than mModes.
            if (pi != null) {
                IntentSender sender = pi.getIntentSender();
                list.add(new QuickAction(mModes.get(i).title, ActionIcon.createWithResource(this,
                        mModes.get(i).iconId), componentName, sender));
            }
        }
        Log.d(TAG, "force touch,onGetQuickActions end");
        Log.end(TAG, "onGetQuickActions");
        return list;
    }

}
