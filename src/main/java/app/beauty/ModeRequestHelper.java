/*
 * Groups unrelated helpers. As a Mode.Request it triggers a preview capture on a mode, and as an
 * EqualityChecker it compares two strings by size ratio type. Its static methods compute a drag
 * offset, set treasure-box entry text, record a feature UI config and log exception messages.
 */
package app.beauty;

import android.content.Context;
import android.os.RemoteException;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.RenderType;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.EqualityChecker;
import com.huawei.camera2.utils.SizeUtil;

import java.util.HashMap;

public final class ModeRequestHelper implements Mode.Request, EqualityChecker {
    /**
     * Subtracts the scaled drag distance from n: last x 120, current x 100, scale 0.5 and n 40
     * give 40 - 20 * 0.5 = 30.
     */
    public static float computeOffset(float mLastMotionX, float mLastMotionX2, float scale, float n) {
        return n - (mLastMotionX - mLastMotionX2) * scale;
    }

    public static UiElement setTreasureBoxText(Context context, int titleId, UiElement uiElement) {
        return uiElement.setTreasureBoxEntryText(context.getResources().getString(titleId));
    }

    @Override
    public void apply(Mode object) {
        // A null mode is skipped; otherwise the preview flow is captured with a null argument.
        if (object == null) return;
        object.getPreviewFlow().capture(null);
    }

    @Override
    public boolean equal(Object object, Object object2) {
        // Both arguments must be Strings or the cast throws; equality is left to
        // SizeUtil.isSameTypeRatio.
        return SizeUtil.isSameTypeRatio((String)object, (String)object2);
    }

    public static void appendRemoteError(RemoteException remoteException, StringBuilder stringBuilder, String string) {
        stringBuilder.append(remoteException.getMessage());
        android.util.Log.e(string, stringBuilder.toString());
    }

    public static void putUiConfig(Location location, RenderType renderType, HashMap hashMap, FeatureId featureId) {
        // An existing config for the same feature id is replaced.
        hashMap.put(featureId, new FeatureUiConfig(location, renderType));
    }

    public static void appendNumberError(NumberFormatException numberFormatException, StringBuilder stringBuilder, String string) {
        // Uses the localized message and the app Log wrapper, unlike appendRemoteError above.
        stringBuilder.append(numberFormatException.getLocalizedMessage());
        com.huawei.camera2.utils.Log.error(string, stringBuilder.toString());
    }
}
