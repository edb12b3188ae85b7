/*
 * Lays out the mode-editing grid: static page geometry (rows, columns, items per page), padding of
 * mode and more-menu lists with empty items, and page and position arithmetic. The row, column,
 * items-per-page and empty-count values are shared static state. The row and column setters and
 * the padding calls therefore affect every later page calculation, and getTotalPageNum depends on
 * the empty count left by the last getEmptySizeFromItems call.
 */
package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;
import com.huawei.camera2.ui.container.modeswitch.view.more.MoreMenuItem;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * mode custom utils
 */
public class ModeCustomUtils {
    public static final String TAG = "ModeCustom";
    public static final int FIRST_PAGE = 0;
    public static final int SECOND_PAGE = 1;
    public static final double IMAGE_ALPHA = 0.4;
    public static final int NONE = -1;
    public static final long TOTAL_DURATION = 1 * 1000;
    public static final int RTL_LEFT = 1;
    public static final int RTL_RIGHT = 2;
    public static final int NORMAL_LEFT = 3;
    public static final int NORMAL_RIGHT = 4;
    public static final int INVALID_INDEX = -1;
    public static final int ENTER_TYPE_DEFAULT = 0;
    public static final int ENTER_TYPE_LONG_CLICK = 1;
    public static final int ENTER_TYPE_BUTTON = 2;
    public static final int NUM_3 = 3;
    public static final int COLUMNS = 3;
    private static final int COLUMNS_IN_RECYCLER_VIEW = 5;
    /**
     * Mutable grid shape shared by every caller; set to 5 rows by 3 columns at class load and
     * changed by the set methods.
     */
    private static int columnsInRecyclerview;          //列数
    private static int rowsInRecyclerview;            //行数
    private static int onePageItemNum;             //一页的最大数量
    private static final int ROWS_IN_RECYCLER_VIEW = 2;    // 上面的recyclerview行数
    private static final int ROWS_SHORT = 4;
    private static final int ROWS_HEIGHT = 5;
    private static final String MORE_MODE_USED = "more_mode_used";
    private static final int MORE_MODE_USED_ON = 1;
    /**
     * Empty-slot count from the last getEmptySizeFromItems call, used by getTotalPageNum to skip
     * padding.
     */
    private static int emptyNum;   //补空个数

    private ModeCustomUtils() {
    }

    static {  //设置一般行列
        // The default is the tall grid, 5 rows by 3 columns, which gives 15 items per page.
        rowsInRecyclerview = ROWS_HEIGHT;
        columnsInRecyclerview = COLUMNS;
        onePageItemNum = rowsInRecyclerview * columnsInRecyclerview;
    }

    public static void activeMoreModeUsed(Context context) {
        if (null == context) {
            return;
        }
        // An IllegalArgumentException replaces this message with its own details; any other
        // exception is logged with this default message.
        String errorMessage = "Settings not found exception";
        try {
            Settings.System.putInt(context.getContentResolver(), MORE_MODE_USED, MORE_MODE_USED_ON);
            return;
        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = "activeMoreModeUsed: IllegalArgumentException"
                    + CameraUtil.getExceptionMessage(illegalArgumentException);
        } catch (Exception exception) {
            // do nothing
        }
        Log.error(TAG, errorMessage);
    }

    private static <E> void addEmptyItem(List<E> dragMenuInfo, int remain, int dragSize, List<E> ctrlTags) {
        // Beyond the first page, the inserts go onto the second page, which starts at one page's
        // item count.
        int movableOffset = dragSize > getPageItemNum() ?  getPageItemNum() : 0;
        for (int i = 1; i < getRows(); i++) {
            //遍历行
            if (i == remain) {
                //可拖动的行数
                int movableRows = getRows() - remain;
                int count = getCols() * movableRows;
                for (int j = 0; j < count; j++) {
                    dragMenuInfo.add(j + movableOffset, ctrlTags.remove(0));//可以额外移动的位置补足空位
                }
            }
        }
    }

    /**
     * 更新管控和调整顺序之后调整两部分中空位的位置
     *
     * @param isEdit      是否touch mode menu
     * @param newTotalTag 全量标签List
     */
    public static void adjustPosition(boolean isEdit, List<ModeInfo> newTotalTag) {
        if (isEdit || newTotalTag == null) {
            return;
        }
        for (Iterator<ModeInfo> iterator = newTotalTag.iterator(); iterator.hasNext(); ) {
            ModeInfo modeInfo = iterator.next();
            // Items that cannot move are dropped first, so only movable modes are counted and
            // padded.
            if (!modeInfo.isCanMove()) {
                iterator.remove();
            }
        }
        int items = newTotalTag.size();
        //末页已占用行数
        int remain = (int) Math.ceil((double) (items % getPageItemNum()) / (double) getCols());
        //补充的空位
        List<ModeInfo> ctrlTagList = getEmptyInfos(getEmptySizeFromItems(items));
        addEmptyItem(newTotalTag, remain, items, ctrlTagList);
        // Whatever addEmptyItem did not take from the padding list is appended at the end, so the
        // list grows to a whole number of pages.
        newTotalTag.addAll(ctrlTagList);
    }

    public static void adjustPositionForMoreMenu(@NonNull List<MoreMenuItem> moreMenuInfos) {
        for (Iterator<MoreMenuItem> iterator = moreMenuInfos.iterator(); iterator.hasNext(); ) {
            MoreMenuItem menuItem = iterator.next();
            // Earlier padding is stripped first, so repeated calls do not pile up empty items.
            if (menuItem.isEmptyItem()) {
                iterator.remove();
            }
        }
        int moreMenuCount = moreMenuInfos.size();
        int remain = (int) Math.ceil((double) (moreMenuCount % getPageItemNum()) / (double) getCols());
        List<MoreMenuItem> list = getEmptyMoreMenuInfos(getEmptySizeFromItems(moreMenuCount));
        addEmptyItem(moreMenuInfos, remain, moreMenuCount, list);
        moreMenuInfos.addAll(list);
    }

    /**
     * 获取已存储的修改之后的具体位置
     *
     * @param originPos       原始位置
     * @param itemCount       listSize
     * @return 期望位置
     */
    public static int countRealPosition(int originPos, int itemCount, boolean shouldReturnRawPosition) {
        if (shouldReturnRawPosition) {
            return originPos;
        }
        // 1、计算标签当前所在的页
        int page = originPos / getPageItemNum();
        // 2、页内行列转置
        int offset = originPos - page * getPageItemNum();
        int row = offset % ModeCustomUtils.rowsInRecyclerview;
        int col = offset / ModeCustomUtils.rowsInRecyclerview;
        int realPageOffset = row * getCols() + col + page * getPageItemNum();
        // A mapped slot past the end of the list falls back to the original position.
        if (realPageOffset >= itemCount) { // 预防已经移动到末尾了
            return originPos;
        } else {
            return realPageOffset;
        }
    }

    public static int getCols() {
        return columnsInRecyclerview;
    }

    private static int getDirectionOfSide(boolean left) {
        if (AppUtil.isLayoutDirectionRtl()) {
            return (left) ? RTL_LEFT : RTL_RIGHT;
        } else {
            return (left) ? NORMAL_LEFT : NORMAL_RIGHT;
        }
    }

    /**
     * 获取空信息
     *
     * @param emptySize size
     * @return list
     */
    public static List<ModeInfo> getEmptyInfos(int emptySize) {
        List<ModeInfo> ctrlTagList = new ArrayList<>(10);
        //拖动区域空位弥补
        ModeInfo emptyInfo = new ModeInfo("", "", 0);
        emptyInfo.setCanDrag(false);
        emptyInfo.setCanMove(false);
        emptyInfo.setCanChanRecycler(false);
        for (int i = 0; i < emptySize; i++) {
            ctrlTagList.add(emptyInfo);
        }
        return ctrlTagList;
    }

    /**
     * 获取空信息
     *
     * @param emptySize size
     * @return list
     */
    public static List<MoreMenuItem> getEmptyMoreMenuInfos(int emptySize) {
        List<MoreMenuItem> ctrlTagList = new ArrayList<>(10);
        //拖动区域空位弥补
        MoreMenuItem emptyInfo=new MoreMenuItem("", null);
        emptyInfo.setEmpty(true);
        for (int i = 0; i < emptySize; i++) {
            ctrlTagList.add(emptyInfo);
        }
        return ctrlTagList;

    }

    public static int getEmptyNum() {
        return emptyNum;
    }

    /**
     * 根据模式列表中元素个数获取应该补全空位个数
     * 刚好整页就不补
     * @param items size
     * @return size
     */
    public static int getEmptySizeFromItems(int items) {
        // For example, on a 15-item page: 20 items need 10 empties, 30 items need 0, and 0 items
        // need a full page of 15. This reads the cached page size, which setAltaRowsInRecyclerview
        // does not refresh.
        int result = onePageItemNum - items % onePageItemNum;
        if (items != 0 && result == onePageItemNum) {
            //需要添加的空白个数
            result = 0;
        }
        setEmptyNum(result);// 根据模式列表中元素个数获取应该补全空位个数
        return result;
    }

    /**
     * 根据目标滑动的方向，计算出滑动后最终所在的边缘视图目标页码
     *
     * @param left    方向
     * @param current 当前页码
     * @return 新的页码
     */
    public static int getNextPageIndex(boolean left, int current) {
        int direction = getDirectionOfSide(left);
        // Only two pages are handled: from the first page, moving forward, right in left-to-right
        // or left in right-to-left, goes to page 1. From any other page, moving back goes one page
        // down. The other direction gives NONE.
        if (current == FIRST_PAGE) {
            return ((direction == NORMAL_RIGHT) || (direction == RTL_LEFT)) ? current + 1 : NONE;
        } else {
            return ((direction == NORMAL_LEFT) || (direction == RTL_RIGHT)) ? current - 1 : NONE;
        }
    }

    public static int getPageItemNum() {
        // The page size is recalculated on each call, so changes to the rows or columns are picked
        // up here.
        onePageItemNum = rowsInRecyclerview * columnsInRecyclerview;
        return onePageItemNum;
    }

    public static int getRows() {
        return rowsInRecyclerview;
    }

    /**
     * 得到总页数
     *
     * @param adapter 需要操作的Adapter
     * @return 总页数
     */
    public static int getTotalPageNum(ModeEditPageAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        // 当前模式编辑列表件数取完总页数
        int callSize = adapter.getItemCount();
        //非空个数
        int nonEmptyNum = callSize - getEmptyNum();
        return (int) Math.ceil((double) nonEmptyNum / (double) getPageItemNum());
    }

    public static boolean isHigherRecyclerview() {
        return Objects.equals(rowsInRecyclerview, ROWS_HEIGHT);
    }

    /**
     * 判断是否需要边缘视图
     *
     * @param left    方向
     * @param current 当前页码
     * @return 是否
     */
    public static boolean isNeedSlideEage(boolean left, int current) {
        int direction = getDirectionOfSide(left);
        if (current == FIRST_PAGE) {
            // The answer matches getNextPageIndex: true exactly when that method would move to
            // another page instead of returning NONE.
            return (direction == RTL_LEFT) || (direction == NORMAL_RIGHT);
        } else {
            return (direction == RTL_RIGHT) || (direction == NORMAL_LEFT);
        }
    }

    public static boolean isPad() {
        return LandscapeUtil.isMainViewRotate90Acw();
    }

    public static void setAltaRowsInRecyclerview(UiType uiType) {
        // Switches to a 2-row, 5-column grid only for ALT_FOLD. The cached page size is not
        // updated until getPageItemNum runs.
        if (uiType == UiType.ALT_FOLD) {
            rowsInRecyclerview = 2;//上面的recyclerview行数
            columnsInRecyclerview = 5;//上面的recyclerview列数
        }
    }

    public static void  setEmptyNum(int size) {
        emptyNum = size;
    }

    /**
     * 设置行列
     *
     * @param highRecyclerView 默认横屏行列
     */
    public static void setRowsInRecyclerview(boolean highRecyclerView) {
        // Rows are 5 or 4 depending on the flag, the column count is always 3, and the cached page
        // size is updated here.
        rowsInRecyclerview = highRecyclerView ? ROWS_HEIGHT : ROWS_SHORT;          //行数
        columnsInRecyclerview = NUM_3;                       //列数
        onePageItemNum = columnsInRecyclerview * rowsInRecyclerview;
    }
}
