/*
 * Video form of the cosplay resolution menu: isVideo always returns true, so the inherited code
 * never touches the RAW switch. The allowed preview sizes come from a custom comma-separated
 * ratio-count setting, and row titles are formatted from string resources chosen by each size's
 * height.
 */
package com.huawei.camera2.function.resolution;

import android.util.Size;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.ResolutionType;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

public class CosplayVideoResolutionExtension extends CosplayResolutionExtension {

    public CosplayVideoResolutionExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    protected boolean isVideo(){
        return true;
    }

    @Override
    protected String getPreviewTitle(Size size) {
        if (size == null) {
            return null;
        } else {
            ResolutionType type = SizeUtil.getResolutionType(size);
            // Height 1080 selects the 1080p pattern; every other height, including the 720-high
            // sizes below, uses the 720p pattern, filled with the height and the ResolutionType
            // dimensions.
            String pattern = size.getHeight() == 1080 ? pluginContext
                    .getString(R.string.video_cosplay_resolution_1080p) : pluginContext
                    .getString(R.string.video_cosplay_resolution_720p);
            return String.format(pattern, size.getHeight(), type.getWidth(), type.getHeight());
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_BOXED_PRIMITIVE_FOR_PARSING")
    @Override
    protected List<String> getSupportedPreviewSize() {
        // The first three entries switch 1280x720, 960x720 and 720x720 on when nonzero, so a
        // setting of 1,0,1 yields 1280x720 and 720x720.
        List<String> spinnerList4_3 = StringUtil.split(CustomConfigurationUtilHelper.getRatioCount(), ",");

        List<String> spinnerValueList = new ArrayList<>();
        if (spinnerList4_3.size() >= 3) {
            if (Integer.valueOf(spinnerList4_3.get(0)) != 0) {
                spinnerValueList.add("1280x720");
            }
            if (Integer.valueOf(spinnerList4_3.get(1)) != 0) {
                spinnerValueList.add("960x720");
            }
            if (Integer.valueOf(spinnerList4_3.get(2)) != 0) {
                spinnerValueList.add("720x720");
            }
        }
        // Fewer than three entries, or all three zero, fall back to all three sizes, so the filter
        // always gets a non-empty list.
        if (spinnerValueList.size() != 0) {
            return spinnerValueList;
        } else {
            return Arrays.asList("1280x720", "960x720", "720x720");
        }
    }

}
