/*
 * Relays each UI type change, with the stored controller, to the static
 * ThumbnailController2.onUiTypeChanged; the refreshView flag is not passed on.
 */
package app.activity;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

public final class UiTypeForwarder implements OnUiTypeChangedCallback {
public final ThumbnailController2 handler;
public UiTypeForwarder(ThumbnailController2 h){this.handler=h;}
@Override
public void onUiType(UiType uiType,boolean refreshView) {
ThumbnailController2.onUiTypeChanged(handler, uiType);}}
