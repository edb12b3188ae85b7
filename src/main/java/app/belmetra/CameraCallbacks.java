/*
 * Bundles several single-method callbacks into one object. Full-screen view retention always
 * reports showing, the GL pre-capture handler only logs, post-storage errors go to a helper, and
 * equality between two keys is a same-set check. Two static helpers build and log strings.
 */
package app.belmetra;

import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.api.uiservice.FullScreenViewControllerInterface;
import com.huawei.camera2.processer.BaseGlRenderThread;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.EqualityChecker;
import com.huawei.camera2.utils.Log;

import app.mode3.PluginGroupRegistry;
import unnamed.PostStorageHelper;

public final class CameraCallbacks implements FullScreenViewControllerInterface.RetainFullScreenViewCallBack, HwPostStorageInterface.PostErrorCallback, BaseGlRenderThread.GlPreCaptureHandler, EqualityChecker {
    public CameraCallbacks() {
    }

    public static StringBuilder concatStrings(String s1,String s2) {
     return new StringBuilder().append(s1).append(s2);
}

    @Override
    public boolean equal(Object test1, Object test2) {
        // Both arguments must be Strings or null; any other type throws ClassCastException at the
        // cast.
        return PluginGroupRegistry.isInSameSet((String) test1, (String) test2);
    }

    public static void logNumberError(NumberFormatException e,final StringBuilder builder,final String tag) {
        builder.append(CameraUtil.getExceptionMessage(e));
        Log.error(tag, builder.toString());
    }


    @Override
    public boolean isShowing() {
        return true;
    }

    @Override
    public void handle() {
        Log.pass();
    }

    @Override
    public void onError(int data) {
        PostStorageHelper.onPostError(data);
    }
}
