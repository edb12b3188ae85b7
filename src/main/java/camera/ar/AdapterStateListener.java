/*
 * Listener that hands each changed feature value string to ArModeAdapter.setMaterialMute, together
 * with the adapter it was built with. It ignores the boolean argument.
 */
package camera.ar;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.plugin.external.adapter.ArModeAdapter;

public final class AdapterStateListener implements UiServiceInterface.OnFeatureValueChangedListener
{
   public final ArModeAdapter adapter;

   public AdapterStateListener(ArModeAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onValueChanged(String string, boolean z) {
      ArModeAdapter.setMaterialMute(this.adapter, string);
   }
}
