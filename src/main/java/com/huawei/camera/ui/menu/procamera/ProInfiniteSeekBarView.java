/*
 * Pro menu entry that hosts an infinite arc seek bar and feeds it from this menu's parameter.
 * initView binds the seek bar to the parameter, and updateView calls the seek bar's updateParams.
 * initView must therefore run before updateView, because updateView uses mSeekBar.
 */
package com.huawei.camera.ui.menu.procamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.camera.InfiniteSeekBarValueProvider;
import com.huawei.camera.ui.element.InfiniteHwArcSeekBar;
import com.huawei.camera.ui.menu.AbstractMenuView;

public class ProInfiniteSeekBarView extends AbstractMenuView {

    private static final String TAG = "CAMERA3_" + ProInfiniteSeekBarView.class.getSimpleName();
    private InfiniteHwArcSeekBar mSeekBar;

    public ProInfiniteSeekBarView(Context context, MenuPreference menuPreference) {
        super(context, menuPreference);
    }

    @Override
    protected View inflate(Context context) {
        return LayoutInflater.from(context).inflate(
                R.layout.menu_layout_pro_seekbar, null);
    }

    @Override
    protected void updateView(View view, boolean fullUpdate) {
        mSeekBar.updateParams();
    }

    @Override
    protected void initView(View view) {
        mSeekBar = (InfiniteHwArcSeekBar) view.findViewById(R.id.seekbar);
        // The menu parameter must implement InfiniteSeekBarValueProvider, or this cast throws.
        InfiniteSeekBarValueProvider seekbarParameter = (InfiniteSeekBarValueProvider) mMenuParameter;
        mSeekBar.setArcSeekBarValueProvider(seekbarParameter);
    }
}
