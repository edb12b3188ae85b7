/*
 * Narrows and orders the favourite capture modes shown in the menu. The constructor installs an
 * inner CommonMenuParameter as mMenuParameter whose postFilterSupports hook calls filterSupports.
 * That method drops refocus mode unless the configuration allows it, drops any mode missing from
 * the current capture mode parameter's supports, then rebuilds the list in position order from 1
 * to 5.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.FavouriteCaptureModeSupport;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.refocus.RefocusMode;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides favorite mode information.
 */
public class FavouriteCaptureModeParameter extends AbstractMenuParameter {
    private static final String TAG = "CAMERA3_"
            + FavouriteCaptureModeParameter.class.getSimpleName();

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public FavouriteCaptureModeParameter(CameraContext cameraContext) {
        super(cameraContext);
        mMenuParameter = new FavouriteCaptureModeCommonParameter(cameraContext);
    }

    /**
     * Changes and returns the list passed in; returns null for null or empty input or when the
     * current capture modes are empty.
     */
    List<Support> filterSupports(List<Support> supports) {
        if (supports == null || supports.size() == 0) {
            return null;
        }
        CaptureModeParameter currentParameter = mCameraContext.getCurrentParameter(CaptureModeParameter.class);
        List<Support> captureModeSupports = currentParameter.getSupports();
        if (captureModeSupports == null || captureModeSupports.size() == 0) {
            return null;
        }
        Iterator<Support> iterator = supports.iterator();
        while (iterator.hasNext()) {
            Support support = iterator.next();
            // Refocus is matched by comparing the entry value with the refocus mode class name.
            if (RefocusMode.class.getName().equals(support.getValue())
                    && !CustomConfigurationUtil.isRefocusOnFavouriteMode()) {
                Log.i(TAG, "The refocus mode is not favourite capture mode");
                iterator.remove();
                continue;
            }

            // Kept only if some current capture mode has an equal value string.
            boolean isExist = false;
            for (int j = 0; j < captureModeSupports.size(); j++) {
                Support captureModeSupport = captureModeSupports.get(j);
                if (captureModeSupport.getValue().equals(support.getValue())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                iterator.remove();
            }
        }
        // Each remaining entry is cast to FavouriteCaptureModeSupport, so another Support type
        // would throw ClassCastException.
        if (supports.size() > 0) {
            List<FavouriteCaptureModeSupport> sortedExistsSupport =
                    new ArrayList<FavouriteCaptureModeSupport>();
            for (Support support : supports) {
                sortedExistsSupport.add((FavouriteCaptureModeSupport) support);
            }
            // After sorting, the first entry found for each position 1 to 5 is kept. Example:
            // positions 3, 1, 3 and 7 yield one entry for 1, then one for 3, and the 7 is dropped.
            Collections.sort(sortedExistsSupport);
            supports.clear();
            for (int i = 1; i <= 5; i++) {
                for (FavouriteCaptureModeSupport support : sortedExistsSupport) {
                    if (support.getPosition() == i) {
                        supports.add(support);
                        break;
                    }
                }
            }
        }
        return supports;
    }

    private class FavouriteCaptureModeCommonParameter extends CommonMenuParameter {

        private FavouriteCaptureModeCommonParameter(CameraContext cameraContext) {
            super(cameraContext);
        }

        @Override
        protected List<Support> postFilterSupports(List<Support> supports) {
            return FavouriteCaptureModeParameter.this.filterSupports(supports);
        }
    }
}
