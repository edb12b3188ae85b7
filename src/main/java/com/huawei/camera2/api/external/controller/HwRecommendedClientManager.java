/*
 * Serializes user event reports so that only one report task is active at a time, and runs each
 * task's steps on a private HandlerThread. reportUserEvent starts a task at once when none is
 * active and otherwise appends it to a concurrent queue. Each task posts codes 0, 2 and 1 to the
 * shared handler, which binds the decision service, reports and finishes, and then unbinds. The
 * task's completion or abort callback clears the current task and starts the next queued one. The
 * handler and the tasks share the current-task field and the context captured by the first
 * getInstance call.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SmartAssistantUtil;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HwRecommendedClientManager implements RecommendedClientManager {
    public static final String INTENT_ACTION_COLLABORATE_USED_ACTIVE = "com.huawei.camera.intent.action.CollaborateModeUsed";
    public static final String INTENT_ACTION_SMART_BEAUTY_ACTIVE = "com.huawei.camera.intent.action.EnterSmartBeautyMode";
    public static final String INTENT_ACTION_USE_BACK_RECOMMAND_CAMERA_ACTIVE = "com.huawei.camera.intent.action.UseBackCameraRecommand";
    private static final String INTENT_EXTRA_ACTION_COLLABORATE_RECOMMENDED_RESULT = "extra_action_LMT_CollaborateMode";
    private static final String INTENT_EXTRA_ACTION_PORTRAIT_RECOMMENDED_RESULT = "extra_action_LMT_Portrait";
    /**
     * Message codes understood by PortraitRecommendedHandler. AbstractUserEventReportTask posts 0,
     * 1 and 2 as literals, so these values must stay in step with it.
     */
    public static final int MSG_BIND_SERVICE = 0;
    public static final int MSG_FINISH_REPORT_USER_EVNET = 3;
    public static final int MSG_REPORT_USER_EVNET = 2;
    public static final int MSG_UNBIND_SERVICE = 1;
    private static final String TAG = HwRecommendedClientManager.class.getSimpleName();
    private static HwRecommendedClientManager instance;
    private Context context;
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * The active task, or null when idle; reportUserEvent uses null to decide between starting a
     * task directly and queueing it.
     */
    private UserEventReportTaskInterface userEventReportTask;
    /**
     * Tasks waiting for the active one to end; a ConcurrentLinkedQueue lets reportUserEvent add
     * tasks while the state callbacks poll them.
     */
    private Queue<UserEventReportTaskInterface> userEventReportTaskList = new ConcurrentLinkedQueue<>();
    /**
     * Both outcomes are handled the same way: the active slot is cleared and the next queued task,
     * if any, is executed.
     */
    private AbstractUserEventReportTask.UserEventReportTaskStateCallback userEventReportTaskStateCallback = new AbstractUserEventReportTask.UserEventReportTaskStateCallback() {
        @Override // com.huawei.camera2.api.external.controller.AbstractUserEventReportTask.UserEventReportTaskStateCallback
        public void onUserEventReportTaskAborted() {
            Log.info(HwRecommendedClientManager.TAG, "onUserEventReportTaskAborted");
            HwRecommendedClientManager.this.userEventReportTask = null;
            HwRecommendedClientManager.this.executeNextUserEventReportTask();
        }

        @Override // com.huawei.camera2.api.external.controller.AbstractUserEventReportTask.UserEventReportTaskStateCallback
        public void onUserEventReportTaskComplete() {
            Log.info(HwRecommendedClientManager.TAG, "onUserEventReportTaskComplete");
            HwRecommendedClientManager.this.userEventReportTask = null;
            HwRecommendedClientManager.this.executeNextUserEventReportTask();
        }
    };

    class PortraitRecommendedHandler extends Handler {
        PortraitRecommendedHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 0) {
                if (what != 1) {
                    if (what == 2) {
                        if (HwRecommendedClientManager.this.userEventReportTask == null) {
                            return;
                        }
                        HwRecommendedClientManager.this.userEventReportTask.report();
                    } else if (what != 3) {
                        Log.info(HwRecommendedClientManager.TAG, "invalid message!!");
                        return;
                    }
                    HwRecommendedClientManager.this.finishUserEventReportTask();
                } else if (HwRecommendedClientManager.this.userEventReportTask != null) {
                    HwRecommendedClientManager.this.userEventReportTask.unBindService(HwRecommendedClientManager.this.context);
                }
            } else if (HwRecommendedClientManager.this.userEventReportTask != null) {
                HwRecommendedClientManager.this.userEventReportTask.bindService(HwRecommendedClientManager.this.context);
            }
        }
    }

    /**
     * The whole check runs under the class lock. The context from the first call is kept, and
     * contexts passed on later calls are ignored.
     */
    public static HwRecommendedClientManager getInstance(Context context) {
        HwRecommendedClientManager hwRecommendedClientManager;
        synchronized (HwRecommendedClientManager.class) {
            if (instance == null) {
                instance = new HwRecommendedClientManager(context);
            }
            hwRecommendedClientManager = instance;
        }
        return hwRecommendedClientManager;
    }

    /**
     * The looper is read right after start; HandlerThread.getLooper blocks until the thread's
     * looper exists, so the handler is ready when the constructor returns.
     */
    private void initWorkThread() {
        Log.info(TAG, "init PortraitRecommendedHandlerThread");
        HandlerThread workThread = new HandlerThread("PortraitRecommendedHandlerThread");
        this.handlerThread = workThread;
        workThread.start();
        this.handler = new PortraitRecommendedHandler(this.handlerThread.getLooper());
    }

    @Override // com.huawei.camera2.api.external.controller.RecommendedClientManager
    public void reportUserEvent(String userEventName) {
        String tag = TAG;
        Log.debug(tag, "reportUserEvent: " + userEventName);
        // Events are dropped, not queued, unless the back camera supports light spot or effect and
        // also the smart assistant; an empty name is dropped as well.
        if (!CameraUtil.isLightSpotOrEffectAvailable(CameraUtil.getBackCameraCharacteristics()) || !SmartAssistantUtil.isSupportedSmartAssistant(CameraUtil.getBackCameraCharacteristics())) {
            Log.info(tag, " light effect and spot are not supported!!");
        } else if (TextUtils.isEmpty(userEventName)) {
            Log.error(tag, "user event name is null");
        } else if (this.userEventReportTask != null) {
            Log.info(tag, "last UserEventReportTask has not finished");
            NormalUserEventReportTask userEventReportTaskItem = new NormalUserEventReportTask(userEventName, this.handler, this.userEventReportTaskStateCallback);
            // offer on this unbounded queue returns true, so the task is always queued and waits
            // for the active task's callback.
            if (this.userEventReportTaskList.offer(userEventReportTaskItem)) {
                ZoomTypeAdapter.logConcatenated("add New UserEventReportTask to userEventReportTaskList", userEventName, tag);
            }
        } else {
            Log.info(tag, "reportUserEvent : " + userEventName);
            // With no active task, the new task becomes active at once and posts its bind message.
            this.userEventReportTask = new NormalUserEventReportTask(userEventName, this.handler, this.userEventReportTaskStateCallback);
            this.userEventReportTask.execute();
        }
    }

    private HwRecommendedClientManager(Context context) {
        this.context = context;
        initWorkThread();
    }

    /**
     * poll returns null on an empty queue, which also resets the active task to null, so the next
     * reportUserEvent starts directly.
     */
    private void executeNextUserEventReportTask() {
        UserEventReportTaskInterface userEventReportTaskItem = this.userEventReportTaskList.poll();
        this.userEventReportTask = userEventReportTaskItem;
        if (userEventReportTaskItem != null) {
            Log.info(TAG, "executeNextUserEventReportTask");
            userEventReportTaskItem.execute();
        }
    }

    /**
     * Asks the active task to post its unbind message; with no active task, only a log is written.
     */
    private void finishUserEventReportTask() {
        UserEventReportTaskInterface userEventReportTaskInterface = this.userEventReportTask;
        if (userEventReportTaskInterface != null) {
            Log.info(TAG, "finish  userEventReportTask");
            userEventReportTaskInterface.finish();
            return;
        }
        Log.info(TAG, "userEventReportTask is null");
    }
}
