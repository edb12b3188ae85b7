/*
 * Wraps a private EventBus instance so that posting, subscribing and reading sticky events never
 * throw to callers; every failure is caught and logged. post sends events as sticky, so the newest
 * event of each type stays readable through getStickyEvent and also reaches sticky subscribers
 * registered later. postNoSticky reaches only the subscribers registered at that moment.
 */
package com.huawei.camera2.api.platform;

import android.util.Log;

import com.huawei.camera2.api.utils.ApiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class Bus {
    private static final String TAG = "CAM_APP_" + Bus.class.getSimpleName();
    /**
     * Each Bus owns its own EventBus, so events posted here do not reach subscribers of the
     * default EventBus or of any other Bus instance.
     */
    private EventBus eventBus = new EventBus();

    public <T> T getStickyEvent(Class<T> eventType) {
        return this.eventBus.getStickyEvent(eventType);
    }

    public void post(Object event) {
        try {
            this.eventBus.postSticky(event);
        } catch (EventBusException e) {
            // Post failures are logged as warnings and registration failures as errors; in both
            // cases the caller is not told that the call failed.
            Log.w(TAG, "post failed, the exception is : " + ApiUtils.getExceptionMessage(e));
        } catch (Exception e) {
            Log.w(TAG, "post failed, the exception is : " + ApiUtils.getExceptionMessage(e));
        }
    }

    public void postNoSticky(Object event) {
        try {
            this.eventBus.post(event);
        } catch (EventBusException e) {
            Log.w(TAG, "post no sticky failed, the exception is : " + ApiUtils.getExceptionMessage(e));
        } catch (Exception e) {
            Log.w(TAG, "post no sticky failed, the excption is : " + ApiUtils.getExceptionMessage(e));
        }
    }

    public void register(Object collector) {
        try {
            this.eventBus.register(collector);
        } catch (EventBusException e) {
            Log.e(TAG, "register failed, the exception is : " + ApiUtils.getExceptionMessage(e));
        } catch (Exception e) {
            Log.e(TAG, "register failed, the exception is : " + ApiUtils.getExceptionMessage(e));
        }
    }

    public void unregister(Object subscriber) {
        try {
            this.eventBus.unregister(subscriber);
        } catch (EventBusException e) {
            Log.e(TAG, "unregister failed, the exception is : " + ApiUtils.getExceptionMessage(e));
        } catch (Exception e) {
            Log.e(TAG, "unregister failed, the exception is : " + ApiUtils.getExceptionMessage(e));
        }
    }
}
