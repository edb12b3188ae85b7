/*
 * Keeps one static list of super-high ISO strings for pro video, rebuilt from camera
 * characteristics by each updateSuperHighIsoValues call and read through getSuperHighIsoValues. An
 * update first copies every ISO the camera reports, then drops those that a conflict table rules
 * out for the given video resolution. The getter returns the list itself, which stays null until
 * the first update.
 */
package app.feature.aperture;

import app.ui.CameraCapabilityKeys;

import android.util.Size;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ResDef;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Super HighIso Auxiliary Tools Class updates the super HighISO related data.
 */
public final class ProVideoHighIsoHelper {
    private static CopyOnWriteArrayList<String> proVideoSuperHighIsoValues;

    /**
     * Get superHigh ISO value
     * @return List
     */
    public static CopyOnWriteArrayList<String> getSuperHighIsoValues() {
        return proVideoSuperHighIsoValues;
    }

    /**
     * Update superHigh ISO values for the given resolution
     * @param characteristics SilentCameraCharacteristics
     * @param resolution String
     */
    public static void updateSuperHighIsoValues(SilentCameraCharacteristics characteristics, String resolution) {
        // The list is replaced before any check, so null characteristics or a missing ISO array
        // leave an empty list rather than the previous one.
        proVideoSuperHighIsoValues = new CopyOnWriteArrayList<>();
        if (characteristics == null) {
            return;
        }

        int[] proVideoIsoValues = characteristics.get(CameraCapabilityKeys.superHighISOVideoValue);
        if (CollectionUtil.isEmptyCollection(proVideoIsoValues)) {
            Log.debug("ProVideoHighIsoHelper", " proVideoSuperHighIsoValues is null");
            return;
        }
        for (int proVideoIsoValue: proVideoIsoValues) {
            proVideoSuperHighIsoValues.add(String.valueOf(proVideoIsoValue));
        }
        int[] resolutionConflictHighIsoArray = characteristics.get(CameraCapabilityKeys
                .videoResolutionSuperHighISOValue);
        if (CollectionUtil.isEmptyCollection(resolutionConflictHighIsoArray)) {
            Log.debug("ProVideoHighIsoHelper", " resolution conflict super high iso is null");
        } else {
            StringBuffer proHignIsoBuffer = new StringBuffer();
            for (int iso : resolutionConflictHighIsoArray) {
                proHignIsoBuffer.append(iso).append(" ");
            }
            Log.debug("ProVideoHighIsoHelper", "resolution conflict super high iso: "
                    + proHignIsoBuffer.toString());
            if(resolution != null){
                // The conflict array is used only when its length is a multiple of three;
                // otherwise no entry is removed.
                if((resolutionConflictHighIsoArray.length)%3 != 0){
                    Log.debug("ProVideoHighIsoHelper", "no resolution and super high iso conflict");
                } else {
                    // Entries come in triples: iso value, then two numbers whose product is compared to the resolution area
                    String resValue = null;
                    int isoKey = 0;
                    for(int i=0; i<resolutionConflictHighIsoArray.length; i++){
                        if(i%3 == 0){
                            resValue = String.valueOf(resolutionConflictHighIsoArray[i]);
                        }else if(i%3 == 1){
                            isoKey = resolutionConflictHighIsoArray[i];
                        }else{
                           int isoValue = resolutionConflictHighIsoArray[i];
                           // A resolution string that ResDef cannot map, or one that maps to no
                           // size, leaves the triple without effect.
                           ResDef resDef = ResDef.from(resolution);
                           if(resDef != null){
                               Size size = resDef.getSize();
                               if(size != null){
                                   int ratioStandard = size.getHeight()*size.getWidth();
                                   int ratioCurrent = isoKey*isoValue;
                                   // A value is removed only when the resolution's width times
                                   // height exceeds the triple's product. With the triple 6400,
                                   // 1920, 1080 and a 3840 by 2160 size, 8294400 > 2073600, so
                                   // "6400" is removed; with an equal area it stays.
                                   if(ratioStandard > ratioCurrent && proVideoSuperHighIsoValues.contains(resValue)){
                                        // remove drops only the first equal string, and the
                                        // contains check turns a value absent from the list into a
                                        // no-op.
                                        proVideoSuperHighIsoValues.remove(resValue);
                                   }
                               }
                           }
                        }
                    }
                }
            }
        }
        Log.debug("ProVideoHighIsoHelper", "proVideoSuperHighIsoValues: " + proVideoSuperHighIsoValues);
    }
}
