/*
 * Static helpers shared by feature code: recording a pair of feature ids, logging an exception
 * message appended to a caller-built prefix at error or warning level, and loading a drawable
 * through the theme context. The logging helpers append to the caller's StringBuilder in place.
 */
package app.beauty;

import android.util.Pair;
import android.widget.ImageView;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.io.IOException;
import java.util.ArrayList;

public final class FeatureViewUtil {
    /**
     * The raw list takes the Pair unchecked, with the first id as first element.
     */
    public static void addFeaturePair(FeatureId featureId, FeatureId featureId2, ArrayList arrayList) {
        arrayList.add(new Pair(featureId, featureId2));
    }

    /**
     * Unlike logException, the message text comes from CameraUtil.getExceptionMessage rather than
     * getMessage.
     */
    public static void appendIoError(IOException iOException, StringBuilder stringBuilder, String string) {
        stringBuilder.append(CameraUtil.getExceptionMessage(iOException));
        Log.error(string, stringBuilder.toString());
    }

    /**
     * Logs at warning level through android.util.Log rather than the app's Log wrapper.
     */
    public static void appendWarning(Exception exception, StringBuilder stringBuilder, String string) {
        stringBuilder.append(exception.getMessage());
        android.util.Log.w(string, stringBuilder.toString());
    }

    /**
     * Appends the exception's message to the caller's prefix and logs the result at error level
     * under the given tag.
     */
    public static void logException(Exception exception, StringBuilder stringBuilder, String string) {
        stringBuilder.append(exception.getMessage());
        Log.error(string, stringBuilder.toString());
    }

    /**
     * n is a drawable resource id resolved against AppUtil's theme context, not the ImageView's
     * own context.
     */
    public static void setImageDrawableFromTheme(int n, ImageView imageView) {
        imageView.setImageDrawable(AppUtil.getThemeContext().getDrawable(n));
    }
}
