package com.huawei.hiai.pdk.pluginbridge;

import android.os.IBinder;
import android.os.IInterface;

import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;

import java.util.List;

/**
 * ICoreService
 *
 */
public interface ICoreService extends IInterface {
    /**
     * TAG
     */
    String TAG = "ICoreService";

    /**
     * getPluginLabelBinder
     *
     * @return IBinder
     */
    IBinder getPluginLabelBinder();

    /**
     * getModelCoreBinder
     *
     * @return IBinder
     */
    IBinder getModelCoreBinder();

    /**
     * Returns a raw IBinder, like the other getters here, rather than a typed interface, so the
     * caller converts it to the matching service interface before calling methods on it.
     */
    IBinder getDispatchServiceBinder();

    /**
     * get DataService
     * @return IBinder
     */
    IBinder getDataServiceBinder();

    /**
     * get Upgrade strategy service.
     * @return IBinder
     */
    IBinder getUpgradeStrategyBinder();

    /**
     * get Cloud strategy service.
     * @return IBinder
     */
    IBinder getCloudStrategyBinder();

    /**
     * get Report core.
     * @return IBinder
     */
    IBinder getReportCoreBinder();


    /**
     * get Task service.
     * @return IBinder
     */
    IBinder getTaskServiceBinder();

    /**
     * Raw IBinder for the health core; the caller converts it before use.
     */
    IBinder getHealthCoreBinder();

    /**
     * Raw IBinder for the resource package core; the caller converts it before use.
     */
    IBinder getResPackageCoreBinder();

    /**
     * isOpen
     *
     * @param option option
     * @return Boolean
     */
    boolean isOpen(int option);

    /**
     * getSplitBinder
     *
     * @param splitName splitName
     * @return IBinder
     */
    IBinder getSplitBinder(int splitName);

    /**
     * registerUpdatePlugin
     *
     * @param pluginInfoList pluginInfoList
     * @param pluginRequestLabel pluginRequestLabel
     * @return int[]
     */
    int[] registerUpdatePlugin(List<PluginRequest> pluginInfoList, String pluginRequestLabel);

    /**
     * getPluginName
     *
     * @param pluginLabel pluginId
     * @return String
     */
    String getPluginName(int pluginLabel);

    /**
     * getPluginNames
     *
     * @param pluginLabel int[] : pluginLabel array
     * @return List<String>
     */
    List<String> getPluginNames(int[] pluginLabel);

    /**
     * getSplitBinderName
     *
     * @param splitName splitName
     * @return String
     */
    String getSplitBinderName(int splitName);

    /**
     * @return List<String>
     */
    List<String> getSplitBinderNames(int[] splitName);

    /**
     * downloadInstallPlugin
     *
     * @param pluginRequests pluginRequests
     * @param callerName caller packageName
     * @param downloadInstallCallback downloadInstallCallback
     */
    void downloadInstallPlugin(List<PluginRequest> pluginRequests, String callerName,
                               ILoadPluginCallback downloadInstallCallback);

    /**
     * startInstallPlugin
     *
     * @param pluginRequests pluginRequests
     * @param callerName caller packageName
     * @param startInstallCallback startInstallCallback
     */
    void startInstallPlugin(List<PluginRequest> pluginRequests, String callerName,
                            ILoadPluginCallback startInstallCallback);

    /**
     * setOucDownloadStrategy
     * @param downloadStatus download status
     */
    void setOucDownloadStrategy(int downloadStatus);

    /**
     * checkPluginInstalled
     * @param list plugin requests
     * @return int
     */
    int checkPluginInstalled(List<PluginRequest> list);
}
