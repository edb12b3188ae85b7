/*
 * Binds to the external recsys service and, once it is connected, registers an AIDL callback and
 * requests a recognition result. Requests run on a dedicated HandlerThread as message code 1. Each
 * one first queries the rule for job "CameraHighLightRec", registers that rule from a bundled JSON
 * file when the query returns -2, and then asks for recognition. onRecResult calls the listener
 * when any result carries non-null extra info. startRecService must run before requestResult does
 * anything, and stopRecService unbinds the service, stops the thread and clears the listener and
 * the interface.
 */
package com.huawei.camera2.function.aperturerecommend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.camera2.utils.JsonUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PipelineConfigUtil;
import com.huawei.recsys.aidl.HwHighLightRecResult;
import com.huawei.recsys.aidl.HwObjectContainer;
import com.huawei.recsys.aidl.HwRecSysAidlInterface;
import com.huawei.recsys.aidl.IHwRecSysCallBack;

import java.util.List;

public class RecSysClient implements IRecSysClient {

    private static final String TAG = RecSysClient.class.getSimpleName();

    private Context context;
    /**
     * Set in onServiceConnected and cleared on disconnect, on unbind and on stop. Null means not
     * connected, and requestRecommendResult then returns early.
     */
    private HwRecSysAidlInterface mHwRecSysAidlInterface;
    private RecommendListener recommendListener;
    /**
     * handler and handlerThread are created in initThread and set back to null by stopRecService.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    public RecSysClient(Context context) {
        this.context = context;
    }

    private ServiceConnection  mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mHwRecSysAidlInterface = HwRecSysAidlInterface.Stub.asInterface(service);

            if (mHwRecSysAidlInterface != null) {
                try {
                    // A registration failure is only logged and the request below is still sent,
                    // because requestRecRes passes the same callback directly.
                    mHwRecSysAidlInterface.registerCallBack(mHwRecSysCallBack, context.getPackageName());
                } catch (Exception e) {
                    Log.e(TAG, "registerCallBack exception:" + e.getMessage());
                }
                //request result
                requestResult();
            } else {
                Log.w(TAG, "mHwRecSysAidlInterface is null");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            if (mHwRecSysAidlInterface != null) {
                try {

                    // Any exception from the remote call on disconnect is caught and logged, and
                    // the interface is cleared regardless.
                    mHwRecSysAidlInterface.unregisterCallBack(mHwRecSysCallBack, context.getPackageName());
                } catch (Exception e) {
                    Log.e(TAG, "unregisterCallBack exception" + e.getMessage());
                }
            } else {
                Log.w(TAG, "mHwRecSysAidlInterface is null");
            }

            mHwRecSysAidlInterface = null;
        }
    };


    // 场景化模式识别回调方法
    private IHwRecSysCallBack.Stub mHwRecSysCallBack = new IHwRecSysCallBack.Stub() {
        @Override
        public void onRecResult(HwObjectContainer objectContainer) throws RemoteException {
            Log.i(TAG, "onRecResult");

            if (null == objectContainer) {
                Log.d(TAG, "hwObjectContainer == null");
                return;
            }

            List<HwHighLightRecResult> hwHighLightRecResults = objectContainer.get();

            if (null == hwHighLightRecResults) {
                Log.d(TAG, "hwHighLightRecResults == null");
                return;
            }

            //if size equals 0,do nothing
            if (0 == hwHighLightRecResults.size()) {
                Log.d(TAG, "hwHighLightRecResults size is 0");
                return;
            }

            for (HwHighLightRecResult hwHighLightRecResult : hwHighLightRecResults) {
                Log.d(TAG, "Local Result:" + JsonUtil.objectToJson(hwHighLightRecResult));
            }

            String searchResult = null;

            //take the first non-null extra info
            for (HwHighLightRecResult hwHighLightRecResult : hwHighLightRecResults) {
                searchResult = hwHighLightRecResult.getExtraInfo();
                if (searchResult != null) {
                    break;
                }
            }

            if (null != searchResult) {
                Log.d(TAG, "searchResult:" + searchResult);
                // stopRecService clears the listener, so results that arrive after stop are
                // dropped.
                if (null != recommendListener) {
                    recommendListener.onRecommend();
                }
            } else {
                Log.d(TAG, "rec result is null");
            }
        }

        @Override
        public void onConfigResult(int resCode, String description) throws RemoteException {
        }
    };

    /**
     * Idempotent: each member is created only when it is null, so repeated starts reuse one
     * thread. After stopRecService has set both to null, a later start creates fresh ones.
     */
    private void initThread() {
        if (null == handlerThread) {
            handlerThread = new HandlerThread("recommend_handler");
            handlerThread.start();
        }

        if (null == handler) {
            // The handler runs on the background looper, so the AIDL calls in
            // requestRecommendResult stay off the caller's thread.
            handler = new Handler(handlerThread.getLooper()){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        requestRecommendResult();
                    }
                }
            };
        }
    }

    @Override
    public void startRecService(RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
        initThread();
        bindService();
    }

    @Override
    public void stopRecService() {
        // Cleared first so that a result callback already in flight finds no listener to notify.
        recommendListener = null;
        unBindService();

        if (null != handler) {
            // All pending messages are removed before the looper quits, so no queued request runs
            // after stop.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
        }
        // Nulling these makes requestResult ignore calls and lets initThread rebuild on a later
        // start.
        handlerThread = null;
        handler = null;
        mHwRecSysAidlInterface = null;
    }

    @Override
    public void requestResult() {
        if (null == handler) {
            Log.d(TAG, "handler has not been initialized, not response request");
            return;
        }
        // Coalesces requests: while a code-1 message is still queued, further calls are dropped. A
        // connect and a resume in quick succession therefore produce a single request.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        } else {
            Log.d(TAG, "has message ,not request");
        }
    }

    /**
     * bind recsys
     */
    private void bindService() {
        Log.begin(TAG, "bindService");
        Intent intent = new Intent();
        intent.setAction("com.huawei.recsys.action.THIRD_REQUEST_ENGINE");
        // Setting the package limits resolution of the action to that package. BIND_AUTO_CREATE
        // starts the service if it is not running, and the boolean result of bindService is not
        // checked.
        intent.setPackage("com.huawei.recsys");

        try {
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "bind service exception:" + e.getMessage());
        }
        Log.end(TAG, "bindService");
    }

    /**
     * unbind recsys
     */
    private void unBindService() {
        Log.begin(TAG, "unbindService");
        if (mHwRecSysAidlInterface != null) {
            try {
                // The callback is unregistered only while the interface is connected.
                mHwRecSysAidlInterface.unregisterCallBack(mHwRecSysCallBack, context.getPackageName());
            } catch (Exception e) {
                Log.e(TAG, "unregisterCallBack exception:" + e.getMessage());
            }
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example after a failed bind; that exception is caught here.
            context.unbindService(mServiceConnection);
        } catch (Exception e) {
            Log.e(TAG, "unBind service exception:" + e.getMessage());
        }

        mHwRecSysAidlInterface = null;
        Log.end(TAG, "unbindService");
    }

    /**
     * Start extension ,request recommend result
     */
    private void requestRecommendResult() {

        // Requires a live connection. Requests handled before onServiceConnected are dropped, and
        // the connection's own requestResult covers that case.
        if (null == mHwRecSysAidlInterface) {
            Log.d(TAG, "not request result because service has not been connected");
            return;
        }
        //register rule
        registerRuleIfNeed();

        //request result
        String testJobName = "CameraHighLightRec";
        requestRecRes(testJobName);
    }

    /**
     * Register rule if need
     */
    private void registerRuleIfNeed() {
        String jobName = "CameraHighLightRec";

        // The call with a null option string and option 0 is the query. Only a result of -2
        // triggers registration, and an exception yields 0, which skips registration.
        int result = ruleManager(jobName, null, 0);

        if (-2 == result) {
            Log.i(TAG, "register rule:" + result);

            //Register rule
            String json = PipelineConfigUtil.readFile(context, "rules_camera_v0.1.json", false);
            if (!(null == json)) {
                ruleManager(jobName, json, 0);
            } else {
                Log.i(TAG, "json reads null");
            }

        } else {
            Log.i(TAG, "no need to register rule:" + result);
        }
    }

    /**
     * Calling the interface performs mode recognition once.
     * @param jobName The job name for the RecSys to recognize which rule to use.
     */
    private void requestRecRes(String jobName) {
        Log.d(TAG, "requestRecRes");
        try {
            // The result is delivered asynchronously to mHwRecSysCallBack.onRecResult, not
            // returned from this call.
            mHwRecSysAidlInterface.requestRecRes(mHwRecSysCallBack, jobName);
        } catch (Exception e) {
            Log.e(TAG, "requestRecRes exception:" + e.getMessage());
        }
    }

    /**
     * Rules add, delete (disable, recovery),update,query
     */
    private int ruleManager(String jobName, String optionString, int ruleOption) {
        Log.d(TAG, "ruleManager");
        //call rule update interface
        int ret = 0;
        try {

            ret = mHwRecSysAidlInterface.ruleManager(jobName,  optionString, ruleOption);

        } catch (Exception e) {
            Log.e(TAG, "ruleManager exception:" + e.getMessage());
        }

        return ret;
    }
}
