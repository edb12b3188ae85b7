/*
 * Variant of the vlog music function that is identified as the music box feature, ignores boolean
 * settings and reports smart-icon clicks under its own name.
 */
package app.velsalia;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

public final class VlogMusicBoxFunction extends VlogMusicFunction {
    private static final String TAG = "VlogMusicBoxFunction";

    @NonNull
    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.VLOG_MUSIC_BOX;
    }

    @Override
    public final boolean set(@NonNull String key, boolean value, boolean currentModeSupported, boolean currentProductSupported) {
        Log.debug(TAG, "set");
        return false;
    }

    @Override
    public final void reportSmartIconClick() {
        Log.debug(TAG, "sendReporterMsg");
        ReporterWrap.reportClickSmartIcon("VLOG_MUSIC_BOX");
    }
}
