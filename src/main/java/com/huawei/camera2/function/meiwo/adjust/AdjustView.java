/*
 * Shows one adjustable item made of a name label, a vertical seek bar and a floating value label.
 * It maps a 0–255 parameter value onto the seek bar's valid range and back. Each change is
 * forwarded with the item index to the AdjustViewAdapter, which passes it on to its listener. The
 * change listener uses the adapter stored by setAction, so setAction has to run before the bar is
 * moved. While drawing, the seek bar calls onUpdateTextView so the value label follows the thumb.
 */
package com.huawei.camera2.function.meiwo.adjust;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Util;

/**
 * AdjustView.
 */
public class AdjustView extends RelativeLayout implements VerticalSeekBar.Listener {
    private AdjustViewAdapter mAdjustViewAdapter;
    private VerticalSeekBar mAdjustSeekBar;
    private TextView mAdjustValueLabelView;
    private TextView mAdjustLabelView;
    private Action mAction;
    private int mIndex;
    private int mItemWidth;
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Converts the bar position back to the 0–255 scale; with a step number of 10,
            // position 6 gives round(5*255/10) = 128.
            int def = progressToBeautyMeParameterProgress(progress);
            // The third argument is the position counted from the lowest valid step, so it runs
            // from 0 to 10 here.
            mAdjustViewAdapter.onProgressChanged(mIndex, def, mAdjustSeekBar.getProgress() - mAdjustSeekBar.getMinDefProgress());
        }
    };

    /**
     * Construct a adjust view.
     * @param context An Android context.
     * @param isLast  True if this view is the last of views.
     * @param index   index of the view
     */
    public AdjustView(Context context, boolean isLast, int index) {
        super(context);
        mIndex = index;
        ViewGroup v = (ViewGroup) inflate(context, 2130968661, null);
        mItemWidth = AppUtil.getDimensionPixelSize(2131362084);
        LayoutParams p = new LayoutParams(mItemWidth, LayoutParams.MATCH_PARENT);
        // Items other than the last keep their fixed-width content on the right edge of the wider
        // cell that the adapter gives them.
        if (!isLast) {
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        }
        v.setLayoutParams(p);
        addView(v);

        mAdjustValueLabelView = (TextView) v.findViewById(R.id.mode_adjust_value);
        mAdjustLabelView = (TextView) v.findViewById(R.id.mode_adjust_label);
        Util.setLKTypeFace(getContext(), mAdjustValueLabelView, mAdjustLabelView);
        mAdjustSeekBar = (VerticalSeekBar) v.findViewById(R.id.mode_adjust_seek_bar);
        // Step number 10 gives min 1, valid max 11, bar max 12, section 10 and a centered start at
        // 6.
        mAdjustSeekBar.setProgressStepNum(10);
        mAdjustSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mAdjustSeekBar.setListener(this);
    }

    /**
     * Obtain item width of the view.
     * @return the item width of the view
     */
    public int getItemWidth() {
        return mItemWidth;
    }

    /**
     * Set action、adapter for view.
     * @param action        adjust action
     * @param adjustAdapter adapter of the view
     */
    public void setAction(Action action,AdjustViewAdapter adjustAdapter) {
        mAction = action;
        mAdjustViewAdapter = adjustAdapter;
        mAdjustLabelView.setText(mAction.getNameRes());
        setContentDescription(mAdjustLabelView.getText());
        mAdjustSeekBar.setThumb(getResources().getDrawable(action.getThumbRes()));
        // Any stored value over 255 or under 0 is clamped before mapping, e.g. 128 becomes
        // round(10*128/255) + 1 = 6.
        mAdjustSeekBar.setProgress(beautyMeParameterProgressToProgress(action.getProgress()));
        // Reports the action's exact stored value, not one recomputed from the rounded bar
        // position.
        mAdjustViewAdapter.onProgressChanged(mIndex, action.getProgress(), mAdjustSeekBar.getProgress() - mAdjustSeekBar.getMinDefProgress());
        invalidate();
    }

    /*
     * Convert the beauty Me parameter progress to seek bar progress
     */
    private int beautyMeParameterProgressToProgress(int progress) {
        if (progress > 255) {
            progress = 255;
        }

        if (progress < 0) {
            progress = 0;
        }

        // The float factor avoids integer division, so intermediate values round instead of
        // truncating.
        return Math.round(mAdjustSeekBar.getProgressSection() * progress * 1.0f / 255) + mAdjustSeekBar.getMinDefProgress();
    }

    /*
     * Convert the seek bar progress to beauty Me parameter progress
     */
    private int progressToBeautyMeParameterProgress(int progress) {
        return Math.round((progress - mAdjustSeekBar.getMinDefProgress()) * 255 * 1.0f / mAdjustSeekBar.getProgressSection());
    }

    @Override
    public void onUpdateTextView(boolean mute, boolean pressedDown, int locationY) {
        int progress = mAdjustSeekBar.getProgress() - mAdjustSeekBar.getMinDefProgress();

        // Thumb positions are measured from the bar's bottom, so they are subtracted from the
        // height to shift the label upward.
        mAdjustValueLabelView.setTranslationY(mAdjustSeekBar.getHeight() - locationY);
        mAdjustValueLabelView.setText(LocalizeUtil.getLocalizeNumber(progress));
        if (progress >= 0) {
            setContentDescription(mAdjustLabelView.getText() + ""+progress+"%");
        } else {
            // Positions below the lowest valid step insert the word Negative before the number in
            // the accessibility text.
            setContentDescription((mAdjustLabelView.getText() + "Negative")+progress+"%");
        }
    }
}
