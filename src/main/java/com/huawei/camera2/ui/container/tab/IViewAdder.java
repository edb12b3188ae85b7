package com.huawei.camera2.ui.container.tab;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Interface IViewAdder
 */
public interface IViewAdder {
    /**
     * 添加view
     *
     * @param view         新view
     * @param layoutParams 参数
     */
    void addNewView(View view, RelativeLayout.LayoutParams layoutParams);
}
