/*
 * Samples system memory from /proc/meminfo and checks the app heap once a second, restarting the
 * app under a monkey test when the heap runs low. startRecord takes a "before" snapshot on a
 * background executor through RunnableDispatcher type 0. notifyMemInfoListener then takes a fresh
 * snapshot and passes both to the listener. start launches a daemon Timer once, and stop cancels
 * it so that start can create a new one; monkeyTest, set by updateMonkeyState, decides whether the
 * low-memory check restarts the app.
 */
package mivovia.material;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.PerformanceReportConsumer;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BiConsumer;

import unnamed.PathJoiner;

public final class MemoryMonitor {
    public static final int DEFAULT_FLAG = 0;
    /**
     * A line matches when it contains one of these keys, so the output follows the line order of
     * /proc/meminfo, not the order here.
     */
    private static final String[] MEM_KEYS = new String[]{"MemAvailable:", "MemFree:", "PageTables:",
        "Slab:", "KernelStack:", "SwapFree:"};

    private Timer timer;
    private boolean monkeyTest = false;
    /**
     * Guards startRecord, so a second call does not take another snapshot until start clears the
     * flag.
     */
    private boolean running = false;
    private BiConsumer<String, String> listener;
    /**
     * Start-of-recording snapshot, written on the executor by recordStartMemInfo; empty until
     * then.
     */
    private String memInfoBefore = "";
    private String memInfoAfter = "";
    private final Context context;

    public MemoryMonitor(Context context, boolean checkOnStart) {
        this.context = context;
        if (checkOnStart) {
            HandlerThreadUtil.CORE_SIZE_EXECUTOR.execute(new androidx.appcompat.widget.CommandById(this, 6));
        }
    }

    public static void recordStartMemInfo(MemoryMonitor monitor) {
        monitor.memInfoBefore = catMemInfo();
    }

    public static void recordEndMemInfo(MemoryMonitor monitor) {
        monitor.memInfoAfter = catMemInfo();
    }

    /**
     * Reports memInfoAfter, which stays empty unless recordEndMemInfo has run.
     */
    public static void reportRecordMem(MemoryMonitor monitor, String flag) {
        ReporterWrap.reportStartRecordMem(flag, monitor.memInfoAfter);
    }

    public static void notifyMemInfoListener(MemoryMonitor monitor) {
        String memInfoAfter = catMemInfo();
        BiConsumer<String, String> listener = monitor.listener;
        if (listener != null) {
            listener.accept(monitor.memInfoBefore, memInfoAfter);
        }
    }

    public static void updateMonkeyState(MemoryMonitor monitor) {
        boolean isAMonkey = ActivityManager.isUserAMonkey();
        // True only when the system reports a monkey user and AppUtil.isHisiVersion() is false.
        monitor.monkeyTest = isAMonkey && !AppUtil.isHisiVersion();
    }

    /**
     * Returns the matching lines with colons and spaces removed, joined by '_', or "null" when the
     * output cannot be read; "MemFree:   1024 kB" becomes "MemFree1024kB".
     */
    private static String catMemInfo() {
        Log log = Log.begin("z", "MemoryMonitor.catMemInfo");
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            InputStream inputStream = Runtime.getRuntime().exec("cat /proc/meminfo").getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            // the values are joined with '_', none after the last of the six
            int limit = 6;
            while ((line = reader.readLine()) != null) {
                for (int i = 0; i < 6; i++) {
                    if (line.contains(MEM_KEYS[i])) {
                        // limit counts matching lines, not distinct keys, so a seventh match would
                        // also be appended without a separator; break stops further key checks on
                        // the same line.
                        builder.append(line.replace(":", "").replaceAll(" ", ""))
                                .append(limit > 1 ? '_' : "");
                        limit--;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            Log.error("z", CameraUtil.getExceptionMessage(e));
            // A read failure discards any partial output and yields the string "null".
            builder = new StringBuilder("null");
        } finally {
            // The reader is closed whether or not reading failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.error("z", CameraUtil.getExceptionMessage(e));
                }
            }
        }
        log.end();
        Log.beginTrace("z", "MemInfo: " + builder.toString()).end();
        return builder.toString();
    }

    public void setListener(@NonNull PerformanceReportConsumer listener) {
        this.listener = listener;
    }

    public void startRecord() {
        if (!running) {
            running = true;
            HandlerThreadUtil.CORE_SIZE_EXECUTOR.execute(new RunnableDispatcher(this, 0));
        }
    }

    public void start() {
        // Clears running so that a later startRecord takes a new snapshot, even when the timer is
        // already going.
        running = false;
        HandlerThreadUtil.CORE_SIZE_EXECUTOR.execute(new SwitchedActionTask(this, 2));
        // A second start while the timer exists does not schedule another task.
        if (timer != null) {
            return;
        }
        Log.info("z", "start");
        // Daemon timer, so it does not keep the process alive.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public final void run() {
                // Values are in MiB; available is the unused part of the heap limit, so max 512,
                // total 200 and free 50 give 362.
                int maxMemory = (int) Runtime.getRuntime().maxMemory() / 1048576;
                int totalMemory = (int) Runtime.getRuntime().totalMemory() / 1048576;
                int freeMemory = (int) Runtime.getRuntime().freeMemory() / 1048576;
                int availableMemory = maxMemory - totalMemory + freeMemory;
                androidx.constraintlayout.solver.MessageJoin.debugInt(PathJoiner.join("totalMemory: ", totalMemory,
                        "   freeMemory: ", freeMemory, "   availableMemory: "), availableMemory, "z");
                // Below 30 MiB the app restarts, but only while monkeyTest is set.
                if (availableMemory < 30) {
                    MemoryMonitor monkeyManager = MemoryMonitor.this;
                    if (monkeyManager.monkeyTest) {
                        Log.info("z", "availableMemory < 30M, restart");
                        CameraOnErrorProcessor.restartApp(monkeyManager.context);
                    }
                }
            }
        };
        // The first check runs at once, then every 1000 ms.
        timer.schedule(task, 0L, 1000L);
    }

    public void stop() {
        if (timer != null) {
            Log.info("z", "stop");
            timer.cancel();
            // Nulling the timer lets start build a new one.
            timer = null;
        }
    }
}
