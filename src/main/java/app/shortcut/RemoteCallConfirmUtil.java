/*
 * Persists a status per device to a JSON file and offers lookup, insert, update and removal by
 * udid. Each operation reads the list through readDeviceList, finds a position with indexOfDevice,
 * which reads the file once more, edits the in-memory list and passes it to saveDeviceList.
 * saveDeviceList wraps the list in a BackgroundTask and runs it on a worker executor when called
 * from the main thread, otherwise inline. Insert and remove report 101 for success and 100 for
 * failure; the lookups use -1 for not found.
 */
package app.shortcut;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera.controller.RemoteDeviceInfo;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import app.nordaren.DeferredCall;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of RemoteDeviceInfo entries, keyed by udid (getName) with a status (getCount), in
 * devices.json inside the app files directory. Each call reads the file again.
 */
public final class RemoteCallConfirmUtil {
    public static final int zero = 0;
    private static final String firstTag = "RemoteCallConfirmUtil";
    /**
     * Computed once at class load from the application context, so that context must already exist
     * when this class is first used.
     */
    private static final String devicesDir =
            AppUtil.getApplicationContext().getFilesDir().getPath();

    /**
     * Returns a new empty list when the file is missing or any read or parse error is caught; an
     * empty file makes Gson return null, which is why callers test the result with instanceof
     * List.
     */
    public static ArrayList readDeviceList(String jsonFilePath) {
        ArrayList arrayList = new ArrayList();
        File file = new File(jsonFilePath);
        BufferedReader bufferedReader = null;
        if (!file.exists()) {
            LogHelper.log("File does not exist:", jsonFilePath, firstTag);
            return arrayList;
        }
        try {
            try {
                bufferedReader = Files.newBufferedReader(Paths.get(jsonFilePath));
                Type type = new DeviceListTypeToken().getType();
                Gson gson = new Gson();
                return (ArrayList) gson.fromJson(bufferedReader, type);
            } catch (SecurityException e) {
                Log.error(firstTag,  "SecurityException");
                return arrayList;
            } catch (JsonIOException | JsonSyntaxException | IOException e) {
                Log.error(firstTag, "json file " + jsonFilePath + " failed!");
                return arrayList;
            }

        } finally {
            // bufferedReader may still be null here if opening the file threw.
            FileUtil.closeSilently(bufferedReader);
        }
    }

    /**
     * Writes the list to devices.json as JSON, in the form readDeviceList reads.
     */
    public static void writeDeviceList(ArrayList deviceList) {
        String jsonFilePath = devicesDir + File.separator + "devices.json";
        // Replaces the whole file; write failures are only logged, never thrown.
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(Paths.get(jsonFilePath))) {
            new Gson().toJson(deviceList, bufferedWriter);
        } catch (JsonIOException | IOException e) {
            Log.error(firstTag, "write json file " + jsonFilePath + " failed!");
        }
    }

    /**
     * The index comes from a separate read of the file, so it is assumed to match deviceList; 100
     * means no entry with this udid, 101 means it was removed and saved.
     */
    public static int removeDevice(String deviceUdid) {
        String jsonFilePath = devicesDir + File.separator + "devices.json";
        ArrayList deviceList = readDeviceList(jsonFilePath);
        int deviceIndex = indexOfDevice(deviceUdid);
        if (deviceIndex == -1) {
            return 100;
        }
        deviceList.remove(deviceIndex);
        saveDeviceList(deviceList);
        return 101;
    }

    /**
     * Rejects a udid already present: inserting "a" twice returns 101 and then 100, leaving one
     * entry. A null list from an empty file also returns 100.
     */
    public static int insertDevice(int status, String udid) {
        RemoteDeviceInfo deviceInfo = new RemoteDeviceInfo(udid, status);
        String jsonFilePath = devicesDir + File.separator + "devices.json";
        ArrayList deviceList = readDeviceList(jsonFilePath);
        String errorMessage = null;
        if (!(deviceList instanceof List)) {
            errorMessage = "insert deviceList is null";
        } else {
            if (indexOfDevice(udid) < 0) {
                deviceList.add(deviceInfo);
                Log.info(firstTag, "insert deviceList: " + deviceList);
                saveDeviceList(deviceList);
                return 101;
            }
            StringBuilder b = new StringBuilder("insert fail & exist udid: ");
            b.append(udid);
            errorMessage = b.toString();
        }
        Log.error(firstTag,  errorMessage);
        return 100;
    }

    /**
     * Unlike updateDeviceStatus, a udid with no entry is inserted with this status instead of
     * being skipped.
     */
    public static void setDeviceStatus(int deviceStatus, String udid) {
        int indexOfDevice = indexOfDevice(udid);
        if (indexOfDevice == -1) {
            insertDevice(deviceStatus, udid);
            return;
        }
        String jsonFilePath = devicesDir + File.separator + "devices.json";
        ArrayList deviceList = readDeviceList(jsonFilePath);
        String errorMessage = null;
        if (!(deviceList instanceof List)) {
            errorMessage = "update deviceList is null";
        } else {
            RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo) deviceList.get(indexOfDevice);
            if (deviceInfo != null) {
                deviceInfo.setCount(deviceStatus);
                androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("update index: ").append(indexOfDevice)
                        .append(" status:"), deviceStatus, firstTag);
                saveDeviceList(deviceList);
                return;
            }
            StringBuilder b = new StringBuilder("update device is null index:");
            b.append(indexOfDevice);
            errorMessage = b.toString();
        }
        Log.error(firstTag,  errorMessage);
    }

    /**
     * Linear scan returning the first entry whose name equals deviceUdid; null entries and null
     * names are skipped, and a null or empty list gives -1.
     */
    private static int indexOfDevice(String deviceUdid) {
        String jsonFilePath = devicesDir + File.separator + "devices.json";
        List deviceList = readDeviceList(jsonFilePath);
        if (!(deviceList instanceof List)) {
            Log.error(firstTag,  "deviceList is null");
            return -1;
        }
        if (deviceList.size() == 0) {
            Log.info(firstTag,  "indexOf not found. size == 0");
            return -1;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo) deviceList.get(i);
            if (deviceInfo != null) {
                String udid = deviceInfo.getName();
                if (udid != null && udid.equals(deviceUdid)) {
                    return i;
                }
            }
        }
        Log.info(firstTag,  "indexOf not found");
        return -1;
    }

    /**
     * Returns the stored count of the first matching entry, or -1 when the list is null, empty or
     * has no match.
     */
    public static int queryStatus(String deviceUdid) {
        String jsonFilePath = devicesDir + File.separator + "devices.json";
        List deviceList = readDeviceList(jsonFilePath);
        if (deviceList == null) {
            Log.error(firstTag,  "deviceList is null");
            return -1;
        }
        if (deviceList.size() == 0) {
            Log.info(firstTag,  "deviceList == 0");
            return -1;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo) deviceList.get(i);
            if (deviceInfo != null) {
                String udid = deviceInfo.getName();
                if (udid != null && udid.equals(deviceUdid)) {
                    Log.debug(firstTag,  "queryStatus getStatus:" + deviceInfo.getCount());
                    return deviceInfo.getCount(); //status
                }
            }
        }
        return -1;
    }

    private static void saveDeviceList(ArrayList deviceInfoList) {
        BackgroundTask fileSaver = new BackgroundTask(deviceInfoList, 22);
        // Work from the main thread moves to the single worker executor; other threads run the
        // task directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(fileSaver);
        } else {
            fileSaver.run();
        }
    }

    /**
     * Returns the entry's index after saving, e.g. 2 for the third entry, or the negative index
     * from indexOfDevice without inserting anything.
     */
    public static int updateDeviceStatus(int deviceStatus, String deviceUdid) {
        String jsonFilePath = devicesDir + File.separator + "devices.json";
        ArrayList deviceList = readDeviceList(jsonFilePath);
        if (!(deviceList instanceof List)) {
            Log.error(firstTag,  "update deviceList is null");
            return -1;
        }
        int deviceIndex = indexOfDevice(deviceUdid);
        if (deviceIndex < 0) {
            androidx.activity.result.MessageLog.debugInt("update: ", deviceIndex, firstTag);
            return deviceIndex;
        }
        RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo) deviceList.get(deviceIndex);
        deviceInfo.setCount(deviceStatus);
        Log.info(firstTag,  "update status: " + deviceStatus);
        saveDeviceList(deviceList);
        return deviceIndex;
    }


    /**
     * Same thread rule as saveDeviceList, applied to a DeferredCall built from i, 1 and the udid.
     */
    public static void saveDeviceAsync(int i, String udid) {
        DeferredCall fileSaver = new DeferredCall(i, 1, udid);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(fileSaver);
        } else {
            fileSaver.run();
        }
    }
}
