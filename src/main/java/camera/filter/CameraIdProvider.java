/*
 * Resolves and caches the camera id for each role (back or front, logical or physical, main, wide,
 * tele, mono, macro and others) by running predicates over camera characteristics through
 * findCameraId. Each role getter searches once, stores the result in its field and returns the
 * stored value until reset() puts the fields back to "undefined". The facing and logical/physical
 * tests defined here are also called back by the predicate classes. Default, secondary and
 * fallback ids are picked from these getters in a fixed preference order, ending in the literal
 * ids "0" or "1".
 */
package camera.filter;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.NonNull;

import com.huawei.camera2.impl.cameraservice.utils.Log;

import modemapping.CameraCharacteristicsCache;
import app.thumbnail.ThumbnailLogUtil;
import app.ui.CameraCapabilityKeys;
import surfaceinfo.FeatureSupport;
import unnamed.PathJoiner;

import java.util.ArrayList;
import java.util.Optional;
import java.util.function.Predicate;

public class CameraIdProvider extends CameraIdProviderBase {
    private static final String TAG = "u";
    /**
     * Each id field uses "undefined" to mean not yet searched, while null means searched with no
     * match; a null is cached too, so that search is not repeated until reset().
     */
    private String backLogicalId = "undefined";
    private String backMainId = "undefined";
    private String backPhysicalId = "undefined";
    private String backViceId = "undefined";
    private String firstTeleId = "undefined";
    private String frontLogicalId = "undefined";
    private String frontMainId = "undefined";
    private String frontPhysicalId = "undefined";
    private String frontSubId = "undefined";
    private String frontTeleId = "undefined";
    private String frontWideAngelId = "undefined";
    private String monoId = "undefined";
    private String secondFrontPhysicalId = "undefined";
    private String secondTeleId = "undefined";
    private String superMacroId = "undefined";
    private String wideAngelId = "undefined";

    /**
     * LENS_FACING 1 is LENS_FACING_BACK; a missing value counts as not back-facing.
     */
    private static boolean isBackFacing(@NonNull CameraCharacteristics characteristics) {
        Integer integer = CameraCharacteristicsCache.getCharacteristicValue(CameraCharacteristics.LENS_FACING, characteristics).orElse(null);
        return integer != null && integer.intValue() == 1;
    }

    /**
     * LENS_FACING 0 is LENS_FACING_FRONT; external cameras and cameras with no LENS_FACING value
     * fail both this test and isBackFacing.
     */
    private static boolean isFrontFacing(@NonNull CameraCharacteristics characteristics) {
        Integer integer = CameraCharacteristicsCache.getCharacteristicValue(CameraCharacteristics.LENS_FACING, characteristics).orElse(null);
        return integer != null && integer.intValue() == 0;
    }

    @Override
    public final boolean isBackLogical(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        // A camera counts as logical when it lists physical sub-camera ids, and as physical when
        // that set is empty.
        if (isBackFacing(characteristics) && !characteristics.getPhysicalCameraIds().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isBackPhysical(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        return isBackFacing(characteristics) && characteristics.getPhysicalCameraIds().isEmpty();
    }

    @Override
    public final boolean isFrontLogical(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        if (isFrontFacing(characteristics) && !characteristics.getPhysicalCameraIds().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isFrontPhysical(CameraCharacteristics characteristics) {
        if (characteristics == null) {
            return false;
        }
        // Both checks are logged on every call, so a scan such as getSecondFrontPhysicalId emits
        // one log line per camera it tests.
        boolean isFront = isFrontFacing(characteristics);
        boolean isPhysical = characteristics.getPhysicalCameraIds().isEmpty();
        String tag = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("isFront=");
        stringBuilder.append(isFront);
        stringBuilder.append(", isPhysical : ");
        stringBuilder.append(isPhysical);
        Log.info(tag, stringBuilder.toString());
        return isFront && isPhysical;
    }

    @Override
    public final void reset() {
        // Each of the sixteen id fields returns to the not-searched state so the next getter call
        // searches again; a new id field must also be cleared here or it keeps its old value after
        // reset.
        this.backLogicalId = "undefined";
        this.frontLogicalId = "undefined";
        this.backPhysicalId = "undefined";
        this.backViceId = "undefined";
        this.frontPhysicalId = "undefined";
        this.secondFrontPhysicalId = "undefined";
        this.backMainId = "undefined";
        this.frontMainId = "undefined";
        this.monoId = "undefined";
        this.wideAngelId = "undefined";
        this.frontWideAngelId = "undefined";
        this.frontTeleId = "undefined";
        this.firstTeleId = "undefined";
        this.secondTeleId = "undefined";
        this.superMacroId = "undefined";
        this.frontSubId = "undefined";
    }

    @Override
    public final int getDefaultCameraNumber() {
        return FeatureSupport.parseIntSafe(getDefaultId());
    }

    @Override
    public final String getDefaultId() {
        // Prefers the back logical camera unless FeatureSupport.isCompatPlatform() is true, then
        // the back physical one, then the literal "0"; unlike findFallbackCameraId it never falls
        // back to a front camera.
        if (isValidCameraId(getBackLogicalId()) && !FeatureSupport.isCompatPlatform()) {
            return getBackLogicalId();
        }
        if (isValidCameraId(getBackPhysicalId())) {
            return getBackPhysicalId();
        }
        return "0";
    }

    @Override
    public final String getBackLogicalId() {
        if ("undefined".equals(this.backLogicalId)) {
            this.backLogicalId = findCameraId(this::isBackLogical).orElse(null);
        }
        String logicalId = this.backLogicalId;
        // When no back logical camera was found, "0" is returned but the field stays null, so this
        // getter never returns null and still does not search again.
        if (logicalId == null) {
            logicalId = "0";
        }
        return logicalId;
    }

    @Override
    public final String getBackMainId() {
        if ("undefined".equals(this.backMainId)) {
            // The field becomes whatever findCameraId returns for BackPhysicalMainPredicate, or
            // null when nothing matches.
            this.backMainId = (String) findCameraId(new BackPhysicalMainPredicate(this)).orElse(null);
        }
        return this.backMainId;
    }

    @Override
    public final String getBackPhysicalId() {
        if ("undefined".equals(this.backPhysicalId)) {
            this.backPhysicalId = (String) findCameraId(new BackPhysicalIdPredicate(this, 0)).orElse(null);
            // The id is logged only when a search runs, not on cached reads; the other role
            // getters follow the same pattern.
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getBackPhysicalId="), this.backPhysicalId, TAG);
        }
        return this.backPhysicalId;
    }

    @Override
    public final String getBackViceCameraId() {
        // A mono camera, when there is one, is reported as the vice camera and the
        // second-back-physical search is skipped; getMonoId caches its result, so the repeated
        // call does not search again.
        if (getMonoId() != null) {
            return getMonoId();
        }
        if ("undefined".equals(this.backViceId)) {
            // Matches the second back physical camera in iteration order
            this.backViceId = (String) findCameraId(new Predicate() {
                // The counter lives in this single predicate instance and rises only for back
                // physical cameras. Example: if findCameraId tests ids 0 (logical), 2 and 3 (both
                // back physical) in that order, the count is 1 at id 2 and 2 at id 3, giving "3".
                // With only one back physical camera nothing matches and the field is cached as
                // null.
                private int count = 0;

                @Override
                public final boolean test(Object obj) {
                    CameraCharacteristics characteristics = (CameraCharacteristics) obj;
                    if (!CameraIdProvider.this.isBackPhysical(characteristics)) {
                        return false;
                    }
                    int i = this.count + 1;
                    this.count = i;
                    return i == 2;
                }
            }).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getBackViceCameraId="), this.backViceId, TAG);
        }
        return this.backViceId;
    }

    @Override
    public final String getWideAngelId() {
        if ("undefined".equals(this.wideAngelId)) {
            this.wideAngelId = (String) findCameraId(new BackPhysicalWidePredicate(this)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getWideAngelId="), this.wideAngelId, TAG);
        }
        return this.wideAngelId;
    }

    @Override
    public final String describeCameraId(@NonNull String cameraId) {
        // With no cached characteristics for the id, the bare id is returned without a
        // parenthesised description.
        Optional optional = CameraCharacteristicsCache.getRawCharacteristics(this.lock, cameraId);
        if (!optional.isPresent()) {
            return cameraId;
        }
        StringBuilder stringBuilder = new StringBuilder(cameraId);
        stringBuilder.append("(");
        // The facing prefix is back, then front, and "external_" for any other or missing
        // LENS_FACING value.
        stringBuilder.append(isBackFacing((CameraCharacteristics) optional.get()) ? "back_" : isFrontFacing((CameraCharacteristics) optional.get()) ? "front_" : "external_");
        String flag;
        if (((CameraCharacteristics) optional.get()).getPhysicalCameraIds().isEmpty()) {
            stringBuilder.append("physical_");
            // A physical camera is labelled by the first test that holds, in this order:
            // getIpsSupported true gives main, a teleModeSupported byte of 1 or 2 gives tele,
            // getFlagCharacteristic true gives wide, and otherwise unknown. A camera flagged both
            // main and wide is therefore labelled main.
            Optional ips = CameraCharacteristicsCache.getIpsSupported((CameraCharacteristics) optional.get());
            Boolean bool = Boolean.valueOf(false);
            if (((Boolean) ips.orElse(bool)).booleanValue()) {
                flag = "main";
            } else {
                boolean isTele;
                CameraCharacteristics characteristics = (CameraCharacteristics) optional.get();
                // A missing teleModeSupported value, or any byte other than 1 or 2, means the
                // camera is not tele.
                Byte b = CameraCharacteristicsCache.getCharacteristicValue(CameraCapabilityKeys.teleModeSupported, characteristics).orElse(null);
                if (b != null) {
                    byte byteValue = b.byteValue();
                    isTele = true;
                    if (byteValue != 1 && b.byteValue() != 2) {
                        isTele = false;
                    }
                } else {
                    isTele = false;
                }
                if (isTele) {
                    flag = "tele";
                } else {
                    Optional flagCharacteristic = CameraCharacteristicsCache.getFlagCharacteristic((CameraCharacteristics) optional.get());
                    if (((Boolean) flagCharacteristic.orElse(bool)).booleanValue()) {
                        flag = "wide";
                    } else {
                        flag = "unknown";
                    }
                }
            }
        } else {
            // A logical camera gets no main, tele or wide label.
            flag = "logical";
        }
        // The prefix built so far, for example "2(back_physical_", is passed to
        // PathJoiner.appendAndBuild with the flag and the closing parenthesis.
        return PathJoiner.appendAndBuild(stringBuilder, flag, ")");
    }

    @Override
    public String getDefaultCameraId() {
        // findFallbackCameraId yields "undefined" when no role matched; any value that
        // isValidCameraId rejects is replaced by "0" and a warning is logged.
        String fallback = findFallbackCameraId();
        if (isValidCameraId(fallback)) {
            return fallback;
        }
        Log.warn(TAG, "getDefaultCameraId default case");
        return "0";
    }

    @Override
    public final String getFirstTeleId() {
        if ("undefined".equals(this.firstTeleId)) {
            this.firstTeleId = (String) findCameraId(new FirstTelePredicate(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getFirstTeleId="), this.firstTeleId, TAG);
        }
        return this.firstTeleId;
    }

    @Override
    public final int getSecondaryNumber() {
        return FeatureSupport.parseIntSafe(getSecondaryId());
    }

    @Override
    public final String getSecondaryId() {
        // Uses the same order as getDefaultId but for the front: the front logical id, then the
        // front physical id, then the literal "1".
        if (isValidCameraId(getFrontLogicalId())) {
            return getFrontLogicalId();
        }
        if (isValidCameraId(getFrontPhysicalId())) {
            return getFrontPhysicalId();
        }
        return "1";
    }

    @Override
    public final String getFrontLogicalId() {
        if ("undefined".equals(this.frontLogicalId)) {
            // DispatchPredicate mode 0 calls isFrontLogical, so this search looks for a
            // front-facing camera that has physical sub-camera ids.
            this.frontLogicalId = (String) findCameraId(new DispatchPredicate(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getFrontLogicalId="), this.frontLogicalId, TAG);
            Optional rawCharacteristics = CameraCharacteristicsCache.getRawCharacteristics(this.lock, this.frontLogicalId);
            if (rawCharacteristics.isPresent()) {
                try {
                    // A frontCameraLocation of 1 or 2 discards the found camera. The field is set
                    // to null and stays cached, so later calls return null without searching
                    // again.
                    Integer num = ((CameraCharacteristics) rawCharacteristics.get()).get(CameraCapabilityKeys.frontCameraLocation);
                    if (num != null && (num.intValue() == 2 || num.intValue() == 1)) {
                        this.frontLogicalId = null;
                    }
                } catch (IllegalArgumentException ignored) {
                    // key not available on this device; keep the found id
                }
            }
        }
        return this.frontLogicalId;
    }

    @Override
    public final String getFrontMainId() {
        if ("undefined".equals(this.frontMainId)) {
            this.frontMainId = (String) findCameraId(new FrontMainPredicate(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getFrontMainId="), this.frontMainId, TAG);
        }
        return this.frontMainId;
    }

    @Override
    public final String getFrontPhysicalId() {
        if ("undefined".equals(this.frontPhysicalId)) {
            // This search uses isFrontPhysical directly, which logs its two checks for every
            // camera it is asked about.
            this.frontPhysicalId = findCameraId(this::isFrontPhysical).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getFrontPhysicalId="), this.frontPhysicalId, TAG);
        }
        return this.frontPhysicalId;
    }

    @Override
    public final String getFrontSubId() {
        if ("undefined".equals(this.frontSubId)) {
            this.frontSubId = (String) findCameraId(new FrontSubPredicate(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getFrontSubId="), this.frontSubId, TAG);
        }
        return this.frontSubId;
    }

    @Override
    public final String getFrontTeleId() {
        if ("undefined".equals(this.frontTeleId)) {
            this.frontTeleId = (String) findCameraId(new FrontTelePredicate(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getFrontTeleId="), this.frontTeleId, TAG);
        }
        return this.frontTeleId;
    }

    @Override
    public final String getFrontWideAngelId() {
        if ("undefined".equals(this.frontWideAngelId)) {
            this.frontWideAngelId = (String) findCameraId(new VideoUriCallback(this)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getFrontWideAngelId="), this.frontWideAngelId, TAG);
        }
        return this.frontWideAngelId;
    }

    @Override
    public final String getMonoId() {
        if ("undefined".equals(this.monoId)) {
            this.monoId = (String) findCameraId(new MonoCameraPredicate(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getMonoId="), this.monoId, TAG);
        }
        return this.monoId;
    }

    @Override
    public final String getSecondFrontPhysicalId() {
        if ("undefined".equals(this.secondFrontPhysicalId)) {
            String str;
            Optional of;
            ArrayList arrayList = new ArrayList();
            // Unlike the other getters, this one scans this.cameraIds itself and collects every
            // front physical camera instead of stopping at the first match; ids with no cached
            // characteristics are skipped.
            for (String cameraId : this.cameraIds) {
                CameraCharacteristics cameraCharacteristics = CameraCharacteristicsCache.getRawCharacteristics(this.lock, cameraId).orElse(null);
                if (cameraCharacteristics != null && isFrontPhysical(cameraCharacteristics)) {
                    arrayList.add(cameraId);
                }
            }
            str = TAG;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Find second front physical camera id return camera ids : ");
            stringBuilder.append(arrayList);
            Log.debug(str, stringBuilder.toString());
            // Index 1 is taken when two or more cameras match, otherwise the only match. Example:
            // matches [1, 3] give "3", [1] gives "1", so a device with one front physical camera
            // returns it for this role too, and [] caches null.
            if (arrayList.size() == 0) {
                of = Optional.empty();
            } else {
                if (arrayList.size() > 1) {
                    str = (String) arrayList.get(1);
                } else {
                    str = (String) arrayList.get(0);
                }
                of = Optional.of(str);
            }
            this.secondFrontPhysicalId = (String) of.orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getSecondFrontPhysicalId="), this.secondFrontPhysicalId, TAG);
        }
        return this.secondFrontPhysicalId;
    }

    @Override
    public final String getSecondTeleId() {
        if ("undefined".equals(this.secondTeleId)) {
            this.secondTeleId = (String) findCameraId(new SecondTeleFilter(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getSecondTeleId="), this.secondTeleId, TAG);
        }
        return this.secondTeleId;
    }

    @Override
    public final String getSuperMacroId() {
        if ("undefined".equals(this.superMacroId)) {
            this.superMacroId = (String) findCameraId(new ModeInfoSubtractionComparator(this, 0)).orElse(null);
            ThumbnailLogUtil.appendAndLog(new StringBuilder("getSuperMacroId="), this.superMacroId, TAG);
        }
        return this.superMacroId;
    }

    @Override
    public String findFallbackCameraId() {
        if (isValidCameraId(getBackLogicalId()) && !FeatureSupport.isCompatPlatform()) {
            return getBackLogicalId();
        }
        if (isValidCameraId(getBackPhysicalId())) {
            return getBackPhysicalId();
        }
        if (isValidCameraId(getFrontLogicalId())) {
            return getFrontLogicalId();
        }
        if (isValidCameraId(getFrontPhysicalId())) {
            return getFrontPhysicalId();
        }
        return "undefined";
    }
}
