package watermark2;

import com.google.android.material.tabs.TabLayout;
import com.huawei.himie.vision.watermark.views.WmPreviewView;
import com.huawei.secure.android.common.util.LogsUtil;

/**
 * tab selection listener of the watermark template preview
 *
 */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener
{

    public final WmPreviewView previewView;


    public TabSelectedListener(WmPreviewView previewView)
    {
        this.previewView = previewView;
    }

    /**
     * Called when a tab enters the selected state.
     *
     * @param tab The tab that was selected
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        LogsUtil.d("WM_WmPreviewView", "onTabSelected:" + tab.getPosition());
        WmPreviewView.changeTabOnSelect(previewView, tab);
    }

    /**
     * Called when a tab exits the selected state.
     *
     * @param tab The tab that was unselected
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab)
    {
        // Unselecting only logs; all changes happen through the newly selected tab.
        LogsUtil.d("WM_WmPreviewView", "onTabUnselected");
    }

    // 重新选择tab时候的回调
    /**
     *  Called when tab is reselected.
     *
     * @param tab The tab that was reselected.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {
        LogsUtil.d("WM_WmPreviewView", "onTabReselected:" + tab.getPosition());
        // Reselection runs the same handler as selection, so tapping the already selected tab
        // again repeats the tab change.
        WmPreviewView.changeTabOnSelect(previewView, tab);
    }

}
