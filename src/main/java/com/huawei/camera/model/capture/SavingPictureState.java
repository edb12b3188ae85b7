/*
 * State held while a picture is being saved. The indicator UI layer is hidden on start and shown
 * again on stop, and capture requests are refused.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.ui.UiManager;

public class SavingPictureState extends AbstractCaptureState {

	public SavingPictureState(CaptureMode mode) {
		super(mode);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each link from the mode to the UiManager is null-checked before the activity is cast to
		// CameraActivity. If any part is absent, the layer is left as it is.
		if(getCurrentMode() != null 
				&& getCurrentMode().getCameraContext() != null 
				&& getCurrentMode().getCameraContext().getActivity() != null 
				&& ((CameraActivity) getCurrentMode().getCameraContext().getActivity()).getUiManager() != null){
			((CameraActivity) getCurrentMode().getCameraContext().getActivity()).getUiManager().hideLayers(UiManager.LayerId.INDICATOR);
		}
	}
	
	@Override
	public void onStop() {
		if(getCurrentMode() != null 
				&& getCurrentMode().getCameraContext() != null 
				&& getCurrentMode().getCameraContext().getActivity() != null 
				&& ((CameraActivity) getCurrentMode().getCameraContext().getActivity()).getUiManager() != null){
			((CameraActivity) getCurrentMode().getCameraContext().getActivity()).getUiManager().showLayers(UiManager.LayerId.INDICATOR);
		}
	}
	
	@Override
	public boolean onCapture() {
		return false;
	}

}
