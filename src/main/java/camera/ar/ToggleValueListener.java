/*
 * One listener type serving two kinds of target, chosen by classId. With 0, the value goes to the
 * beauty level on an ArModeAdapter. Any other id notifies a ToggleGroupLayout of a record duration
 * change.
 */
package camera.ar;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.plugin.external.adapter.ArModeAdapter;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

public final class ToggleValueListener implements UiServiceInterface.OnFeatureValueChangedListener
{
   // Selects which target the value change is forwarded to
   public final int classId;
   public final Object target;

   /**
    * The target must match the id, or the cast in onValueChanged throws ClassCastException.
    */
   public ToggleValueListener(Object obj, int i) {
      this.classId = i;
      this.target = obj;
   }

   @Override
   public final void onValueChanged(String string, boolean z) {
      int i = this.classId;
      Object obj = this.target;
      switch (i) {
         case 0:
            ArModeAdapter.setBeautyLevel((ArModeAdapter) obj, string);
            break;
         default:
            ((ToggleGroupLayout) obj).notifyRecordDurationChanged(string, z);
            break;
      }
   }
}
