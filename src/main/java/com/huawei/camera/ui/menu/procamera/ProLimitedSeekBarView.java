/*
 * Shows a single-line menu entry that holds an arc seek bar bound to its menu preference. initView
 * finds the seek bar and gives it the preference as its value provider, and each updateView asks
 * the bar to refresh its parameters, so updateView relies on initView having set mSeekBar.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.camera.LimitedSeekBarValueProvider;
import com.huawei.camera.ui.element.LimitedHwArcSeekBar;
import com.huawei.camera.ui.menu.AbstractMenuView;

public class ProLimitedSeekBarView extends AbstractMenuView {
    private static final String TAG = "CAMERA3_" + ProLimitedSeekBarView.class.getSimpleName();

    private LimitedHwArcSeekBar mSeekBar;

    public ProLimitedSeekBarView(Context context, MenuPreference menuParameter) {
        super(context, menuParameter);
    }

    @Override
    protected View inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.pro_menu_single_line_limit_seekbar_view, null);
    }

    @Override
    protected void updateView(View convertView, boolean needAnimation) {
        mSeekBar.updateParams();
    }

    @Override
    protected void initView(View convertView) {
        mSeekBar = (LimitedHwArcSeekBar) convertView.findViewById(R.id.limit_arc_seek_bar);
        // The preference must also implement LimitedSeekBarValueProvider; otherwise this cast
        // throws ClassCastException.
        mSeekBar.setArcSeekBarValueProvider((LimitedSeekBarValueProvider) mMenuParameter);
    }
}
