/*
 * Adapts a RemotePluginInfoModel to the PluginInfoModel interface. The listener add and remove
 * calls, copying to the install directory, content descriptions, the four China and global list
 * loads and both update overloads are passed to the wrapped model. cancelLoadingPluginFile,
 * clearAllLoadingPluginFileTask, loadPictureList, loadPluginFile, loadPluginInfoList,
 * loadPluginResFile and updatePluginFileDownloads do nothing. A static getInstance keeps one
 * shared wrapper.
 */
package app.plugin.market;

import android.content.res.Resources;

import com.huawei.pluginmarket.model.OnLoadPluginDataListener;
import com.huawei.pluginmarket.model.PluginInfoModel;
import com.huawei.pluginmarket.model.ProgressListener;
import com.huawei.pluginmarket.model.StatusListener;

import java.util.List;

import plugin.info.RemotePluginInfoModel;

public final class PluginInfoModelDelegate implements PluginInfoModel
{
  /**
   * volatile, so a thread that reads a non-null instance also sees its delegate field set.
   */
  private static volatile PluginInfoModelDelegate instance;
  
  private RemotePluginInfoModel delegate;
  
  /**
   * Being public, the constructor also allows separate wrappers apart from the shared one.
   */
  public PluginInfoModelDelegate(RemotePluginInfoModel paramRemotePluginInfoModel)
  {
    this.delegate = paramRemotePluginInfoModel;
  }
  
  /**
   * Once an instance exists, later calls return it and ignore their argument, so the model passed
   * first stays in use.
   */
  public static PluginInfoModelDelegate getInstance(RemotePluginInfoModel paramRemotePluginInfoModel)
  {
    if (instance == null)
      synchronized (PluginInfoModelDelegate.class)
      {
        instance = new PluginInfoModelDelegate(paramRemotePluginInfoModel);
      }
    return instance;
  }
  
  public void addPluginStatusListener(StatusListener paramStatusListener)
  {
    this.delegate.addPluginStatusListener(paramStatusListener);
  }
  
  public void addProgressListener(ProgressListener paramProgressListener)
  {
    this.delegate.addProgressListener(paramProgressListener);
  }
  
  public void cancelLoadingPluginFile(String paramString) {}
  
  public void clearAllLoadingPluginFileTask() {}
  
  public String copyPluginFileToInstallDirectory(String paramString)
  {
    return this.delegate.copyPluginFileToInstallDirectory(paramString);
  }
  
  public String getContentDescription(Resources paramResources, String paramString1, String paramString2)
  {
    return this.delegate.getContentDescription(paramResources, paramString1, paramString2);
  }
  
  public void loadChinaPluginInfoList(OnLoadPluginDataListener paramOnLoadPluginDataListener)
  {
    this.delegate.loadChinaPluginInfoList(paramOnLoadPluginDataListener);
  }
  
  public void loadChinaPresetPluginInfoList(OnLoadPluginDataListener paramOnLoadPluginDataListener)
  {
    this.delegate.loadChinaPresetPluginInfoList(paramOnLoadPluginDataListener);
  }
  
  public void loadGlobalPluginInfoList(OnLoadPluginDataListener paramOnLoadPluginDataListener)
  {
    this.delegate.loadGlobalPluginInfoList(paramOnLoadPluginDataListener);
  }
  
  public void loadGlobalPresetPluginInfoList(OnLoadPluginDataListener paramOnLoadPluginDataListener)
  {
    this.delegate.loadGlobalPresetPluginInfoList(paramOnLoadPluginDataListener);
  }
  
  public void loadPictureList(List<String> paramList) {}
  
  public void loadPluginFile(PluginInfo paramPluginInfo) {}
  
  public void loadPluginInfoList(OnLoadPluginDataListener paramOnLoadPluginDataListener) {}
  
  public void loadPluginResFile(PluginInfo paramPluginInfo) {}
  
  public void removePluginDataListener(OnLoadPluginDataListener paramOnLoadPluginDataListener)
  {
    this.delegate.removePluginDataListener(paramOnLoadPluginDataListener);
  }
  
  public void removePluginStatusListener(StatusListener paramStatusListener)
  {
    this.delegate.removePluginStatusListener(paramStatusListener);
  }
  
  public void removeProgressListener(ProgressListener paramProgressListener)
  {
    this.delegate.removeProgressListener(paramProgressListener);
  }
  
  /**
   * Both update overloads pass their arguments to the wrapped model unchanged.
   */
  public void update(String paramString, int paramInt)
  {
    this.delegate.update(paramString, paramInt);
  }
  
  public void update(String paramString, long paramLong1, long paramLong2, boolean paramBoolean)
  {
    this.delegate.update(paramString, paramLong1, paramLong2, paramBoolean);
  }
  
  public void updatePluginFileDownloads(String paramString) {}
}
