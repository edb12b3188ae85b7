/*
 * Counts down with the platform CountDownTimer, showing the remaining seconds as a SUPER_NIGHT
 * centre tip on each tick and hiding it on finish or cancel. In screen-read mode it also plays a
 * sound about once per whole second passed, with soundCount holding the sounds still due.
 */
package com.huawei.camera2.modebase;

import android.content.Context;
import android.os.CountDownTimer;

import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.uiservice.TipType;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.math.RoundingMode;

/**
 * 超级夜间拍照倒计时类
 */
public class NightCountDownTimer extends CountDownTimer {
    private static final long DURATION_SECOND = 1000L;
    private Context context;
    private int soundCount = 0;

    public NightCountDownTimer(Context context, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        // Whole seconds, truncated: 5500 ms gives 5.
        soundCount = (int) (millisInFuture / DURATION_SECOND);
        this.context = context;
    }

    public static /* synthetic */ void runPostCancel(NightCountDownTimer nightCountDownTimer) {
        nightCountDownTimer.hideCenterTip();
    }

    private void hideCenterTip() {
        ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).hideCenterTip();
    }

    public void onCancel() {
        super.cancel();
        ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).hideCenterTip();
        soundCount = 0;
    }

    @Override
    public void onFinish() {
        ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).hideCenterTip();
        soundCount = 0;
    }

    public void onPostCancel() {
        // Unlike onCancel, this does not call the UI service here; it runs a DispatchRunnable2 for
        // this timer on the main thread.
        super.cancel();
        HandlerThreadUtil.runOnMainThread(true, new DispatchRunnable2(this, 11));
        soundCount = 0;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 4800 ms gives 4.8, shown floored to one decimal place.
        float seconds = millisUntilFinished / 1000.0f;
        ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class)
                .showCenterTip(String.valueOf(LocalizeUtil.getLocalFloatNumber(seconds, 1, 1, RoundingMode.FLOOR)),
                        TipType.SUPER_NIGHT);
        // Plays only when seconds drops below soundCount: with soundCount 5, the tick at 4.8 plays
        // and lowers it to 4, and the tick at 3.8 plays again, while further ticks within the same
        // second stay silent.
        if (AppUtil.isInScreenReadMode() && soundCount > 0 && ((float) soundCount) > seconds) {
            if (ProductTypeUtil.isDocomoProduct()) {
                SoundClips.playSoundDefault(3, context);
            } else {
                SoundClips.playSoundAsync(0, context);
            }
            soundCount--;
        }
    }
}
