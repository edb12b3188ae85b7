package com.huawei.camera2.storageservice;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.utils.TwoPicturesUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to mark if there is photo that has been added into and can remove the useless data.
 */
public class TwoPicturesRemoveCondition {
    /**
     * Remembers, per title, which of the two pictures has been added already.
     */
    private static final String TAG = TwoPicturesRemoveCondition.class.getSimpleName();

    // key: title   value: Set(String): "ORG"/"WIDE"
    private Map<String, Set<String>> twoPicturesNameMap = new HashMap<>();

    /**
     * Judge if can remove 2 pictures data.
     *
     * @param title  The title of the picture.
     * @param name   The name of the picture.
     * @return true  When both two pictures photos have been added, and the useless photo data can be removed.
     *         false When not have two pictures photo, or other situation.
     */
    public boolean canRemoveTwoPicturesData(String title, String name) {
        ValueUtil.debugLog("canRemoveTwoPicturesData:", name, TAG);
        Set<String> fileSaveCompleteSet = twoPicturesNameMap.get(title);
        // The first call for a title starts an empty set, which is saved under that title only if
        // the pair is still not complete.
        if (fileSaveCompleteSet == null) {
            // doesn't have fileSaveCompleteSet
            fileSaveCompleteSet = new HashSet<>();
        }
        // mark the photos that have been added
        if (TwoPicturesUtil.isTwoPictureOrgPhoto(name)) {
            fileSaveCompleteSet.add("ORG");
        }
        if (TwoPicturesUtil.isTwoPictureWidePhoto(name)) {
            fileSaveCompleteSet.add("WIDE");
        }
        // when all pictures have been updated, remove
        if (fileSaveCompleteSet.size() >= 2) {
            twoPicturesNameMap.remove(title);
            return true;
        }
        twoPicturesNameMap.put(title, fileSaveCompleteSet);
        return false;
    }
}
