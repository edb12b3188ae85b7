package uitype;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.utils.Log;

/**
 * A UI type callback picked by id: 1 applies the new UI type to a pro function extension.
 */
public final class UiTypeDispatcher implements OnUiTypeChangedCallback {
    private static final String TAG = "UiTypeDispatcher";

    /**
     * The object told about the UI type.
     */
    public final Object target;

    /**
     * The callback id.
     */
    public final int id;

    /**
     * Creates the callback.
     *
     * @param target the object told about the UI type
     * @param id the callback id
     */
    public UiTypeDispatcher(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void onUiType(UiType newType, boolean isFoldProductDisplayed) {
        // Only id 1 with a pro function extension target acts. Neither path uses
        // isFoldProductDisplayed.
        if (id == 1 && target instanceof ProFunctionExtension) {
            ProFunctionExtension.applyUiType((ProFunctionExtension) target, newType);
            return;
        }
        // For any other pairing the change is only logged, so that target never sees the new UI
        // type.
        Log.warn(TAG, "no action for id " + id + " on " + target);
    }
}
