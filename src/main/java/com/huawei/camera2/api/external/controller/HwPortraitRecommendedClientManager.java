/*
 * Runs user-event reports for portrait recommendation one at a time on a dedicated handler thread,
 * and passes recommendation types to a registered listener. reportUserEvent starts a
 * NormalUserEventReportTask at once when none is current, and queues it otherwise. A shared state
 * callback clears the current task and starts the next queued one whenever a task completes or
 * aborts. Messages on the handler act on whichever task is current when they are handled. One
 * instance is shared through getInstance, and its worker thread starts in the constructor.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HwPortraitRecommendedClientManager implements PortraitRecommendedClientManager {
    public static final String INTENT_ACTION_LIGHTEFFECT_ACTIVE = "com.huawei.camera.intent.action.LightEffect";
    public static final String INTENT_ACTION_LIGHTSPOT_ACTIVE = "com.huawei.camera.intent.action.LightSpot";
    public static final String INTENT_ACTION_PORTRAIT_MODE_ACTIVE = "com.huawei.camera.intent.action.Portrait";
    private static final String INTENT_EXTRA_ACTION_PORTRAIT_RECOMMENDED_RESULT = "extra_action_LMT_Portrait";
    public static final String LIGHTEFFECT_RECOMMENDED = "lighteffect";
    public static final String LIGHTSPOT_RECOMMENDED = "lightspot";
    public static final int MSG_BIND_SERVICE = 0;
    public static final int MSG_FINISH_REPORT_USER_EVNET = 3;
    public static final int MSG_REPORT_USER_EVNET = 2;
    public static final int MSG_UNBIND_SERVICE = 1;
    public static final String RECOMMENDED_TYPE_KEY = "type";
    private static HwPortraitRecommendedClientManager instance;
    public static final String TAG = HwPortraitRecommendedClientManager.class.getSimpleName();
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private PortraitRecommendedClientManager.RecommendResultListener mRecommendResultListener;
    /**
     * The running task, or null when idle. reportUserEvent treats null as the signal to start a
     * task directly instead of queueing it. Every message case on the worker thread also reads
     * this field.
     */
    private UserEventReportTaskInterface mUserEventReportTask;
    /**
     * Unbounded FIFO of tasks waiting behind the current one. executeNextUserEventReportTask takes
     * them in arrival order.
     */
    private Queue<UserEventReportTaskInterface> mUserEventReportTaskList = new ConcurrentLinkedQueue<>();
    /**
     * One instance is given to every task this manager creates. Completion and abort are handled
     * the same way, so an aborted task still lets the queue advance. Example with A, B and C
     * reported back to back: A runs while B and C wait. A completes, so B runs. B aborts, so C
     * runs. C completes, the poll returns null, and the manager is idle again.
     */
    private AbstractUserEventReportTask.UserEventReportTaskStateCallback mUserEventReportTaskStateCallback = new AbstractUserEventReportTask.UserEventReportTaskStateCallback() {
        @Override
        public void onUserEventReportTaskComplete() {
            Log.i(HwPortraitRecommendedClientManager.TAG, "onUserEventReportTaskComplete");
            HwPortraitRecommendedClientManager.this.mUserEventReportTask = null;
            HwPortraitRecommendedClientManager.this.executeNextUserEventReportTask();
        }

        @Override
        public void onUserEventReportTaskAborted() {
            Log.i(HwPortraitRecommendedClientManager.TAG, "onUserEventReportTaskAborted");
            HwPortraitRecommendedClientManager.this.mUserEventReportTask = null;
            HwPortraitRecommendedClientManager.this.executeNextUserEventReportTask();
        }
    };
    private Context mContext;

    private HwPortraitRecommendedClientManager(Context context) {
        this.mContext = context;
        initWorkThread();
    }

    /**
     * The class-level lock makes creation happen only once, even with concurrent callers. Only the
     * first caller's Context is kept and later used for bindService and unBindService; Context
     * arguments in later calls have no effect.
     */
    public static HwPortraitRecommendedClientManager getInstance(Context context) {
        HwPortraitRecommendedClientManager hwPortraitRecommendedClientManager;
        synchronized (HwPortraitRecommendedClientManager.class) {
            if (instance == null) {
                instance = new HwPortraitRecommendedClientManager(context);
            }
            hwPortraitRecommendedClientManager = instance;
        }
        return hwPortraitRecommendedClientManager;
    }

    /**
     * Replaces the current task with the head of the queue. If the queue is empty, poll returns
     * null, which leaves the manager idle so the next reportUserEvent runs at once.
     */
    private void executeNextUserEventReportTask() {
        this.mUserEventReportTask = this.mUserEventReportTaskList.poll();
        if (this.mUserEventReportTask != null) {
            Log.i(TAG, "executeNextUserEventReportTask");
            this.mUserEventReportTask.execute();
        }
    }

    /**
     * An event is dropped with only a log when the back camera supports neither light spot nor
     * light effect, or when the name is null or empty. Otherwise it waits behind a running task or
     * runs at once. Each task receives this manager's handler and the shared state callback.
     */
    @Override // com.huawei.camera2.api.external.controller.PortraitRecommendedClientManager
    public void reportUserEvent(String userEventName) {
        if (!CameraUtil.isLightSpotOrEffectAvailable(CameraUtil.getBackCameraCharacteristics())) {
            Log.i(TAG, " light effect and spot are not supported!!");
        } else if (TextUtils.isEmpty(userEventName)) {
            Log.e(TAG, "user event name is null");
        } else if (this.mUserEventReportTask != null) {
            Log.i(TAG, "last UserEventReportTask has not finished");
            UserEventReportTaskInterface tempUserEventTaskToAddList = new NormalUserEventReportTask(userEventName, this.mHandler, this.mUserEventReportTaskStateCallback);
            if (this.mUserEventReportTaskList.offer(tempUserEventTaskToAddList)) {
                Log.i(TAG, "add New UserEventReportTask to mUserEventReportTaskList");
            }
        } else {
            Log.i(TAG, "reportUserEvent : " + userEventName);
            this.mUserEventReportTask = new NormalUserEventReportTask(userEventName, this.mHandler, this.mUserEventReportTaskStateCallback);
            this.mUserEventReportTask.execute();
        }
    }

    @Override // com.huawei.camera2.api.external.controller.PortraitRecommendedClientManager
    public void finish() {
        if (this.mHandler == null) {
            Log.i(TAG, "mHandler is null");
        } else {
            this.mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Asks the current task to finish but leaves mUserEventReportTask set. In this class the field
     * is cleared only by the state callbacks, or replaced by executeNextUserEventReportTask.
     */
    private void finishUserEventReportTask() {
        if (this.mUserEventReportTask != null) {
            Log.i(TAG, "finish  mUserEventReportTask");
            this.mUserEventReportTask.finish();
            return;
        }
        Log.i(TAG, "mUserEventReportTask is null");
    }

    /**
     * The thread must be started before getLooper is called, because getLooper needs a started
     * thread to return its looper. All work posted to mHandler then runs one message at a time on
     * that thread.
     */
    private void initWorkThread() {
        Log.i(TAG, "init PortraitRecommendedHandlerThread");
        this.mHandlerThread = new HandlerThread("PortraitRecommendedHandlerThread");
        this.mHandlerThread.start();
        this.mHandler = new PortraitRecommendedHandler(this.mHandlerThread.getLooper());
    }

    /**
     * recommendAction must not be null, because it is trimmed before the check. The match ignores
     * case and surrounding spaces, so " EXTRA_ACTION_LMT_PORTRAIT " is accepted. When the type is
     * also non-empty, the call goes straight to the listener on the caller's thread.
     */
    @Override // com.huawei.camera2.api.external.controller.PortraitRecommendedClientManager
    public void recommendPortraitType(String recommendAction, String type) {
        if (!"extra_action_LMT_Portrait".equalsIgnoreCase(recommendAction.trim())) {
            Log.e(TAG, "portrait recommend action is invalid");
        } else if (TextUtils.isEmpty(type)) {
            Log.e(TAG, "portrait recommend type is null");
        } else if (this.mRecommendResultListener == null) {
            Log.e(TAG, "mRecommendResultListener is null");
        } else {
            this.mRecommendResultListener.onRecommendResultReceived(type);
        }
    }

    /**
     * Removes every pending message and posted runnable from the worker handler. The current task,
     * the queued tasks and the worker thread itself are left as they are.
     */
    @Override // com.huawei.camera2.api.external.controller.PortraitRecommendedClientManager
    public void destory() {
        Log.i(TAG, "destory ");
        if (this.mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Replaces any earlier listener. Passing null makes later recommendations be logged and
     * discarded.
     */
    @Override // com.huawei.camera2.api.external.controller.PortraitRecommendedClientManager
    public void setRecommendResultListener(PortraitRecommendedClientManager.RecommendResultListener recommendResultListener) {
        this.mRecommendResultListener = recommendResultListener;
    }

    /**
     * Runs on the worker thread. Each case acts on the task that is current when the message is
     * handled, not when it was sent, and does nothing if there is none. The case numbers match the
     * MSG_ constants: 0 binds, 1 unbinds, 2 reports and then finishes, and 3 finishes.
     */
    class PortraitRecommendedHandler extends Handler {
        PortraitRecommendedHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (HwPortraitRecommendedClientManager.this.mUserEventReportTask != null) {
                        HwPortraitRecommendedClientManager.this.mUserEventReportTask.bindService(HwPortraitRecommendedClientManager.this.mContext);
                        return;
                    }
                    return;
                case 1:
                    if (HwPortraitRecommendedClientManager.this.mUserEventReportTask != null) {
                        HwPortraitRecommendedClientManager.this.mUserEventReportTask.unBindService(HwPortraitRecommendedClientManager.this.mContext);
                        return;
                    }
                    return;
                case 2:
                    if (HwPortraitRecommendedClientManager.this.mUserEventReportTask != null) {
                        // A report is followed at once by a finish request on the same task,
                        // within the same message.
                        HwPortraitRecommendedClientManager.this.mUserEventReportTask.report();
                        HwPortraitRecommendedClientManager.this.finishUserEventReportTask();
                        return;
                    }
                    return;
                case 3:
                    // Runs even when no task is current, in which case finishUserEventReportTask
                    // only logs.
                    HwPortraitRecommendedClientManager.this.finishUserEventReportTask();
                    return;
                default:
                    Log.i(HwPortraitRecommendedClientManager.TAG, "invalid message!!");
                    return;
            }
        }
    }
}
