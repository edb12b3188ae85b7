/*
 * Base for UI components that react to changes on data-binding observables. start registers one
 * shared callback on each observable and stop removes it, both through work posted to the main
 * thread, and each first calls onFieldChanged once with the model. Property changes are reposted
 * to the main thread before onFieldChanged runs, so change notifications reach subclasses there.
 */
package com.huawei.camera2.ui;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;

import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.utils.HandlerThreadUtil;

public abstract class UiModelObserver<T> {
    /**
     * A single callback instance is kept so removeOnPropertyChangedCallback in stopInternal finds
     * the same object that was added; which property changed is ignored.
     */
    private final Observable.OnPropertyChangedCallback onPropertyChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int propertyId) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (UiModelObserver.this.model != null) {
                        UiModelObserver.this.onFieldChanged(UiModelObserver.this.model);
                    }
                }
            });
        }
    };
    private final T model;
    private final Observable[] observables;

    protected abstract void onFieldChanged(@NonNull T model);

    public UiModelObserver(T model, Observable... observables) {
        this.model = model;
        this.observables = observables;
    }

    public void start() {
        // Posts a RunnableRouter built with this observer and code 11 rather than registering
        // directly.
        HandlerThreadUtil.runOnMainThread(new RunnableRouter(this, 11));
    }

    public void stop() {
        // Posts a BackgroundTask built with this observer and code 11 rather than unregistering
        // directly.
        HandlerThreadUtil.runOnMainThread(new BackgroundTask(this, 11));
    }

    public static void startOnMainThread(UiModelObserver observer) {
        observer.startInternal();
    }

    private void startInternal() {
        // Delivers the current model state once before listening, so the subclass starts in sync
        // without waiting for a change.
        if (this.model != null) {
            onFieldChanged(this.model);
        }
        Observable[] observableArr = this.observables;
        if (observableArr != null) {
            for (Observable observable : observableArr) {
                // A null entry in the observables array would throw here.
                observable.addOnPropertyChangedCallback(this.onPropertyChangedCallback);
            }
        }
    }

    public static void stopOnMainThread(UiModelObserver observer) {
        observer.stopInternal();
    }

    private void stopInternal() {
        if (this.model != null) {
            onFieldChanged(this.model);
        }
        Observable[] observableArr = this.observables;
        if (observableArr != null) {
            for (Observable observable : observableArr) {
                observable.removeOnPropertyChangedCallback(this.onPropertyChangedCallback);
            }
        }
    }
}
