/*
 * Empty class whose only behavior comes from implementing the UnSelectable interface.
 */
package com.huawei.camera2.function.velsalia.ui;

import com.huawei.camera2.api.plugin.function.impl.extra.UnSelectable;

public class MoreMusicButton implements UnSelectable {
}
