/*
 * Shows a titled slider with begin, middle and end labels, and turns its integer progress into
 * stepped float values. init sets the range and starting value, mapping each unit of value to 100
 * progress units, and keeps currentValue as the snapped offset from valueBegin. onProgressChanged
 * updates that offset while the thumb moves, and onStopTrackingTouch snaps the thumb to it and
 * reports valueBegin plus the offset to the listener. setCurrentValue moves the thumb from code
 * and reports the given value with the user flag false. A touch listener keeps parent views from
 * intercepting drags, and init must run before setCurrentValue so that valueBegin and valueStep
 * are set.
 */
package com.huawei.camera2.ui.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

/**
 * 自定义滑动条控制
 */
public class SeekBarMenuItem extends LinearLayout {
    private static final String REVERSE_MARK = "";
    private static final String TAG = "SeekBarMenuItem";
    /**
     * Progress units per one unit of value, so a range of 0 to 10 becomes a seek bar max of 1000.
     */
    private static final int SEEK_BAR_PROGRESS_TO_VALUE = 100;

    private OnValueChangeListener listener;
    /**
     * Holds the offset from valueBegin, snapped to valueStep, not the absolute value.
     */
    private float currentValue;
    private int valueBegin;
    private float valueStep;

    private SeekBar seekBar;
    private TextView tvTitle;
    private TextView tvValueBeginText;
    private TextView tvValueMiddleText;
    private TextView tvValueEndText;
    private final LayoutInflater inflater;
    private LinearLayout layoutMenuItem;
    private ViewGroup seekBarLayout;

    public SeekBarMenuItem(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        setOrientation(LinearLayout.VERTICAL);//设置布局方向
        initViews();
    }
    /**
     *获取滑动条的内容描述
     */
    private String getSeekBarContentDescription(float progress) {
        // Joins the title, the localized description word and the value cast to int for
        // accessibility, so 2.5 is read as 2.
        StringBuilder seekBarDescBuilder = new StringBuilder(16);//滑动条描述创建
        seekBarDescBuilder.append(tvTitle.getText())
                .append(" ")
                .append(getContext().getString(R.string.seek_bar_description))
                .append(" ")
                .append((int) progress);
        return seekBarDescBuilder.toString();//返回滑动描述
    }
    /**
     * 初始化自定义滑动条子控件
     */
    private void initViews() {
        // Inflate menu item layout.
        View view = inflater.inflate(R.layout.seek_bar_menu_item, this);
        // Inflating with this as root returns this view, so layoutMenuItem is this item itself and
        // the lookups below search its children.
        if (view instanceof LinearLayout) {
            layoutMenuItem = (LinearLayout) view;
        }

        // Initialize views.
        tvTitle = layoutMenuItem.findViewById(R.id.tv_item_title);
        tvValueBeginText = layoutMenuItem.findViewById(R.id.tv_left_text);
        tvValueMiddleText = layoutMenuItem.findViewById(R.id.tv_middle_text);
        tvValueEndText = layoutMenuItem.findViewById(R.id.tv_right_text);
        seekBar = layoutMenuItem.findViewById(R.id.seek_bar_bar);
        seekBarLayout = layoutMenuItem.findViewById(R.id.seek_bar_layout);
        /*
         * prevent parent widget to handle touch event
         */
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(@NonNull final View arg0, @NonNull final MotionEvent arg1) {
                if (arg1.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    Log.debug(TAG, "seekBar ACTION_DOWN");
                    seekBar.requestFocus();//获取seekBar的焦点
                    // On press, the parent is told not to intercept, so a scrolling container does
                    // not take over the drag; on release, interception is allowed again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (arg1.getActionMasked() == MotionEvent.ACTION_UP) {
                    Log.debug(TAG, "seekBar ACTION_UP");
                    seekBar.clearFocus();//释放seekBar的焦点
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    Log.debug(TAG, "event action masked is " + arg1.getActionMasked());
                }
                // Returning false leaves the event to the seek bar's own handling, so dragging
                // still moves the thumb.
                return false;
            }
        });

    }
    /**
     * 进度百分比转变成当前值
     */
    private float progress2Value(int value) {
        // Divides progress by 100 to get a value, divides that by the step and adds 0.5 before
        // truncating, which rounds to the nearest step for non-negative progress; progress 130
        // with step 0.5 gives 1.3 / 0.5 + 0.5 = 3.1, truncated to 3, and 3 times 0.5 is 1.5.
        return valueStep * (int) ((float) value / SEEK_BAR_PROGRESS_TO_VALUE / valueStep + 0.5f);
    }
    /**
     * 当前值转变成当前百分比
     */
    private int value2Progress(float value){
        // Truncates toward zero, so 1.5 gives 150; the result serves both as the max and as a
        // progress.
        return (int)(value * SEEK_BAR_PROGRESS_TO_VALUE);
    }
    /**
     * Initializes the item with the range given as its two ends.
     *
     * @param title the item title
     * @param valueBegin the smallest value
     * @param valueEnd the largest value
     * @param valueStep the step of the slider
     * @param currentValue the value shown first
     * @param listener told of value changes
     */
    public void init(String title, int valueBegin, int valueEnd, final float valueStep,
                     float currentValue, OnValueChangeListener listener) {
        init(title, new int[] {valueBegin, valueEnd}, valueStep, currentValue, listener);
    }

    /**
     * 滑动条菜单子项初始化
     */
    public void init(String title, int[] valueRange, final float valueStep,
                     float currentValue, OnValueChangeListener listener) {
        this.listener = listener;
    	// Initialize the UI elements
        tvTitle.setText(title);
        int valueBegin = valueRange[0];//取最小值
        String begin = LocalizeUtil.getLocalizeNumber(valueBegin);
        if (LocalizeUtil.isArabic()) {//阿拉伯需要单独设置格式
            begin = REVERSE_MARK + begin;
        }
        String range0 = begin;
        tvValueBeginText.setText(range0);
        int valueEnd = valueRange[1];//取最大值
        // The middle label is the mean cast to int, which truncates toward zero, so 0 and 5 show
        // 2, and -5 and 0 show -2.
        tvValueMiddleText.setText(LocalizeUtil.getLocalizeNumber((int) ((valueBegin + valueEnd) * 0.5f)));//显示中间值，中间值为（最大值+最小值）/2
        tvValueEndText.setText(LocalizeUtil.getLocalizeNumber(valueEnd));//最大值
        this.valueStep = valueStep;//设置步长
        this.valueBegin = valueBegin;//最小值

        // The seek bar range starts at zero, so both max and progress are stored relative to
        // valueBegin; a range of 10 to 20 with current value 15 gives max 1000 and progress 500.
        seekBar.setMax(value2Progress(valueEnd - valueBegin));//最大设置为最大值-最小值
        seekBar.setProgress(value2Progress(currentValue - valueBegin));//通过当前值设置滑动条当前长度，当前值-最小值
        // Reads the progress back and snaps it to the step, so the stored offset always lies on a
        // step even if the given value did not.
        this.currentValue = progress2Value(seekBar.getProgress());

        layoutMenuItem.setContentDescription(title);//布局描述设置为标题
        // Here the absolute currentValue parameter is described, while later updates add
        // valueBegin back to the stored offset.
        seekBarLayout.setContentDescription(getSeekBarContentDescription(currentValue));//进图条显示当前值
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
                // Runs for both code and user changes, so the offset follows whatever the thumb
                // shows.
                SeekBarMenuItem.this.currentValue = progress2Value(progress);//通过进图进行位置重设，进图获取当前位置进行设置
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                Log.debug(TAG, "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(@NonNull final SeekBar seekBar) {
                float value = SeekBarMenuItem.this.currentValue;
                Log.debug(TAG, "onStopTrackingTouch value: " + value
                        + " progress: " + value2Progress(value));
                // Snaps the thumb to the stepped offset; the resulting onProgressChanged maps back
                // to the same offset, so the value stays put.
                seekBar.setProgress(value2Progress(SeekBarMenuItem.this.currentValue));//设置进度条当前值
                seekBarLayout.setContentDescription(getSeekBarContentDescription(
                        SeekBarMenuItem.this.valueBegin + SeekBarMenuItem.this.currentValue));
                if (SeekBarMenuItem.this.listener != null) {
                    // The listener gets the absolute value with the user flag true.
                    SeekBarMenuItem.this.listener.onValueChanged(
                            SeekBarMenuItem.this.valueBegin + SeekBarMenuItem.this.currentValue, true);
                }
            }
        });
    }

    /**
     * 设置滑动条当前值
     */
    public void setCurrentValue(float currentValue) {
        // When the progress changes, onProgressChanged updates the stored offset; the listener
        // then gets the value exactly as given, not snapped, with the flag false.
        seekBar.setProgress(value2Progress(currentValue - valueBegin));
        if (listener != null) {
            listener.onValueChanged(currentValue, false);
        }
    }
    /**
     * 滑动条值变化监听
     */
    public interface OnValueChangeListener {
        /**
         * 监听
         */
        void onValueChanged(float newValue, boolean isFromUserSelect);
    }

}
