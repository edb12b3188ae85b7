/*
 * Samples this process's virtual memory once a second from its proc status file and logs the
 * current and peak sizes. During monkey testing, it restarts the camera once the peak size passes
 * a fixed threshold. start creates a single daemon Timer and does nothing if one already exists;
 * stop cancels it and clears the field so that start can run again.
 */
package com.huawei.camera2.controller;

import outlined.helper.log.util.LogHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * class for camera memory monitor.
 */
public class MemoryMonitor {

    /**
     * Threshold in kB, compared against VmPeak, above which a monkey run restarts the camera.
     */
    private static int FINISH_SELF_VM_THRESHOLD_KB = 3984588;
    private static final String TAG = MemoryMonitor.class.getSimpleName();
    private static final long VM_INFO_PRINT_TICK_MS = 1000;
    /**
     * A line such as "VmSize: 12345 kB" splits on whitespace into three tokens, and the number is
     * at index 1.
     */
    private static final int VM_INFO_LENGTH = 3;
    private static final int VM_INFO_SIZE_INDEX = 1;

    private final boolean isUserAMonkey;
    private final Context context;
    private Timer timer;

    public MemoryMonitor(Context context) {
        this.context = context;
        // Read once at construction; the timer task uses this stored value.
        isUserAMonkey = ActivityManager.isUserAMonkey();
    }

    private static int getVmInfo(String infoKey) {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("proc/" + Process.myPid() + "/status"), "utf-8");
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Matching uses contains, so the first line holding the key with exactly three
                // tokens wins; a missing file or no match returns 0.
                if (line.contains(infoKey)) {
                    String[] strings = line.split("\\s+");
                    if (strings.length == VM_INFO_LENGTH) {
                        return SecurityUtil.parseInt(strings[VM_INFO_SIZE_INDEX]);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.warn(TAG, "Can not get vm size info");
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return 0;
    }

    public void start() {
        // Repeated calls while running are ignored, so only one timer exists at a time.
        if (timer != null) {
            return;
        }
        Log.info(TAG, "start");
        // A daemon timer thread does not keep the process alive on its own.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                int totalMemory = getVmInfo("VmPeak"); // peak virtual memory size
                int vmSize = getVmInfo("VmSize");
                Log.info(TAG, LogHelper.startMessage("VmSize:").append(vmSize).append("/").append(totalMemory)
                        .append("kB").toString());
                // restart camera when monkey test and peak vm size exceeds threshold
                if (totalMemory > FINISH_SELF_VM_THRESHOLD_KB && isUserAMonkey) {
                    Log.info(TAG, "restart camera");
                    CameraOnErrorProcessor.restartCamera(context);
                }
            }
        };
        // The first sample runs immediately, and later ones follow every 1000 ms.
        timer.schedule(task, 0, VM_INFO_PRINT_TICK_MS);
    }

    public void stop() {
        if (timer != null) {
            Log.info(TAG, "stop");
            timer.cancel();
            // Clearing the field lets a later start create a fresh timer, since a cancelled Timer
            // cannot schedule again.
            timer = null;
        }
    }
}
