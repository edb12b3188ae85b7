/*
 * Registers a local broadcast receiver for five mode-plugin actions (add, install, update, remove
 * and directory remove), but only on a non-secondary instance. It also marks plugin modes as
 * visible when showPlugin is called. The constructor registers through the LocalBroadcastManager
 * for the given context, and unregister removes that registration. showPlugin writes persistent
 * visibility preferences first and then tells the ModePluginManager to add the mode.
 */
package app.plugin;

import android.content.Context;
import android.content.IntentFilter;

import com.huawei.bundle.BundleController;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.camera.plugins.ModePluginManager;
import app.camera.plugins.PluginInstallReceiver;

/**
 * Listens for mode plugin broadcasts and marks plugin modes as visible.
 */
public final class PluginInstallController implements BundleController
{
    private ModePluginManager visibilityListener;
    private boolean isSecondary = false;
    private PluginInstallReceiver pluginInstallReceiver = null;
    private LocalBroadcastManager broadcastRegistrar;

    public PluginInstallController(Context context, boolean isSecondary, ModePluginManager visibilityListener)
    {
        this.isSecondary = isSecondary;
        this.visibilityListener = visibilityListener;
        this.broadcastRegistrar = LocalBroadcastManager.getInstance(context);
        // A secondary instance never creates a receiver, so pluginInstallReceiver stays null and
        // unregister has nothing to remove.
        if (!this.isSecondary)
        {
            this.pluginInstallReceiver = new PluginInstallReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.action_MODE_PLUGIN_ADD");
            filter.addAction("com.huawei.action_MODE_PLUGIN_INSTALL");
            filter.addAction("com.huawei.action_MODE_PLUGIN_UPDATE");
            filter.addAction("com.huawei.action_MODE_PLUGIN_REMOVE");
            filter.addAction("com.huawei.action_MODE_PLUGIN_DIRECTORY_REMOVE");
            this.broadcastRegistrar.registerReceiver(this.pluginInstallReceiver, filter);
            Log.debug("a", "registerReceiver mPluginInstallReceiver");
        }
    }

    public final void unregister()
    {
        // Both checks are needed so that unregister does nothing on a secondary instance or when
        // no receiver was created.
        if (this.pluginInstallReceiver != null && !this.isSecondary)
        {
            this.broadcastRegistrar.unregisterReceiver(this.pluginInstallReceiver);
            Log.debug("a", "unregisterReceiver mPluginInstallReceiver");
        }
    }

    @Override
    public final boolean showPlugin(String moduleEntry)
    {
        // On lite builds, two specific mode entries also get their own lite visibility key set to
        // visible; any other entry only goes through the general step below.
        if (CustomConfigurationUtil.isEmuiLite())
        {
            if("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode".equals(moduleEntry))
            {
                PreferencesUtil.writeString("persist_never_restore", "lite_document_mode_visibility", "visible");
            }
            else if("com.huawei.camera2.mode.voicephoto.VoicePhotoMode".equals(moduleEntry))
            {
                PreferencesUtil.writeString("persist_never_restore", "lite_voice_mode_visibility", "visible");
            }
            else
            {
                Log.pass();
            }
        }
        // Runs for every entry, whether or not this is a lite build.
        PreferencesUtil.setModePersistVisible(moduleEntry);

        // The manager is optional; when it is null, only the preferences are updated.
        if (this.visibilityListener != null)
        {
            this.visibilityListener.addPluginMode(moduleEntry);
        }
        // Always returns true, whatever the entry.
        return true;
    }
}
