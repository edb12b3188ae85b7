/*
 * Makes capture-session creation run one task at a time. createSession builds a task from the
 * camera's current surfaces, with getSessionTask picking its kind, and either runs it at once or
 * queues it if a task is still current. A task ends through finish or cancel, which call the
 * shared state callback; that clears the current task and polls the queue, so the queue advances
 * by one task each time a task ends. Events such as preview-ready, session-destroyed and surface
 * removal go only to the current task.
 */
package com.huawei.camera2.cameraservice.session;

import android.os.Handler;
import android.util.Size;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.ICameraInternal;
import com.huawei.camera2.cameraservice.device.IDeviceFactory;
import com.huawei.camera2.cameraservice.device.IRealDevice;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PropertiesUtil;
import com.huawei.camera2.utils.Util;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionTaskManager implements ISessionTaskManager {

    private static final String TAG = "CSI_" + SessionTaskManager.class.getSimpleName();
    private ICameraInternal mCameraInternal;
    private Handler mHandler;
    private ISessionTask mSessionTask;
    /**
     * When true, a high-speed request no longer gets SessionTaskHighSpeed and falls through to the
     * other checks in getSessionTask.
     */
    private boolean mIsHwHighSpeedVideoFps = false;
    /**
     * Last mode passed to onModeActive; it is handed to the task kinds built with a mode and is
     * null until the first call.
     */
    private String mCurrentMode;
    /**
     * Tasks waiting for the current one to end, run in FIFO order.
     */
    private Queue<ISessionTask> mSessionTaskList = new ConcurrentLinkedQueue<>();
    /**
     * Shared by every task this manager creates; completion and abort are handled the same way.
     */
    private final AbstractSessionTask.SessionTaskStateCallBack mSessionTaskStateCallback = new AbstractSessionTask.SessionTaskStateCallBack() {
        @Override
        public void onSessionTaskComplete() {
            Log.i(TAG, "onSessionTaskComplete");
            // Clearing the current task before polling means an empty queue, where poll returns
            // null, leaves the manager idle, so the next createSession runs at once.
            mSessionTask = null;
            executeNextSessionTask();
        }

        @Override
        public void onSessionTaskAborted() {
            Log.i(TAG, "onSessionTaskAborted");
            mSessionTask = null;
            executeNextSessionTask();
        }
    };

    public SessionTaskManager(ICameraInternal cameraInternal, Handler handler) {
        mCameraInternal = cameraInternal;
        mHandler = handler;
    }

    @Override
    public void onModeActive(String mode) {
        mCurrentMode = mode;
    }

    @Override
    public void cleanSessionTaskList() {
        Log.i(TAG, "clean SessionTask List");
        // The queue is emptied before finishing, so the finish callback finds nothing to poll and
        // the manager ends idle instead of starting a queued task.
        mSessionTaskList.clear();
        // stop current session task, so the next task can execute;
        finishCurrentSessionTask();
    }

    /**
     * remove surface from next request
     */
    @Override
    public void removeSurfaceFromRequest() {
        if (mSessionTask != null) {
            Log.i(TAG, "remove surface from request");
            mSessionTask.removeSurfaceFromRequest();
        }
    }

    /**
     * @return true if the current session task is a surfaceless task
     */
    @Override
    public boolean shouldAddPreviewSurfaceSilently() {
        return (mSessionTask instanceof SessionTaskSurfaceless);
    }

    @Override
    public void createSession(CameraServiceInternal.SessionCallback sessionCallback, boolean isHighSpeed) {
        Log.begin(TAG, "sessionTaskManager.createCaptureSession");
        // While a task is current, the new task is built now and only queued, so its surfaces are
        // a snapshot from this call and are not refreshed when it later runs.
        if (mSessionTask != null) {
            Log.e(TAG, "last sessionTask has not finished: " + mSessionTask.getClass().getSimpleName());
            ISessionTask sessionTask = createSessionTask(sessionCallback, isHighSpeed);
            if (mSessionTaskList.offer(sessionTask)) {
                Log.i(TAG, "add sessionTask:" + sessionTask.getClass().getSimpleName() + " to SessionTaskList");
            }
            Log.end(TAG, "sessionTaskManager.createCaptureSession");
            return;
        }
        mSessionTask = createSessionTask(sessionCallback, isHighSpeed);
        executeSessionTask(mSessionTask);
        Log.end(TAG, "sessionTaskManager.createCaptureSession");
    }

    @Override
    public void onCaptureSessionDestroy() {
        Log.i(TAG, "onCaptureSessionDestroy");
        if (mSessionTask != null) {
            mSessionTask.onCaptureSessionDestroy();
        }
    }

    private void executeNextSessionTask() {
        mSessionTask = mSessionTaskList.poll();
        if (mSessionTask != null) {
            Log.i(TAG, "executeNextSessionTask");
            executeSessionTask(mSessionTask);
        }
    }

    private ISessionTask createSessionTask(CameraServiceInternal.SessionCallback sessionCallback, boolean isHighSpeed) {
        // A separate list, so removing the preview surface in getSessionTask does not change the
        // list held by the camera; a null or empty source gives an empty list.
        List<SurfaceWrap> surfaceList = new CopyOnWriteArrayList<>();
        List<SurfaceWrap> tempSurfacList = mCameraInternal.getSurfaceWraps();
        if (tempSurfacList != null && tempSurfacList.size() > 0) {
            surfaceList.addAll(tempSurfacList);
        }
        return getSessionTask(surfaceList, sessionCallback, isHighSpeed, mHandler);
    }

    private void executeSessionTask(ISessionTask sessionTask) {
        IDeviceFactory deviceFactory = mCameraInternal.getDeviceFactory();
        // If the factory or device is missing, the task stays current without running, and later
        // createSession calls queue behind it until it is finished or cancelled.
        if (deviceFactory == null) {
            Log.e(TAG, "not execute SessionTask, deviceFactory is null");
            return;
        }
        IRealDevice device = deviceFactory.getCameraDevice();
        if (device == null) {
            Log.i(TAG, "not execute SessionTask, device is null");
            return;
        }
        CameraPerformanceRecorder.onCreateSession();
        Log.begin(TAG, "SessionTask : " + sessionTask.getClass().getSimpleName() + " createSession ");
        // The return values of prepare and execute are not checked, so a task that fails to create
        // its session stays current.
        sessionTask.prepare();
        sessionTask.execute(device);
        CameraUtil.recordStartStreamTime();
        Log.end(TAG, "SessionTask : " + sessionTask.getClass().getSimpleName() + " createSession ");
    }

    @Override
    public void setHwHighSpeedVideoFps(boolean isHwHighSpeedVideoFps) {
        mIsHwHighSpeedVideoFps = isHwHighSpeedVideoFps;
    }

    private ISessionTask getSessionTask(List<SurfaceWrap> surfaceList,
                                        CameraServiceInternal.SessionCallback callback, boolean isHighSpeed, Handler handler) {
        // The order of checks decides the task: high speed, then service host, then the custom
        // quick-start callback, then the ar_depth_preview no-preview case, then surfaceless, else
        // normal. For example, isHighSpeed true with the fps flag set skips high speed and goes on
        // to the service-host check.
        if (isHighSpeed && !mIsHwHighSpeedVideoFps) {
            return new SessionTaskHighSpeed(surfaceList, callback, handler, mSessionTaskStateCallback);
        }
        if (isServiceHost(surfaceList)) {
            if (isDual(surfaceList)) {
                return new SessionTaskDualServiceHost(surfaceList, callback, handler, mSessionTaskStateCallback);
            } else {
                return new SessionTaskServiceHost(surfaceList, callback, handler, mSessionTaskStateCallback);
            }
        } else if (callback.getCallback() instanceof CameraService.CustCaptureSessionStateCallback
                && Util.isSurfacelessSupported()) {
            // The preview surface is taken out of the copy, so the quick-start task receives the
            // list without it, along with the preview size.
            SurfaceWrap sw = mCameraInternal.getPreviewSurface();
            if (sw != null && surfaceList.contains(sw)) {
                Log.i(TAG, "remove preview surface :" + sw.mSurface);
                surfaceList.remove(sw);
            }
            Size previewSize = mCameraInternal.getPreviewSize();
            Log.i(TAG, "SessionTaskQuickStarter previewSize : " + previewSize);
            return new SessionTaskQuickStarter(surfaceList, callback, handler,
                    previewSize, mCameraInternal, mSessionTaskStateCallback, mCurrentMode);
        } else if (is3DAnimojiNoPreview(surfaceList)) {
            Log.i(TAG, "NoPreview use SessionTaskNormal in 3D Animoji");
            SurfaceWrap previewSurfaceWrap = mCameraInternal.getPreviewSurface();
            return new SessionTaskNormalNoPreview(surfaceList, callback, handler, mCameraInternal,
                    previewSurfaceWrap, mSessionTaskStateCallback, mCurrentMode);
        } else if (mCameraInternal.isSurfacelessAvaliable(surfaceList)) {
            SurfaceWrap sw = mCameraInternal.getPreviewSurface();
            if (sw != null && surfaceList.contains(sw)) {
                Log.i(TAG, "remove preview surface :" + sw.mSurface);
                surfaceList.remove(sw);
            }
            Size previewSize = mCameraInternal.getPreviewSize();
            Log.i(TAG, "SessionTaskSurfaceless previewSize : " + previewSize);
            return new SessionTaskSurfaceless(surfaceList, callback, handler,
                    previewSize, mCameraInternal, mSessionTaskStateCallback, mCurrentMode);
        } else {
            // The fallback keeps the preview surface in the list and also passes it separately.
            SurfaceWrap previewSurfaceWrap = mCameraInternal.getPreviewSurface();
            return new SessionTaskNormal(surfaceList, callback, handler, mCameraInternal,
                    previewSurfaceWrap, mSessionTaskStateCallback, mCurrentMode);
        }
    }

    private boolean is3DAnimojiNoPreview(List<SurfaceWrap> surfaceWraps) {
        SurfaceWrap ardepthpreviewSurface = null;
        String ardepthPreviewName = "ar_depth_preview";
        // Only whether some surface is named ar_depth_preview matters; when it is present and the
        // ShowPreviewSmallWindow property is unset, the default false makes the result true.
        for (SurfaceWrap fs : surfaceWraps) {
            if (ardepthPreviewName.equals(fs.mName)) {
                ardepthpreviewSurface = fs;
            }
        }
        Log.i(TAG, "getSessionTask depthSurfaceWrap :" + ardepthpreviewSurface);
        return ((ardepthpreviewSurface != null)
                && !PropertiesUtil.getBoolean("ShowPreviewSmallWindow", false));
    }

    @Override
    public void onPreviewSurfaceReady(SurfaceWrap surface, Size surfaceChangedSize) {
        // Without a current task the event is only logged and dropped; a queued task does not
        // receive it later.
        if (mSessionTask != null) {
            Log.i(TAG, "mSessionTask.onPreviewSurfaceReady");
            mSessionTask.onPreviewSurfaceReady(surface, surfaceChangedSize);
        } else {
            Log.w(TAG, "onPreviewSurfaceReady mSessionTask is  null");
        }
    }

    @Override
    public void finishCurrentSessionTask() {
        // finish triggers the state callback, which may start the next queued task during this
        // same call.
        if (mSessionTask != null) {
            Log.i(TAG, "finish current SessionTask");
            mSessionTask.finish();
        }
    }

    /**
     * JudgeDual.
     *
     * @param surfaceWraps surfaces of the session
     * @return true if any surface has a non-zero id
     */
    private boolean isDual(List<SurfaceWrap> surfaceWraps) {
        // For ids 0, 0 the result is false; for 0, 2 it is true at the second surface.
        for (SurfaceWrap surfaceWrap : surfaceWraps) {
            if (surfaceWrap.mId != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Judge whether any surface belongs to the service host.
     *
     * @param surfaceWraps surfaces of the session
     * @return true if any surface name contains "service_host"
     */
    private  boolean isServiceHost(List<SurfaceWrap> surfaceWraps) {
        // Substring match, so names such as service_host_preview and service_host_d3d_preview both
        // count.
        for (SurfaceWrap surfaceWrap : surfaceWraps) {
            if (surfaceWrap.mName.contains("service_host")) {
                return true;
            }
        }
        return false;
    }
}
