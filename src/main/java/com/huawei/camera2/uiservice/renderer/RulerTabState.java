/*
 * Keeps one shared state object for each group of feature ids in the static INSTANCES map, along
 * with the views tied to that group: toggle, seek bars by index, mode tab bar, a view and an
 * orientation label helper. register adds a group only when none of its features already belongs
 * to one, so findByFeature matches at most one group. The selected tab index is cached and also
 * written to preferences, and getCurrentFeatureId uses it as a position in the group's feature
 * list.
 */
package com.huawei.camera2.uiservice.renderer;

import app.ui.rulerlabel.OrientationLabelView;

import android.view.View;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Maintain state of UI components when ModeTabBar on.
 */
public final class RulerTabState {
    private static final String TAG = RulerTabState.class.getSimpleName();
    /**
     * Keyed by the registered feature list. It is filled only through register.
     */
    private static final HashMap<List<FeatureId>, RulerTabState> INSTANCES = new HashMap<>();

    private OrientationLabelView helper = null;
    private ScrollBarToggle toggle = null;
    private final HashMap<Integer, RulerSeekBar> seekBars = new HashMap<>();
    private ModeTabBarView modeTabBar = null;
    private View view;
    private String rulerTabIndex = null;

    RulerTabState() {
        Log.info(TAG, "init");
    }

    /**
     * Find ui state in {@link RulerTabState} according to a
     * {@link FeatureId}.
     */
    public static Optional<RulerTabState> findByFeature(FeatureId featureId) {
        // Because register keeps groups from sharing features, the HashMap's unordered iteration
        // still finds the single matching group.
        for (Map.Entry<List<FeatureId>, RulerTabState> entry : INSTANCES.entrySet()) {
            if (entry.getKey().contains(featureId)) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    /**
     * If any feature is already registered, the whole list is ignored. For example, after [A, B],
     * registering [B, C] adds nothing and C stays unregistered.
     */
    static void register(List<FeatureId> items) {
        for (Map.Entry<List<FeatureId>, RulerTabState> entry : INSTANCES.entrySet()) {
            for (FeatureId feature : items) {
                if (entry.getKey().contains(feature)) {
                    return;
                }
            }
        }
        INSTANCES.put(items, new RulerTabState());
    }

    /**
     * Obtain current feature selected.
     */
    public FeatureId getCurrentFeatureId() {
        for (Map.Entry<List<FeatureId>, RulerTabState> entry: INSTANCES.entrySet()) {
            if (entry.getValue() == this) {
                // The persisted index is a position in this group's feature list. A state not
                // found in INSTANCES yields APERTURE_LEVEL.
                return entry.getKey().get(SecurityUtil.parseInt(this.getRulerTabIndex()));
            }
        }

        return FeatureId.APERTURE_LEVEL;
    }

    public ModeTabBarView getModeTabBar() {
        return modeTabBar;
    }

    ScrollBarToggle getToggle() {
        return toggle;
    }

    View getView() {
        return view;
    }

    RulerSeekBar getSeekBar(int index) {
        // Returns null when the index is at or beyond the number of stored bars, or when no bar
        // was stored under that key.
        if (index >= seekBars.size()) {
            return null;
        }
        return seekBars.get(index);
    }

    public String getRulerTabIndex() {
        if (null == rulerTabIndex) {
            // The preference is read lazily. While it is absent, the cache stays null and every
            // call reads the preference again.
            rulerTabIndex = PreferencesUtil.readString("persist_never_restore", "ruler_tab_index", null);
        }
        return rulerTabIndex;
    }

    OrientationLabelView getHelper() {
        return helper;
    }

    void setModeTabBar(ModeTabBarView modeTabBar) {
        this.modeTabBar = modeTabBar;
    }

    void setToggle(ScrollBarToggle toggle) {
        this.toggle = toggle;
    }

    void setView(View view) {
        this.view = view;
    }

    void setRulerTabIndex(String mRulerTabIndex) {
        this.rulerTabIndex = mRulerTabIndex;
        // Written through to the same preference key that getRulerTabIndex reads, so the selection
        // outlives this object.
        PreferencesUtil.writeString("persist_never_restore", "ruler_tab_index", mRulerTabIndex);
    }

    void setHelper(OrientationLabelView helper) {
        this.helper = helper;
    }

    void putSeekBar(int index, RulerSeekBar seekBar) {
        this.seekBars.put(index, seekBar);
    }
}
