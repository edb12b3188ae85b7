package outline.shared.common.util;

import android.content.Context;
import com.huawei.camera2.ui.model.BaseUiModel;

/**
 * Static helpers outlined from several call sites; each does one small step that its callers share.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /**
     * Returns the current UI info of the context's UI model.
     */
    public static Object getUiInfo(Context context) {
        // The UI model is looked up from the context on every call. The result is typed Object and
        // leaves its type to the caller.
        return BaseUiModel.from(context).getUiInfo().get();
    }
}
