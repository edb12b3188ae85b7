package app.nordaren;

import com.huawei.camera2.api.plugin.function.impl.extra.UnSelectable;

/**
 * Marker implementation of the non-selectable interface.
 */
public final class UnselectableMarker implements UnSelectable {
}
