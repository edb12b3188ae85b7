/*
 * Feature function for the movable capture button. get reports the stored on/off state, with a
 * default that depends on customization. set persists a new value and pushes it onto the button
 * view. getUiElements builds the on/off choice with texts picked by curved side padding.
 */
package camera.ui.capture;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.emuicust.SideCaptureButtonLayout;

import java.util.Arrays;

import unnamed.PathJoiner;

public final class MoveCaptureButtonFunction extends FunctionBase
{
   /**
    * Fetched again from the UI service on every set call, so it always reflects the current button
    * view.
    */
   private ViewGroup moveCaptureView;

   @Override
   public final void attach(@NonNull final FunctionEnvironmentInterface functionEnvironmentInterface) {
      super.attach(functionEnvironmentInterface);
   }

   @Override
   public final void detach(final boolean b) {
      super.detach(b);
   }

   @Override
   @Nullable
   public final String get(@NonNull final ConflictParamInterface conflictParamInterface) {
      String s2;
      // The default is "on" only when the floating button is shown by default. A disabled conflict
      // state returns "off" whatever is stored.
      final String s = s2 = "off";
      if (CustUtil.isFloatingButtonShownDefault()) {
         s2 = "on";
      }
      if (conflictParamInterface.isDisabled()) {
         return s;
      }
      // Reads the persisted value under the same key that set writes, falling back to s2 when
      // nothing is stored.
      return this.read("persist_forever", "move_capture_extension", false, true, s2);
   }

   @Override
   public final FeatureId getFeatureId() {
      return FeatureId.MOVE_CAPTURE_BUTTON;
   }

   @Override
   @Nullable
   public final ValueSetInterface getSupportedValueSet() {
      return new ValueSet()
         .setValues(Arrays.asList("off", "on"));
   }

   @Override
   @Nullable
   public final UiElementInterface getUiElements(@NonNull final Context context) {
      // The two branches differ only in the remark string. Non-zero curved side padding selects
      // the other remark, and a null context takes the second branch.
      if (context != null && CustomConfigurationUtil.getCurvedSidePadding(context) != 0) {
         return PathJoiner.join("off", new FixedUiElements())
            .add(new UiElement()
               .setValue("on"))
            .setIconId(2131231863)
            .setTitleId(2131887221)
            .setRemarkId(2131887770)
            .setViewId(2131362355);
      }
      return PathJoiner.join("off", new FixedUiElements())
         .add(new UiElement()
            .setValue("on"))
         .setIconId(2131231863)
         .setTitleId(2131887221)
         .setRemarkId(2131887222)
         .setViewId(2131362355);
   }

   @Override
   public final boolean set(@NonNull String value, boolean b, final boolean b2, final boolean b3) {
      this.moveCaptureView = this.env.getUiService().getMoveCaptureButton();
      // The first flag only decides whether to persist. It is then reused as the on/off state,
      // where any value other than exactly "on" (for example "ON") counts as off.
      if (b) {
         this.persist("persist_forever", "move_capture_extension", false, true, value);
      }
      if ("on".equals(value)) {
         b = true;
      }
      else {
         b = false;
      }
      final ViewGroup moveCaptureView = this.moveCaptureView;
      // Only these two layout types are updated. Any other view is left alone, and set still
      // returns true.
      if (moveCaptureView instanceof MetaBallLayout) {
         ((MetaBallLayout)moveCaptureView).setFunctionOn(b);
      }
      else if (moveCaptureView instanceof SideCaptureButtonLayout) {
         ((SideCaptureButtonLayout)moveCaptureView).setFunctionOn(b);
      }
      return true;
   }
}
