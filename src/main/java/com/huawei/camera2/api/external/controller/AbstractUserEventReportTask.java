/*
 * Drives one user event report as a series of messages posted to a handler that the owner
 * supplies. execute posts code 0 (bind), a connection from the decision service posts code 2
 * (report), and finish posts code 1 (unbind). The owner's handler then calls back into
 * bindService, report and unBindService when those codes arrive. The task ends through the state
 * callback: cancel signals an abort and unBindService signals completion, and either one lets the
 * owner move on to its next task.
 */
package com.huawei.camera2.api.external.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.decision.DecisionCallback;
import com.huawei.decision.DecisionUtil;

import java.util.Map;

public abstract class AbstractUserEventReportTask implements UserEventReportTaskInterface {
    private static final String TAG = AbstractUserEventReportTask.class.getSimpleName();
    private DecisionCallback callback = null;
    private String dataId = null;
    private String eventName = null;
    private Map<String, Object> extraMap = null;
    private Handler handler;
    private long timeout = 0;
    private UserEventReportTaskStateCallback userEventReportTaskStateCallback;

    /**
     * Implemented by the task's owner. cancel reports an abort and unBindService reports
     * completion, and the owner can use either one to clear its current task.
     */
    public interface UserEventReportTaskStateCallback {
        void onUserEventReportTaskAborted();

        void onUserEventReportTaskComplete();
    }

    /**
     * Registered with DecisionUtil in bindService. A connection becomes a code 2 message, so the
     * report runs on the handler's thread only after binding has succeeded.
     */
    private DecisionUtil.ServiceCallback serviceCallback = new DecisionUtil.ServiceCallback() {
        @Override // com.huawei.decision.DecisionUtil.ServiceCallback
        public void onServiceConnected() {
            String tag = AbstractUserEventReportTask.TAG;
            Log.info(tag, "onServiceConnected,send message to report user event");
            // Pending code 2 messages are removed first, so at most one report stays queued if the
            // service reconnects before the earlier message is handled.
            AbstractUserEventReportTask.this.handler.removeMessages(2);
            AbstractUserEventReportTask.this.handler.sendMessage(Message.obtain(AbstractUserEventReportTask.this.handler, 2));
        }

        @Override // com.huawei.decision.DecisionUtil.ServiceCallback
        public void onServiceDisConnected() {
            Log.info(AbstractUserEventReportTask.TAG, "onServiceDisConnected");
        }
    };

    /**
     * The handler is shared with the owner and must understand codes 0, 1 and 2. The state
     * callback may be null; cancel and unBindService then skip the notification.
     */
    public AbstractUserEventReportTask(String eventName, Handler handler, UserEventReportTaskStateCallback userEventReportTaskStateCallback) {
        this.eventName = eventName;
        this.handler = handler;
        this.extraMap = null;
        this.dataId = null;
        this.timeout = 0;
        this.callback = null;
        this.userEventReportTaskStateCallback = userEventReportTaskStateCallback;
    }

    @Override // com.huawei.camera2.api.external.controller.UserEventReportTaskInterface
    public void bindService(Context context) {
        String tag = TAG;
        Log.info(tag, "bindService");
        if (context == null) {
            Log.info(tag, "context is null");
        } else if (CameraUtil.isLightSpotOrEffectAvailable(CameraUtil.getBackCameraCharacteristics()) || ProductTypeUtil.isFoldDispProduct()) {
            DecisionUtil.setServiceCallback(this.serviceCallback);
            DecisionUtil.bindService(context.getApplicationContext());
        } else {
            Log.info(tag, "lightSport and lightEffect are not supported!!");
        }
    }

    @Override // com.huawei.camera2.api.external.controller.UserEventReportTaskInterface
    public void cancel() {
        Log.info(TAG, "cancel UserEventReportTask");
        UserEventReportTaskStateCallback stateCallback = this.userEventReportTaskStateCallback;
        if (stateCallback != null) {
            stateCallback.onUserEventReportTaskAborted();
        }
    }

    @Override // com.huawei.camera2.api.external.controller.UserEventReportTaskInterface
    public void execute() {
        String tag = TAG;
        StringBuilder builder = new StringBuilder("send message to bind service, event name:");
        builder.append(this.eventName);
        Log.info(tag, builder.toString());
        // Pending bind messages are dropped before posting, so repeated execute calls made before
        // the handler runs leave a single queued bind message.
        this.handler.removeMessages(0);
        this.handler.sendMessage(Message.obtain(this.handler, 0));
    }

    @Override // com.huawei.camera2.api.external.controller.UserEventReportTaskInterface
    public void finish() {
        Log.info(TAG, "send message to unbind service");
        // As in execute, any queued unbind message is replaced, so repeated finish calls leave
        // only one unbind message queued.
        this.handler.removeMessages(1);
        this.handler.sendMessage(Message.obtain(this.handler, 1));
    }

    @Override // com.huawei.camera2.api.external.controller.UserEventReportTaskInterface
    public void report() {
        String tag = TAG;
        StringBuilder builder = new StringBuilder("report user event :");
        builder.append(this.eventName);
        Log.info(tag, builder.toString());
        DecisionUtil.executeEvent(this.eventName);
    }

    @Override // com.huawei.camera2.api.external.controller.UserEventReportTaskInterface
    public void unBindService(@NonNull Context context) {
        Log.info(TAG, "unBindService");
        // The service callback is cleared before unbinding, so a later connection event no longer
        // posts report messages through this task.
        DecisionUtil.setServiceCallback(null);
        DecisionUtil.unbindService(context.getApplicationContext());
        // Completion is signalled only after unbinding; the owner's callback then starts its next
        // queued task.
        UserEventReportTaskStateCallback stateCallback = this.userEventReportTaskStateCallback;
        if (stateCallback != null) {
            stateCallback.onUserEventReportTaskComplete();
        }
    }
}
