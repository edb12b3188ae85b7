/*
 * Mirrors the device ringer mode into MuteParameter. While registered, each ringer-mode broadcast
 * reads the current mode from AudioManager and writes a system-mute flag into the camera context.
 * initialize and release register and unregister the receiver at most once each, tracked by
 * mIsBroadcastRegistered. Both do nothing when the customization object reports that mute ignores
 * volume.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.MuteParameter;
import com.huawei.camera.util.HwCameraCustUtils;
import com.huawei.camera.util.HwCustCustomConfigurationUtil;

/**
 * Monitor the change of system mute mode
 *
 */
public class SystemMuteChangeReceiver {
    private Activity mActivity;

    private CameraContext mCameraContext;

    private boolean mIsBroadcastRegistered = false;

    private BroadcastReceiver mSystemMuteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The mode is read from the activity's AudioManager rather than from the intent's
            // extras.
            int ringerMode = (((AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE))
                    .getRingerMode());
            // silent or vibrate counts as mute
            boolean isMute = ringerMode == 0 || ringerMode == 1;
            updateSystemMute(isMute);
        }
    };

    private IntentFilter mSystemMuteFilter = new IntentFilter(
            AudioManager.RINGER_MODE_CHANGED_ACTION);

    /**
     * Null when the extension API is unavailable, in which case the mute-ignore check is skipped
     * and the receiver is always used.
     */
    HwCustCustomConfigurationUtil cust;

    /**
     * The activity must be a CameraActivity, since its camera context is captured here.
     */
    public SystemMuteChangeReceiver(Activity activity) {
        mActivity = activity;
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        try {
            cust = (HwCustCustomConfigurationUtil) HwCameraCustUtils
                    .createObj(HwCustCustomConfigurationUtil.class);
        } catch (NoExtAPIException e) {
            cust = null;
        }
    }

    public void initialize() {
        if (cust != null && cust.isMuteIgnoreVolume(mActivity)) {
            return;
        }
        if (!mIsBroadcastRegistered) {
            mActivity.registerReceiver(mSystemMuteReceiver, mSystemMuteFilter);
            mIsBroadcastRegistered = true;
        }
    }

    public void release() {
        // Uses the same check as initialize, so with this configuration neither method touches
        // registration and the two stay balanced.
        if (cust != null && cust.isMuteIgnoreVolume(mActivity)) {
            return;
        }
        if (mIsBroadcastRegistered) {
            mActivity.unregisterReceiver(mSystemMuteReceiver);
            mIsBroadcastRegistered = false;
        }
    }

    /**
     * Writes the flag into the shared MuteParameter and stores the parameter back into the
     * context.
     */
    private void updateSystemMute(boolean isMute) {
        MuteParameter mute = mCameraContext.getParameter(MuteParameter.class);
        mute.setSystemMute(isMute);
        mCameraContext.setParameter(mute, true);
    }
}
