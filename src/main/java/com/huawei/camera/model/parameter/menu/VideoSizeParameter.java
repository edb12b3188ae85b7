/*
 * Maps the device's camcorder profiles to "WIDTHxHEIGHT" menu strings and back, and sets the
 * chosen video size on the camera in video mode. queryCapability probes each quality id in
 * VIDEO_QUALITY_ARRAYS, filling mSupports in probe order and mQualityMap from size string to id.
 * init reads any quality requested by a video capture intent. When that quality is low, high or
 * 480p, get and getSupportedValues pin the value to one entry of mSupports. getProfile turns the
 * current choice back into a CamcorderProfile for apply and isMMS.
 */
package com.huawei.camera.model.parameter.menu;

import android.media.CamcorderProfile;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoSizeParameter extends AbstractMenuParameter implements DeviceOperation {
    private static final String TAG = "CAMERA3_" +
            VideoSizeParameter.class.getSimpleName();
    // CamcorderProfile quality ids, probed in this order
    private static final int[] VIDEO_QUALITY_ARRAYS = {
            6, 5, 4, 100, 8, 9, 7, 2
    };

    /**
     * -1 means no forced quality. Only setQuality stores a real id, and it accepts just low, high
     * and 480p.
     */
    private int mQuality = -1;
    /**
     * Raw quality from the capture intent, kept even if setQuality rejects it. getSupportedValues
     * narrows the list only for the three accepted ids.
     */
    private int mThirdQuality = -1;
    private List<String> mSupports;
    /**
     * When two quality ids yield the same size string, the later id in probe order wins. mSupports
     * then holds that string twice.
     */
    private Map<String, Integer> mQualityMap;

    public VideoSizeParameter(CameraContext cameraContext) {
        super(cameraContext);
        mSupports = new ArrayList<String>();
        mQualityMap = new HashMap<String, Integer>();
    }

    @Override
    public void init() {
        CameraEntryParameter cameraEntryParameter = mCameraContext
                .getParameter(CameraEntryParameter.class);
        // For a normal launch both fields are reset to -1, so a quality from an earlier intent
        // does not linger.
        if (cameraEntryParameter.isVideoCaptureIntent()) {
            mThirdQuality = cameraEntryParameter.getVideoQuality();
            setQuality(mThirdQuality);
        } else {
            mThirdQuality = -1;
            mQuality = -1;
        }
    }

    /**
     * Set Third Video Quality, value:
     * {@link CamcorderProfile#QUALITY_LOW},
     * {@link CamcorderProfile#QUALITY_HIGH} or
     * {@link CamcorderProfile#QUALITY_480P}
     * 
     * @param quailty video quality
     */
    private void setQuality(int quailty) {
        // Any other id is ignored and mQuality keeps its prior value.
        if (quailty == CamcorderProfile.QUALITY_LOW || quailty == CamcorderProfile.QUALITY_HIGH
                || quailty == CamcorderProfile.QUALITY_480P) {
            mQuality = quailty;
        }
    }

    /**
     * @param cameraId camera id
     * @return the CamcorderProfile according to the third quality
     */
    public CamcorderProfile getProfile(int cameraId) {
        // The quality is chosen in this order: the forced quality, else the id mapped from the
        // current size string, else 720p. For example, with no intent and get() returning a size
        // recorded under id 5, CamcorderProfile.get is called with 5.
        int quality = mQuality;
        if (quality == -1 && mQualityMap != null && get() != null) {
            Integer mapped = mQualityMap.get(get());
            if (mapped != null) {
                quality = mapped;
            }
        }
        if (quality == -1) {
            quality = CamcorderProfile.QUALITY_720P;
        }
        return CamcorderProfile.get(cameraId, quality);
    }

    /**
     * @return whether current video size support MMS
     */
    public boolean isMMS() {
        CameraIdParameter cameraIdParameter = mCameraContext.getParameter(CameraIdParameter.class);
        CamcorderProfile profile = getProfile(cameraIdParameter.getCameraId());
        // Compares the resolved profile's quality with QCIF; a size mapped to any other id gives
        // false.
        return profile.quality == CamcorderProfile.QUALITY_QCIF;
    }

    @Override
    public String get() {
        String video_quality = null;
        // With a forced quality, the string is picked by its position in mSupports. That position
        // depends on the probe order and on which profiles the device has.
        if (mQuality == -1) {
            video_quality = super.get();
        } else if (CamcorderProfile.QUALITY_LOW == mQuality) {
            video_quality = mSupports.get(mSupports.size() - 1);
        } else if (CamcorderProfile.QUALITY_HIGH == mQuality) {
            video_quality = mSupports.get(0);
        } else if (CamcorderProfile.QUALITY_480P == mQuality) {
            video_quality = mSupports.get(2);
        } else {
            AssertUtil.Assert(false, String.format("mQuality(%d) is invalid.", mQuality));
        }
        return video_quality;
    }

    @Override
    public List<String> getSupportedValues() {
        List<String> list = mSupports;
        // For an intent asking for low, high or 480p, the menu offers only the single size that
        // get returns. Otherwise the shared mSupports list itself is returned.
        if (mThirdQuality == CamcorderProfile.QUALITY_LOW
                || mThirdQuality == CamcorderProfile.QUALITY_HIGH
                || mThirdQuality == CamcorderProfile.QUALITY_480P) {
            Log.i(TAG, "mThirdQuality = " + mThirdQuality);
            list = new ArrayList<String>();
            if (mThirdQuality == CamcorderProfile.QUALITY_LOW) {
                list.add(mSupports.get(mSupports.size() - 1));
            } else if (CamcorderProfile.QUALITY_480P == mThirdQuality) {
                list.add(mSupports.get(2));
            } else {
                list.add(mSupports.get(0));
            }
        }
        return list;
    }

    @Override
    public void apply(ICamera camera) {
        CaptureModeParameter captureModeParameter = mCameraContext
                .getParameter(CaptureModeParameter.class);
        // The size is sent only in video mode. The null check covers a context that has no
        // capture-mode parameter.
        if (captureModeParameter != null && captureModeParameter.isVideoMode()) {
            CamcorderProfile profile = getProfile(camera.getCameraId());
            if (null != profile) {
                camera.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            }
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Both collections are cleared first so that sizes from a previously queried camera do not
        // remain.
        mSupports.clear();
        mQualityMap.clear();
        int cameraId = camera.getCameraId();
        for (int quality : VIDEO_QUALITY_ARRAYS) {
            // Both helpers log and swallow exceptions, so a failing quality id is skipped and the
            // scan continues.
            if (hasProfile(cameraId, quality)) {
                CamcorderProfile profile = getCamcorderProfile(cameraId, quality);
                if (profile != null) {
                    // Locale.US keeps the digits ASCII, for example 1920x1080, so keys match
                    // whatever the device locale is.
                    String size = String.format(Locale.US, "%dx%d", profile.videoFrameWidth,
                            profile.videoFrameHeight);
                    mSupports.add(size);
                    mQualityMap.put(size, quality);
                    Log.d(TAG, "camera = " + cameraId + ", supported video size = " + size);
                }
            }
        }
    }

    /**
     * Returns null if CamcorderProfile.get throws, and the caller then skips that id.
     */
    private CamcorderProfile getCamcorderProfile(int cameraId, int quality) {
        CamcorderProfile profile = null;
        try {
            profile = CamcorderProfile.get(cameraId, quality);
        } catch (Exception e) {
            Log.e(TAG, "CamcorderProfile.get throw exception: " + e.getMessage());
        }
        return profile;
    }

    /**
     * Returns false if hasProfile throws, so the quality is treated as absent.
     */
    private boolean hasProfile(int cameraId, int quality) {
        boolean ret = false;
        try {
            ret = CamcorderProfile.hasProfile(cameraId, quality);
        } catch (Exception e) {
            Log.e(TAG, "CamcorderProfile.hasProfile throw exception: " + e.getMessage());
        }
        return ret;
    }

}
