/*
 * Capture callback that reads the STORY_PROCESS_STATUS vendor key from each completed result and
 * logs only changes. The last status seen is remembered and starts at 0.
 */
package com.huawei.camera2.shared.story;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

import ui.VendorKeys;

final class StoryProcessCallback extends CameraCaptureSession.CaptureCallback {
    private int lastStatus = 0;

    @Override
    public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                   @NonNull TotalCaptureResult result) {
        Integer storyProcessStatus;
        try {
            storyProcessStatus = result.get(VendorKeys.STORY_PROCESS_STATUS);
        } catch (IllegalArgumentException e) {
            Log.pass();
            storyProcessStatus = null;
        }

        if (storyProcessStatus == null) {
            return;
        }

        // For results 0, 0, 2, 2, 1 it logs two lines: 0=>2 and 2=>1.
        if (lastStatus != storyProcessStatus) {
            Log.debug("a", "storyProcessStatus changed " +lastStatus + "=>" + storyProcessStatus);
            lastStatus = storyProcessStatus;
        }
    }
}
