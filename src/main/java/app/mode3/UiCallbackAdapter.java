/*
 * Adapts one held object to three callbacks: lens flip animation progress, thumbnail delivery and
 * mode exit. Each callback casts the same target to a different type, so only the callback
 * matching the target's real type can run, and the others throw ClassCastException.
 */
package app.mode3;

import app.activity.ThumbnailController2;

import android.animation.Animator;
import android.graphics.Bitmap;

import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.function.thumbnail.UpdateLastThumbnailTask;
import com.huawei.camera2.ui.page.blur.BlurViewAnimUtil;
import com.huawei.camera2.ui.page.blur.LensFlipAnim;

/**
 * UI回调适配器：
 *
 * 将镜头翻转动画、缩略图更新及退出模式的回调转发给所持有的目标对象
 *
 */
public final class UiCallbackAdapter
implements ModeIndicatorService.ExitModeRunnable, LensFlipAnim.FlipAnimListener,
    UpdateLastThumbnailTask.OnThumbnailCallback {

    /**
     * The object every callback casts; its runtime type decides which of the three interfaces may
     * be used.
     */
    public final Object target;

    public UiCallbackAdapter(Object object) {
        target = object;
    }

    /**
     * Passes the animation type, progress and animator on unchanged.
     */
    @Override
    public final void handle(LensFlipAnim.AnimType animType, LensFlipAnim.AnimProgress animMode, Animator animator) {
        ((BlurViewAnimUtil) target).handleFlipAnimProgress(animType, animMode, animator);
    }

    /**
     * 缩略图更新回调实现：
     *
     * 当底层缩略图更新任务完成后，调用此方法将最新的缩略图Bitmap传递给上层界面
     *
     * @param bitmap 更新后的缩略图Bitmap对象，可用于显示或进一步处理
     */
    @Override
    public final void onThumbnail(Bitmap bitmap) {
        // Calls a static method that takes the controller as an argument.
        ThumbnailController2.onStartupBitmap((ThumbnailController2) target, bitmap);
    }

    /**
     * 退出模式回调，交由ModePluginWrap处理
     *
     * @return boolean 处理结果
     * @see ModeIndicatorService.ExitModeRunnable#run()
     */
    @Override
    public final boolean run() {
        // The handler's boolean is returned to the exit-mode service as-is.
        return ModePluginWrap.handleBackPressed((ModePluginWrap) target);
    }
}
