/*
 * Declares the operations for on-screen tips: toasts with an optional image or view, a hint that
 * can be hidden temporarily and restored, tip text with an optional progress bar or images,
 * calling, length-limit and audio-holding tips, and a bottom text tip whose text, alpha, duration
 * and position can be set or read.
 */
package com.huawei.camera2.api.platform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera2.api.plugin.configuration.TipConfiguration;

public interface TipsPlatformService {
    void show(TipConfiguration tipConfiguration, String message, int duration);

    void showImageView(Drawable main, String text);

    void hideCustView(View aroundControl);

    void showCustViewWithMargins(View aroundControl, int destX, int destY);

    void showHint(String hint);

    void hideHint(String hint);

    void hideHintTemp();

    void restoreHintFromTemp();

    void showTipText(String tip);

    void showTipText(String tip, boolean hideImmediately);

    void hideTipText();

    void showTipTextWithProgressBar(String tip);

    void showTipWith2ImageView(Drawable main, Drawable assist, String text);

    void showCallingTip(Context context, TipConfiguration config, int delay);

    void showLengthLimitTip(Context context, TipConfiguration config, int delay);

    void showAudioHoldingTip(Context context, TipConfiguration config, int delay);

    void showToast(String message, int duration);

    void showToast(String message, String imageUri, int duration);

    void showToastWithView(String message, String imageUri, int duration, Drawable sourcePhotoId);

    TextView getToastMessageView();

    void hideToast();

    /**
     * The bottom tip is overloaded by argument: a string or a resource id, with or without a
     * duration, plus forms for instant display and for position.
     */
    void showBottomTextTip(String text);

    void showBottomTextTip(String text, int duration);

    void showBottomTextTip(int resId);

    void showBottomTextTip(int resId, int duration);

    void showBottomTextTip(String text, boolean showInstantly);

    void hideBottomTextTip();

    String getBottomTextTip();

    void setBottomTipAlpha(float alpha);

    void showBottomTextTip(String text, int duration, int position);

    ViewGroup getRecommendTipsLayout();
}
