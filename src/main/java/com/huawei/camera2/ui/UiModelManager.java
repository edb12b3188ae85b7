/*
 * Holds a per-environment registry of data-binding models and binds them to view hierarchies.
 * getInstance finds the manager stored in the context's CameraEnvironment; addModel registers
 * models, getModel looks them up by exact class, and update refreshes all of them with the stored
 * context. Binding goes from bindModel(View, Class), which picks a binding property name and a
 * model, through the static bindModel that posts the work to the main thread, to doBindModel,
 * which calls the generated setter by reflection. One lock guards the model list.
 */
package com.huawei.camera2.ui;

import focusui.DispatchRunnable;

import android.content.Context;
import android.view.View;

import androidx.activity.result.MessageLog;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.DataBindingModel;
import com.huawei.camera2.ui.model.HwResourceExtModel;
import com.huawei.camera2.ui.model.HwResourceModel;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UiModelManager {
    private static final String TAG = "UiModelManager";
    private Context context;
    private List<DataBindingModel> models;
    /**
     * Guards every read and write of models, so adding, looking up and updating never interleave
     * on the list.
     */
    private final Object modelsAccessLock = new Object();

    public UiModelManager(Context context) {
        ArrayList arrayList = new ArrayList();
        this.models = arrayList;
        this.context = context;
    }

    /**
     * Binds at once on the calling thread without the null and blank checks of bindModel, so
     * property must be non-empty and model non-null.
     */
    public static void bindModelOnMainThread(View rootView, String property, Object model) {
        doBindModel(rootView, property, model);
    }

    private static void bindModel(final View rootView, final String property, final Object model) {
        if (rootView != null && model != null) {
            // A null or whitespace-only property is dropped here, which keeps substring in
            // doBindModel from failing on an empty name.
            if (property != null && property.trim().length() >= 1) {
                // Posts a DispatchRunnable built with code 2 and these arguments to the main
                // thread instead of binding on the calling thread.
                HandlerThreadUtil.runOnMainThread(new DispatchRunnable(2, rootView, property, model));
            }
        }
    }

    @NonNull
    public static UiModelManager getInstance(Context context) {
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(context);
        if (environment != null) {
            UiModelManager manager = environment.get(UiModelManager.class);
            if (manager != null) {
                return manager;
            }
        }
        // Falls back to a manager with a null context, whose update and bindModel do nothing, so
        // callers never receive null.
        Log.error(TAG, "getInstance return the empty object, environment=" + environment + ", context=" + context);
        return new UiModelManager(null);
    }

    private static void doBindModel(View rootView, String property, Object model) {
        String tag;
        StringBuilder sb;
        ViewDataBinding binding;
        try {
            // bind throws IllegalArgumentException when rootView is not a data-binding layout;
            // that is logged and treated as no binding.
            binding = DataBindingUtil.bind(rootView);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "bindModel root=" + rootView + " failed, " + e.getMessage());
            binding = null;
        }
        if (binding != null) {
            // Invokes the generated setter, e.g. "uiModel" -> setUiModel.
            String methodName = "set" + property.substring(0, 1).toUpperCase(Locale.ENGLISH) + property.substring(1);
            try {
                // getMethod matches the model's exact runtime class, so a setter declared for a
                // supertype is not found and ends in NoSuchMethodException. executePendingBindings
                // pushes the new value into the views now rather than at the next frame.
                binding.getClass().getMethod(methodName, new Class[]{model.getClass()}).invoke(binding, new Object[]{model});
                binding.executePendingBindings();
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                tag = TAG;
                sb = MessageLog.builderOf("bindModel failed, binding class has no ", methodName, " method: ");
                sb.append(binding.getClass().getSimpleName());
                Log.warn(tag, sb.toString());
            } catch (IllegalArgumentException e) {
                tag = TAG;
                sb = new StringBuilder();
                sb.append("bindModel failed, binding class:");
                sb.append(binding.getClass().getSimpleName());
                sb.append(", ");
                sb.append(CameraUtil.getExceptionMessage(e));
                Log.warn(tag, sb.toString());
            }
        }
    }

    public void addModel(@NonNull DataBindingModel model) {
        Log.debug(TAG, "addModel ".concat(model.getClass().getSimpleName()));
        synchronized (this.modelsAccessLock) {
            // Duplicates of one class are allowed; getModel only ever returns the first one added.
            this.models.add(model);
        }
    }

    @NonNull
    public <T> T getModel(Class<T> tClass) {
        synchronized (this.modelsAccessLock) {
            for (DataBindingModel model : this.models) {
                // Exact class comparison: a subclass instance does not satisfy a lookup for its
                // parent class.
                if (model.getClass() == tClass) {
                    return (T) model;
                }
            }
        }
        Log.error(TAG, "getModel failed, " + tClass);
        // On a miss the three known model types get a fresh instance so the result is never null;
        // it is not added to models, so later lookups miss again.
        if (tClass == BaseUiModel.class) {
            return (T) new BaseUiModel();
        } else if (tClass == HwResourceModel.class) {
            return (T) new HwResourceModel();
        } else if (tClass == HwResourceExtModel.class) {
            return (T) new HwResourceExtModel();
        } else {
            throw new IllegalArgumentException("UiModelManager.getModel failed, unknown model class " + tClass);
        }
    }

    public void update() {
        // A manager built without a context, such as the fallback from getInstance, skips
        // updating.
        if (this.context != null) {
            synchronized (this.modelsAccessLock) {
                for (DataBindingModel model : this.models) {
                    model.update(this.context);
                }
            }
        }
    }

    public void bindModel(final View rootView, Class<?> modelClass) {
        if (this.context != null) {
            if (modelClass == BaseUiModel.class) {
                bindModel(rootView, "uiModel", getModel(BaseUiModel.class));
            } else if (modelClass == HwResourceModel.class || modelClass == HwResourceExtModel.class) {
                bindModel(rootView, "hwresource", getModel(modelClass));
            } else {
                Log.warn(TAG, "bindModel failed, model has not defined: " + modelClass);
            }
        }
    }
}
