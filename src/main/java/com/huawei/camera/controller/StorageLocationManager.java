/*
 * Decides where captured photos and videos are saved, either the internal storage path or the
 * external (memory card) path, and blocks capture when free space is too low. Storage broadcasts
 * arrive through the listener returned by getStorageChangedlistener, parameter changes through
 * onParameterChanged, and shutter checks through the two checkers that resume registers. Most of
 * these paths lead to onStorageChanged, which reads the preferred location, lets storageChanged
 * pick a usable directory, refreshes the cached free space and picks a toast. The cached
 * mStorageSpace and the mIsActualSaveToSdCard flag are shared by all of them. initialize must run
 * before resume, because resume uses the stored activity and the storage paths come from the
 * StoragePath built in initialize.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.timelapse.CapturingState;
import com.huawei.camera.model.capture.video.VideoRecordingState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.StorageLocationParameter;
import com.huawei.camera.model.storage.StoragePath;
import com.huawei.camera.ui.CameraEventNotifier;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.io.File;

/**
 * This class control the behaviors for storage location.
 */
public class StorageLocationManager implements CameraEventNotifier {

    private static final String TAG = "CAMERA3_"
            + StorageLocationManager.class.getSimpleName();
    /**
     * Shared instance, created by the first call to instance() and reused after that; destroy
     * clears its fields but keeps the object.
     */
    private static StorageLocationManager mStorageLocationManager;
    /**
     * Sentinel returned by getStorageChangedMessageId when no toast should be shown.
     */
    private static int STORAGE_NO_CHANGED = -1;

    private Activity mActivity;

    private CameraContext mCameraContext;
    private CaptureState mCaptureState;

    /**
     * Cached free bytes of the current save directory. It starts at 52428800 (50 MB), so before
     * the first real measurement a photo check passes (not less than 50 MB) and a video check (70
     * MB) fails, which forces a re-evaluation.
     */
    private long mStorageSpace = 52428800L;

    /**
     * One-shot flag. It is set when the card is removed during capture and when the camera ID
     * changes. It suppresses the next updateStorage refresh or the next StorageLocationParameter
     * reaction, and it is cleared by whichever of those consumes it.
     */
    private boolean mIsNoUpdateStorage = false;
    /**
     * Becomes true at the end of the first complete onStorageChanged and is reset by destroy.
     * While it is false, isCaptureAvailable forces an on-resume evaluation, and onStorageChanged
     * does not skip card-removal events.
     */
    private boolean misInitialize;
    /**
     * The user's preference, which is true when StorageLocationParameter holds "memorycard"; it
     * can differ from the location actually used.
     */
    private boolean mIsPrioritySaveToSdCard;
    /**
     * Where files are actually written; this falls back to internal storage when the card is
     * absent or lacks space.
     */
    private boolean mIsActualSaveToSdCard;
    /**
     * Set by pause, so the next StorageLocationParameter change is handled as an on-resume event.
     */
    private boolean mIsStorageChangedOnResume;
    /**
     * Base path of the save location, replaced by switchToPath; getCurrentDirectory appends the
     * configured storage directory to it.
     */
    private String mSavePath = Environment.getExternalStoragePublicDirectory("").toString();
    private StoragePath mStoragePath;
    /**
     * Holds a toast that was deferred while UiDisplayEventParameter was 1; onParameterChanged
     * shows it once that value becomes 2.
     */
    private boolean mShowToastLater = false;
    private int mShowToastLaterMessageId = 0;
    /**
     * Limits the low-storage toast to once per resume; resume resets it.
     */
    private boolean mHasShowLowStorageToast = false;

    private StorageChangeReceiver.StorageChangedListener mStorageChangerListener = new StorageChangeReceiver.StorageChangedListener() {
        @Override
        public void storageChanged(String action) {
            // If files are going to the card and a video recording or capturing state is active
            // when the card goes away, the capture state's onCapture is called instead of
            // re-evaluating storage, and the next updateStorage refresh is skipped.
            if (mIsActualSaveToSdCard && mCaptureState != null && isSdCardRemoved(action)) {
                mIsNoUpdateStorage = true;
                mCaptureState.onCapture();
            } else {
                onStorageChanged(action);
            }
        }

        @Override
        public void updateStorage() {
            if (mIsNoUpdateStorage) {
                mIsNoUpdateStorage = false;
            } else {
                updateStorageSpace();
            }
        }
    };

    /**
     * Shutter check. It compares the cached free space with the mode's requirement and can trigger
     * a re-evaluation of the location.
     */
    private ShutterButton.CaptureAvailableChecker mCaptureAvailableListener = new ShutterButton.CaptureAvailableChecker() {
        @Override
        public boolean isCaptureAvailable() {
            // Ensures at least one evaluation has happened before the first capture, for example
            // when no storage event has arrived since initialize.
            if (!misInitialize) {
                Log.i(TAG, "onStorageChanged no init, then update space");
                onStorageChanged("triggered_on_resume");
            }

            CaptureModeParameter parameter = null;
            boolean isVideo = false;
            if (mCameraContext != null) {
                parameter = mCameraContext.getParameter(CaptureModeParameter.class);
            }

            if (parameter != null) {
                isVideo = parameter.isVideoMode();
            }

            // video needs 70 MB free, photo 50 MB
            return isStorageAvailable(isVideo ? 73400320L
                    : 52428800L);
        }
    };

    /**
     * Burst checks measure the internal storage path directly rather than using the cached value,
     * so they need at least 50 MB internally wherever files are currently going.
     */
    private ShutterButton.BurstCaptureAvailableChecker mBurstCaptureAvailableListener = new ShutterButton.BurstCaptureAvailableChecker() {

        @Override
        public boolean isBurstCaptureAvailable() {
            return isInternalStorageAvailable();

        }
    };

    public static StorageLocationManager instance() {
        if (mStorageLocationManager == null) {
            mStorageLocationManager = new StorageLocationManager();
        }
        return mStorageLocationManager;
    }

    /**
     * The activity must be a CameraActivity. Registering as an event notifier is what delivers
     * onParameterChanged and onCaptureStateChanged to this object.
     */
    public void initialize(Activity activity) {
        Log.begin(TAG, "StorageLocationManager.initialize");
        mActivity = activity;
        AssertUtil.Assert(mActivity != null);
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        if (mCameraContext != null) {
            ((CameraListener) mCameraContext).addCameraEventNotifier(this);
        }

        mStoragePath = new StoragePath((StorageManager) AppUtil
                .getSystemService(Context.STORAGE_SERVICE));
        Log.end(TAG, "StorageLocationManager.initialize");
    }

    public void resume() {
        mHasShowLowStorageToast = false;
        AssertUtil.Assert(mActivity != null);
        // The checkers are attached only if the shutter button view exists in the current layout.
        ShutterButton shutterButton = (ShutterButton) mActivity.findViewById(R.id.shutter_button);
        if (shutterButton != null) {
            shutterButton.addCaptureAvailableChecker(mCaptureAvailableListener);
            shutterButton.addBurstCaptureAvailableChecker(mBurstCaptureAvailableListener);
        }
    }

    /**
     * Stops parameter notifications and marks the next storage-location change to be handled as a
     * resume.
     */
    public void pause() {
        if (mCameraContext != null) {
            ((CameraListener) mCameraContext).removeCameraEventNotifier(this);
        }
        mIsStorageChangedOnResume = true;
    }

    public void destroy() {
        mIsStorageChangedOnResume = false;
        misInitialize = false;
        mActivity = null;
        mCameraContext = null;
    }

    /**
     * Returns true only when the save location actually switched (swap 0). Each call sets both
     * preference flags, may change mSavePath, and may show or defer a toast.
     */
    private boolean onStorageChanged(String action) {
        Log.begin(TAG, "StorageLocationManager.onStorageChanged");
        Log.i(TAG, "onStorageChanged action = " + action);
        boolean isStorageSwitched;
        int swap;
        // After initialization, a removal event while already saving internally cannot change
        // anything, so it returns early with no toast.
        if (misInitialize && !mIsActualSaveToSdCard && isSdCardRemoved(action)) {
            Log.end(TAG, "StorageLocationManager.onStorageChanged");
            return false;
        }
        if (mCameraContext != null) {
            String priorityValue = mCameraContext.getParameter(StorageLocationParameter.class)
                    .get();

            if ("memorycard".equals(priorityValue)) {
                mIsPrioritySaveToSdCard = true;
            } else {
                mIsPrioritySaveToSdCard = false;
            }

            swap = storageChanged(action, mIsPrioritySaveToSdCard);
            isStorageSwitched = swap == 0 ? true : false;
            // Free space is re-measured unless the location stayed the same after initialization
            // on a non-resume trigger; for example, swap 1 from a system broadcast keeps the
            // cached value.
            if (1 != swap || !misInitialize
                    || isTriggeredOnResume(action)) {
                mStorageSpace = FileUtil.getAvailableSpace(getCurrentDirectory());
            }
        } else {
            return false;
        }

        // The toast is decided before misInitialize is set, so on the first evaluation
        // showToastMessage still sees false and can suppress the no-card hint.
        showToastMessage(action, swap);
        misInitialize = true;
        Log.end(TAG, "StorageLocationManager.onStorageChanged");
        return isStorageSwitched;
    }

    /**
     * When swap is 2 (no usable storage), the early filters are skipped and a message is always
     * looked up. Otherwise, a user change that was honoured clears any deferred toast and shows
     * nothing, and an unchanged location on a system or resume trigger shows nothing.
     */
    private void showToastMessage(String action, int swap) {
        boolean isStorageNotChanged = 1 == swap ? true : false;
        if (2 != swap) {
            if (isTriggeredByUser(action) && !(mIsActualSaveToSdCard ^ mIsPrioritySaveToSdCard)) {
                mShowToastLater = false;
                mShowToastLaterMessageId = 0;
                return;
            }

            if (isTriggeredBySys(action) && isStorageNotChanged) {
                return;
            }

            if (isTriggeredOnResume(action) && isStorageNotChanged) {
                return;
            }
        }

        // No storage toast is shown when the activity was started by an external capture intent.
        if (CameraUtil.isExternalCaptureIntent(mActivity)) {
            return;
        }
        int messageId = getStorageChangedMessageId(action, swap);
        if (messageId != STORAGE_NO_CHANGED) {
            // The id checked here is the one chosen when the card is preferred but removed or
            // unmounted. On the first evaluation it is shown only if StorageLocationParameter does
            // not say the hint is unneeded.
            if ((misInitialize || messageId != 2131493216)
                    || !mCameraContext.getParameter(StorageLocationParameter.class)
                            .noNeedShowNoSdCardHits()) {
                // A user-triggered toast is deferred while the UI display event value is 1, so it
                // is not shown over that state.
                if (mCameraContext.getCurrentParameter(
                        UiDisplayEventParameter.class).get().intValue() == 1
                        && isTriggeredByUser(action)) {
                    mShowToastLater = true;
                    mShowToastLaterMessageId = messageId;
                } else {
                    mCameraContext.getParameter(TipsParameter.class).showOnScreenToast(messageId);
                }
            }
        }
    }

    /**
     * With only one storage path, only swap 2 produces a message, and read-only internal media
     * switches to a different id. With two paths, swap 2 picks an id from the card state, an
     * honoured preference picks by actual location, and an unhonoured one picks by the card state.
     * For example, if the card is preferred and then ejected, saving moves internal, the
     * preference and actual location differ, the card is not actual, and the removal selects
     * 2131493216.
     */
    private int getStorageChangedMessageId(String action, int swap) {
        int messageId = 2131493225;
        if (isSingleStoragePath()) {
            if (2 != swap) {
                messageId = STORAGE_NO_CHANGED;
            } else if ((getInternalStoragePath() != null)) {
                String storageState = mStoragePath.getStorageState(getInternalStoragePath());
                if (isMediaReadOnly(storageState)) {
                    messageId = 2131493226;
                }
            }
        } else {
            if (2 != swap) {
                if (isTriggeredByUser(action)
                        && !(mIsActualSaveToSdCard ^ mIsPrioritySaveToSdCard)) {
                    messageId = STORAGE_NO_CHANGED;
                    return messageId;
                }

                if (1 == swap && (isTriggeredBySys(action) || isTriggeredOnResume(action))) {
                    messageId = STORAGE_NO_CHANGED;
                    return messageId;
                }
            }

            if (2 == swap) {
                String storageState = mStoragePath.getStorageState(getExternalStoragePath());
                if (isSdCardRemoved(action) || isMediaUmounted(storageState)) {
                    messageId = 2131493217;
                } else if (isMediaReadOnly(storageState)) {
                    messageId = 2131493219;
                } else {
                    messageId = 2131493221;
                }
            } else if (!(mIsActualSaveToSdCard ^ mIsPrioritySaveToSdCard)) {
                messageId = mIsActualSaveToSdCard ? 2131493223
                        : 2131493224;
            } else {
                if (mIsActualSaveToSdCard) {
                    messageId = 2131493222;
                } else {
                    String storageState = mStoragePath.getStorageState(getExternalStoragePath());
                    if (isSdCardRemoved(action) || isMediaUmounted(storageState)) {
                        messageId = 2131493216;
                    } else if (isMediaReadOnly(storageState)) {
                        messageId = 2131493218;
                    } else {
                        messageId = 2131493220;
                    }
                }
            }
        }
        return messageId;
    }

    /**
     * Below 50 MB the location is re-evaluated with a null action, which may move saving to the
     * other storage. Between 50 MB and 100 MB a low-storage toast may be shown, and at 100 MB or
     * more the parameter's low-storage counter is reset.
     */
    public void updateStorageSpace() {
        mStorageSpace = FileUtil.getAvailableSpace(getCurrentDirectory());

        if (mStorageSpace < 52428800L) {
            onStorageChanged(null);
        } else if (mStorageSpace < 104857600L) {
            if (needShowLowStorageToast()) {
                showLowStorageToast();
            }
        } else {
            resetShowLowStorageToastTimes();
        }
    }

    private void resetShowLowStorageToastTimes() {
        if (mCameraContext != null
                && mCameraContext.getParameter(StorageLocationParameter.class) != null) {
            mCameraContext.getParameter(StorageLocationParameter.class)
                    .resetShowLowStorageToastTimes();
        }
    }

    private void showLowStorageToast() {
        mCameraContext.getParameter(TipsParameter.class).showOnScreenToast(
                2131493306);
        mHasShowLowStorageToast = true;
    }

    /**
     * True only if no low-storage toast has been shown since resume and StorageLocationParameter
     * allows one.
     */
    private boolean needShowLowStorageToast() {
        if (!mHasShowLowStorageToast && mCameraContext != null) {
            StorageLocationParameter param = mCameraContext
                    .getParameter(StorageLocationParameter.class);
            return param == null ? false : param.needShowLowStorageToast();
        }
        return false;
    }

    private boolean isInternalStorageAvailable() {
        return FileUtil.getAvailableSpace(getInternalStoragePath()) >= 52428800L;
    }

    /**
     * Compares against the cached value, not a fresh measurement. On failure it re-evaluates with
     * a null action, which counts as a system trigger, so the user is still refused this time even
     * if the location changes.
     */
    public boolean isStorageAvailable(long requiredSpace) {
        if (mStorageSpace < requiredSpace) {
            Log.i(TAG, "no available storage space");
            onStorageChanged(null);
            return false;
        }
        return true;
    }

    // Returns 0 if the storage location switched, 1 if it stayed the same, 2 if no storage is usable.
    private int storageChanged(String action, boolean isSaveToSdCard) {
        boolean isStorageAvailable;
        boolean isCheckSdCardFirst;
        // On a removal event only internal storage is tried; if internal lacks space, control
        // falls through to the no-storage case.
        boolean isSdCardUnmounted = isSdCardRemoved(action);
        boolean isLastSaveToSdCard = mIsActualSaveToSdCard;

        if (isSdCardUnmounted) {
            isStorageAvailable = switchStorage(false);
            if (isStorageAvailable) {
                // The XOR compares the new actual location with the one before the call: a
                // difference means 0 (switched), equality means 1.
                if (mIsActualSaveToSdCard ^ isLastSaveToSdCard) {
                    return 0;
                }
                return 1;
            }
        } else {
            // The card is tried first only when the card is preferred and the action counts as
            // mounted, which covers user, resume and MEDIA_MOUNTED actions. Otherwise internal
            // storage is tried first and the card second; a null action with the card preferred
            // therefore tries internal first.
            if (isSDCardMounted(action) && isSaveToSdCard) {
                isCheckSdCardFirst = true;
            } else {
                isCheckSdCardFirst = false;
            }
            isStorageAvailable = switchStorage(isCheckSdCardFirst);
            if (!isStorageAvailable) {
                isStorageAvailable = switchStorage(!isCheckSdCardFirst);
            }
            if (isStorageAvailable) {
                return (mIsActualSaveToSdCard ^ isLastSaveToSdCard) ? 0 : 1;
            }
        }

        // both unavailable
        switchToPath(getInternalStoragePath());
        // The internal path is selected even without enough space, so mSavePath is never left on
        // the card when 2 is returned.
        mIsActualSaveToSdCard = false;
        return 2;
    }

    /**
     * Succeeds only when the path exists and has strictly more than 52428800 bytes free; mSavePath
     * and the actual flag change only on success.
     */
    private boolean switchStorage(boolean isSaveToSdCard) {
        String dir = isSaveToSdCard ? getExternalStoragePath() : getInternalStoragePath();

        if (dir != null && (FileUtil.getAvailableSpace(dir) > 52428800L)) {
            switchToPath(dir);
            mIsActualSaveToSdCard = isSaveToSdCard;
            return true;
        }
        return false;
    }

    public String getExternalDirectory() {
        return getExternalStoragePath() + CustomConfigurationUtil.getStorageDir();
    }

    public String getExternalStoragePath() {
        return mStoragePath == null ? null : mStoragePath.getExternalStoragePath();
    }

    public void switchToPath(String path) {
        mSavePath = path;
        Log.i(TAG, "switchToPath mSavePath = " + mSavePath);
    }

    /**
     * Full save directory used for free-space checks, made from the base path and the configured
     * storage directory.
     */
    public String getCurrentDirectory() {
        return mSavePath + CustomConfigurationUtil.getStorageDir();
    }

    public String getInternalStoragePath() {
        return mStoragePath == null ? null : mStoragePath.getInternalStoragePath();
    }

    public String getInternalAndroidDataPath() {
        return getInternalStoragePath() + CustomConfigurationUtil.getAndroidDataPath()
                + File.separator + "com.huawei.camera";
    }

    public String getInternalDirectory() {
        return getInternalStoragePath() + CustomConfigurationUtil.getStorageDir();
    }

    /**
     * Only the eject, unmounted and bad-removal broadcasts count as removal; a null or empty
     * action returns false.
     */
    private boolean isSdCardRemoved(String action) {
        if (!StringUtil.isEmptyString(action)) {
            if (Intent.ACTION_MEDIA_EJECT.equals(action)
                    || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                    || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removed, bad removal, unmounted, unmountable and shared states all count as an unusable
     * card.
     */
    private boolean isMediaUmounted(String storageState) {
        return Environment.MEDIA_REMOVED.equals(storageState)
                || Environment.MEDIA_BAD_REMOVAL.equals(storageState)
                || Environment.MEDIA_UNMOUNTED.equals(storageState)
                || Environment.MEDIA_UNMOUNTABLE.equals(storageState)
                || Environment.MEDIA_SHARED.equals(storageState);
    }

    private boolean isMediaReadOnly(String storageState) {
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            return true;
        }
        return false;
    }

    /**
     * Any action that is not a system broadcast counts as mounted, so user and resume triggers let
     * storageChanged try the card first.
     */
    private boolean isSDCardMounted(String action) {
        if (!isTriggeredBySys(action) || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            return true;
        }
        return false;
    }

    private boolean isTriggeredByUser(String action) {
        return "triggered_by_user".equals(action);
    }

    private boolean isTriggeredOnResume(String action) {
        if ("triggered_on_resume".equals(action)) {
            return true;
        }
        return false;
    }

    /**
     * Any action other than the two internal trigger strings, including null, counts as a system
     * broadcast.
     */
    private boolean isTriggeredBySys(String action) {
        if (!isTriggeredOnResume(action) && !isTriggeredByUser(action)) {
            return true;
        }
        return false;
    }

    /**
     * True when either path is missing, which makes getStorageChangedMessageId use its
     * single-storage branch.
     */
    private boolean isSingleStoragePath() {
        // either storage path is missing
        return (getExternalStoragePath() == null || getInternalStoragePath() == null) ? true : false;
    }

    public StorageChangeReceiver.StorageChangedListener getStorageChangedlistener() {
        return mStorageChangerListener;
    }

    /**
     * A camera ID change arms mIsNoUpdateStorage, so the StorageLocationParameter change that
     * follows it is consumed without re-evaluating. The first storage-location change after pause
     * is handled as a resume. After that, only a changed preference, or running before
     * initialization, triggers a user re-evaluation.
     */
    @Override
    public void onParameterChanged(Parameter parameter, boolean isInitParameter) {
        if (parameter instanceof CameraIdParameter) {
            mIsNoUpdateStorage = true;
        } else if (parameter instanceof StorageLocationParameter) {
            if (mIsNoUpdateStorage) {
                mIsNoUpdateStorage = false;
            } else {
                if (mIsStorageChangedOnResume) {
                    onStorageChanged("triggered_on_resume");
                    mIsStorageChangedOnResume = false;
                } else {
                    // Example: previously internal (false) and the new value is "memorycard"
                    // (true); the XOR is true, so the change is treated as user-triggered.
                    if ((mIsPrioritySaveToSdCard ^ "memorycard"
                            .equals(parameter.get())) || !misInitialize) {
                        onStorageChanged("triggered_by_user");
                    }
                }
            }
        } else if (parameter instanceof UiDisplayEventParameter) {
            // Shows the toast deferred in showToastMessage once the display event value reaches 2,
            // then clears it so it is shown only once.
            if (((UiDisplayEventParameter) parameter).get().intValue() == 2
                    && mShowToastLater) {
                mCameraContext.getParameter(TipsParameter.class).showOnScreenToast(
                        mShowToastLaterMessageId);
                mShowToastLaterMessageId = 0;
                mShowToastLater = false;
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // Only video recording and capturing states are kept; the storage listener uses them to
        // react to card removal during capture.
        if (captureState instanceof VideoRecordingState
                || captureState instanceof CapturingState) {
            mCaptureState = captureState;
        } else {
            mCaptureState = null;
        }
    }

    /**
     * Cached free space minus 47 MB (less 50 MB, plus 3 MB). For example, 209715200 bytes free
     * gives 160432128; the result is negative when less than 47 MB is cached.
     */
    public long getMaxRecordingSpace() {
        return mStorageSpace
                + 3145728L
                - 52428800L;
    }

    /**
     * Gets whether actual save to memory card.
     * @return true, if memory card.
     */
    public boolean isActualSaveToSdCard() {
        return mIsActualSaveToSdCard;
    }
}
