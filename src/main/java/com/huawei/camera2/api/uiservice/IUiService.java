/*
 * Combines the activity callback, effect bar tip, full screen view and thumbnail contracts into
 * one UI service. It adds preview touch listeners, re-arrange callbacks, views and icons placed by
 * Location, and feature values, supports and conflict parameters keyed by FeatureId. It also gives
 * access to the move manager and the shutter button. The conflict and feature-value getters each
 * take the matching nested listener type along with the FeatureId.
 */
package com.huawei.camera2.api.uiservice;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.IConflictParam;
import com.huawei.camera2.api.uicontroller.IMoveManager;
import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.api.uicontroller.TouchEventRank;

import java.util.List;

public interface IUiService extends IActivityCallback, IEffectBarTipController, IFullScreenViewController, IThumbnailController {
    /**
     * Passed to getConflictParams and receives an IConflictParam.
     */
    interface OnConflictParamChangedListener {
        void onConflictChanged(IConflictParam conflictParam);
    }

    /**
     * Passed to getFeatureValue and receives a String value and a boolean flag.
     */
    public interface OnFeatureValueChangedListener {
        void onValueChanged(String value, boolean flag);
    }

    void addPreviewTouchListener(View.OnTouchListener onTouchListener);

    /**
     * Overload that also takes a TouchEventRank; removal takes only the listener.
     */
    void addPreviewTouchListener(View.OnTouchListener onTouchListener, TouchEventRank touchEventRank);

    void addReArrangeCallback(IReArrangeable reArrangeable);

    /**
     * Views are added and removed against a Location; removeViewIn takes the same pair.
     */
    void addViewIn(View view, Location location);

    IConflictParam getConflictParams(FeatureId featureId, OnConflictParamChangedListener onConflictParamChangedListener);

    List<String> getFeatureSupports(FeatureId featureId);

    String getFeatureValue(FeatureId featureId, OnFeatureValueChangedListener onFeatureValueChangedListener);

    IMoveManager getMoveManager();

    View getShutterButton();

    void hideContainer(Location location, String name);

    void hideIconIn(int icon, Location location);

    void notifyDataChanged(FeatureId featureId, boolean flag);

    void removePreviewTouchListener(View.OnTouchListener onTouchListener);

    void removeReArrangeCallback(IReArrangeable reArrangeable);

    void removeViewIn(View view, Location location);

    /**
     * Both overloads take a second FeatureId and return a boolean; the longer one adds a flag.
     */
    boolean setConflictParam(FeatureId featureId, IConflictParam conflictParam, FeatureId otherFeatureId);

    boolean setConflictParam(FeatureId featureId, IConflictParam conflictParam, FeatureId otherFeatureId, boolean flag);

    void setFeatureValue(FeatureId featureId, String value);

    void showContainer(Location location, String name);

    /**
     * Showing an icon needs RelativeLayout params, while hideIconIn takes only the icon id and
     * Location.
     */
    void showIconIn(int icon, RelativeLayout.LayoutParams layoutParams, Location location);

    void showRotatableDialog(Dialog dialog);

    void showSettingMenu();
}
