package camera.ui.model.helper;

import android.content.Context;

import com.huawei.camera2.ui.model.BaseUiModel;

/**
 * Static helper outlined from its call sites: reads the current UI info of a context's UI model.
 */
public final class UiInfoHelper {
    private UiInfoHelper() {
    }

    /**
     * Returns the current UI info of the context's UI model.
     *
     * @param context the context whose UI model is read
     * @return the UI info
     */
    public static Object getUiInfo(Context context) {
        // Calls get() each time, so every call gives the UI info held at that moment.
        return BaseUiModel.from(context).getUiInfo().get();
    }
}
