/*
 * Builds fixed-width tags for the original and wide images of a two-picture capture, and
 * classifies saved images or tag strings as one or the other. A request counts as two-picture only
 * when its special file type matches the storage setting. Its save path then picks wide or
 * original.
 */
package com.huawei.camera2.utils;

import androidx.annotation.NonNull;

import com.huawei.camera2.storageservice.SaveRequest;
import com.huawei.camera2.storageservice.StorageUtil;

public class TwoPicturesUtil {
    private static final int TAG_LENGTH = 20;
    public static final String TWO_PIC_FILE_TAG_ORG = "FOV_ORG";
    public static final String TWO_PIC_FILE_TAG_WIDE = "FOV_WIDE";
    public static final String TWO_PIC_ORG_TAG = "ORG";
    public static final String TWO_PIC_SAVE_DIR = ".hidden";
    public static final String TWO_PIC_WIDE_TAG = "WIDE";

    /**
     * Pads the tag with spaces to 20 characters: "FOV_ORG" has 7, so 13 spaces follow; a tag
     * longer than 20 would be neither padded nor truncated.
     */
    public static String getFileTagOrg() {
        StringBuffer orgFileTagBuffer = new StringBuffer(TAG_LENGTH);
        orgFileTagBuffer.append(TWO_PIC_FILE_TAG_ORG);
        int size = TAG_LENGTH - orgFileTagBuffer.length();
        for (int i = 0; i < size; i++) {
            orgFileTagBuffer.append(' ');
        }
        return orgFileTagBuffer.toString();
    }

    public static String getFileTagWide() {
        StringBuffer wideFileTagBuffer = new StringBuffer(TAG_LENGTH);
        wideFileTagBuffer.append(TWO_PIC_FILE_TAG_WIDE);
        int size = TAG_LENGTH - wideFileTagBuffer.length();
        for (int i = 0; i < size; i++) {
            wideFileTagBuffer.append(' ');
        }
        return wideFileTagBuffer.toString();
    }

    private static String getTwoPicturesTag(SaveRequest.ImageSaveRequest imageRequest) {
        int specialFileType = imageRequest.getSpecialFileType();
        // Empty for any other file type, so both request-based checks return false.
        if (specialFileType != StorageUtil.getTwoPicturesSpecialFileType()) {
            return "";
        } else if (imageRequest.getSavePath().contains(TWO_PIC_SAVE_DIR)) {
            return TWO_PIC_WIDE_TAG;
        } else {
            return TWO_PIC_ORG_TAG;
        }
    }

    public static boolean isTwoPictureOrgPhoto(SaveRequest.ImageSaveRequest imageRequest) {
        String twoPicturesTag = getTwoPicturesTag(imageRequest);
        return twoPicturesTag.equals(TWO_PIC_ORG_TAG);
    }

    /**
     * The string overloads use contains rather than equals, so padded tags such as the
     * 20-character "FOV_ORG" one still match.
     */
    public static boolean isTwoPictureOrgPhoto(@NonNull String twoPicturesTag) {
        return twoPicturesTag.contains(TWO_PIC_ORG_TAG);
    }

    public static boolean isTwoPicturePhoto(@NonNull String twoPicturesTag) {
        return twoPicturesTag.contains(TWO_PIC_ORG_TAG) || twoPicturesTag.contains(TWO_PIC_WIDE_TAG);
    }

    public static boolean isTwoPictureWidePhoto(SaveRequest.ImageSaveRequest imageRequest) {
        String twoPicturesTag = getTwoPicturesTag(imageRequest);
        return twoPicturesTag.equals(TWO_PIC_WIDE_TAG);
    }

    public static boolean isTwoPictureWidePhoto(@NonNull String twoPicturesTag) {
        return twoPicturesTag.contains(TWO_PIC_WIDE_TAG);
    }
}
