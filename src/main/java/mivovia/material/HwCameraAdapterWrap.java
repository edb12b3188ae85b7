/*
 * Holds process-wide camera service objects built by the camera service factory. The camera
 * ability object is created lazily on first request and can be rebuilt for a given context. The
 * extend-command and post-storage objects are created once, when the class loads. Their getters
 * log an error when the object is null but return it anyway.
 */
package mivovia.material;

import android.content.Context;

import com.huawei.camera2.ability.CameraAbilityInterface;
import com.huawei.camera2.ability.HwExtendCommandInterface;
import com.huawei.camera2.ability.HwPostStorageInterface;
import com.huawei.camera2.camerafactory.CameraServiceFactory;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public final class HwCameraAdapterWrap
{
    private static volatile CameraAbilityInterface cameraAbility = null;
    private static final Object abilityLock = new Object();
    private static HwExtendCommandInterface hwExtendCommand = CameraServiceFactory.createHwExtendCommand();
    private static HwPostStorageInterface hwPostStorage = CameraServiceFactory.createHwPostStorage();

    public static CameraAbilityInterface getCameraAbility()
    {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // object, and the second check inside the lock stops two racing threads from each creating
        // one.
        if (cameraAbility == null) {
            synchronized (abilityLock) {
                if (cameraAbility == null) {
                    cameraAbility = CameraServiceFactory.createCameraAbility(AppUtil.getApplicationContext());
                }
            }
        }
        return cameraAbility;
    }

    public static HwExtendCommandInterface getHwExtendCommand() {
        if(hwExtendCommand == null) {
            Log.error("HwCameraAdapterWrap", "getHwExtendCommand sHwExtendCommand == null");
        }
        return hwExtendCommand;
    }

    public static HwPostStorageInterface getHwPostStorage() {
        if(hwPostStorage == null) {
            Log.error("HwCameraAdapterWrap", "getHwPostStorage sHwPostStorage == null");
        }
        return hwPostStorage;

    }

    public static void updateHwCameraAbility(Context context)
    {
        Log log = Log.begin("HwCameraAdapterWrap", "updateHwCameraAbility");
        Log log2 = Log.begin("HwCameraAdapterWrap", "clear default camera characteristics");
        // Clears characteristics on the current object first, which creates that object with the
        // application context if none exists yet. The object is then replaced under the lock.
        getCameraAbility().clearDefaultCameraCharacteristics();
        log2.end();
        synchronized(abilityLock) {
            cameraAbility = CameraServiceFactory.createCameraAbility(context);
        }
        log.end();
    }

}
