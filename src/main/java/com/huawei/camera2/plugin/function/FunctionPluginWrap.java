package com.huawei.camera2.plugin.function;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;

/**
 * Wrap of <b>FunctionPlugin</b>
 * <br> <b>FunctionPlugin</b> 的包裹类
 */
public class FunctionPluginWrap {
    private static final int HASH_CODE_CONSTANT = 31;

    /**
     * Tracks whether attach has run, so changeMode can attach lazily without attaching twice.
     */
    private boolean isAttached;

    private FunctionPlugin plugin;

    private String symbolicName;

    private String version;

    public FunctionPluginWrap(FunctionPlugin functionPlugin, String bundleSymbolicName, String buildVersion) {
        this.plugin = functionPlugin;
        this.symbolicName = bundleSymbolicName;
        this.version = buildVersion;
        this.isAttached = false;
    }

    /**
     * call attach method
     *
     * @param mode mode Mode
     */
    public void attach(@NonNull Mode mode) {
        this.plugin.attach(mode);
        this.isAttached = true;
    }

    /**
     * Control mode change flow of function plugin;
     * <br> 控制fuction plugin的mode切换流程
     *
     * @param newMode new mode
     */
    public void changeMode(@NonNull Mode newMode) {
        // A plugin that was never attached first gets preAttach and attach with the new mode, then
        // the mode change.
        if (!this.isAttached) {
            this.plugin.preAttach(newMode);
            this.plugin.attach(newMode);
            this.isAttached = true;
        }
        this.plugin.changeMode(newMode);
    }

    /**
     * call detach method
     */
    public void detach() {
        this.plugin.detach();
        this.isAttached = false;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // The exact class comparison means subclasses are never equal to this class, even with
        // matching fields.
        if (FunctionPluginWrap.class != other.getClass() || (!(other instanceof FunctionPluginWrap))) {
            return false;
        }

        FunctionPluginWrap that = (FunctionPluginWrap) other;
        // The name, version and plugin must be non-null here and in hashCode, or these calls
        // throw.
        if (!this.symbolicName.equals(that.symbolicName)) {
            return false;
        }
        if (!this.version.equals(that.version)) {
            return false;
        }
        if (!this.plugin.equals(that.plugin)) {
            return false;
        }
        return true;
    }

    /**
     * get the function configuration of function plugin
     *
     * @return function configuration
     */
    public FunctionConfiguration getFunctionConfiguration() {
        return this.plugin.getConfiguration().getFunctionConfiguration();
    }

    public FunctionPlugin getFunctionPlugin() {
        return this.plugin;
    }

    public String getSymbolicName() {
        return this.symbolicName;
    }

    @Override
    public int hashCode() {
        // Combines the three fields used by equals with multiplier 31; with hashes s, v and p the
        // result is 31*(31*s+v)+p.
        int result = this.symbolicName.hashCode();
        int version = (HASH_CODE_CONSTANT * result) + this.version.hashCode();
        return ((HASH_CODE_CONSTANT * version) + this.plugin.hashCode());
    }

    /**
     * Determine the silent conditions for FunctionPlugin to be installed;
     * <br> 判断FuctionPlugin是否能被安装的静默条件
     *
     * @param characteristics camera characteristics
     * @return true, is available
     * <br> true 可用
     */
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        return this.plugin.isAvailable(characteristics);
    }

    /**
     * 是否支持指定的相机
     *
     * @param cameraType the type of camera
     *     <br>相机 类型
     * @return true : if supported
     *     <br>true ： 支持
     */
    public boolean isSupportCamera(int cameraType) {
        // Every bit of cameraType must be present in the supported mask; for example, a mask of
        // 0b011 supports type 0b001 but not type 0b101.
        return (getFunctionConfiguration().getSupportedCamera() & cameraType) == cameraType;
    }

    public void preAttach(@NonNull Mode mode) {
        this.plugin.preAttach(mode);
    }

    @Override
    public String toString() {
        return "FunctionPluginWrap{plugin=" + this.plugin + '}';
    }
}
