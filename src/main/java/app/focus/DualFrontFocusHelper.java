/*
 * Sends tap positions to the front dual camera as touch regions in both the capture and preview
 * flows, and can clear that region back to zeros after a delay. bindMode must be called first to
 * supply the mode and compute dual-camera support. attach registers a listener for the
 * artistic_effect option, and detach unregisters it and cancels any pending reset. setFocusAt,
 * scheduleReset and cancelReset act only while dual-camera support and the artistic effect flag
 * are both true, and the listener keeps that flag in step with the option's value. The delayed
 * reset runs on the main looper.
 */
package app.focus;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;

import com.huawei.camera2.function.focus.RegionCalculator;
import app.ui.CaptureMetadataKeys;

/**
 * <br> CLASS DESCRIPTION: 前置双摄手动对焦逻辑
 */
public final class DualFrontFocusHelper
    {

    private static final String TAG = "DualFrontFocusHelper";

    /**
     * <br> CLASS DESCRIPTION: 美化listener
     */
    private MenuConfigurationService.MenuConfigurationListener menuListener = new
            MenuConfigurationService.MenuConfigurationListener()
            {
                @Override
                public void onConfigurationChanged(int operationType, @NonNull String key, @NonNull String value)
                {
                    if ("artistic_effect".equals(key))
                    {
                        //客制项值改变后直接更新当前值
                        boolean on = "on".equals(value);
                        if (!on)
                        {
                            // The cancel has to happen before artisticEffectOn is cleared below,
                            // because cancelReset removes the task only while the flag is still
                            // true; clearing first would leave a queued reset behind.
                            cancelReset();//取消前置复位焦点
                        }
                        artisticEffectOn = on;
                    }
                }

                @Override
                public void onStoredConfigurationChanged(int operationType, @NonNull String key, @NonNull String value)
                {

                }
            };
    /**
     * 美化客制项值
     */
    private boolean artisticEffectOn = false;

    /**
     * 是否支持双摄
     */
    private boolean dualCameraSupported = false;

    private Mode mode;

    private MenuConfigurationService menuService;

    public DualFrontFocusHelper(MenuConfigurationService menuService)
    {
        this.menuService = menuService;
    }

    /**
     * Bound to the main looper, so resetFocusTask runs on the main thread whichever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Runnable resetFocusTask = new Runnable()
    {
        @Override
        public void run()
        {
            resetFocus();
        }
    };

    /**
     * Writes a five-element all-zero region to the capture flow and the preview flow, then issues
     * a preview capture so the cleared region is applied at once; it returns early with a warning
     * if no mode has been bound.
     */
    private void resetFocus()
    {
        if (null == mode)
        {
            Log.warn(TAG, "mode is null, when reset focus");
            return;
        }

        // The array has the same layout as in setFocusAt: four rectangle edges followed by a
        // weight.
        int[] regionIn = new int[]{0, 0, 0, 0, 0};
        mode.getCaptureFlow().setParameter(CaptureMetadataKeys.frontDualTouchRegions, regionIn);

        //for preview
        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.frontDualTouchRegions, regionIn);
        // Without this capture the preview would keep using the old region until some other
        // request went out.
        mode.getPreviewFlow().capture(null);
    }

    /**
     * 前置双摄模式初始化时，向美化子项注册监听
     */
    public void attach()
    {
        if (null != menuService)
        {
            menuService.addMenuConfigurationListener(
                    menuListener,
                    new String[]{"artistic_effect"}
            );
        }

        // artisticEffectOn starts false and detach resets it to false, so this is true here only
        // if the listener has already set it since then.
        if (dualCameraSupported && artisticEffectOn)
        {
            resetFocus();
        }
    }

    /**
     * 当前置双摄模式销毁时，需要去除之前监听的美化子项
     */
    public void detach()
    {
        // Cancelling before the flag is cleared on the next line matters, since cancelReset does
        // nothing once artisticEffectOn is false.
        cancelReset();//取消前置复位焦点
        artisticEffectOn = false; //重置

        if (null != menuService)
        {
            //美化
            menuService.removeMenuConfigurationListener(menuListener, new String[]{"artistic_effect"});
        }
    }

    public void setFocusAt(@NonNull MotionEvent motionEvent)
    {
        if (dualCameraSupported && artisticEffectOn)
        {
            // The touch coordinates are truncated to whole view pixels.
            Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY()); //获取点击的坐标

            //获取touchEvent对应的区域
            RectRegion rectRegion = RegionCalculator.calculateTapRegion(point, 1.0F);
            if (null == mode)
            {
                Log.warn(TAG, "mode is null, when set focus");
                return;
            }

            // Region layout: left, top, right, bottom and the weight from RegionCalculator, the
            // same order that resetFocus zeroes.
            int[] regionIn = new int[]{rectRegion.getRect().left,
                    rectRegion.getRect().top,
                    rectRegion.getRect().right,
                    rectRegion.getRect().bottom,
                    rectRegion.getWeight()};
            mode.getCaptureFlow().setParameter(CaptureMetadataKeys.frontDualTouchRegions, regionIn);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.frontDualTouchRegions, regionIn);
            // The preview capture pushes the new region right away; the capture flow only stores
            // it.
            mode.getPreviewFlow().capture(null);

            Log.debug(TAG,
                    String.valueOf(rectRegion.getRect().left) + " "
                            + String.valueOf(rectRegion.getRect().top) + " "
                            + String.valueOf(rectRegion.getRect().right) + " "
                            + String.valueOf(rectRegion.getRect().bottom) + " "
                            + String.valueOf(rectRegion.getWeight())
            );
        }
    }

    public void scheduleReset()
    {
        if (dualCameraSupported && artisticEffectOn)
        {
            // The delay is 3 * 1000 = 3000 ms. Calling this again before the task runs queues a
            // second copy of the same runnable, and cancelReset removes every queued copy.
            handler.postDelayed(resetFocusTask, 3 * 1000);
        }
    }

    public void bindMode(@NonNull Mode mode, SilentCameraCharacteristics characteristics)
    {
        this.mode = mode;
        // The support flag is recomputed on every bind, so the checks in the other methods follow
        // the latest characteristics passed in.
        this.dualCameraSupported = CameraUtil.isDualCameraSupported(characteristics);
    }

    public void cancelReset()
    {
        if (dualCameraSupported && artisticEffectOn)
        {
            handler.removeCallbacks(resetFocusTask);
        }
    }
}
