/*
 * Builds a pro-menu ruler for a continuous numeric range and writes each decimal ruler change back
 * into the range configuration. initView inflates the single-ruler layout, narrows the ruler,
 * removes the title text and calls setValueAndListener. That method parses min, max, step and
 * current value from strings into BigDecimal for the ruler. changed() rebuilds the range, value
 * and listener on every range notification after initView, without comparing values, and a
 * registered UI type callback redoes the layout.
 */
package com.huawei.camera2.ui.menu.item;

import app.beauty.ModeRequestHelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import layout.SeekBarLayoutHelper;
import app.ui.rulerlabel.OrientationLabelView;

import java.math.BigDecimal;

/**
 * for pro menu seek bars.
 */
public class ProRangeSeekBar extends LinearLayout implements ConfigurationView, MenuConfiguration.MenuConfigurationChangeListener {
    private static final String TAG = ProRangeSeekBar.class.getSimpleName();
    private static final int SEEK_BAR_LAYOUT_HEIGHT = AppUtil.getDimensionPixelSize(R.dimen.seek_bar_layout_height);
    private Context mContext;
    private ViewGroup seekBarLayout;
    /**
     * The lambda reads seekBarLayout when invoked, so it uses the layout stored by initView rather
     * than the null present at construction.
     */
    private OnUiTypeChangedCallback uiTypeChangedCallback = (uiType, animated) -> SeekBarLayoutHelper.updateSeekBarLayout(seekBarLayout, uiType);

    public ProRangeSeekBar(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Registers only when a UI service is found for the context.
     */
    private void addUiTypeCallback() {
        UiServiceInterface uiService = ActivityUtil.getUiService(mContext);
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeChangedCallback);
        }
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void setValueAndListener(RangeConfiguration rangeConfiguration, ViewGroup seekBarLayout) {
        RulerSeekBar rulerSeekBar = seekBarLayout.findViewById(R.id.ruler);
        rulerSeekBar.setExtraParameter(null, null);
        rulerSeekBar.setSeekBarType(RulerSeekBar.SeekBarType.PRO_MENU_MF_BAR);
        rulerSeekBar.setPrefix(getContext().getString(R.string.professional_menu_title_mf));
        rulerSeekBar.setBitmaps(rangeConfiguration.getMinusDrawable(), rangeConfiguration.getPlusDrawable());
        // These defaults remain for any field not parsed successfully.
        float seekBarMinSize = 0f;
        float seekBarMaxSize = 0f;
        float seekBarStepValue = 0f;
        float initialValue = 0f;
        // Null strings fall back to 0 for min, max and value and to 1 for step. A
        // NumberFormatException stops the remaining parses, so later fields keep their 0f
        // defaults, step included; a bad min such as "x" leaves a 0..0 range with step 0.
        try {
            seekBarMinSize = rangeConfiguration.getSeekBarMinSize() == null ? 0 : Float.parseFloat(rangeConfiguration.getSeekBarMinSize());
            seekBarMaxSize = rangeConfiguration.getSeekBarMaxSize() == null ? 0 : Float.parseFloat(rangeConfiguration.getSeekBarMaxSize());
            seekBarStepValue = rangeConfiguration.getSeekBarStepValue() == null ? 1 : Float.parseFloat(rangeConfiguration.getSeekBarStepValue());
            initialValue = rangeConfiguration.getValue() == null ? 0 : Float.parseFloat(rangeConfiguration.getValue());
        } catch(NumberFormatException e) {
            ModeRequestHelper.appendNumberError(e, new StringBuilder(" float parse exception "), TAG);
        }
        // new BigDecimal(float) keeps the exact binary value, so 0.1f becomes
        // 0.100000001490116119384765625 rather than 0.1.
        rulerSeekBar.setRange(new BigDecimal(seekBarMinSize), new BigDecimal(seekBarMaxSize), new BigDecimal(seekBarStepValue));
        rulerSeekBar.setCurrentDecimalValue(new BigDecimal(initialValue));
        // Only the decimal callback forwards changes, writing the BigDecimal's string form into
        // the configuration.
        rulerSeekBar.setOnRulerChangedListener(new RulerSeekBar.OnRulerChangedListener() {
            @Override
            public void onValueChanged(String value) {
                // no implement
            }

            @Override
            public void onValueChanged(BigDecimal value) {
                rangeConfiguration.changeValue(value.toString());
            }
        });
    }

    @Override
    public void changed(@NonNull MenuConfiguration item) {
        // Notifications before initView has built the layout are ignored.
        if(seekBarLayout == null){
            return;
        }
        if (!(item instanceof RangeConfiguration)) {
            return;
        }
        Log.info(TAG, "values changed, update ui");
        // Every range notification resets range, current value and listener, unlike the option
        // bar, which compares first.
        setValueAndListener((RangeConfiguration) item, seekBarLayout);
    }

    @Override
    public void hideMoreView(ConfigurationView moreOptionView) {

    }

    @Override
    public void initView(ConfigurationView seekBar, OptionView upLevelOptionView, MenuConfiguration item) {
        // Other item types leave the view empty; the parent option view is not used by this class.
        if (!(item instanceof RangeConfiguration)) {
            return;
        }
        View evLayout = View.inflate(getContext(), R.layout.one_ruler_seek_bar_pro, null);
        if (evLayout instanceof ViewGroup) {
            this.seekBarLayout = (ViewGroup) evLayout;
            ViewGroup seekBarView = seekBarLayout.findViewById(R.id.ruler);
            ViewGroup.LayoutParams layoutParams = seekBarView.getLayoutParams();
            // The ruler width is overridden from a dimension resource before the layout is
            // attached.
            layoutParams.width = mContext.getResources().getDimensionPixelSize(R.dimen.ev_ruler_seekbar_width_pro);
            seekBarView.setLayoutParams(layoutParams);
            seekBarLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, SEEK_BAR_LAYOUT_HEIGHT));
            TextView seekBarTitle = seekBarLayout.findViewById(R.id.ruler_text_title_seek_bar_id);
            seekBarLayout.removeView(seekBarTitle);
            new OrientationLabelView(getContext(), seekBarLayout);
            setValueAndListener((RangeConfiguration)item, seekBarLayout);
            // Attached with explicit parameters of the same height already set on the layout.
            addView(seekBarLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SEEK_BAR_LAYOUT_HEIGHT));
            addUiTypeCallback();
        }
    }

    @Override
    public void showMoreView(ConfigurationView moreOptionView) {

    }
}
