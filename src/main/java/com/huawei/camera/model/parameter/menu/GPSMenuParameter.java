/*
 * Holds the location-recording menu value ("on"/"off") and a one-shot flag that tells the caller
 * whether to show a dialog. The flag is backed by a preference key.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.model.CameraContext;

public class GPSMenuParameter extends AbstractMenuParameter {
    public static final String VALUE_ON = "on";
    public static final String VALUE_OFF = "off";
    public static final String CONFIG_NEED_TO_SHOW_DAILOG = "pref_show_dailog";
    private boolean mNeedShowDialog = false;

    public GPSMenuParameter(CameraContext context) {
        super(context);
    }

    public boolean isRecordLocation() {
        return VALUE_ON.equals(get());
    }

    public boolean needShowDialog(boolean isInFaceMode) {
        if (!isInFaceMode) {
            // The first non-face-mode call that finds no stored preference writes "on" and raises
            // the flag. Later calls only report the flag.
            String show = getPreferences().getString(CONFIG_NEED_TO_SHOW_DAILOG, null);
            if (show == null) {
                getPreferences().writeString(CONFIG_NEED_TO_SHOW_DAILOG, VALUE_ON);
                mNeedShowDialog = true;
            }
        }
        return mNeedShowDialog;
    }

    @Override
    public void set(String value) {
        // Turning recording on marks the preference, so needShowDialog can no longer raise the
        // flag from an empty preference afterwards.
        if (VALUE_ON.equals(value)) {
            getPreferences().writeString(CONFIG_NEED_TO_SHOW_DAILOG, VALUE_ON);
        }
        // The next set consumes a raised flag. Otherwise only an off-to-on switch raises it, for
        // example get() "off" with value "on".
        if (mNeedShowDialog) {
            mNeedShowDialog = false;
        } else {
            mNeedShowDialog = (VALUE_OFF.equals(get()) && VALUE_ON.equals(value)) ? true : false;
        }
        super.set(value);
    }
}
