/*
 * Marker type whose only content is the UnSelectable interface.
 */
package com.huawei.camera2.shared.story.ui;

import com.huawei.camera2.api.plugin.function.impl.extra.UnSelectable;

public class MoreTemplatesButton implements UnSelectable {
}
