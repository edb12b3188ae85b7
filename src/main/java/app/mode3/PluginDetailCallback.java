/*
 * Receives the result of a plugin detail query and hands it, along with the stored listener and
 * plugin name, to PluginMarketManager's static handler. The task id is not passed on.
 */
package app.mode3;

import com.huawei.camera.controller.ListenerBridge;
import com.huawei.pluginmarket.model.cloud.DetailLoadListener;
import com.huawei.pluginmarket.model.cloud.DetailPluginInfo;
import com.huawei.pluginmarket.model.cloud.QueryDetailInfoCallback;

import java.util.Optional;

/**
 * 插件详情查询回调，将结果转交给PluginMarketManager处理
 */
public final class PluginDetailCallback implements QueryDetailInfoCallback {
    public final DetailLoadListener listener;

    public final String pluginName;

    /**
     * The constructor takes a ListenerBridge but stores it in a DetailLoadListener field, so
     * ListenerBridge must be assignable to that type.
     */
    public PluginDetailCallback(ListenerBridge listener, String pluginName) {
        this.listener = listener;
        this.pluginName = pluginName;
    }

    /**
     * The error id and name go to the handler unchanged, next to the optional detail info.
     */
    @Override
    public final void onResult(int taskId, int errorId, String errorName, Optional<DetailPluginInfo> info) {
        // Delegates to a static method, so the result is handled through PluginMarketManager's shared
        // cache.
        PluginMarketManager.handleDetailResult(listener, pluginName, errorId, errorName, info);
    }
}
