/*
 * Static helpers for logging and small lookups: error logs append an exception message to the
 * caller's builder, debug logs append a boolean flag to the message, and string pairs are added to
 * a raw list.
 */
package app.belmetra;

import android.content.Context;
import android.util.Pair;

import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;

public final class CameraLogHelper {
    public static Object getPreviewPlaceholderRect(Context context) {
        return BaseUiModel.from(context).getFixedPreviewPlaceHolderRect().get();
    }

    public static void logException(Exception e, final StringBuilder builder, final String tag) {
        builder.append(CameraUtil.getExceptionMessage(e));
        Log.error(tag, builder.toString());
    }

    public static void addPair(final String str1, final String str2, final List list) {
        list.add(new Pair<>(str1, str2));
    }

    public static void logDebugWithFlag(String msg, final boolean flag, final String tag) {
        // The flag is appended as text, so "ready=" with true logs "ready=true".
        msg = new StringBuilder(msg).append(flag).toString();
        Log.debug(tag, msg);
    }
}
