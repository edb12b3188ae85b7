/*
 * Gives the whole process one place to get camera ids and characteristics. An id provider is
 * picked once at construction (car, kidpad or default), and most id queries are forwarded to it.
 * Characteristics come from the shared CameraCharacteristicsCache through the CameraManager that
 * init obtains, so init must run before other calls. Two vendor flags read from the back logical
 * camera are cached in Boolean fields, where null means not read yet. Once registerCallback runs,
 * each onCameraAvailable event clears the cache, resets the provider and repeats init with the
 * stored context.
 */
package com.huawei.camera2.ability;

import vendor.VendorKeys;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.annotation.NonNull;

import camera.filter.CameraIdProvider;
import camera.filter.CameraIdProviderBase;
import filter.CarCameraIdProvider;
import filter.KidpadCameraIdProvider;
import camera.runtime.CameraModeRegistry;

import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;

import surfaceinfo.FeatureGate;
import surfaceinfo.FeatureSupport;
import surfaceinfo.FeatureSwitch;

import java.util.List;

import javax.annotation.Nullable;

import modemapping.BooleanMapper;
import modemapping.CameraCharacteristicsCache;

public final class GlobalCameraManager {
    /**
     * Null until init runs; registerCallback and unregisterCallback return early while it is null.
     */
    private CameraManager cameraManager;
    /**
     * Application context from the last init; the availability callback re-runs init with it and
     * does nothing while it is still null.
     */
    private Context context;
    /**
     * Tri-state cache for isNewArchitecture: null means not read yet. Both init and
     * clearDefaultCharacteristics set it back to null, so the next call reads the vendor key
     * again.
     */
    private Boolean cachedNewArchitecture = null;
    /**
     * Tri-state cache for isSupportSaveRestore, with null meaning not read yet; neither init nor
     * clearDefaultCharacteristics sets it back to null, so the first value read is kept.
     */
    private Boolean cachedSupportSaveRestore = null;
    /**
     * Registered by registerCallback. The framework calls onCameraAvailable for each currently
     * available camera at registration and again whenever a camera becomes free, so the full reset
     * and init can run several times in a row.
     */
    private CameraManager.AvailabilityCallback availabilityCallback = new CameraManager.AvailabilityCallback() {
        @Override
        public final void onCameraAvailable(@NonNull String cameraId) {
            super.onCameraAvailable(cameraId);
            Log.info("GlobalCameraManager", "AvailabilityCallback, onCameraAvailable()");
            if (context == null) {
                return;
            }
            // Clearing comes before init, so the provider setup and the id list that init logs
            // start from a reset provider and an empty cache.
            clearDefaultCharacteristics();
            init(context);
        }
    };
    /**
     * Chosen once when the singleton is built and final afterwards: a car device wins over the
     * kidpad feature, and anything else gets the default provider, so later changes to these
     * checks do not affect this instance.
     */
    private final CameraIdProviderBase cameraDelegate = FeatureSwitch.isCarDevice()
            ? new CarCameraIdProvider()
            : FeatureGate.isKidpadFeatureEnabled()
            ? new KidpadCameraIdProvider()
            : new CameraIdProvider();

    /**
     * Unchecked, so it leaves resolveCameraId without a throws clause; only the no-argument
     * constructor is used, always with the front-camera message.
     */
    private static class CameraNotAvailableException extends RuntimeException {
        CameraNotAvailableException() {
            this("no available front camera device");
        }

        private CameraNotAvailableException(String message) {
            super(message);
        }
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first touched, which getInstance does,
     * and JVM class initialization makes that construction run once even across threads.
     */
    public static final class SingletonHolder {
        public static final GlobalCameraManager INSTANCE = new GlobalCameraManager();
    }

    /**
     * Package-private, so code outside this package goes through getInstance; init must still be
     * called before ids or characteristics are asked for.
     */
    GlobalCameraManager() {
    }

    final void init(@NonNull Context context) {
        Log begin = Log.begin("GlobalCameraManager", null, "GlobalCameraManager static init");
        cachedNewArchitecture = null;
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to a shorter-lived context such as an Activity.
        this.context = context.getApplicationContext();
        cameraManager = this.context.getSystemService(CameraManager.class);
        cameraDelegate.init(this.context);
        Log.info("GlobalCameraManager", "cameraIdList=" + cameraDelegate.getCameraIdList());
        begin.end();
    }

    /**
     * Null characteristics are treated as supported.
     */
    public final boolean isSupportedCharacteristics(CameraCharacteristics cameraCharacteristics) {
        // Non-null characteristics count as supported only when the provider classes them as back
        // logical or back physical.
        return cameraCharacteristics == null || cameraDelegate.isBackLogical(cameraCharacteristics)
                || cameraDelegate.isBackPhysical(cameraCharacteristics);
    }

    /**
     * Checks if a camera ID is one of the supported rear camera IDs.
     *
     * @param cameraId The camera ID to verify.
     * @return True if the ID corresponds to a rear camera; otherwise false.
     */
    public final boolean isCameraIdSupported(String cameraId) {
        // A cache miss yields null, which is passed to the provider checks as is; unlike
        // isSupportedCharacteristics there is no null short-cut to true, so the result rests on
        // how the provider treats null.
        CameraCharacteristics characteristics =
                CameraCharacteristicsCache.getCharacteristics(cameraManager, cameraId).orElse(null);

        return cameraDelegate.isBackLogical(characteristics) || cameraDelegate.isBackPhysical(characteristics);
    }

    public final boolean isNewArchitecture() {
        // Only a successful read fills the cache: if the back logical camera has no
        // characteristics, false is returned without caching, so the next call tries again.
        if (cachedNewArchitecture == null) {
            CameraCharacteristics characteristics = CameraCharacteristicsCache.getCharacteristics(cameraManager,
                    cameraDelegate.getBackLogicalId()).orElse(null);
            if (characteristics == null) {
                Log.info("GlobalCameraManager", "check isNewArchitec but characteristics is null.");
                return false;
            }
            // A missing vendor key maps to FALSE, and that FALSE is cached like a real value; only
            // the back logical camera is consulted.
            cachedNewArchitecture = (Boolean) CameraCharacteristicsCache.getCharacteristicValue(
                            VendorKeys.newArchitectureSupported, characteristics)
                    .map(new BooleanMapper(0))
                    .orElse(Boolean.FALSE);
            Log.info("GlobalCameraManager", "isNewArchitec " + cachedNewArchitecture);
        }
        return cachedNewArchitecture != null && cachedNewArchitecture;
    }

    public final boolean isSupportSaveRestore() {
        // Same pattern as isNewArchitecture: missing characteristics return false uncached, while
        // a read value, or FALSE for a missing key, is kept.
        if (cachedSupportSaveRestore == null) {
            CameraCharacteristics characteristics = CameraCharacteristicsCache.getCharacteristics(cameraManager,
                    cameraDelegate.getBackLogicalId()).orElse(null);
            if (characteristics == null) {
                Log.error("GlobalCameraManager", "check isSupportSaveRestore but characteristics is null.");
                return false;
            }
            cachedSupportSaveRestore = (Boolean) CameraCharacteristicsCache.getCharacteristicValue(
                            VendorKeys.saveRestoreEnable, characteristics)
                    .map(new BooleanMapper(0))
                    .orElse(Boolean.FALSE);
            Log.info("GlobalCameraManager", "isSupportSaveRestore " + cachedSupportSaveRestore);
        }
        return cachedSupportSaveRestore != null && cachedSupportSaveRestore;
    }

    public final void prefetchCharacteristics() {
        // Warms CameraCharacteristicsCache for every id the provider lists, using the same lookup
        // as isCameraIdSupported and resolveCameraId; the returned values are dropped.
        for (String id : cameraDelegate.getCameraIdList()) {
            CameraCharacteristicsCache.getCharacteristics(cameraManager, id);
        }
    }

    public final void registerCallback() {
        // Does nothing before init, when there is no CameraManager to register with.
        if (cameraManager == null) {
            return;
        }
        // A null handler makes the framework deliver the callback on the calling thread's looper.
        cameraManager.registerAvailabilityCallback(availabilityCallback, null);
    }

    /**
     * Picks the camera id to switch to. Flags 32, 256 and 16 are tried first, in that order, and
     * win outright. Otherwise the current id, if the provider lists it, is classed as back
     * logical, front or back physical, and a target is chosen from flags 1, 4, 8 and 512 and the
     * compat-platform check. A null outcome falls back to the back physical id when valid, and
     * CameraNotAvailableException is thrown when a required front id is invalid outside a monkey
     * run.
     */
    public final String resolveCameraId(String cameraId, int mask, CameraDependencyInterface iface) {
        String nextId = null;
        // Flag 32 counts only on a compat platform and is ignored elsewhere. Example: mask 48
        // (32|16) returns the front-wide id on a compat platform, but on another platform the
        // flag-16 branch returns getPrimaryCameraId.
        if ((mask & 32) == 32 && FeatureSupport.isCompatPlatform()) {
            nextId = getFrontWideCameraId();
        } else if ((mask & 256) == 256) {
            nextId = getFrontLogicalCameraId();
        } else if ((mask & 16) == 16) {
            // On a compat platform, flag 4 is needed to get the back logical id; without it the
            // provider's back physical id (via getFrontPhysicalId) is used.
            if (!FeatureSupport.isCompatPlatform() || (mask & 4) == 4) {
                nextId = getPrimaryCameraId();
            } else {
                nextId = getFrontPhysicalId();
            }
        }
        // An override is returned even when it equals or ignores cameraId; a null override falls
        // through to the classification below.
        if (nextId != null) {
            return nextId;
        }
        final String defaultCameraId = cameraId;
        // Only an id the provider lists is classified; a null or unlisted id skips straight to the
        // back physical id at the end.
        if (defaultCameraId != null && cameraDelegate.getCameraIdList().contains(defaultCameraId)) {
            CameraCharacteristics characteristics =
                    CameraCharacteristicsCache.getCharacteristics(cameraManager, defaultCameraId).orElse(null);
            // From the back logical camera, the provider's front logical id is taken whenever
            // valid; the nested branches run only when it is not.
            if (cameraDelegate.isBackLogical(characteristics)) {
                Log.debug("GlobalCameraManager", "getFrontLogicalId nextId : " + cameraDelegate.getFrontLogicalId());
                if (!CameraIdProviderBase.isValidCameraId(cameraDelegate.getFrontLogicalId())) {
                    // Off a compat platform, or with flag 1 on one, a front camera is required:
                    // flag 512 or a back-as-front capture state of 3 asks for the auxiliary id,
                    // and otherwise the front physical id is used.
                    if (!FeatureSupport.isCompatPlatform() || (mask & 1) == 1) {
                        if ((mask & 512) == 512 || (iface != null && iface.getBackAsFrontCaptureState() == 3)) {
                            if (CameraIdProviderBase.isValidCameraId(getAuxiliaryCameraId())) {
                                nextId = getAuxiliaryCameraId();
                            } else {
                                // Without a valid auxiliary id this throws, unless
                                // ActivityManager.isUserAMonkey reports a monkey test run; then
                                // nextId stays null and the back physical fallback below applies.
                                if (!ActivityManager.isUserAMonkey()) {
                                    throw new CameraNotAvailableException();
                                }
                                nextId = null;
                            }
                        } else {
                            // Same rule for the front physical id: if it is invalid, this throws,
                            // or leaves null during a monkey run.
                            if (CameraIdProviderBase.isValidCameraId(getFrontPhysicalCameraId())) {
                                nextId = getFrontPhysicalCameraId();
                            } else {
                                if (!ActivityManager.isUserAMonkey()) {
                                    throw new CameraNotAvailableException();
                                }
                                nextId = null;
                            }
                        }
                    } else if (mask == 8) {
                        nextId = getFrontLogicalAuxId();
                    } else {
                        // getFrontPhysicalId returns the provider's back physical id. If that id
                        // is invalid, the fallback below tests the same id, rejects it too, and
                        // the method returns null.
                        if (CameraIdProviderBase.isValidCameraId(getFrontPhysicalId())) {
                            nextId = getFrontPhysicalId();
                        } else {
                            nextId = null;
                        }
                    }
                } else {
                    nextId = cameraDelegate.getFrontLogicalId();
                }
            } else if (cameraDelegate.isFrontLogical(characteristics) || cameraDelegate.isFrontPhysical(characteristics)) {
                // Off a compat platform the back logical id is used when valid, else the back
                // physical id. On a compat platform, flag 4 returns the back logical id without a
                // validity check, and without flag 4 the back physical id is used.
                if ((mask & 4) != 4 || !FeatureSupport.isCompatPlatform()) {
                    if (CameraIdProviderBase.isValidCameraId(getPrimaryCameraId()) && !FeatureSupport.isCompatPlatform()) {
                        nextId = getPrimaryCameraId();
                    } else {
                        nextId = getFrontPhysicalId();
                    }
                    Log.debug("GlobalCameraManager", "getPhysicalOrLogicalCameraId nextId : " + nextId);
                } else {
                    nextId = cameraDelegate.getBackLogicalId();
                }
            } else if (cameraDelegate.isBackPhysical(characteristics)) {
                // Without flag 1, the other flags are tried in order: flag 4, then a mask of
                // exactly 8, then exactly 512, else the back physical id. Example: mask 512 gives
                // the auxiliary id, but 514 (512|2) gives the back physical id.
                if ((mask & 1) != 1) {
                    if ((mask & 4) == 4) {
                        // With flag 4, an invalid back logical id leaves null for the final
                        // fallback.
                        if (CameraIdProviderBase.isValidCameraId(getPrimaryCameraId())) {
                            nextId = getPrimaryCameraId();
                        } else {
                            nextId = null;
                        }
                    } else if (mask == 8) {
                        nextId = getFrontLogicalAuxId();
                    } else {
                        if (mask == 512) {
                            nextId = getAuxiliaryCameraId();
                        } else {
                            nextId = getFrontPhysicalId();
                        }
                    }
                    Log.debug("GlobalCameraManager", "getDeviceModeDualCameraId nextId : " + nextId);
                } else {
                    Log.debug("GlobalCameraManager", "FrontLogicalId = " + cameraDelegate.getFrontLogicalId()
                            + ", FrontPhysicalId = " + cameraDelegate.getFrontPhysicalId());
                    // With flag 1, the first valid id among front logical and front physical wins;
                    // otherwise the back physical id is taken without a validity check.
                    if (!CameraIdProviderBase.isValidCameraId(cameraDelegate.getFrontLogicalId())) {
                        if (CameraIdProviderBase.isValidCameraId(cameraDelegate.getFrontPhysicalId())) {
                            nextId = cameraDelegate.getFrontPhysicalId();
                        } else {
                            nextId = cameraDelegate.getBackPhysicalId();
                        }
                    } else {
                        nextId = cameraDelegate.getFrontLogicalId();
                    }
                }
            } else {
            }
            // Shared fallback for every branch that left null, including a camera the provider
            // fits into none of the classes above; if the back physical id is also invalid, null
            // is returned.
            if (nextId == null && CameraIdProviderBase.isValidCameraId(cameraDelegate.getBackPhysicalId())) {
                nextId = cameraDelegate.getBackPhysicalId();
            }
            Log.debug("GlobalCameraManager", "result nextId : " + nextId);
            return nextId;
        }
        // Reached for a null cameraId or one the provider does not list; this id is returned
        // without a validity check.
        return cameraDelegate.getBackPhysicalId();
    }

    public final void unregisterCallback() {
        // Does nothing before init; undoes registerCallback.
        if (cameraManager == null) {
            return;
        }
        cameraManager.unregisterAvailabilityCallback(availabilityCallback);
    }

    public final void clearDefaultCharacteristics() {
        Log begin = Log.begin("GlobalCameraManager", null, "clearDefaultCameraCharacteristics");
        // A static call, so it empties the cache for every user of CameraCharacteristicsCache, not
        // just this instance.
        CameraCharacteristicsCache.clearCache();
        cachedNewArchitecture = null;
        // The provider is reset here and set up again only by the next init, as the availability
        // callback does.
        cameraDelegate.reset();
        begin.end();
    }

    /**
     * Reads the type-0 (default id) camera. If its vendor post-process byte equals 1, the count
     * comes from PostCameraReflector; otherwise it comes from the vendor burst-count key, and 0
     * when the characteristics or the key are missing.
     */
    public final int getAvailableBurstNum() {
        boolean isPostProcessSupported;
        int burstCountSupported = 0;
        SilentCameraCharacteristics furnishedCameraCharacteristics = getCharacteristicsByType(0);
        if (furnishedCameraCharacteristics != null) {
            Byte ps = furnishedCameraCharacteristics.get(VendorKeys.postProcessSupported);
            isPostProcessSupported = ps != null && ps == 1;
        } else {
            isPostProcessSupported = false;
        }
        if (isPostProcessSupported) {
            return PostCameraReflector.getAvailableBurstNum();
        }
        Integer burstCountSupportedInt = furnishedCameraCharacteristics == null
                ? null : furnishedCameraCharacteristics.get(VendorKeys.burstCountSupported);
        if (burstCountSupportedInt == null) {
            Log.info("GlobalSessionCamera", "Available burst num is 0");
        } else {
            burstCountSupported = burstCountSupportedInt.intValue();
        }
        return burstCountSupported;
    }

    /**
     * Same post-process check on the type-0 camera as getAvailableBurstNum; without
     * post-processing, the number comes from CameraModeRegistry instead.
     */
    public final int getSnapshotNumber() {
        boolean isPostProcessSupported;
        SilentCameraCharacteristics furnishedCameraCharacteristics = getCharacteristicsByType(0);
        if (furnishedCameraCharacteristics != null) {
            Byte ps = furnishedCameraCharacteristics.get(VendorKeys.postProcessSupported);
            isPostProcessSupported = ps != null && ps == 1;
        } else {
            isPostProcessSupported = false;
        }
        if (isPostProcessSupported) {
            return PostCameraReflector.getAvailableSnapshotNum();
        }
        return CameraModeRegistry.getSnapshotNum();
    }

    public final int getCameraCount() {
        return cameraDelegate.getDefaultCameraNumber();
    }

    public final String getDefaultCameraId() {
        return cameraDelegate.getDefaultId();
    }

    /**
     * The provider's back logical id, the same value as getBackLogicalId and getTwinsCameraId;
     * resolveCameraId uses it as its primary target.
     */
    public final String getPrimaryCameraId() {
        return cameraDelegate.getBackLogicalId();
    }

    /**
     * Returns the provider's back main id, the same value as getBackMainId and
     * getAlternateTwinsCameraId; the provider's front logical id comes from
     * getFrontLogicalCameraId.
     */
    public final String getFrontLogicalId() {
        return cameraDelegate.getBackMainId();
    }

    /**
     * Returns the provider's back physical id, the value resolveCameraId falls back to; the
     * provider's front physical id comes from getFrontPhysicalCameraId.
     */
    public final String getFrontPhysicalId() {
        return cameraDelegate.getBackPhysicalId();
    }

    /**
     * The provider's back vice id, the same as getBackViceCameraId.
     */
    public final String getNextCameraId() {
        return cameraDelegate.getBackViceCameraId();
    }

    public final SilentCameraCharacteristics getCharacteristicsByType(int cameraType) {
        // Any type outside 0 to 10 gives a null id, which is logged and returns null without a
        // lookup.
        String cameraId = getCameraIdByType(cameraType);
        if (cameraId != null) {
            return getCharacteristics(cameraId);
        }
        Log.error("GlobalCameraManager", "get cameraId from type is null");
        return null;
    }

    public final synchronized SilentCameraCharacteristics getCharacteristics(String cameraId) {
        // Synchronized on the singleton, so concurrent callers of this method run one at a time.
        // isNewArchitecture runs first on each call and may load the back logical camera's
        // characteristics before the requested id is looked up.
        return CameraCharacteristicsCache.getSilentCharacteristics(cameraManager, cameraId, isNewArchitecture())
                .orElse(null);
    }

    /**
     * Maps types 0 to 10 onto provider slots, with 0 the default id and 2 the back physical id.
     * Any other number returns null. Types 4, 7 and 10 give the same ids as getFrontLogicalAuxId,
     * getFrontWideCameraId and getAuxiliaryCameraId.
     */
    public final String getCameraIdByType(int cameraIdType) {
        String findFallbackCameraId = null;
        final CameraIdProviderBase cameraDelegate = this.cameraDelegate;
        switch (cameraIdType) {
            case 0:
                findFallbackCameraId = cameraDelegate.getDefaultId();
                break;
            case 1:
                findFallbackCameraId = cameraDelegate.getSecondaryId();
                break;
            case 2:
                findFallbackCameraId = cameraDelegate.getBackPhysicalId();
                break;
            case 3:
                findFallbackCameraId = cameraDelegate.getMonoId();
                break;
            case 4:
                findFallbackCameraId = cameraDelegate.getWideAngelId();
                break;
            case 5:
                findFallbackCameraId = cameraDelegate.getFirstTeleId();
                break;
            case 6:
                findFallbackCameraId = cameraDelegate.getSecondTeleId();
                break;
            case 7:
                findFallbackCameraId = cameraDelegate.getSuperMacroId();
                break;
            case 8:
                findFallbackCameraId = cameraDelegate.getFrontWideAngelId();
                break;
            case 9:
                findFallbackCameraId = cameraDelegate.getFrontTeleId();
                break;
            case 10:
                findFallbackCameraId = cameraDelegate.getSecondFrontPhysicalId();
                break;
        }
        return findFallbackCameraId;
    }

    public final List<String> getCameraIdList() {
        return cameraDelegate.getCameraIdList();
    }

    /**
     * Gives the same string as describeCamera; null in, null out.
     */
    public final String getPhysicalCameraId(@Nullable String cameraId) {
        if (cameraId == null) {
            return null;
        }
        return cameraDelegate.describeCameraId(cameraId);
    }

    public final String getFrontMainCameraId() {
        return cameraDelegate.getFrontMainId();
    }

    /**
     * The provider's second front physical id, the same as getSecondFrontCameraId and type 10;
     * resolveCameraId picks it for flag 512.
     */
    public final String getAuxiliaryCameraId() {
        return cameraDelegate.getSecondFrontPhysicalId();
    }

    public final String getFirstTeleCameraId() {
        return cameraDelegate.getFirstTeleId();
    }

    public final int getCameraNum() {
        return cameraDelegate.getSecondaryNumber();
    }

    /**
     * The provider's super-macro id, the same as type 7; resolveCameraId returns it first when
     * flag 32 is set on a compat platform.
     */
    public final String getFrontWideCameraId() {
        return cameraDelegate.getSuperMacroId();
    }

    public final String getSecondaryCameraId() {
        return cameraDelegate.getSecondaryId();
    }

    /**
     * The provider's wide-angle id, the same as getWideAngelId and type 4; resolveCameraId picks
     * it for a mask of exactly 8.
     */
    public final String getFrontLogicalAuxId() {
        return cameraDelegate.getWideAngelId();
    }

    /**
     * The provider's front logical id; resolveCameraId returns it first when flag 256 is set.
     */
    public final String getFrontLogicalCameraId() {
        return cameraDelegate.getFrontLogicalId();
    }

    public final String getFrontCameraId() {
        return cameraDelegate.getFrontCameraId();
    }

    public final String getFrontPhysicalCameraId() {
        return cameraDelegate.getFrontPhysicalId();
    }

    public final String getFrontSubCameraId() {
        return cameraDelegate.getFrontSubId();
    }

    public final String getFrontTeleId() {
        return cameraDelegate.getFrontTeleId();
    }

    /**
     * Returns the second tele id (type 6), while getFrontTeleId returns the provider's front tele
     * id (type 9).
     */
    public final String getFrontTeleCameraId() {
        return cameraDelegate.getSecondTeleId();
    }

    public final String getFrontWideAngelId() {
        return cameraDelegate.getFrontWideAngelId();
    }

    public final String getBackWideCameraId() {
        return cameraDelegate.findFallbackCameraId();
    }

    /**
     * The provider's mono id, the same as getMonoId and type 3.
     */
    public final String getMasterCameraId() {
        return cameraDelegate.getMonoId();
    }

    /**
     * Returns the id of the camera that the camera service opened last.
     *
     * @return the current camera id, or null before any camera was opened
     */
    public final String getCurrentCameraId() {
        return CameraServiceUtil.getCurrentCameraId();
    }

    /**
     * Returns the id of the second front camera.
     *
     * @return the second front physical camera id
     */
    public final String getSecondFrontCameraId() {
        return cameraDelegate.getSecondFrontPhysicalId();
    }

    /**
     * Same as {@link #getCharacteristicsByType(int)}.
     *
     * @param cameraIdType camera id type, see getCameraIdByType
     * @return the characteristics, or null when the type maps to no id
     */
    public final SilentCameraCharacteristics getCameraCharacteristics(int cameraIdType) {
        return getCharacteristicsByType(cameraIdType);
    }

    /**
     * Same as {@link #getCharacteristics(String)}.
     *
     * @param cameraId camera id
     * @return the characteristics, or null when the camera has none
     */
    public final SilentCameraCharacteristics getCameraCharacteristics(String cameraId) {
        return getCharacteristics(cameraId);
    }

    /**
     * Whether the camera of this id faces back.
     *
     * @param cameraId camera id
     * @return true for a back-facing camera
     */
    public final boolean isBackCamera(String cameraId) {
        // A null id returns false without a cache lookup. Otherwise the wrapped framework
        // characteristics are judged by lens facing alone, whatever class the provider gives the
        // camera.
        SilentCameraCharacteristics characteristics = cameraId == null ? null : getCharacteristics(cameraId);
        return characteristics != null && isBackCamera(characteristics.getCharacteristics());
    }

    /**
     * Whether these characteristics belong to a back-facing camera.
     *
     * @param characteristics camera characteristics
     * @return true when the lens faces back
     */
    public final boolean isBackCamera(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // A missing LENS_FACING entry reads as not back-facing.
        return facing != null && facing == CameraCharacteristics.LENS_FACING_BACK;
    }

    /**
     * Returns the id of the back logical camera.
     *
     * @return the camera id
     */
    public final String getBackLogicalId() {
        return cameraDelegate.getBackLogicalId();
    }

    /**
     * Returns the id of the back main camera.
     *
     * @return the camera id
     */
    public final String getBackMainId() {
        return cameraDelegate.getBackMainId();
    }

    /**
     * Returns the id of the back vice camera.
     *
     * @return the camera id
     */
    public final String getBackViceCameraId() {
        return cameraDelegate.getBackViceCameraId();
    }

    /**
     * Returns the id of the wide angle camera.
     *
     * @return the camera id
     */
    public final String getWideAngelId() {
        return cameraDelegate.getWideAngelId();
    }

    /**
     * Returns the id of the first tele camera.
     *
     * @return the camera id
     */
    public final String getFirstTeleId() {
        return cameraDelegate.getFirstTeleId();
    }

    /**
     * Returns the id of the second tele camera.
     *
     * @return the camera id
     */
    public final String getSecondTeleId() {
        return cameraDelegate.getSecondTeleId();
    }

    /**
     * Returns the id of the mono camera.
     *
     * @return the camera id
     */
    public final String getMonoId() {
        return cameraDelegate.getMonoId();
    }

    /**
     * Returns the id of the front main camera.
     *
     * @return the camera id
     */
    public final String getFrontMainId() {
        return cameraDelegate.getFrontMainId();
    }

    /**
     * Returns the characteristics of the back logical camera.
     *
     * @return the characteristics, or null when there are none
     */
    public final SilentCameraCharacteristics getBackCameraCharacteristics() {
        // Uses the back logical id, the same one getPrimaryCameraId returns.
        String cameraId = cameraDelegate.getBackLogicalId();
        return cameraId == null ? null : getCharacteristics(cameraId);
    }

    /**
     * Returns the characteristics of the front camera.
     *
     * @return the characteristics, or null when there are none
     */
    public final SilentCameraCharacteristics getFrontCameraCharacteristics() {
        String cameraId = cameraDelegate.getFrontCameraId();
        return cameraId == null ? null : getCharacteristics(cameraId);
    }

    /**
     * Returns the characteristics of the wide angle camera.
     *
     * @return the characteristics, or null when there are none
     */
    public final SilentCameraCharacteristics getBackWideCameraCharacteristics() {
        String cameraId = cameraDelegate.getWideAngelId();
        return cameraId == null ? null : getCharacteristics(cameraId);
    }

    public static GlobalCameraManager getInstance() {
        // The first call builds the instance through SingletonHolder; init must still run before
        // ids or characteristics are available.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Describes the camera for logs: its id with facing and role; null in, null out.
     *
     * @param cameraId the camera id
     * @return the description
     */
    public final String describeCamera(@Nullable String cameraId) {
        if (cameraId == null) {
            return null;
        }
        return cameraDelegate.describeCameraId(cameraId);
    }

    /**
     * Whether the zoom bar always uses the cached zoom policy, whatever the mode; a product switch
     * read from a system property.
     *
     * @return true if ro.hwcamera.force_use_policy is set
     */
    public final boolean isForceUsePolicy() {
        // False when the property is unset; read again on every call, with no caching here.
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.force_use_policy", false);
    }

    /**
     * Whether the output configurations of a session are created in the fixed stream order.
     *
     * @return true if ro.hwcamera.fixed_stream_order is set
     */
    public final boolean isFixedStreamOrder() {
        return PreferenceUtil.getBooleanProperty("ro.hwcamera.fixed_stream_order", false);
    }

    /**
     * Returns the id of the logical back camera that the twins modes open.
     *
     * @return the camera id
     */
    public final String getTwinsCameraId() {
        // Same id as getPrimaryCameraId and getBackLogicalId.
        return cameraDelegate.getBackLogicalId();
    }

    /**
     * Returns the id the twins modes open instead of the logical back camera: the back main camera.
     *
     * @return the camera id
     */
    public final String getAlternateTwinsCameraId() {
        return cameraDelegate.getBackMainId();
    }
}
