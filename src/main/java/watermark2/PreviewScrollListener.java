/*
 * Keeps the category tabs of a watermark preview list in step with scrolling. On each scroll it
 * reapplies the view's orientation and records the first visible item. It then builds running item
 * totals per tab from the view's tab map and moves the tab strip to the group holding the first
 * visible item, or to the last tab at the end of the list. It reads and writes state on the
 * preview view, and startItemList is rebuilt on every scroll.
 */
package watermark2;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.himie.vision.watermark.views.WmPreviewView;

import java.util.List;

/**
 * 预览模板的滑动监听,及自动选择预览模板的类别切换
 *
 */
public final class PreviewScrollListener extends RecyclerView.OnScrollListener
{
    public final WmPreviewView previewView;


    public PreviewScrollListener(WmPreviewView previewView)
    {
        this.previewView = previewView;
    }

    /** {@inheritDoc} */
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        previewView.setOrientation(previewView.orientation, false);

        //获取当前屏幕显示的某项的position
        int position = 0;
        // If nothing is visible this is -1 (RecyclerView.NO_POSITION), and the loop below then
        // returns without moving the tab.
        previewView.currentRecPosition = previewView.layoutManager.findFirstVisibleItemPosition();
        position = previewView.currentRecPosition;

        int lastItemPosition = previewView.layoutManager.findLastCompletelyVisibleItemPosition();

        // With no groups there is nothing to match, so the tab stays where it is.
        if (previewView.tabIndexMap.size() == 0)
        {
            return;
        }

        //构造数组保存每组最后一项的索引头部
        int[] indexCount = new int[previewView.tabKeyList.size()];

        //统计每组的累计项数
        previewView.startItemList.clear();
        for (int i = 0; i < previewView.tabKeyList.size(); i++)
        {
            //当对应的key中没有模板资源时
            if (previewView.tabIndexMap.get(previewView.tabKeyList.get(i)) == null
                    || ((List) previewView.tabIndexMap.get(previewView.tabKeyList.get(i))).isEmpty())
            {
                // An empty group repeats the previous total and is left out of startItemList, so
                // counts 3, 0, 2 give totals 3, 3, 5 and startItemList [3, 5].
                indexCount[i] = i > 0 ? indexCount[i - 1] : 0;
                continue;
            }
            int itemCount = ((List) previewView.tabIndexMap.get(previewView.tabKeyList.get(i))).size();
            if (i <= 0)
            {
                indexCount[i] = itemCount;
            }
            else
            {
                indexCount[i] = indexCount[i - 1] + itemCount;
            }
            previewView.startItemList.add(indexCount[i]);
        }
        //判断滑到末尾，tab移到末尾
        if (lastItemPosition + 1 == indexCount[indexCount.length - 1])
        {
            previewView.tabLayout.setScrollPosition(indexCount.length - 1, 0.0F, true, true);
            return;
        }
        //根据当前的位置（头部），判断在哪个组内（选中对应的tab）
        for (int i = 0; i < indexCount.length; i++)
        {
            if (position < 0)
            {
                return;
            }
            // The first total above position marks the group: with totals 3, 3, 5, position 3
            // selects tab 2 and skips the empty group.
            if (position < indexCount[i])
            {
                previewView.tabLayout.setScrollPosition(i, 0.0F, true, true);
                return;
            }
        }
    }

}
