package com.huawei.camera2.api.plugin.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 服务提供接口（PluginManager）
 * <p>
 * 为控件提供必要的 Tip 内容显示服务
 * </p>
 *
 */
public interface TipService {


    /**
     * 设置Recommend Tips Layout
     *
     * @param layout 设置新布局
     */
    void bindRecommendTipLayout(LinearLayout layout);

    /**
     * 获取Recommend等Tip区域的包裹Layout
     *
     * @return Tip 区域的包裹Layout
     */
    ViewGroup getRecommendTipsLayout();

    /**
     * 此接口用于展示toast消息
     *
     * @param messageId 显示的消息Id
     */
    void showOnScreenToast(String messageId,int duration);

    /**
     * Overload of showOnScreenToast that takes explicit message text alongside the message id.
     */
    void showOnScreenToast(String messageId, String messageTxt, int duration);


    /**
     * 此接口可用于展示带有imageview的toast消息
     *
     * @param messageId 显示的消息Id
     * @param messageTxt 消息内容
     * @param duration 展示消息持续时间
     * @param drawable imageview 的显示图
     */
    void showOnScreenToastWithView(String messageId, String messageTxt, int duration, Drawable drawable);

    /**
     * toast上显示的TextView消息.
     *
     * @return Toast 中用于显示文字的 TextView 实例
     */
    TextView getToastMessageView();

    /**
     * 显示推荐区域通用文字提示，用于那些禁止选择而给予提示的Controller
     *
     * @param id cover id
     */
    void showOnScreenHint(String id);

    /**
     * 隐藏屏幕上推荐通用文字提示
     *
     * @param id cover id
     */
    void hideOnScreenHint(String id);

    /**
     * 隐藏屏幕上所有文字提示
     */
    void hideOnScreenTipText();

    /**
     * 显示通用文字提示
     *
     * @param text 通用文字提示
     * @param reset 是否是重置提示文字（针对模式切换）
     * @param keepShow 提示文字是否保持显示
     */
    void showOnScreenTipText(String text, boolean reset, boolean keepShow);

    /**
     * 显示屏幕上ImageView提示
     *
     * @param showDrawable 显示图片
     * @param id cover id
     */
    void showOnScreenImageView(Drawable showDrawable, String id);

    /**
     * 显示屏幕上的imageview的的提示
     *
     * @param showDrawable 显示的图片
     * @param subRecommendDrawable 第二张显示的图片
     * @param hintMessage 提示文字
     */
    void showOnScreenTipsWith2ImageView(Drawable showDrawable, Drawable subRecommendDrawable,String hintMessage);

    /**
     * 暂时隐藏通用提示，用于那些禁止选择而给予提示的Controller/UI
     */
    void hideHintTemp();

    /**
     * 恢复通用提示，用于那些禁止选择而给予提示的Controller/UI
     */
    void restoreHintFromTemp();

    /**
     * 显示中部文字提示
     *
     * @param message 待显示的消息
     * @param duration 期望消息的显示时长
     */
    void showBottomTextTip(String message, int duration);

    /**
     * 显示中部文字提示
     *
     * @param duration 期望消息的显示时长
     */
    void showBottomTextTip(int stringResId, int duration);

    /**
     * 显示中部文字提示
     *
     * @param message 待显示的消息
     * @param duration 期望消息的显示时长
     * @param payload 额外消息参数
     */
    void showBottomTextTip(String message, int duration, int payload);

    /**
     * 显示中部文字提示
     *
     * @param message 待显示的消息
     * @param duration 期望消息的显示时长
     * @param shouldDisplay tip提示内容是否应该展示
     */
    void showBottomTextTip(String message, int duration, boolean shouldDisplay);

    /**
     * 隐藏中部文字提示
     */
    void hideBottomTextTip();

    /**
     * Set the alpha of the bottom tips view.
     *
     * @param alpha the alpha value.
     */
    void setBottomTipAlpha(float alpha);

    /**
     * 提供通用设置TextView文字获取服务
     *
     * @return 底部TipTextView的文字
     */
    String getBottomTextTip();

    /**
     * 绑定中部区域View
     *
     * @param tipView View
     */
    void bindBottomTipView(TextView tipView);

    /**
     * 绑定提示信息View
     **/
    void bindTipView(TipView tipView);

    /**
     * Show Cust View which is arranged with a pair of margins.
     *
     * @param view the view that you want to show.
     * @param topMargin top margin of view in px.
     * @param bottomMargin bottom margin of view in px.
     */
    void showCustViewWithMargins(View view, int topMargin, int bottomMargin);

    /**
     * Hide the Cust View.
     *
     * @param view the view that you want to hide.
     */
    void hideCustView(View view);

    /**
     * 清除待发的 toast 通知事件
     */
    void clearWaitingToast();

    /**
     * Hides the toast that is currently shown. clearWaitingToast() handles toasts that are still
     * queued.
     */
    void hideToast();

    /**
     *  清除等待吐出的底部提示信息
     */
    void clearWaitingTipsBottom();
}
