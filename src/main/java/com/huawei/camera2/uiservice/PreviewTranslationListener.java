package com.huawei.camera2.uiservice;

import com.huawei.camera.controller.RecordTimerController;
import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.uiservice.container.PreviewArea;

/**
 * 预览区域平移变化监听器
 *<br>同步更新父UI服务{@link #owner}中相关视图的位置
 */
public final class PreviewTranslationListener
    implements PreviewArea.OnTranslationChangedListener {
    public final UiServiceImpl owner;

    public PreviewTranslationListener(UiServiceImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onTranslationChanged(final int translation) {
        // The bigTextArea, tip area and record timer all follow the preview's vertical
        // translation.
        final UiServiceImpl main = owner;

        // The big text area stays in place while the portrait effect is shown.
        if (!main.portraitEffectOnShown) {
            // only follow the preview when the portrait effect is not shown
            main.bigTextArea.setTranslationY(translation);
        }

        main.mainViewPage.setPreviewMaskTranslationY(translation);

        // Update the tip area offset
        UiServiceImpl.setTipAreaOffset(main, translation);

        // only the record timer controller supports a vertical offset
        final RecorderTimerInterface timer = main.getRecorderTimer();

        // Other RecorderTimerInterface implementations receive no offset.
        if (timer instanceof RecordTimerController) {
            ((RecordTimerController)timer).setVerticalOffset(translation);
        }
    }
}
