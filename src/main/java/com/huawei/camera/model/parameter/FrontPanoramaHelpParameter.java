package com.huawei.camera.model.parameter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.camera.model.CameraContext;

/**
 * The class to process the showing or dismissing of the Front Panorama help.
 */
public class FrontPanoramaHelpParameter extends AbstractParameter<String> {
    private boolean mNeedHideFrontPanoramaHelpTemp = false;

    /**
     * Constructor function.
     * 
     * @param context
     *            The Camera context set.
     */
    public FrontPanoramaHelpParameter(CameraContext context) {
        super(context);

    }

    /**
     * Whether need to show the Front Panorama help.
     * 
     * @return the Front Panorama help should be shown or not.
     */
    public boolean needShowFrontPanoramaHelp() {
        // The temporary hide flag overrides the stored preference for this session only.
        if (!mNeedHideFrontPanoramaHelpTemp) {
            Activity activity = mCameraContext.getActivity();
            // The help shows until the user stores true under "front_panorama_hint_by_user", and a
            // missing key counts as false.
            boolean ret = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
                    "front_panorama_hint_by_user", false);
            return !ret;
        }
        return false;
    }

    public void setNeedHideFrontPanoramaHelpTemp(boolean temp) {
        this.mNeedHideFrontPanoramaHelpTemp = temp;
    }

    /**
     * whether to show Panorama help,when need not to show anymore, write to
     * SharePreference to remember this status.
     * 
     * @param checked
     *            the Panorama help is shown or not.
     */
    public void writeToSharePreference(boolean checked) {
        SharedPreferences perferences = PreferenceManager.getDefaultSharedPreferences(mCameraContext
                .getActivity());
        SharedPreferences.Editor editor = perferences.edit();
        editor.putBoolean("front_panorama_hint_by_user", checked);
        // apply() writes asynchronously, and the following commit() writes synchronously, so the
        // value is stored by the time this method returns.
        editor.apply();
        editor.commit();
    }
}
