/*
 * Registers one HighVideoFpsFunction, named high_video_fps_extension, for eight video-recording
 * mode classes, unless Util.isAlgoArch1() reports true or no register is given.
 */
package com.huawei.camera2.function.highvideofps;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Util;

public class Activator implements BuiltinPluginActivator
{
  private static final String VERSION = "1.0.0";

  @Override
  public void start(@NonNull BuiltinPluginRegister register)
  {
    // When this check is true the function is never registered, so no mode gets the high fps
    // capture callbacks.
    if (Util.isAlgoArch1()) {
      return;
    }
    if (register == null) {
      return;
    }
    PluginConfig config = new PluginConfig("com.huawei.camera2.function.highvideofps.HighVideoFpsService", VERSION);
    // This configuration sets attach rank 1 and persist_never and lists eight mode classes, from
    // plain video through slow motion and vlog variants; unlike the guidance entries, it sets no
    // entry type.
    FunctionConfiguration configuration = FunctionConfiguration.newInstance()
      .setName("high_video_fps_extension").setAttachRank(1)
      .setSpecificSupportedMode(new String[] {"com.huawei.camera2.mode.video.VideoMode",
                                              "com.huawei.camera2.mode.provideo.ProVideoMode",
                                              "com.huawei.camera2.mode.slowmotion.SlowMotionMode",
                                              "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion",
                                              "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                                              "com.huawei.camera2.mode.dalledex.DalleDexVideoMode",
                                              "com.huawei.camera2.mode.video.VlogToolVideo",
                                              "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode"})
      .setPersistType("persist_never");

    // A null register returns earlier, so this call always has a register to use.
    register.registerFunction(new HighVideoFpsFunction(configuration), config);
  }
}
