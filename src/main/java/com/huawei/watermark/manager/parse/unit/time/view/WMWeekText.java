package com.huawei.watermark.manager.parse.unit.time.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.huawei.watermark.manager.parse.WMElement;
import com.huawei.watermark.manager.parse.WMText;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Util;

import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

/**
 * WMWeekText is a watermark text that formats a date into its day of month
 */
public class WMWeekText extends WMText {
    protected String mDayValue;

    protected int mYearValue;

    protected int mMonthValue;

    protected int mWeekValue;

    protected int mWeekDayValue;

    protected TextView mTextView;

    /**
     * constructor method for WMWeekText overwrite the WMText
     *
     * @param parser definition for watermark xml parser
     */
    public WMWeekText(XmlPullParser parser) {
        super(parser);
    }

    @Override
    public void initBaseLogicData(Context context, WMElement.LogicDelegate logicDelegate) {
        super.initBaseLogicData(context, logicDelegate);
        consLogicValue();
    }

    @Override
    public void decoratorText(TextView textView) {
        // The view is kept so that refreshView can update it later. refreshView and getView depend
        // on this call having run first.
        mTextView = textView;
        Util.setLKTypeFace(textView.getContext(), textView);
        textView.setText(mDayValue);
    }

    /**
     * Runs once the base logic data is initialised, so mDayValue starts from whatever the date
     * fields hold at that point.
     */
    private void consLogicValue() {
        consRealDayInMonthValue();
    }

    /**
     * The month is zero-based as in Calendar, so 0 is January. Subclasses override this to turn
     * the same date fields into a different text.
     */
    protected void consRealDayInMonthValue() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYearValue);
        calendar.set(Calendar.MONTH, mMonthValue);
        calendar.set(Calendar.WEEK_OF_MONTH, mWeekValue);
        calendar.set(Calendar.DAY_OF_WEEK, mWeekDayValue);
        mDayValue = LocalizeUtil.getLocalizeNumber(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * reset the yearValue
     *
     * @param yearvalue year int value
     */
    public void setYearData(int yearvalue) {
        mYearValue = yearvalue;
    }

    /**
     * reset the monthValue
     *
     * @param monthValue month int value
     */
    public void setMonthData(int monthValue) {
        mMonthValue = monthValue;
    }

    /**
     * reset the weekValue
     *
     * @param weekValue week of month int value
     */
    public void setWeekData(int weekValue) {
        mWeekValue = weekValue;
    }

    /**
     * reset the weekDayValue
     *
     * @param weekDayValue day of week int value
     */
    public void setWeekDayData(int weekDayValue) {
        mWeekDayValue = weekDayValue;
    }

    /**
     * recompute the displayed day value
     */
    public void refreshData() {
        // Only recomputes the text. Call refreshView afterwards to show it.
        consRealDayInMonthValue();
    }

    /**
     * show the current day value in the view
     */
    public void refreshView() {
        // This needs decoratorText to have stored mTextView first.
        mTextView.setText(mDayValue);
    }

    /**
     * get the decorated view
     *
     * @return View
     */
    @Override
    public View getView() {
        return mTextView;
    }
}
