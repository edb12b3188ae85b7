/*
 * Adapts TipsPlatformService calls to a TipService that it creates itself. Most methods guard
 * against a null service and then forward, sometimes under another name (hideHint becomes
 * hideOnScreenHint) or with defaults filled in. The defaults are the toast group "default", the
 * toast font size from dimension resources, and fixed flags for tip-text placement and the
 * progress bar. The show method adds policy on top: it filters tip configurations by type and show
 * mode before displaying one as a toast, and for one-time tips it persists that the tip was shown.
 * The context-taking helpers resolve a string resource and then go through show.
 */
package com.huawei.camera2.platform;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.internal.TipManager;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.utils.AppUtil;

/**
 * 
 * tips management service.
 *
 */
public class DefaultTipsPlatformService implements TipsPlatformService {
    /**
     * Created here and never reassigned in this class. getTipService hands out this same instance,
     * so callers share its state with the methods here.
     */
    private TipService tipManager = new TipManager();

    @Override
    public String getBottomTextTip() {
        if (null == tipManager) {
            return "";
        }
        return tipManager.getBottomTextTip();
    }

    @Override
    public ViewGroup getRecommendTipsLayout() {
        return tipManager.getRecommendTipsLayout();
    }

    public TipService getTipService() {
        return tipManager;
    }

    @Override
    public TextView getToastMessageView() {
        if (null == tipManager) {
            return null;
        }
        return tipManager.getToastMessageView();
    }

    @Override
    public void hideBottomTextTip() {
        if (null == tipManager) {
            return;
        }
        tipManager.hideBottomTextTip();
    }

    @Override
    public void hideCustView(View view) {
        if(null == tipManager){
            return;
        }
        tipManager.hideCustView(view);
    }

    @Override
    public void hideHint(String message) {
        if (null == tipManager) {
            return;
        }
        tipManager.hideOnScreenHint(message);
    }

    @Override
    public void hideHintTemp() {
        if (null == tipManager) {
            return;
        }
        tipManager.hideHintTemp();
    }

    @Override
    public void hideTipText() {
        if (null == tipManager) {
            return;
        }
        tipManager.hideOnScreenTipText();
    }

    @Override
    public void hideToast() {
        if (null == tipManager) {
            return;
        }
        tipManager.hideToast();
    }

    @Override
    public void restoreHintFromTemp() {
        if (null == tipManager) {
            return;
        }
        tipManager.restoreHintFromTemp();
    }

    @Override
    public void setBottomTipAlpha(float alpha) {
        if (null == tipManager) {
            return;
        }
        tipManager.setBottomTipAlpha(alpha);
    }

    @Override
    public void show(TipConfiguration configuration, String message, int alignment) {
        // A null configuration shows nothing, and TIP_HINT configurations are never shown through
        // this path either.
        if (null == configuration) {
            return;
        }
        if (null == tipManager || TipConfiguration.Type.TIP_HINT.equals(configuration.getType())) {
            return;
        }

        // Example: with show type "tip_show_every_entracnce", the first call marks the
        // configuration shown and continues. A later call returns here for as long as hasShown
        // stays true.
        if ("tip_show_every_entracnce".equals(configuration.getTipShowType())) {
            if (configuration.hasShown()) {
                return;
            }
            else {
                configuration.shown(true);
            }
        }

        // isNeedShow makes the final decision, and the configuration name becomes the toast group.
        if (configuration.isNeedShow()) {
            tipManager.showOnScreenToast(message, configuration.getName(), alignment);
            // Only a "tip_show_once" tip that was actually displayed is persisted, so one whose
            // isNeedShow is false is not recorded.
            if ("tip_show_once".equals(configuration.getTipShowType())) {
                configuration.persist();
            }
        }
    }

    @Override
    public void showAudioHoldingTip(@NonNull Context context, TipConfiguration configuration, int alignment) {
        // Resolves the message through the supplied context, then applies all of show's filters.
        this.show(configuration, context.getString(R.string.toast_voiceRecord_no_recording), alignment);
    }

    @Override
    public void showBottomTextTip(int resId) {
        // Fills in the default toast font size from resources and forwards to the two-argument
        // overload.
        this.showBottomTextTip(resId, AppUtil.getDimensionPixelSize(R.dimen.toast_font_text_size));
    }

    @Override
    public void showCallingTip(@NonNull Context context, @NonNull TipConfiguration configuration, int alignment) {
        this.show(configuration, context.getString(R.string.toast_calling_no_recording), alignment);
    }

    @Override
    public void showCustViewWithMargins(View view, int hMargins, int vMargins) {
        if (null == tipManager) {
            return;
        }
        tipManager.showCustViewWithMargins(view, hMargins, vMargins);
    }

    @Override
    public void showHint(String message) {
        if (null == tipManager) {
            return;
        }
        tipManager.showOnScreenHint(message);
    }

    @Override
    public void showImageView(Drawable keyDrawable, String text) {
        if (null == tipManager) {
            return;
        }
        tipManager.showOnScreenImageView(keyDrawable, text);
    }

    @Override
    public void showLengthLimitTip(Context context, TipConfiguration configuration, int lengthLimitTime) {
        // A null context returns before any string lookup; a null configuration is then rejected
        // inside show.
        if (null == context) {
            return;
        }
        this.show(configuration, context.getString(R.string.video_record_limit_tips), lengthLimitTime);
    }

    @Override
    public void showTipText(String message) {
        if (null == tipManager) {
            return;
        }
        // Both flags false gives the default placement with no progress bar;
        // showTipTextWithProgressBar differs only in the last flag.
        tipManager.showOnScreenTipText(message, false, false);
    }

    @Override
    public void showTipTextWithProgressBar(String message) {
        if (null == tipManager) {
            return;
        }
        tipManager.showOnScreenTipText(message, false, true);
    }

    @Override
    public void showTipWith2ImageView(Drawable leftDrawable, Drawable rightDrawable, String text) {
        if (null == tipManager) {
            return;
        }
        tipManager.showOnScreenTipsWith2ImageView(leftDrawable, rightDrawable, text);
    }

    @Override
    public void showToast(String message, int alignment) {
        // Delegates with group "default", so these toasts share one group.
        this.showToast(message, "default", alignment);
    }

    @Override
    public void showToastWithView(String message, String group, int alignment, Drawable flashlightDrawable) {
        if (null == tipManager) {
            return;
        }
        tipManager.showOnScreenToastWithView(message, group, alignment, flashlightDrawable);
    }

    @Override
    public void showBottomTextTip(String message) {
        this.showBottomTextTip(message, AppUtil.getDimensionPixelSize(R.dimen.toast_font_text_size));
    }

    @Override
    public void showToast(String message, String group, int alignment) {
        if (null == tipManager) {
            return;
        }
        tipManager.showOnScreenToast(message, group, alignment);
    }

    @Override
    public void showBottomTextTip(String message, boolean isRightTop) {
        if (null == tipManager) {
            return;
        }
        // The text size comes from the same dimension resource as the other default overloads;
        // isRightTop is passed through unchanged.
        int defaultTextSize = AppUtil.getDimensionPixelSize(R.dimen.toast_font_text_size);
        tipManager.showBottomTextTip(message, defaultTextSize, isRightTop);
    }

    @Override
    public void showTipText(String message, boolean isRightTop) {
        if (null == tipManager) {
            return;
        }
        tipManager.showOnScreenTipText(message, isRightTop, false);
    }

    @Override
    public void showBottomTextTip(int id, int textSize) {
        if (null == tipManager) {
            return;
        }
        tipManager.showBottomTextTip(id, textSize);
    }

    @Override
    public void showBottomTextTip(String message, int textSize) {
        if (null == tipManager) {
            return;
        }
        tipManager.showBottomTextTip(message, textSize);
    }

    @Override
    public void showBottomTextTip(String message, int textSize, int gravity) {
        if (null == tipManager) {
            return;
        }
        tipManager.showBottomTextTip(message, textSize, gravity);
    }

}
