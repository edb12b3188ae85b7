/*
 * Plain mutable holder of feature attributes: version, priority, tag, capture mode, enabled flag,
 * order, level and texts.
 */
package app.shortcut;

import com.huawei.camera2.modebase.CaptureMode;

public final class FeatureEntry {
    int version;
    int priority;

    String tag;

    CaptureMode captureMode;

    boolean enabled;

    int order;

    int level;

    String description;

    String summary;

    String label;

    public FeatureEntry() {
    }
}
