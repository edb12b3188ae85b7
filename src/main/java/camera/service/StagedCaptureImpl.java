/*
 * Keeps a process-wide list of positive trace IDs plus one current trace ID, both reached through
 * the shared instance that getInstance creates on first use.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.StagedCaptureService;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StagedCaptureImpl implements StagedCaptureService {
    private static final String TAG = "L";

    private final CopyOnWriteArrayList<Long> needTraceList = new CopyOnWriteArrayList<>();
    private static volatile StagedCaptureImpl instance;
    private long traceId;

    public static StagedCaptureImpl getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the locked recheck stops two threads from each creating one.
        if (instance == null) {
            synchronized (StagedCaptureImpl.class) {
                if (instance == null) {
                    instance = new StagedCaptureImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void addNeedTraceList(long needTraceId) {
        Log.info(TAG, "add need trace id:" + needTraceId);
        // The ID is logged before this check, so rejected zero or negative IDs still appear in the
        // log; duplicate IDs are not filtered.
        if (needTraceId <= 0) {
            return;
        }
        needTraceList.add(needTraceId);
    }

    @Override
    public List<Long> getNeedTraceList() {
        // Returns the live list, so later adds and clears show through to callers.
        return needTraceList;
    }

    @Override
    public void clearNeedTraceList() {
        needTraceList.clear();
    }

    public long getTraceId() {
        return traceId;
    }

    public void setTraceId(long traceId) {
        this.traceId = traceId;
    }
}
