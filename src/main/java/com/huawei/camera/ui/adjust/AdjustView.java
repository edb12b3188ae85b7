/*
 * One adjustable column: a vertical seek bar with a name label and a value label, inflated from a
 * layout resource. setAction fills in the labels and thumb and turns the action's 0–255 progress
 * into seek bar progress. User changes come back through the seek bar listener, which turns them
 * back to 0–255 and reports them with this view's index to AdjustViewAdapter. The seek bar's
 * Listener callback, onUpdateTextView, moves the value label and refreshes the spoken description.
 */
package com.huawei.camera.ui.adjust;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;

/**
 * Single adjust item with a vertical seek bar and labels.
 *
 */
public class AdjustView extends RelativeLayout
        implements VerticalSeekBar.Listener {

    private AdjustViewAdapter mAdjustViewAdapter;
    private TextView mAdjustValueLabelView;
    private TextView mAdjustLabelView;
    private VerticalSeekBar mAdjustSeekBar;
    /**
     * Position in the adapter, passed back with every progress change.
     */
    private int mIndex;
    private int mItemWidth;

    private Action mAction;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                        boolean fromUser) {
                    // Seek bar values are converted before they reach the adapter, so listeners
                    // always see the 0–255 parameter scale.
                    int adjustProgress = progressToBeautyMeParameterProgress(progress);

                    mAdjustViewAdapter.onProgressChanged(mIndex, adjustProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // do nothing.
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // do nothing.
                }
            };

    /**
    * {@code isLast} is {@code true} when this is the last view.
    **/
    public AdjustView(Context context, boolean isLast, int index) {
        super(context);

        mIndex = index;

        // Inflated without a parent and then given explicit layout params: one item width wide,
        // full height.
        ViewGroup container = (ViewGroup) inflate(context,
                2130903064, null);

        mItemWidth = AppUtil
                .getDimensionPixelSize(2131427394);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mItemWidth,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Every item except the last is pinned to the right edge of this layout.
        if (!isLast) {
        	layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        }
        container.setLayoutParams(layoutParams);
        
        addView(container);

        mAdjustValueLabelView = (TextView) container
                .findViewById(R.id.adjust_value);
        mAdjustLabelView = (TextView) container.findViewById(R.id.adjust_label);

        mAdjustSeekBar = (VerticalSeekBar) container
                .findViewById(R.id.adjust_seekbar);
        mAdjustSeekBar.setProgressStepNum(10);
        mAdjustSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mAdjustSeekBar.setListener(this);
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public void setAction(Action action, AdjustViewAdapter adjustViewAdapter) {
        mAction = action;
        mAdjustViewAdapter = adjustViewAdapter;

        mAdjustLabelView.setText(mAction.getNameRes());
        mAdjustLabelView.setSingleLine(true);
        mAdjustLabelView.setEllipsize(TextUtils.TruncateAt.END);
        setContentDescription(mAdjustLabelView.getText());

        mAdjustSeekBar.setThumb(this.getResources().getDrawable(
                mAction.getThumbRes()));
        // mAdjustViewAdapter is already set at this point, so if setProgress fires
        // onProgressChanged, the change has somewhere to go.
        mAdjustSeekBar.setProgress(beautyMeParameterProgressToProgress(action
                .getProgress()));

        invalidate();
    }

    /**
     * Maps from capture beauty me param progress to view beauty seek bar
     * progress.
     *
     * @param beautyMeParameterProgress capture beauty me param progress.
     *
     * @return view beauty seek bar progress.
     */
    private int beautyMeParameterProgressToProgress(int beautyMeParameterProgress) {

        // Values outside 0–255 are clamped first.
        int progress = beautyMeParameterProgress;
        if (beautyMeParameterProgress > 255) {
            progress = 255;
        }
        if (beautyMeParameterProgress < 0) {
            progress = 0;
        }

        // Scales 0–255 onto the seek bar's section and shifts it by the minimum: with a section of
        // 100 and a minimum of 0, 128 becomes round(50.2) = 50.
        progress = Math.round(mAdjustSeekBar.getProgressSection() * progress
                * 1.0f / 255.0f);
        progress += mAdjustSeekBar.getMinDefProgress();

        return progress;
    }

    /**
     * Maps from seek bar progress to parameter progress.
     *
     * @param progress seek bar progress.
     *
     * @return parameter progress.
     */
    private int progressToBeautyMeParameterProgress(int progress) {

        // Reverses the mapping without clamping: with a section of 100 and a minimum of 0, 50
        // becomes round(127.5) = 128, so 128 survives the round trip.
        progress = Math.round((progress - mAdjustSeekBar.getMinDefProgress())
                * 255 * 1.0f
                / mAdjustSeekBar.getProgressSection());

        return progress;
    }

    public void resume() {
        mAdjustSeekBar.mute();
    }

    @Override
    public void onUpdateTextView(boolean mute, boolean pressedDown, int textViewPosition) {
        // The shown value is the distance from the seek bar's minimum and can be negative.
        int adjustValue = mAdjustSeekBar.getProgress() - mAdjustSeekBar.getMinDefProgress();
        // Places the value label by the seek bar's height minus the position the seek bar reports.
        mAdjustValueLabelView.setTranslationY(mAdjustSeekBar.getHeight() - textViewPosition);
        mAdjustValueLabelView.setText("" + adjustValue);
        if (adjustValue >= 0) {
            setContentDescription("" + mAdjustLabelView.getText() + adjustValue
                    + "%");    
        } else {
            // For negative values the description puts the word Negative before the signed number.
            setContentDescription(mAdjustLabelView.getText() + "Negative"
                    + adjustValue + "%");
        }
        
    }
}
