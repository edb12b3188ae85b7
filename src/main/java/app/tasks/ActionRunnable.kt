/*
 * Packs a deferred call into a Runnable: the integer kind picks which static helper run() invokes,
 * and target and argument are cast to that branch's types only when run() executes. A wrong
 * pairing of kind and objects therefore fails with a ClassCastException at run time, not at
 * construction. Kinds 0 through 4 are matched explicitly, and every other value falls into the
 * audio-switcher branch. The same object can be run more than once, repeating the call each time.
 */
package app.tasks

import android.view.View
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import com.huawei.camera2.api.internal.MediaRecorderParameter
import com.huawei.camera2.api.internal.TipManager
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface
import com.huawei.camera2.commonui.AutoRotateAdapter
import com.huawei.camera2.function.effect.BaseEffectFunction
import com.huawei.camera2.function.storage.VideoStorageFunction
import com.huawei.camera2.function.ixdezo.audio.AudioSwitcherLayout
import java.util.Optional

class ActionRunnable(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> (this.target as FragmentStrictMode.Policy).b().onViolation(this.argument as Violation)
            1 -> {
                val tip = this.argument as TipManager.Tip
                TipManager.dispatchTipShowAlt(this.target as TipManager, tip)
            }
            2 -> {
                val autoRotateParams = this.target as AutoRotateAdapter.AutoRotateParams
                AutoRotateAdapter.updateTranslate(this.argument as View, autoRotateParams)
            }
            3 -> {
                val functionEnvironmentInterface = this.argument as FunctionEnvironmentInterface
                BaseEffectFunction.setEnvironment(this.target as BaseEffectFunction, functionEnvironmentInterface)
            }
            4 -> {
                val mediaRecorderParameter = this.argument as MediaRecorderParameter
                VideoStorageFunction.prepareRecorder(this.target as VideoStorageFunction, mediaRecorderParameter)
            }
            else -> {
                // The default branch casts to a non-null Optional, so a null argument throws here
                // instead of reaching showTips.
                val optional = this.argument as Optional<*>
                AudioSwitcherLayout.showTips(this.target as AudioSwitcherLayout, optional)
            }
        }
    }
}
