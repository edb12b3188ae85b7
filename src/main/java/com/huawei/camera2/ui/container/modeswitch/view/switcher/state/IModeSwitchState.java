package com.huawei.camera2.ui.container.modeswitch.view.switcher.state;

import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;

import java.util.List;

/**
 * 模式切换的状态接口
 */
public interface IModeSwitchState {
    // 动画缓存中是否有两张模式图标之间的切换动画
    boolean hasAnimationCached();
    // 执行非点击切换动画
    void slide(ModeSwitcher.SlideDirection direction);

    // 切换动画起始时的回调动作,进入切换中状态
    void onAnimationStart();
    // 切换动画结束时的回调动作,重置缓存并释放切换中状态
    void onAnimationEnd(int animationCount, List<TextView> textViews);
    // 异常状态需取消动画,释放切换中状态
    void onException();

    /**
     * 处理点击事件,根据选择的和当前的模式,选择播放相应的动画
     *
     * @param currentIndex 选择的模式(点击或滑动)
     * @param innerMode    当前的模式
     * @param textViews    包含模式图标的TextView
     * @param title        当前模式的标题
     * @param cameraId     相机的ID
     */
    boolean onSingleTapUp(int currentIndex, int innerMode, List<TextView> textViews, String title, String cameraId);
}
