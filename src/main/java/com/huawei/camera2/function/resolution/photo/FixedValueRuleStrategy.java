/*
 * Photo resolution strategy that appends one fixed "value|" capture-size rule listing five sizes,
 * from 3264x2448 down to 2304x1728, and leaves the option map untouched.
 */
package com.huawei.camera2.function.resolution.photo;

import android.content.Context;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;

import java.util.List;
import java.util.Map;

public final class FixedValueRuleStrategy implements Strategy {
    @Override
    public final void execute(List list, Context context, SilentCameraCharacteristics cameraCharacteristics, Map map) {
        ResolutionFilter filter = ResolutionFilter.PHOTO_MODE;
        list.add("value|3264x2448,2880x2152,2816x2112,2560x1920,2304x1728");
    }
}
