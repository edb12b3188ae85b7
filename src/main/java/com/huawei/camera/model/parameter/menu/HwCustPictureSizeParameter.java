/*
 * Its only method, isPicSizeCust, returns false for any arguments, so it reports no picture-size
 * customization.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;

import java.util.List;

public class HwCustPictureSizeParameter {
	public boolean isPicSizeCust(PictureSizeParameter mPictureSizeParameter,List<Support> supports, CameraContext mCameraContext){
		return false;
	}
}
