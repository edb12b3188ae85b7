/*
 * Shows a single image button that steps through a list of icons and descriptions, one per option.
 * A click advances the index, wraps to the first entry, redraws, and reports the index to the
 * OnSelectListener. changed moves the index from outside to match the configuration's value.
 * setEnabled fades the alpha and also decides whether clicks advance the index.
 */
package com.huawei.camera2.ui.render;

import app.belmetra.CameraLogHelper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.activity.result.MessageLog;
import androidx.annotation.NonNull;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.Log;

import java.util.Iterator;
import java.util.List;

public class SwitchButtonGroup extends FunctionalImageView implements MenuConfiguration.MenuConfigurationChangeListener {
    private static final float ALPHA_VALUE_MAX = 1.0f;
    private static final float ALPHA_VALUE_MIN = 0.3f;
    private static final int DURATION = 200;
    private static final String TAG = "SwitchButtonGroup";
    /**
     * Position in drawables and descs. It can equal the option count after changed finds no match,
     * and in that case updateButton draws nothing new.
     */
    private int currentIndex;
    private List<Drawable> drawables;
    private final List<String> descs;
    /**
     * Mirrors the state last passed to setEnabled. It starts true, so the first setEnabled(false)
     * animates.
     */
    private boolean isWithInputEnable = true;
    /**
     * Kept so that a running fade can be cancelled before a new one starts.
     */
    private ValueAnimator mValueAnimator = null;

    public SwitchButtonGroup(Context context, List<Drawable> drawables, int currentIndex, List<String> descs, OnSelectListener onSelectListener) {
        super(context);
        int i;
        // Out-of-range start indices fall back to 0, for example -1 from an indexOf miss, or 5
        // with three icons. With null drawables, only negative values are reset.
        if (currentIndex < 0 || (drawables != null && currentIndex >= drawables.size())) {
            i = 0;
        } else {
            i = currentIndex;
        }
        this.currentIndex = i;
        this.drawables = drawables;
        this.descs = descs;
        updateButton();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.debug(SwitchButtonGroup.TAG, "onClick.");
                // When disabled, the index stays put, but the button still redraws and the
                // listener is still called with the unchanged index.
                if (SwitchButtonGroup.this.isWithInputEnable) {
                    SwitchButtonGroup.this.currentIndex = SwitchButtonGroup.this.currentIndex + 1;
                }
                // Wraps around: with three icons, index 2 becomes 3 and then 0.
                if (drawables != null && SwitchButtonGroup.this.currentIndex >= drawables.size()) {
                    SwitchButtonGroup.this.currentIndex = 0;
                }
                SwitchButtonGroup.this.updateButton();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(SwitchButtonGroup.this.currentIndex);
                }
            }
        });
    }

    private void updateButton() {
        // Each list is checked separately, so a shorter descs list still lets the icon update. An
        // index outside either list leaves that part as it was.
        if (this.drawables != null && this.currentIndex >= 0 && this.currentIndex < this.drawables.size()) {
            setImageDrawable(this.drawables.get(this.currentIndex));
        }
        if (this.descs != null && this.currentIndex >= 0 && this.currentIndex < this.descs.size()) {
            setContentDescription(this.descs.get(this.currentIndex));
        }
    }

    @Override
    public void changed(@NonNull MenuConfiguration modeItem) {
        String value = modeItem.getValue();
        // Does a linear search for the option whose value equals the current value; if none
        // matches, i ends at the option count. For example, options off/on/auto with the value
        // "on" give index 1.
        if (value != null && (modeItem instanceof OptionConfiguration)) {
            Iterator<OptionConfiguration.Option> it = ((OptionConfiguration) modeItem).getOptions().iterator();
            int i = 0;
            while (it.hasNext()) {
                if (it.next().getValue().equals(value)) {
                    break;
                }
                i++;
            }
            this.currentIndex = i;
            FeatureConflictUtil.appendAndDebugLog(MessageLog.builderOf("change: ", value, " - "), this.currentIndex, TAG);
            updateButton();
            // Applied after the redraw, so the alpha fade follows the configuration's enabled
            // flag.
            setEnabled(modeItem.isEnabled());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        CameraLogHelper.logDebugWithFlag("setEnabled: ", enabled, TAG);
        // Only a real change of state animates; repeated calls with the same flag do nothing.
        if (this.isWithInputEnable != enabled) {
            float startAlpha;
            float endAlpha;
            this.isWithInputEnable = enabled;
            if (this.isWithInputEnable) {
                startAlpha = 0.3f;
            } else {
                startAlpha = 1.0f;
            }
            if (this.isWithInputEnable) {
                endAlpha = 1.0f;
            } else {
                endAlpha = 0.3f;
            }
            // The earlier fade is cancelled so two animators don't set the alpha at once. The new
            // one runs for 200 ms, from 0.3 to 1.0 when enabling and from 1.0 to 0.3 when
            // disabling.
            if (this.mValueAnimator != null) {
                this.mValueAnimator.cancel();
            }
            this.mValueAnimator = UiUtil.startValueAnimator(startAlpha, endAlpha, 200, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    SwitchButtonGroup.this.setAlpha((Float) animation.getAnimatedValue());
                }
            });
        }
    }
}
