package app.mode22;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

/**
 * View 附加/移动工具类，用于管理 View 在容器之间的迁移
 *
 * <p>提供将 View 移动到 Activity 中指定视图或另一个 View 父容器的静态方法。
 * 核心操纵针对 Android 视图层级（父容器操作），无 Mode 业务依赖。</p>
 */
public final class ViewAttachUtil {

    /**
     * 将一个 View 从其现有父容器移动到指定目标 Activity 中的另一个视图之下。
     *
     * <p>该方法会：</p>
     * <ul>
     *   <li>在 Activity 中按 ID 查找目标视图；</li>
     *   <li>验证目标是一个 {@link ViewGroup}；</li>
     *   <li>如果 {@code view} 已有父容器，则将其移除；</li>
     *   <li>再使用提供的 {@link ViewGroup.LayoutParams} 将 {@code view} 添加到目标父容器中。</li>
     * </ul>
     *
     * @param activity      宿主 {@link Activity}，不能为 {@code null}
     * @param view          需要移动或附加的 {@link View}
     * @param layoutParams  添加到目标父容器时使用的布局参数
     * @param targetViewId  目标 ViewGroup 的资源 ID，添加的新的 view 将被添加到这个id之下
     * @return 如果视图被成功附加返回 {@code true}，否则返回 {@code false}
     *         （例如传入了 null 参数，或该 ID 对应的 View 不是 {@link ViewGroup}）
     */
    public static boolean attachViewToActivity(@NonNull Activity activity, View view, ViewGroup.LayoutParams layoutParams, int targetViewId) {
        View targetView = activity.findViewById(targetViewId);
        // A missing id or a non-ViewGroup target leaves the view where it was and returns false.
        if ((view != null) && (targetView instanceof ViewGroup)) {
            ViewParent oldParent = view.getParent();
            // A view can have only one parent; addView throws IllegalStateException if it is still
            // attached.
            if (oldParent instanceof ViewGroup) {
                /* 将这个view从原来的父view中移除 */
                ((ViewGroup) oldParent).removeView(view);
            }
            /* 将这个view添加到目标view之下 */
            ((ViewGroup) targetView).addView(view, layoutParams);
            return true;
        }
        Log.w("h", "null view, target is " + targetView + ", source is " + view);
        return false;
    }

    /**
     * 将一个 View 移动到目标 View 的父 ViewGroup 中，使用目标 View 的布局参数。
     *
     * @param view       需要移动的 View
     * @param targetView 参考 View，其父 ViewGroup 将被用作新的父容器
     * @return 如果参数合法并完成移动返回 {@code true}，否则返回 {@code false}
     */
    public static boolean moveViewToParentOf(View view, View targetView) {
        if ((view != null) && (targetView != null)) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
            // If the target has no ViewGroup parent the view ends up detached but true is still
            // returned.
            ViewParent parent = targetView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup moreRoot = (ViewGroup) parent;
                // The target's LayoutParams object is passed in, so both views hold the same
                // instance rather than a copy.
                moreRoot.addView(view, targetView.getLayoutParams());
            }
            return true;
        }
        Log.w("h", "null view, target is " + targetView + ", source is " + view);
        return false;
    }
}
