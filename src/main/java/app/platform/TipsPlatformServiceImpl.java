/*
 * Implements the tips service as a thin layer over one TipManager created along with the instance.
 * Most methods check for a null manager and then delegate. The bottom-tip overloads fill in a
 * default baseline dimension, the toast overload fills in a default tag, and the tip-text variants
 * pass fixed flags. show holds the real logic: it applies the configuration's type and show-type
 * rules before toasting. The audio, calling and length-limit helpers each resolve a string
 * resource and route it through show.
 */
package app.platform;

import com.huawei.camera.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.shortcut.ViewAnimUtil;

import com.huawei.camera2.api.internal.TipManager;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.TipService;
import com.huawei.camera2.utils.AppUtil;

/**
 * Implementation of {@link TipsPlatformService}.
 *
 */
public final class TipsPlatformServiceImpl implements TipsPlatformService {
    /**
     * Created eagerly and not reassigned in this class. getTipManager hands the same instance to
     * callers that need manager methods not wrapped here.
     */
    private TipManager tipManager = new TipManager();

    /**
     * getter of tipManager.
     *
     * @return the tip manager.
     */
    public TipManager getTipManager() {
        return tipManager;
    }

    /** {@inheritDoc} */
    @Override
    public String getBottomTextTip() {
        if (tipManager == null) {
            // Returns an empty string rather than null when there is no manager.
            return "";
        }
        return tipManager.getBottomTextTip();
    }

    /** {@inheritDoc} */
    @Override
    public ViewGroup getRecommendTipsLayout() {
        return tipManager.getRecommendTipsLayout();
    }

    /** {@inheritDoc} */
    @Override
    public TextView getToastMessageView() {
        if (tipManager == null) {
            return null;
        }
        return tipManager.getToastMessageView();
    }

    /** {@inheritDoc} */
    @Override
    public void hideBottomTextTip() {
        if (tipManager == null) {
            return;
        }
        tipManager.hideBottomTextTip();
    }

    /** {@inheritDoc} */
    @Override
    public void hideCustView(View view) {
        if (tipManager == null) {
            return;
        }
        tipManager.hideCustView(view);
    }

    /** {@inheritDoc} */
    @Override
    public void hideHint(String type) {
        if (tipManager == null) {
            return;
        }

        tipManager.hideOnScreenHint(type);
    }

    /** {@inheritDoc} */
    @Override
    public void hideHintTemp() {
        if (tipManager == null) {
            return;
        }

        tipManager.hideHintTemp();
    }

    /** {@inheritDoc} */
    @Override
    public void hideTipText() {
        if (tipManager == null) {
            return;
        }
        tipManager.hideOnScreenTipText();
    }

    /** {@inheritDoc} */
    @Override
    public void hideToast() {
        if (tipManager == null) {
            return;
        }
        tipManager.hideToast();
    }

    /** {@inheritDoc} */
    @Override
    public void restoreHintFromTemp() {
        if (tipManager == null) {
            return;
        }

        tipManager.restoreHintFromTemp();
    }

    /** {@inheritDoc} */
    @Override
    public void setBottomTipAlpha(float alpha) {
        if (tipManager == null) {
            return;
        }
        tipManager.setBottomTipAlpha(alpha);
    }

    /** {@inheritDoc} */
    @Override
    public void show(TipConfiguration configuration, String text, int duration) {
        // A null configuration shows nothing and changes no state.
        if (configuration == null) {
            return;
        }
        // Hint-type configurations are never shown as toasts by this method.
        if (tipManager == null || TipConfiguration.Type.TIP_HINT.equals(configuration.getType())) {
            return;
        }
        // Per-entrance tips set their shown flag on the first call, so later calls with the same
        // configuration return early. The flag is set before isNeedShow is checked, so a first
        // call that isNeedShow blocks still marks the tip as shown.
        if ("tip_show_every_entracnce".equals(configuration.getTipShowType())) {
            if (configuration.hasShown()) {
                return;
            }
            configuration.shown(true);
        }
        // isNeedShow is the final gate for every show type, and the configuration's name becomes
        // the toast tag.
        if (configuration.isNeedShow()) {
            tipManager.showOnScreenToast(text, configuration.getName(), duration);
            // Once-only tips are persisted only after they actually show, so a tip blocked by
            // isNeedShow can still show on a later call.
            if ("tip_show_once".equals(configuration.getTipShowType())) {
                configuration.persist();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void showAudioHoldingTip(@NonNull Context context, TipConfiguration configuration, int duration) {
        // Chooses the text by the Bali display mode check, then goes through show so the
        // configuration rules still apply.
        int resId = ViewAnimUtil.isBaliDisplayMode() ? R.string.tips_audio_hold_for_focu_ci : R.string.tips_audio_hold_to_focu;
        show(configuration, context.getString(resId), duration);
    }

    /** {@inheritDoc} */
    @Override
    public void showBottomTextTip(int resId) {
        // The baseline dimension, in pixels, is passed in the gravity argument of the two-argument
        // overload; the String overload below does the same.
        showBottomTextTip(resId, AppUtil.getDimensionPixelSize(R.dimen.fixed_module_mode_baseline));
    }

    /** {@inheritDoc} */
    @Override
    public void showBottomTextTip(String msg) {
        showBottomTextTip(msg, AppUtil.getDimensionPixelSize(R.dimen.fixed_module_mode_baseline));
    }

    /** {@inheritDoc} */
    @Override
    public void showBottomTextTip(int resId, int gravity) {
        if (tipManager == null) {
            return;
        }
        tipManager.showBottomTextTip(resId, gravity);
    }

    /** {@inheritDoc} */
    @Override
    public void showBottomTextTip(String msg, int gravity) {
        if (tipManager == null) {
            return;
        }
        tipManager.showBottomTextTip(msg, gravity);
    }

    /** {@inheritDoc} */
    @Override
    public void showBottomTextTip(String msg, boolean transparent) {
        if (tipManager == null) {
            return;
        }
        // Uses the same baseline default as the one-argument overloads, adding the transparency
        // flag.
        tipManager.showBottomTextTip(msg, AppUtil.getDimensionPixelSize(R.dimen.fixed_module_mode_baseline),
                transparent);
    }

    /** {@inheritDoc} */
    @Override
    public void showBottomTextTip(String msg, int gravity, int alignMode) {
        if (tipManager == null) {
            return;
        }
        tipManager.showBottomTextTip(msg, gravity, alignMode);
    }

    /** {@inheritDoc} */
    @Override
    public void showCallingTip(@NonNull Context context, @NonNull TipConfiguration configuration, int duration) {
        // Shares show's rules; the context is needed only to resolve the string.
        show(configuration, context.getString(R.string.recommend_add_contact), duration);
    }

    /** {@inheritDoc} */
    @Override
    public void showCustViewWithMargins(View view, int hidePosition, int alignMode) {
        if (tipManager == null) {
            return;
        }
        tipManager.showCustViewWithMargins(view, hidePosition, alignMode);
    }

    /** {@inheritDoc} */
    @Override
    public void showHint(String text) {
        if (tipManager == null) {
            return;
        }

        tipManager.showOnScreenHint(text);
    }

    /** {@inheritDoc} */
    @Override
    public void showImageView(Drawable drawable, String tips) {
        if (tipManager == null) {
            return;
        }
        tipManager.showOnScreenImageView(drawable, tips);
    }

    /** {@inheritDoc} */
    @Override
    public void showLengthLimitTip(Context context, TipConfiguration configuration, int duration) {
        // A null context returns before show, so no configuration state such as the shown flag
        // changes.
        if (context == null) {
            return;
        }
        show(configuration, context.getString(R.string.tip_live_length_limit), duration);
    }

    /** {@inheritDoc} */
    @Override
    public void showTipText(String text) {
        if (tipManager == null) {
            return;
        }
        // Plain text, with neither QR support nor the progress bar.
        tipManager.showOnScreenTipText(text, false, false);
    }

    /** {@inheritDoc} */
    @Override
    public void showTipText(String text, boolean supportQR) {
        if (tipManager == null) {
            return;
        }
        // Same as the plain variant, but passes the caller's QR flag through.
        tipManager.showOnScreenTipText(text, supportQR, false);
    }

    /** {@inheritDoc} */
    @Override
    public void showTipTextWithProgressBar(String text) {
        if (tipManager == null) {
            return;
        }
        // The same manager call, with only the progress-bar flag set.
        tipManager.showOnScreenTipText(text, false, true);
    }

    /** {@inheritDoc} */
    @Override
    public void showTipWith2ImageView(Drawable left, Drawable right, String tips) {
        if (tipManager == null) {
            return;
        }
        tipManager.showOnScreenTipsWith2ImageView(left, right, tips);
    }

    /** {@inheritDoc} */
    @Override
    public void showToast(String text, int duration) {
        // Fills in the "default" tag; MdmFunction's policy toast goes through this overload.
        showToast(text, "default", duration);
    }

    /** {@inheritDoc} */
    @Override
    public void showToast(String text, String tag, int duration) {
        if (tipManager == null) {
            return;
        }
        tipManager.showOnScreenToast(text, tag, duration);
    }

    /** {@inheritDoc} */
    @Override
    public void showToastWithView(String text, String tag, int duration, Drawable drawable) {
        if (tipManager == null) {
            return;
        }
        tipManager.showOnScreenToastWithView(text, tag, duration, drawable);
    }
}
