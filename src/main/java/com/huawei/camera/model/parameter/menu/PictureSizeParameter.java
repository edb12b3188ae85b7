/*
 * Lists the picture sizes a camera can shoot, narrows them for the settings menu, and sends the
 * chosen size to the camera. queryCapability stores the camera, reads the standard sizes plus any
 * extra vendor sizes, and turns them into "WIDTHxHEIGHT" strings; the inner menu parameter's
 * postFilterSupports then trims the supports by aspect ratio. When the menu is initialised with no
 * saved preference, a default is picked from the trimmed list, and apply, getWidth and getHeight
 * parse the chosen string back into numbers. queryCapability must run before the menu filtering,
 * since the filter reads the stored camera's id.
 */
package com.huawei.camera.model.parameter.menu;

import android.hardware.Camera;

import com.huawei.camera.controller.FlipController;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.MenuItem;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.HwCameraCustUtils;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Define picture size (pixels of the shooted picture) parameter, this
 * parameter is controlled by picture size item on setting menu.
 */
public class PictureSizeParameter extends AbstractMenuParameter implements DeviceOperation {

    private static final String TAG = "CAMERA3_" + PictureSizeParameter.class.getSimpleName();

    /**
     * Customisation hook created once for the class; when it is null or isPicSizeCust returns
     * false, the built-in default choice is used.
     */
    private static final HwCustPictureSizeParameter mPicSizeCustParameter = (HwCustPictureSizeParameter) HwCameraCustUtils
            .createObj(HwCustPictureSizeParameter.class);

    /**
     * Sizes from the last capability query; the list returned by the camera is appended to
     * directly with the vendor sizes.
     */
    private List<Camera.Size> mDeviceSupports;

    /**
     * Camera from the last queryCapability, read by setDefaultValue and by the menu filter for its
     * id; null before the first query.
     */
    private ICamera mCamera;

    /**
     * String form of every device size, rebuilt on each query; this is what getSupportedValues
     * hands out.
     */
    private List<String> mSupports;

    private boolean mIsHuaweiPictureSizesSupported;

    /**
     * Constructor.
     * 
     * @param cameraContext camera context instance
     */
    public PictureSizeParameter(CameraContext cameraContext) {
        super(cameraContext);
        // Replaces the inherited menu parameter with the inner class whose postFilterSupports
        // trims sizes by ratio.
        mMenuParameter = new PictureSizeCommonMenuParameter(cameraContext);
        mSupports = new ArrayList<String>();
    }

    @Override
    public void initializeMenuParameter(MenuItem menuItem) {
        super.initializeMenuParameter(menuItem);
        List<Support> supports = mMenuParameter.getSupports();
        if (!CollectionUtil.isEmptyCollection(supports)) {
            // A stored preference under the item's persist key wins; only when nothing is saved
            // does setDefaultValue pick a value.
            String savedValue = mMenuParameter.getPreferences().getString(menuItem.getPersisType(), null);
            if (savedValue == null) {
                setDefaultValue();
            }
        }
    }

    /**
     * Sets the value to the first support left. With vendor sizes supported, it first removes from
     * the list returned by getSupports every support whose string is not among the camera's
     * getSupportedPictureSizes result.
     */
    private void setDefaultValue() {
        List<Support> supports = mMenuParameter.getSupports();
        // If picture size customization is opened, set parameter by
        // customization.
        if (mPicSizeCustParameter != null && mPicSizeCustParameter.isPicSizeCust(this, supports, mCameraContext)) {
            return;
        }
        // If HUAWEI picture sizes are supported, set the default value of
        // picture size specially.
        if (mIsHuaweiPictureSizesSupported) {
            List<String> mSupportsStr = new ArrayList<String>();
            List<Camera.Size> mSupportedPictureSizes = mCamera.getSupportedPictureSizes();
            for (Camera.Size size : mSupportedPictureSizes) {
                // Locale.US keeps the digits ASCII, so the strings match support values such as
                // "640x480" whatever the default locale.
                String sizeText = String.format(Locale.US, "%dx%d", size.width, size.height);
                mSupportsStr.add(sizeText);
            }
            Iterator<Support> ita = supports.iterator();
            while (ita.hasNext()) {
                Support support = ita.next();
                if (!mSupportsStr.contains(support.getValue())) {
                    ita.remove();
                }
            }
            set(supports.get(0).getValue());
        } else {
            set(supports.get(0).getValue());
        }
    }

    /**
     * Filter the supports values by display concept.
     * 
     * @param supports All device supported values
     * @param cameraId The camera id
     * @return The supports values
     */
    private List<Support> filterPictureSizeSupports(List<Support> supports, int cameraId) {
        // A front camera without a flip sensor keeps at most one size of each ratio plus 640x480
        // if present; any other camera keeps up to two 4:3, two 16:9 and one 1:1 size. The first
        // matches in list order are the ones kept.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && !FlipController.isSupportFlipSensor()) {
            List<String> necessarySupports = new ArrayList<String>();
            necessarySupports.add("640x480");
            filterSupports(supports, 1, 1, 1, necessarySupports);
        } else {
            final int MAX_SUPPORTS_COUNT_4_3 = 2;
            final int MAX_SUPPORTS_COUNT_16_9 = 2;
            final int MAX_SUPPORTS_COUNT_1_1 = 1;
            filterSupports(supports, MAX_SUPPORTS_COUNT_4_3, MAX_SUPPORTS_COUNT_16_9, MAX_SUPPORTS_COUNT_1_1, null);
        }
        return supports;
    }

    /**
     * Keep only a limited count of 4:3, 16:9 and 1:1 supports, removes all
     * other ratios.
     * 
     * @param supports The supports to filter in place
     * @param count4_3 The maximum count of 4:3 supports
     * @param count16_9 The maximum count of 16:9 supports
     * @param count1_1 The maximum count of 1:1 supports
     * @param necessarySupports The necessary(must be added if available)
     *            supports
     */
    private void filterSupports(List<Support> supports, final int count4_3, final int count16_9,
            final int count1_1, List<String> necessarySupports) {
        // Ratios are matched within a tolerance: 0.05 around 4:3 (1.333) and 16:9 (1.778), a
        // tighter 0.01 around 1:1. A ratio of 1.75 is 0.028 from 16:9 and counts as 16:9, while
        // 1.70 is 0.078 away, matches no bucket and is removed.
        final double F_1_1 = 1d;
        final double F_4_3 = 4d / 3;
        final double F_16_9 = 16d / 9;
        final double F_DELTA = 0.05d;
        final double F_1_1_DELTA = 0.01d;
        int supportCount4_3 = 0;
        int supportCount16_9 = 0;
        int supportCount1_1 = 0;
        // Each counter rises on every match, including sizes kept because they are necessary, so a
        // necessary size still uses up a slot. With count4_3 = 1, the first 4:3 size stays and
        // later ones are removed unless listed in necessarySupports.
        Iterator<Support> iterator = supports.iterator();
        while (iterator.hasNext()) {
            Support support = iterator.next();
            if (Math.abs(Util.convertSizeStringToRatio(support.getValue()) - F_4_3) < F_DELTA) {
                supportCount4_3++;
                if (supportCount4_3 > count4_3 && !CollectionUtil.contains(necessarySupports, support.getValue())) {
                    iterator.remove();
                }
            } else if (Math.abs(Util.convertSizeStringToRatio(support.getValue()) - F_16_9) < F_DELTA) {
                supportCount16_9++;
                if (supportCount16_9 > count16_9 && !CollectionUtil.contains(necessarySupports, support.getValue())) {
                    iterator.remove();
                }
            } else if (Math.abs(Util.convertSizeStringToRatio(support.getValue()) - F_1_1) < F_1_1_DELTA) {
                supportCount1_1++;
                if (supportCount1_1 > count1_1 && !CollectionUtil.contains(necessarySupports, support.getValue())) {
                    iterator.remove();
                }
            } else {
                // Sizes of any other ratio are removed even when listed as necessary.
                iterator.remove();
            }
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void apply(ICamera camera) {
        String value = get();
        if (value != null) {
            // A string that does not parse leaves the camera's picture size unchanged.
            Size pictureSize = Util.convertSizeStringToSize(value);
            if (pictureSize != null) {
                Log.i(TAG, "set picture size = " + value);
                camera.setPictureSize(pictureSize.mWidth, pictureSize.mHeight);
            }
        }
    }

    /**
     * @return The flag indicates whether HUAWEI picture sizes are supported
     */

    public boolean isHuaweiPictureSizesSupported() {
        return mIsHuaweiPictureSizesSupported;
    }

    @Override
    public void queryCapability(ICamera camera) {
        mCamera = camera;
        mSupports.clear();
        mIsHuaweiPictureSizesSupported = camera.isHuaweiPictureSizesSupported();
        mDeviceSupports = camera.getSupportedPictureSizes();
        // append HUAWEI picture sizes
        List<Camera.Size> mHuaweiSupports = camera.getHuaweiPictureSizes();
        if (mHuaweiSupports != null) {
            for (int i = 0; i < mHuaweiSupports.size(); i++) {
                mDeviceSupports.add(mHuaweiSupports.get(i));
            }
        }
        for (Camera.Size size : mDeviceSupports) {
            String picSize = String.format(Locale.US, "%dx%d", size.width, size.height);
            Log.i(TAG, "device supported picture size = " + picSize);
            mSupports.add(picSize);
        }
    }

    /**
     * Get the width of picture size.
     * 
     * @return Width of picture size
     */
    public int getWidth() {
        // Returns 0 when no value is set or the value does not parse; getHeight works the same
        // way.
        int width = 0;
        if (get() != null) {
            Size pictureSize = Util.convertSizeStringToSize(get());
            if (pictureSize != null) {
                width = pictureSize.mWidth;
            }
        }
        return width;
    }

    /**
     * Get the height of picture size.
     * 
     * @return Height of picture size
     */
    public int getHeight() {
        int height = 0;
        if (get() != null) {
            Size pictureSize = Util.convertSizeStringToSize(get());
            if (pictureSize != null) {
                height = pictureSize.mHeight;
            }
        }
        return height;
    }

    private class PictureSizeCommonMenuParameter extends CommonMenuParameter {

        public PictureSizeCommonMenuParameter(CameraContext cameraContext) {
            super(cameraContext);
        }

        @Override
        protected List<Support> postFilterSupports(List<Support> supports) {
            // A null list stays null, marking the feature unsupported; otherwise the list is
            // filtered in place and the same list is returned.
            if (supports == null) {
                // if original value is empty, don't support feature
                return null;
            } else {
                // Reads mCamera, so this must follow queryCapability.
                List<Support> filterSupports = filterPictureSizeSupports(supports, mCamera.getCameraId());
                return filterSupports;
            }
        }
    }
}
