/*
 * Drives stereo audio recording for the camera by sending key=value parameter strings, either
 * through a client object obtained by reflection or through the platform AudioManager. The
 * constructor resolves the client and its methods once. isStereoServiceAvailable caches the
 * client's supported-scene reply, which the open and close paths read later. onCameraOpened and
 * onOrientationChanged record the camera facing and orientation that openStereo turns into a
 * main-mic-is-left flag. A stereo-opened flag makes openStereo and closeStereo act only when the
 * state actually changes.
 */
package com.huawei.camera2.function.stereo;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public class StereoController
{
    private static final String TAG = "StereoController";

    private Context mContext;
    private AudioManager audioManager;
    /**
     * Stays null, along with the Method fields and the instance, when the class lookup fails;
     * later calls through them then throw NullPointerException inside a catch, or are skipped by a
     * null check.
     */
    private Class<?> mAudioAlgoClientClass = null;
    private Method mUnbindServiceMethod = null;
    private Method mBindServiceMethod = null;
    private Object mAudioAlgoClientInstance = null;

    private Method mGetParameterMethod = null;
    private Method mSetParameterMethod = null;

    /**
     * Degrees as last passed to onOrientationChanged; -1 until the first call, which makes
     * openStereo pick "false" for main-mic-is-left on either camera.
     */
    private int orientation = -1;
    private boolean isBackCamera = true;
    private boolean isStereoOpened = false;
    /**
     * Cached reply to the RECORD_SUPPORTEDSCENE query, filled only by isStereoServiceAvailable;
     * the K3 open and close paths send nothing while it is null or lacks "video" or "off".
     */
    private String supportScene = null;

    public StereoController(Context context)
    {
        mContext = context;
        try
        {
            mAudioAlgoClientClass = Class.forName("com.huawei.audioalgo.AudioAlgoClient");
            mAudioAlgoClientInstance = mAudioAlgoClientClass.getConstructor().newInstance();
            mBindServiceMethod = mAudioAlgoClientClass.getMethod("bindService", Context.class);
            mUnbindServiceMethod = mAudioAlgoClientClass.getMethod("unbindService", Context.class);
            mGetParameterMethod = mAudioAlgoClientClass.getMethod("getParameter", String.class);
            mSetParameterMethod = mAudioAlgoClientClass.getMethod("setParameter", String.class);
        }
        catch (Exception e)
        {
            Log.w(TAG, "warning: " + e);
        }
        catch (UnsatisfiedLinkError err)
        {
            Log.d(TAG, "Error while construct AudioAlgoClient. " + err.getMessage());
        }

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onCameraOpened(SilentCameraCharacteristics characteristics)
    {
        this.isBackCamera = !CameraUtil.isFrontCamera(characteristics);
    }

    public void onOrientationChanged(int orientation)
    {
        this.orientation = orientation;
    }

    public synchronized boolean isStereoServiceAvailable()
    {
        // The build-time switch is checked first, so a disabled device never queries the client.
        if (!CustomConfigurationUtilHelper.isStereoSupported())
        {
            Log.i(TAG, "stereo service has been disabled by build.prop");
            return false;
        }
        else
        {
            try
            {
                // Queried only while unset, so a null reply is asked again on the next call, but
                // any non-null reply is kept for the life of this object.
                if (supportScene == null)
                {
                    supportScene = (String) mGetParameterMethod.invoke(mAudioAlgoClientInstance, "RECORD_SUPPORTEDSCENE");
                }
                // Both substrings are required: a reply listing video and off passes, while one
                // listing only video returns false.
                if (supportScene != null && supportScene.contains("video") && supportScene.contains("off"))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                Log.w(TAG, "warning: " + e);
            }
        }
        return false;
    }

    public boolean isVDRSupported()
    {
        boolean vdrSupportStatus = false;
        try
        {
            // Objects.equals gives false for a null reply, and any reply other than exactly "true"
            // also counts as unsupported.
            vdrSupportStatus =
                    Objects.equals(audioManager.getParameters("audio_capability#vdr_ui_support"), "true");
        }
        catch (Exception e)
        {
            Log.w(TAG, "Get VDR supported failed: " + e.getMessage());
        }
        return vdrSupportStatus;
    }

    public void bindStereoService()
    {
        try
        {
            mBindServiceMethod.invoke(mAudioAlgoClientInstance, mContext);
        }
        catch (Exception e)
        {
            Log.w(TAG, "warning: " + e);
        }
    }

    public void unbindStereoService()
    {
        try
        {
            mUnbindServiceMethod.invoke(mAudioAlgoClientInstance, mContext);
        }
        catch (Exception e)
        {
            Log.w(TAG, "warning: " + e);
        }
    }

    public void setFourChannelInput(boolean isOpen)
    {
        Log.d(TAG, "setFourChannelInput " + isOpen);
        // Not wrapped in try, so any exception from AudioManager reaches the caller.
        audioManager.setParameters("four_channel_input=" + (isOpen ? "on" : "off"));
        Log.d(TAG, "setFourChannelInput for success");
    }

    public void setVDR(boolean isVDROpened)
    {
        Log.d(TAG, "setVDR " + isVDROpened);
        try
        {
            if (mSetParameterMethod != null)
            {
                // A true flag selects the "video-dir" scene and false the plain "video" scene, the
                // same strings openStereoForK3 sends.
                String tmp = "RECORD_SCENE=" + (isVDROpened ? "video-dir" : "video");
                mSetParameterMethod.invoke(mAudioAlgoClientInstance, tmp);
                Log.d(TAG, "setVDR " + tmp);
            }
            Log.d(TAG, "setVDR for K3 success");
        }
        catch (InvocationTargetException | IllegalAccessException e)
        {
            Log.d(TAG, "setVDR for K3 failed.\n" + e.getMessage());
        }
    }

    public void openStereo(boolean isVDROpened)
    {
        Log.d(TAG, "openStereo isStereoOpened = " + isStereoOpened);
        if (!isStereoOpened)
        {
            String stereoRecordMainmicIsLeft;
            // The main mic counts as left at 90 degrees on the back camera but at 270 on the
            // front, e.g. back at 90 gives "true", front at 90 gives "false".
            if (isBackCamera)
            {
                stereoRecordMainmicIsLeft = orientation == 90 ? "true" : "false";
            }
            else
            {
                stereoRecordMainmicIsLeft = orientation == 270 ? "true" : "false";
            }
            try
            {
                // The Balong path runs only when the K3 path throws; if the K3 path merely skips
                // because supportScene is unusable, no AudioManager parameters are sent.
                openStereoForK3(stereoRecordMainmicIsLeft, isVDROpened);
            }
            catch (Exception e)
            {
                Log.w(TAG, "openStereoForK3 failed.\n" + e.getMessage());
                openStereoForBalong(stereoRecordMainmicIsLeft);
            }
            // Set after either path, so repeated calls send nothing until closeStereo; if the
            // Balong fallback throws, the exception propagates and the flag stays false.
            isStereoOpened = true;
        }
    }

    public synchronized void closeStereo()
    {
        Log.d(TAG, "closeStereo isStereoOpened = " + isStereoOpened);
        if (isStereoOpened)
        {
            try
            {
                closeStereoForK3();
            }
            catch (Exception e)
            {
                Log.w(TAG, "closeStereoForK3 failed.\n" + e.getMessage());
                closeStereoForBalong();
            }
            isStereoOpened = false;
        }
    }

    private synchronized void openStereoForK3(String stereoRecordMainmicIsLeft, boolean isVDROpened)
            throws Exception
    {
        Log.d(TAG, "openStereoForK3 isBackCamera = " + isBackCamera
                + " stereoRecordMainmicIsLeft = " + stereoRecordMainmicIsLeft
                + " isVDROpened = " + isVDROpened);
        if (supportScene != null && supportScene.contains("video") && supportScene.contains("off"))
        {
            // Sent in order: camera side first, then the scene, then the main-mic side.
            mSetParameterMethod.invoke(mAudioAlgoClientInstance, "RECORD_VDR_Camera=" + (isBackCamera ? "Back" : "Front"));
            String tmp = "RECORD_SCENE=" + (isVDROpened ? "video-dir" : "video");
            mSetParameterMethod.invoke(mAudioAlgoClientInstance, tmp);
            Log.d(TAG, "openStereoForK3 " + tmp);
            mSetParameterMethod.invoke(mAudioAlgoClientInstance, "RECORD_STEREOENHANCEMENT_MainMicIsLeft=" + stereoRecordMainmicIsLeft);
            Log.d(TAG, "openStereoForK3 success");
        }
    }

    private synchronized void openStereoForBalong(String stereoRecordMainmicIsLeft)
    {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Both settings are joined with ';' into one setParameters call, e.g.
        // "stereo_record=on;stereo_record_mainmic_is_left=true".
        String params = "stereo_record=on;" + "stereo_record_mainmic_is_left=" + stereoRecordMainmicIsLeft;
        audioManager.setParameters(params);
        Log.d(TAG, "openStereoForBalong success");
    }

    private void closeStereoForK3() throws Exception
    {
        Log.d(TAG, "closeStereoForK3");
        if (supportScene != null && supportScene.contains("video") && supportScene.contains("off"))
        {
            // Scene "off" undoes the scene chosen in openStereoForK3; the camera side and main-mic
            // side are not reset here.
            mSetParameterMethod.invoke(mAudioAlgoClientInstance, "RECORD_SCENE=off");
            Log.d(TAG, "closeStereoForK3 success");
        }
    }

    private void closeStereoForBalong()
    {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Only stereo_record is switched off; the main-mic-is-left value set on open is not sent
        // again.
        String params = "stereo_record=off";
        audioManager.setParameters(params);
        Log.d(TAG, "closeStereoForBalong success");
    }
}
