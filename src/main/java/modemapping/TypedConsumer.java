package modemapping;

import android.hardware.camera2.CameraCharacteristics;

import com.huawei.camera2.shared.story.template.TemplateInfo;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Consumer picked by type: 0 scans a camera's available capabilities (int[]) and sets the target flag
 * (AtomicBoolean) when the monochrome capability is among them; 1 stores a string as the package path of the target
 * TemplateInfo.
 */
public final class TypedConsumer implements Consumer {
    private static final String TAG = "TypedConsumer";

    /**
     * The object the consumed value goes to.
     */
    public final Object target;

    /**
     * The kind of consumer.
     */
    public final int type;

    /**
     * Creates the consumer.
     *
     * @param target the object the consumed value goes to
     * @param type the kind of consumer
     */
    public TypedConsumer(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void accept(Object value) {
        switch (type) {
            case 0:
                // The loop stops at the first match. The flag is only ever set to true here and
                // never cleared, so a true set earlier stays true.
                for (int capability : (int[]) value) {
                    // A null array throws NullPointerException. An empty array leaves the flag
                    // untouched.
                    if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME) {
                        ((AtomicBoolean) target).set(true);
                        return;
                    }
                }
                return;
            case 1:
                // The target must be a TemplateInfo and the value a String or null.
                TemplateManager.setPackagePath((TemplateInfo) target, (String) value);
                return;
            default:
                Log.warn(TAG, "unknown consumer type " + type);
        }
    }
}
