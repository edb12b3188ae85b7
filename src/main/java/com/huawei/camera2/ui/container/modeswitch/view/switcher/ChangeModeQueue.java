package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.container.modeswitch.api.ModeSwitchPresenterInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Used to manage change mode task.
 */
public class ChangeModeQueue {
    private static final String TAG = "ChangeModeQueue";
    private static final int MSG_EXEC_CHANGE_MODE_TASK = 1;
    private final ModeSwitchPresenterInterface modeSwitchPresenter;
    private final UserActionService userActionService;
    private TaskExecuteListener taskExecuteListener;
    private Context context;
    private List<ChangeModeTask> changeModeTasks = new CopyOnWriteArrayList<>();
    private boolean isPlaceHolderTaskInQueue = false;
    private boolean isAiPlaceHolderTaskInQueue = false;
    /**
     * Tasks run on the mode-switch looper, not the UI thread; onSwitchModeEnd moves queue
     * maintenance back to the UI thread.
     */
    private Handler handler = new Handler(HandlerThreadUtil.getModeSwitchLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_EXEC_CHANGE_MODE_TASK && msg.obj instanceof ChangeModeTask) {
                // A false result means no switch will happen, so the task is done: it leaves the
                // queue and the end is signalled here to release the queue; otherwise the next
                // task waits for the real switch end.
                if (!((ChangeModeTask) msg.obj).execute()) {
                    Log.debug(TAG, "need not change mode, call onSwitchModeEnd, mode: "
                            + ((ChangeModeTask) msg.obj).getModeGroupName());
                    if (taskExecuteListener != null) {
                        taskExecuteListener.onExecutedWithoutChangingMode();
                    }
                    changeModeTasks.remove(msg.obj);
                    onSwitchModeEnd();
                } else {
                    // show the center tip of the swich mode after the task is executed.
                    if (msg.obj instanceof ChangeModeTask) {
                        showSwitchModeCenterTip(((ChangeModeTask) msg.obj).getModeGroupName());
                    }
                }
                Log.debug(TAG, "MSG_EXEC_CHANGE_MODE_TASK, removeBarrier: " + switchCameraBarrier);
                // Removed on both paths, pairing the barrier inserted in executeTask so user
                // actions of that type are blocked only while a task is pending.
                userActionService.removeBarrier(switchCameraBarrier);
            }
        }
    };
    private final UserActionBarrier switchCameraBarrier =
            new UserActionBarrier(UserActionBarrier.Type.SWITCH_CAMERA);

    /**
     * execute the task.
     * @param task the ChangeModeTask to execute.
     */
    private void executeTask(ChangeModeTask task) {
        // Only the latest task stays scheduled; a pending message for a replaced task is dropped.
        // Its barrier is still inserted again, so inserts can outnumber removals.
        handler.removeMessages(MSG_EXEC_CHANGE_MODE_TASK);
        Message msg = Message.obtain();
        msg.what = MSG_EXEC_CHANGE_MODE_TASK;
        msg.obj = task;
        Log.debug(TAG, "MSG_EXEC_CHANGE_MODE_TASK, insertBarrier: " + switchCameraBarrier);
        userActionService.insertBarrier(switchCameraBarrier);
        // Example: a delay of 300 runs execute about 300 ms later on the mode-switch looper.
        handler.sendMessageDelayed(msg, task.getExecuteDelayTime());
    }

    private boolean isOnlyOneTaskWaiting(List<ChangeModeTask> copyTasks) {
        if (copyTasks.size() != 1) {
            return false;
        }
        if (copyTasks.get(0) == null) {
            return false;
        }
        return !copyTasks.get(0).isExecuting();
    }

    private void showSwitchModeCenterTip(String modeGroupName) {
        if (modeSwitchPresenter != null) {
            String title = modeSwitchPresenter.getTitleByModeGroupName(modeGroupName);
            UiServiceInterface uiServiceInterface = ActivityUtil.getCameraEnvironment(
                    context).get(UiServiceInterface.class);
            uiServiceInterface.showSwitchModeCenterTip(title, modeGroupName);
        }
    }

    /**
     * switch mode task executed listener.
     */
    public interface TaskExecuteListener {
        /**
         * the task is executed but not change mode.
         */
        void onExecutedWithoutChangingMode();
    }

    /**
     * ChangeModeQueue.
     */
    public ChangeModeQueue(Context context, TaskExecuteListener taskExecuteListener,
                           UserActionService userActionService, ModeSwitchPresenterInterface modeSwitchPresenter) {
        this.context = context;
        this.taskExecuteListener = taskExecuteListener;
        this.userActionService = userActionService;
        this.modeSwitchPresenter = modeSwitchPresenter;
    }

    /**
     * add the ChangeModeTask to queue.
     * @param task the ChangeModeTask which need wait.
     */
    public void addTask(ChangeModeTask task) {
        // Reassigned on every add, so the flag reflects only the most recent task. A place-holder
        // task is neither queued nor executed.
        isPlaceHolderTaskInQueue = CustomConfigurationUtil.needShowArInMainPage()
                && "com.huawei.camera2.mode.PlaceHolderMode".equals(task.getModeGroupName());
        if (isPlaceHolderTaskInQueue) {
            // The place holder task is not queued.
            return;
        }
        Log.debug(TAG, "addTask: " + task.getModeGroupName());
        // The queue keeps at most one executing task at the head plus one waiting task; a new task
        // replaces any that has not started.
        if (changeModeTasks.size() == 0) {
            // empty list
            Log.debug(TAG, "no task, add task and execute");
            changeModeTasks.add(task);
            executeTask(task);
        } else if (changeModeTasks.size() == 1) {
            if (changeModeTasks.get(0).isExecuting()) {
                // list has one executing changeModeTask
                Log.debug(TAG, "one task executing, just add task");
                changeModeTasks.add(task);
            } else {
                // list has one not executing changeModeTask, replace it
                changeModeTasks.clear();
                Log.debug(TAG, "one task not executing, add task and execute");
                changeModeTasks.add(task);
                executeTask(task);
            }
        } else {
            // more than one task, keep only the first one if it is executing
            ChangeModeTask executingTask = changeModeTasks.get(0);
            changeModeTasks.clear();
            if (executingTask.isExecuting()) {
                Log.debug(TAG, "more than one task, the first executing, just add task");
                changeModeTasks.add(executingTask);
                changeModeTasks.add(task);
            } else {
                Log.debug(TAG, "more than one task, the first not executing, add task and execute");
                changeModeTasks.add(task);
                executeTask(task);
            }
        }
    }

    /**
     * clear all tasks.
     */
    public void clear() {
        changeModeTasks.clear();
    }

    /**
     * Clear the list of tasks that are not executing.
     */
    public void clearNotExecutingTask() {
        List<ChangeModeTask> copyTasks = changeModeTasks;
        if (copyTasks == null) {
            return;
        }
        // Safe to call while iterating elsewhere because the list is copy-on-write.
        copyTasks.removeIf(changeModeTask -> !changeModeTask.isExecuting());
    }

    /**
     * Whether there is any task in the queue.
     * @return if there is a task, return true. otherwise false.
     */
    public boolean hasTask() {
        // The copy gives one consistent snapshot for the size check.
        List<ChangeModeTask> copyTasks = new CopyOnWriteArrayList<>();
        copyTasks.addAll(changeModeTasks);
        return copyTasks.size() >= 1;
    }

    /**
     * Whether there is a task waiting to be executed.
     * @return if there is a waiting task, return true. otherwise false.
     */
    public boolean hasTaskWaiting() {
        List<ChangeModeTask> copyTasks = new CopyOnWriteArrayList<>();
        copyTasks.addAll(changeModeTasks);
        boolean onlyOneTaskWaiting = isOnlyOneTaskWaiting(copyTasks);
        // Two or more entries always include a waiting task; a single entry waits only if it has
        // not started.
        return copyTasks.size() > 1 || onlyOneTaskWaiting;
    }

    public boolean isAiPlaceHolderTaskInQueue() {
        return isAiPlaceHolderTaskInQueue;
    }

    public boolean isPlaceHolderTaskInQueue() {
        return isPlaceHolderTaskInQueue;
    }

    /**
     * after mode switch ended, operate the next tasks.
     */
    public void onSwitchModeEnd() {
        Log.debug(TAG, "onSwitchModeEnd");
        // With a non-Activity context the queue is never advanced, so later tasks stay waiting.
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (changeModeTasks.size() == 0) {
                    return;
                }
                ChangeModeTask executingTask = changeModeTasks.get(0);
                // Only an executing head is removed; a head not yet started is executed again
                // below.
                if (executingTask.isExecuting()) {
                    changeModeTasks.remove(executingTask);
                }
                if (changeModeTasks.size() != 0) {
                    executeTask(changeModeTasks.get(0));
                }
            }
        });
    }

}
