/*
 * Presents a menu parameter with more than one support as a stepped seek bar, where each support
 * index is 100 progress units, and writes the snapped choice back to the camera when the user lets
 * go. initView computes the step count, sets the bar's max and starting progress and installs the
 * listener; it hides the whole view when there are fewer than two supports. While the user drags,
 * onProgressChanged rounds the raw progress into mCurrentValue. onStopTrackingTouch then snaps the
 * thumb to that step, sets the matching support's value, refreshes the accessibility description
 * and reports the change. Later, updateView moves the thumb to match the parameter, or hides the
 * view when the parameter asks for it.
 */
package com.huawei.camera.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.SeekBarMenuItem;
import com.huawei.camera.report.CameraReporter;

public class SeekBarMenu extends AbstractMenuView {
    /**
     * Null when initView took the hide branch, which updateView and onStopTrackingTouch both
     * check.
     */
    private SeekBar mSeekBar;
    /**
     * Container that carries the spoken description and receives the accessibility focus event
     * after each change.
     */
    private ViewGroup mSeekBarLayout;

    // support value range
    private int mSupportMinValue;
    private int mSupportMaxValue;

    // support value length is the range length
    private int mSupportValueLength;

    // max progress is max seekbar progress, supported value will be mapped on
    // it
    private int mMaxProgress;

    // current value is the support index selected on the seek bar
    private int mCurrentValue;

    public SeekBarMenu(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected View inflate(Context context) {
        // Inflates without a parent.
        return LayoutInflater.from(context).inflate(2130903113, null);
    }

    @Override
    protected void updateView(View view, boolean set2Device) {
        // update seek bar state, if no update, don't update the seek bar
        int progress = 100 * mMenuParameter.findIndexByValue(mMenuParameter.get());
        // Index times 100 gives the thumb position, so index 3 gives 300; a negative index gives
        // negative progress, which SeekBar clamps to 0. Hiding wins over moving the thumb, and
        // nothing in this method makes the view visible again.
        if (mMenuParameter.shouldHide()) {
            view.setVisibility(View.GONE);
        } else if (mSeekBar != null && progress != mSeekBar.getProgress()) {
            mSeekBar.setProgress(progress);
        }
    }

    @Override
    protected void initView(View view) {
        // Fewer than two supports cannot form a range, so the else branch hides the view and
        // leaves mSeekBar null.
        if (mSupports != null && mSupports.size() > 1) {
            TextView mTitle = (TextView) view.findViewById(R.id.item_seekbar_menu_title);
            mTitle.setText(mMenuParameter.getMenuItem().getTitle());

            // Range starts below zero and has one step per support gap: 5 supports give -2..2 with
            // length 4; 4 supports give -2..1 with length 3.
            mSupportMinValue = -mSupports.size() / 2;
            mSupportMaxValue = mSupportMinValue + mSupports.size() - 1;
            mSupportValueLength = mSupportMaxValue - mSupportMinValue;

            // if use SeekBarMenuItem, we should use provided min and max
            // value
            TextView textMinValue = (TextView) view.findViewById(R.id.item_seekbar_menu_min_value);
            TextView textCenterValue = (TextView) view.findViewById(R.id.item_seekbar_menu_center_value);
            TextView textMaxValue = (TextView) view.findViewById(R.id.item_seekbar_menu_max_value);

            // Only a SeekBarMenuItem supplies labels, and the center label needs both strings to
            // parse as integers or Integer.valueOf throws NumberFormatException. With other
            // parameters the label views keep their layout text.
            if (mMenuParameter instanceof SeekBarMenuItem) {
                String minValue = ((SeekBarMenuItem) mMenuParameter).getShowMinValue();
                String maxValue = ((SeekBarMenuItem) mMenuParameter).getShowMaxValue();
                textMinValue.setText(String.valueOf(minValue));
                textCenterValue.setText(String.valueOf(Integer.valueOf(minValue) + Integer.valueOf(maxValue)));
                textMaxValue.setText(String.valueOf(maxValue));
            }

            mSeekBar = (SeekBar) view.findViewById(R.id.item_seekbar_menu_progress);
            // Returning true reports every accessibility action as handled while leaving the
            // progress untouched.
            mSeekBar.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    // do nothing
                    return true;
                }
            });

            // With 5 supports the length is 4 and the max is 400, so indexes 0 to 4 sit at 0, 100,
            // 200, 300 and 400.
            mMaxProgress = 100 * mSupportValueLength;
            mSeekBar.setMax(mMaxProgress);

            int progress = 100 * mMenuParameter.findIndexByValue(mMenuParameter.get());
            // Set before the listener is attached, so no callback fires and mCurrentValue stays 0
            // until the bar moves.
            mSeekBar.setProgress(progress);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mSeekBar != null) {
                        // Snaps the thumb to the whole step chosen during the drag: a release at
                        // 260 gives step 3 and progress 300.
                        mSeekBar.setProgress(100 * mCurrentValue);
                    }

                    Parameter parameter = mCameraContext.getCurrentParameter(mMenuPreference
                        .getParameterClass());
                    // Guards against an index past the last support.
                    if (mCurrentValue <= mMenuParameter.getSupports().size() - 1) {
                        // mCurrentValue is a zero-based support index, so step 0 is the first
                        // support whatever the negative range bounds are.
                        String value = mMenuParameter.getSupports().get(mCurrentValue).getValue();
                        parameter.set(value);
                        mCameraContext.setParameter(parameter, true);

                        // Rebuilt after the thumb has snapped, since the description is derived
                        // from the bar's progress.
                        mSeekBarLayout.setContentDescription(getSeekBarContentDescription());

                        // request accessibility focus for SeekBar
                        mSeekBarLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        // add analytics event
                        CameraReporter.reportCameraSettingsChanged(mMenuPreference.getParameterClass()
                            .getSimpleName(), value);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int currentProgress, boolean fromUser) {
                    // Rounds to the nearest step with halves going up, so 249 gives 2 and 250
                    // gives 3. SeekBar also calls this for programmatic setProgress, so updateView
                    // moves mCurrentValue too.
                    mCurrentValue = Math.round(currentProgress / 100.0f);
                }
            });

            mSeekBarLayout = (ViewGroup) view.findViewById(R.id.item_seekbar_menu_seekbar);
            mSeekBarLayout.setContentDescription(getSeekBarContentDescription());
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the title, a fixed string resource and the value of the support at the rounded
     * progress; the bar's max keeps that index within the support list.
     */
    private String getSeekBarContentDescription() {
        int curValue = Math.round(mSeekBar.getProgress() / 100.0f);
        StringBuilder builderContentDescription = new StringBuilder();
        builderContentDescription.append(mMenuParameter.getMenuItem().getTitle()).
                append(" ").append(getContext().getString(2131493364)).
                append(" ").append(mMenuParameter.getSupports().get(curValue).getValue());
        return builderContentDescription.toString();
    }
}
