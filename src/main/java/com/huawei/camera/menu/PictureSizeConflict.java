/*
 * PictureSizeConflict is a conflict whose supported values may contain shorthand tokens: aspect
 * ratios ("16:9", "4:3", "1:1"), a megapixel count ending in "M", or "front" followed by a count.
 * These tokens are replaced by real sizes taken from the picture-size menu item's supports, while
 * plain size strings pass through. The expanded list is computed on the first getSupportedValues
 * call and cached for later calls.
 */
package com.huawei.camera.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Picture size conflict whose supported values may be given as ratios, megapixels
 * or a count of front camera sizes, expanded to actual picture sizes.
 */
public class PictureSizeConflict extends Conflict {
    private static final String TAG = "CAMERA3_" + PictureSizeConflict.class.getSimpleName();
    /**
     * A separate field from the parent's private one, set again here from the same CameraActivity.
     */
    private CameraContext mCameraContext;
    /**
     * The cache is filled once, so later changes to the picture-size supports are not reflected in
     * it.
     */
    private List<String> supportedValues;

    public PictureSizeConflict(Context context, AttributeSet attrs) {
        super(context, attrs);
        CameraActivity cameraActivity = (CameraActivity) context;
        mCameraContext = cameraActivity.getCameraContext();
    }

    @Override
    public List<String> getSupportedValues() {
        if (supportedValues == null) {
            supportedValues = getTransformSupportValues();
        }
        return supportedValues;
    }

    private List<String> getTransformSupportValues() {
        // Starts from the parent's list, with "all" already expanded. Tokens are removed in place
        // and their expansions appended at the end. For example "1280x720,16:9" becomes 1280x720
        // followed by every 16:9 size, so 1280x720 can appear twice.
        List<String> supports = super.getSupportedValues();
        List<String> temp = new ArrayList<String>();
        Iterator<String> iterator = supports.iterator();
        while (iterator.hasNext()) {
            String support = iterator.next();
            if (!isTransformKey(support)) {
                continue;
            } else {
                List<String> transformSupported = getTransformSupportedValues(support);
                if (transformSupported != null) {
                    temp.addAll(transformSupported);
                }
                // Removing through the iterator needs the parent's list to be mutable and avoids a
                // concurrent-modification error.
                iterator.remove();
            }
        }
        supports.addAll(temp);
        return supports;
    }

    private List<String> getPictureSizeM(List<String> list, String mpt) {
        List<String> support = new ArrayList<String>();
        for (String strCameraSize : list) {
            try {
                // The megapixel text is the part before "M". A size is kept only when Util's
                // storage value equals that number within 1e-6, so "8M" needs an exact 8.0. A
                // parse failure is logged once for each size checked.
                float value = Util.convertSizeStringToStorage(strCameraSize) - Float.parseFloat(mpt);
                if (Math.abs(value) < 1E-6) {
                    support.add(strCameraSize);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "number format fail");
            }
        }
        return support;
    }

    private List<String> getPictureSize16_9(List<String> list) {
        List<String> supportedRatio = new ArrayList<String>();
        for (String strCameraSize : list) {
            float ratioSize = Util.convertSizeStringToRatio(strCameraSize);
            // Uses a tolerance of 0.05. For example, 1920x1080 (1.778) is kept, while 1280x768
            // (1.667) is rejected.
            if (Math.abs(ratioSize - 1.7777777777777777) < 0.05) {
                supportedRatio.add(strCameraSize);
            }
        }
        return supportedRatio;
    }

    private List<String> getPictureSize4_3(List<String> list) {
        List<String> supportedRatio = new ArrayList<String>();
        for (String strCameraSize : list) {
            float ratioSize = Util.convertSizeStringToRatio(strCameraSize);
            // Uses a tolerance of 0.05. For example, 2592x1944 (1.333) is kept, while 1280x800
            // (1.6) is rejected.
            if (Math.abs(ratioSize - 1.3333333333333333) < 0.05) {
                supportedRatio.add(strCameraSize);
            }
        }
        return supportedRatio;
    }

    private List<String> getPictureSize1_1(List<String> list) {
        List<String> supportedRatio = new ArrayList<String>();
        for (String strCameraSize : list) {
            float ratioSize = Util.convertSizeStringToRatio(strCameraSize);
            // Uses a tighter tolerance of 0.01, so only sizes that are nearly square are kept.
            if (Math.abs(ratioSize - 1.0) < 0.01) {
                supportedRatio.add(strCameraSize);
            }
        }
        return supportedRatio;
    }

    private List<String> getPictureSizeFront(List<String> list, String front) {
        // For example "front3" gives a count of 3, which takes the first three sizes in support
        // order. A non-numeric suffix throws NumberFormatException, and a count larger than the
        // list throws IndexOutOfBoundsException.
        String countStr = front.substring("front".length());
        int count = Integer.valueOf(countStr);
        List<String> temp = new ArrayList<String>();
        for (int k = 0; k < count; k++) {
            temp.add(list.get(k));
        }
        return temp;
    }

    private List<String> getTransformSupportedValues(String key) {
        PictureSizeParameter pictureSizepara = mCameraContext.getParameter(PictureSizeParameter.class);
        List<String> list = new ArrayList<String>();
        // Candidate sizes come from the PictureSizeParameter's own menu item, in its support
        // order.
        for (Support support : pictureSizepara.getMenuItem().getSupports()) {
            list.add(support.getValue());
        }
        // Ratio tokens must match exactly, and "front" is tested before "M", so a token such as
        // "frontM2" goes to the front branch.
        if (key.equals("16:9")) {
            return getPictureSize16_9(list);
        } else if (key.equals("4:3")) {
            return getPictureSize4_3(list);
        } else if (key.equals("1:1")) {
            return getPictureSize1_1(list);
        } else if (key.startsWith("front")) {
            return getPictureSizeFront(list, key);
        } else if (key.contains("M")) {
            // For example "13M" splits into ["13"], and only the part before the first "M" is
            // used.
            String[] s = key.split("M");
            return getPictureSizeM(list, s[0]);
        }
        return null;
    }

    private boolean isTransformKey(String key) {
        // These tests must mirror the branches of getTransformSupportedValues. Any token
        // containing an upper-case "M" counts as a megapixel token.
        return key.equals("16:9")
                || key.equals("4:3")
                || key.equals("1:1")
                || key.startsWith("front") || key.contains("M");
    }

}
