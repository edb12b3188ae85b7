/*
 * Turns stereo video recording on and off by sending parameter strings to an audio algorithm
 * client loaded through reflection, and falls back to AudioManager parameters when that client
 * path throws. The constructor resolves the client and its four methods once, and each later
 * method checks them for null and returns quietly when they are missing. isStereoServiceAvailable
 * caches the client's supported-scene string. openStereoForK3 and closeStereoForK3 send commands
 * only when that cached string contains both "video" and "off", so availability must be checked
 * before opening for the client path to act. Orientation and camera facing are pushed in from
 * outside and read when stereo is opened, while stereoOpened keeps open and close from repeating.
 */
package app.stereo;

import app.belmetra.CameraLogHelper;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Class for open or close stereo.
 */

final class StereoController {
    private static final String TAG = "StereoController";

    private final Context context;

    private final AudioManager audioManager;

    /**
     * Reflective handles on the client object; whatever the constructor did not reach stays null,
     * and every caller treats null as the client being unavailable.
     */
    private Method unbindMethod = null;

    private Method bindMethod = null;

    private Object client = null;

    private Method getParameterMethod = null;

    private Method setParameterMethod = null;

    /**
     * Last orientation in degrees from setOrientation; it is -1 until the first update, which
     * openStereo treats as not portrait because it matches neither 90 nor 270.
     */
    private int orientation = -1;

    /**
     * True unless updateCameraFacing saw a front camera; it selects the portrait angle in
     * openStereo and the Back/Front value sent by openStereoForK3.
     */
    private boolean backCamera = true;

    /**
     * Guards open and close: openStereo returns early when it is true and closeStereo when it is
     * false, so repeated calls do nothing.
     */
    private boolean stereoOpened = false;

    /**
     * Reply to RECORD_SUPPORTEDSCENE, filled lazily by isStereoServiceAvailable and never reset;
     * null means it was never read or the reply was not a String.
     */
    private String supportedScene = null;

    StereoController(@NonNull Context context) {
        this.context = context;
        try {
            // Loads the client class by name and looks up each method with its exact parameter
            // types; once a step throws, every field after it stays null.
            Class<?> clientClass = Class.forName("com.huawei.audioalgo.AudioAlgoClient");
            client = clientClass.getConstructor().newInstance();
            bindMethod = clientClass.getMethod("bindService", Context.class);
            unbindMethod = clientClass.getMethod("unbindService", Context.class);
            getParameterMethod = clientClass.getMethod("getParameter", String.class);
            setParameterMethod = clientClass.getMethod("setParameter", String.class);
        } catch (UnsatisfiedLinkError e) {
          Log.debug(TAG, "Error while construct AudioAlgoClient. " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
          Log.warn(TAG, "StereoController init warning");
        }

        // Fetched outside the try, so setFourChannelInput and isVdrSupported still work when the
        // client could not be created.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    final void bindStereoService() {
        if (bindMethod == null || client == null) {
            return;
        }
        try {
            // Failures are only logged and never rethrown, so the caller cannot tell whether the
            // bind worked.
            bindMethod.invoke(client, context);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "bindStereoService IllegalAccessException " + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "bindStereoService IllegalArgumentException " + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "bindStereoService InvocationTargetException " + e.getLocalizedMessage());
        } catch (Exception e) {
          Log.warn(TAG, "BindStereoService error");
        }
    }

    final void unbindStereoService() {
        if (unbindMethod == null || client == null) {
            return;
        }
        try {
            // Counterpart of bindStereoService, called from StereoExtension.detach; errors are
            // only logged.
            unbindMethod.invoke(client, context);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "unbindStereoService IllegalAccessException " + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "unbindStereoService IllegalArgumentException " + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "unbindStereoService InvocationTargetException " + e.getLocalizedMessage());
        } catch (Exception e) {
          Log.warn(TAG, "Unbind stereo warning");
        }
    }

    @SuppressFBWarnings("IS2_INCONSISTENT_SYNC")
    final void openStereo(boolean isVDROpened) {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("openStereo isStereoOpened = "), stereoOpened, TAG);
        if (stereoOpened) {
            return;
        }
        // Portrait means 90 degrees for the back camera and 270 for the front. For example, the
        // back camera at 90 gives "true", while the front camera at 90 gives "false". The result
        // is sent as the main-mic-is-left flag.
        boolean isPortrait = backCamera ? orientation == 90 : orientation == 270;
        String stereoRecordMainmicIsLeft = isPortrait ? "true" : "false";
        try {
            // The three reflective exception types are only logged; any other exception switches
            // to the AudioManager fallback below.
            openStereoForK3(stereoRecordMainmicIsLeft, isVDROpened);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "openStereo IllegalAccessException " + e.getLocalizedMessage());

        } catch (IllegalArgumentException e) {
            Log.error(TAG, "openStereo IllegalArgumentException " + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "openStereo InvocationTargetException " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.warn(TAG, "openStereoForK3 failed." + System.getProperty("line.separator") + CameraUtil.getExceptionMessage(e));
            synchronized (StereoController.this) {
                // Fallback path: sets stereo_record=on together with the same mic-side flag
                // directly on the audio manager.
                AudioManager tempAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                tempAudioManager.setParameters("stereo_record=on;stereo_record_mainmic_is_left=" + stereoRecordMainmicIsLeft);
                Log.debug(TAG, "openStereoForBalong success");
            }
        }
        // Set after every outcome, including logged failures, so a later openStereo does nothing
        // until closeStereo runs.
        stereoOpened = true;
    }

    final synchronized boolean isStereoServiceAvailable() {
        // The build configuration check is evaluated on every call, ahead of the cached scene
        // string.
        if (!CustomConfigurationUtilHelper.isStereoSupported()) {
            Log.info(TAG, "stereo service has been disabled by build.prop");
            return false;
        }

        try {
            // Only a String reply is cached; a null or non-String reply leaves the field null, so
            // the client is queried again on the next call.
            if (supportedScene == null) {
                if (getParameterMethod == null || client == null) {
                    return false;
                }
                Object parameterReturn = getParameterMethod.invoke(client, "RECORD_SUPPORTEDSCENE");
                if (parameterReturn instanceof String) {
                    supportedScene = (String) parameterReturn;
                }

            }
            // Both substrings must appear; a reply containing "video" and "off" yields true. The
            // same test gates the commands in openStereoForK3 and closeStereoForK3.
            return supportedScene != null && supportedScene.contains("video")
                    && supportedScene.contains("off");
        } catch (IllegalAccessException e) {
            Log.error(TAG, "isStereoServiceAvailable IllegalAccessException " + CameraUtil.getExceptionMessage(e));
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "isStereoServiceAvailable IllegalArgumentException " + CameraUtil.getExceptionMessage(e));
        } catch (InvocationTargetException e) {
            Log.error(TAG, "isStereoServiceAvailable InvocationTargetException " + CameraUtil.getExceptionMessage(e));
        } catch (Exception e) {
          Log.warn(TAG, "StereoService available error");
        }

        // Reached only after a logged exception.
        return false;
    }

    final void updateCameraFacing(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        this.backCamera = !CameraUtil.isFrontCamera(silentCameraCharacteristics);
    }

    final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    final synchronized void closeStereo() {
        Log.debug(TAG, "closeStereo isStereoOpened = " + stereoOpened);
        if (!stereoOpened) {
            return;
        }
        try {
            // As in openStereo, only exceptions outside the three reflective types fall back to
            // the audio manager.
            closeStereoForK3();
        } catch (IllegalAccessException e) {
            Log.error(TAG, "closeStereo IllegalAccessException " + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "closeStereo IllegalArgumentException " + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.error(TAG, "closeStereo InvocationTargetException " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.warn(TAG, "closeStereoForK3 failed." + System.getProperty("line.separator")
              + CameraUtil.getExceptionMessage(e));
            // Looks the audio service up again instead of using the field, and skips the call if
            // the service is not an AudioManager.
            Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
            AudioManager audioManager = null;
            if (audioService instanceof AudioManager) {
                audioManager = (AudioManager) audioService;
            }
            if (audioManager != null) {
                audioManager.setParameters("stereo_record=off");
            }
            Log.debug(TAG, "closeStereoForBalong success");
        }
        // Cleared after every outcome, so the next openStereo sends its commands again.
        stereoOpened = false;
    }

    final void setFourChannelInput(boolean openChannelInput) {
        CameraLogHelper.logDebugWithFlag("setFourChannelInput ", openChannelInput, TAG);
        // Produces four_channel_input=on or four_channel_input=off; unlike the client calls, this
        // goes straight to the audio manager and is not wrapped in a try.
        String parameter = "four_channel_input=" + (openChannelInput ? "on" : "off");
        audioManager.setParameters(parameter);
        Log.debug(TAG, "setFourChannelInput for success");
    }

    final void setVDR(boolean openVDR) {
        // Unlike openStereoForK3, this path does not check the cached supported-scene string
        // before sending.
        if (setParameterMethod == null || client == null) {
            return;
        }
        CameraLogHelper.logDebugWithFlag("setVDR ", openVDR, TAG);
        String parameter;
        String scene;
        // True selects the video-dir scene and false the plain video scene, the same values
        // openStereoForK3 sends for its VDR flag.
        if (openVDR) {
            scene = "video-dir";
        } else {
            scene = "video";
        }
        try {
            parameter = "RECORD_SCENE=" + scene;
            setParameterMethod.invoke(client, parameter);
            Log.debug(TAG, "setVDR " + parameter);
            Log.debug(TAG, "setVDR for K3 success");
        } catch (InvocationTargetException | IllegalAccessException e) {
            Log.debug(TAG, "setVDR for K3 failed." + System.lineSeparator() + CameraUtil.getExceptionMessage(e));
        }
    }

    final boolean isVdrSupported() {
        boolean isSupported;
        try {
            // Objects.equals keeps a null reply from throwing and counts it as unsupported; only
            // the exact string "true" counts as supported.
            isSupported = Objects.equals(audioManager.getParameters("audio_capability#vdr_ui_support"), "true");
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "IllegalArgumentException :" + exception.getLocalizedMessage());
            return false;
        } catch (Exception e) {
            Log.warn(TAG, "Get VDR supported failed: " + CameraUtil.getExceptionMessage(e));
            return false;
        }
        if (isSupported) {
            return true;
        }
        return false;
    }

    /**
     * Sends RECORD_SCENE=off only when the cached scene string allows it; otherwise it returns
     * without error, and closeStereo still clears its flag.
     */
    private void closeStereoForK3() throws IllegalAccessException, InvocationTargetException {
        if (setParameterMethod == null || client == null) {
            return;
        }
        Log.debug(TAG, "closeStereoForK3");
        if (supportedScene != null && supportedScene.contains("video") && supportedScene.contains("off")) {
            String parameter = "RECORD_SCENE=off";
            setParameterMethod.invoke(client, parameter);
            Log.debug(TAG, "closeStereoForK3 success");
        }
    }

    /**
     * Exceptions are left to openStereo so it can choose between logging and the AudioManager
     * fallback.
     */
    private synchronized void openStereoForK3(String stereoRecordMainmicIsLeft, boolean isVDROpened) throws IllegalAccessException, InvocationTargetException {
        if (setParameterMethod == null || client == null) {
            return;
        }
        Log.debug(TAG, "openStereoForK3 isBackCamera = " + backCamera
          + " stereoRecordMainmicIsLeft = " + stereoRecordMainmicIsLeft
          + " isVDROpened = " + isVDROpened);
        // Sends three settings in order: camera side, recording scene, then mic side. If one
        // invoke throws, the settings after it are not sent.
        if (supportedScene != null && supportedScene.contains("video") && supportedScene.contains("off")) {
            String string = "RECORD_VDR_Camera=" + (backCamera ? "Back" : "Front");
            setParameterMethod.invoke(client, string);

            String parameter = "RECORD_SCENE=" + (isVDROpened ? "video-dir" : "video");
            setParameterMethod.invoke(client, parameter);
            Log.debug(TAG, "openStereoForK3 " + parameter);
            parameter = "RECORD_STEREOENHANCEMENT_MainMicIsLeft=" + stereoRecordMainmicIsLeft;
            setParameterMethod.invoke(client, parameter);
            Log.debug(TAG, "openStereoForK3 success");
        }
    }

}
