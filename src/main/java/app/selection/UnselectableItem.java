/*
 * Empty class implementing the UnSelectable interface, with no members of its own.
 */
package app.selection;

import com.huawei.camera2.api.plugin.function.impl.extra.UnSelectable;

public final class UnselectableItem implements UnSelectable {
}
