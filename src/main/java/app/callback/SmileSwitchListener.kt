/*
 * Passes each change of the smile feature value to CarSmileSwitcher as an on/off flag.
 */
package app.callback

import com.huawei.camera.controller.carintelligent.CarSmileSwitcher
import com.huawei.camera2.api.uiservice.UiServiceInterface

// 定义微笑状态监听
class SmileSwitchListener(val smileListener: CarSmileSwitcher) :
    UiServiceInterface.OnFeatureValueChangedListener {

    // 当微笑状态发生变化时，调用事件
    override fun onValueChanged(featureValue: String?, isInit: Boolean) {
        // Only the exact value "on" enables smile; null or any other value disables it.
        CarSmileSwitcher.applySmileState(this.smileListener, "on" == featureValue)
    }
}
