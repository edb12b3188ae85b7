/*
 * Asks the platform audio service, through reflection on its removeVirtualAudio method, to remove
 * virtual audio of the given type with the given parameters, then logs the integer it returns. A
 * failed lookup or call is logged and reported as -1.
 */
package audio.virtual;

import com.huawei.android.media.AudioServiceEx;
import com.huawei.dmsdpsdk.BuiltinPluginsLoader;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public final class VirtualAudioProxy {
    VirtualAudioProxy() {
    }

    /**
     * Holder idiom: the single instance is created only when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        private static final VirtualAudioProxy instance = new VirtualAudioProxy();
    }

    public static synchronized VirtualAudioProxy getInstance() {
        return InstanceHolder.instance;
    }

    public static void stopVirtualAudio(int type, HashMap params) {
        int result;
        try {
            AudioServiceEx audioServiceEx = AudioServiceEx.getInstance();
            // Two empty strings fill the String parameters, and the type is boxed for the int
            // parameter.
            result = ((Integer) audioServiceEx.getClass().getDeclaredMethod("removeVirtualAudio", String.class, String.class, Integer.TYPE, Map.class).invoke(audioServiceEx, "", "", Integer.valueOf(type), params)).intValue();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            BuiltinPluginsLoader.error("SDK_VirtualAudioProxy", e.getMessage());
            result = -1;
        }
        BuiltinPluginsLoader.info("SDK_VirtualAudioProxy", "audioStopResult is:" + result);
    }
}
