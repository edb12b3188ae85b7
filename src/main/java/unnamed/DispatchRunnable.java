/*
 * Runs one of twenty fixed actions on a single target object, chosen by the integer code given at
 * construction. The target is cast to the type its code expects, so pairing a code with an object
 * of another type fails with ClassCastException, and only when run executes. Most codes forward to
 * one method of the target. Code 0 sends location-based altitude and weather requests, and code 10
 * posts work to the main thread.
 */
package unnamed;

import app.nordaren.StoryPreviewView;
import app.blackscreen.BlackScreenController;
import app.animation.FaceDetectFunction;
import mivovia.material.UserInteraction;
import norrato.NorraToSceneExtension;
import app.ui.container.RoundModesContainer;

import android.os.RemoteException;

import com.huawei.camera2.commonui.AutoRotateTextView;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.function.tripodstabilizer.TripodStabilizerFunction;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.functionbase.BaseMivoViaVideoFunction;
import com.huawei.camera2.ui.SmoothZoomBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.element.CircularProgressView;
import com.huawei.camera2.ui.element.RecordTimerTextView;
import com.huawei.camera2.ui.element.WaveHorizontalBar;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.emuicust.MetaBallLayout;
import com.huawei.secure.android.common.util.LogsUtil;

public final class DispatchRunnable implements Runnable {
    public final int mArg0;
    public final Object mArg1;

    /**
     * Arguments come as (target, code), while the fields store the code in mArg0 and the target in
     * mArg1; only the reference to the target is kept.
     */
    public DispatchRunnable(Object object, int i) {
        this.mArg0 = i;
        this.mArg1 = object;
    }

    @Override
    public final void run() {
        int i = this.mArg0;
        Object obj = this.mArg1;
        switch (i) {
            case 0: {
                // Requests go out only when a client exists and both coordinates differ from the
                // unset marker; otherwise the run just logs and returns.
                WeatherLocator locator = (WeatherLocator) obj;
                String tag = WeatherLocator.TAG;
                try {
                    // 坐标为 -100000.0 时视为无效
                    if (locator.weatherClient != null && locator.latitude != -100000.0
                            && locator.longitude != -100000.0) {
                        LogsUtil.i(tag, "request");
                        // Each query is built from the locator's context and coordinates only when
                        // its field is null, then cached on the locator. While that field stays
                        // set, later runs send the same object even if latitude or longitude have
                        // changed.
                        if (locator.altitudeQuery == null) {
                            WeatherQuery query = new WeatherQuery(locator.context, locator.latitude, locator.longitude);
                            locator.altitudeQuery = query;
                            query.isWeather = false;
                            query.type = "altitude";
                        }
                        // The altitude query is sent before the weather query, so if this call
                        // throws RemoteException the weather query is not sent on this run.
                        locator.weatherClient.queryWeatherAt(locator.altitudeQuery, 1, 1);
                        if (locator.weatherQuery == null) {
                            WeatherQuery query = new WeatherQuery(locator.context, locator.latitude, locator.longitude);
                            locator.weatherQuery = query;
                            query.isWeather = true;
                            query.type = "weather";
                        }
                        locator.weatherClient.queryWeather(locator.weatherQuery);
                    } else {
                        LogsUtil.i(tag, "can't request because requestWeather is null");
                    }
                } catch (RemoteException e) {
                    // A RemoteException from either call is logged and the run ends without a
                    // retry.
                    LogsUtil.f(tag, "request weather exception !");
                }
                return;
            }
            case 1:
                ((AutoRotateTextView) obj).attachBus();
                return;
            case 2:
                UserInteraction.onPause((UserInteraction) obj);
                return;
            case 3:
                FaceDetectFunction.showCollaborateBubble((FaceDetectFunction) obj);
                return;
            case 4:
                ProFunctionExtension.resetExposureDrawable((ProFunctionExtension) obj);
                return;
            case 5:
                ((BlackScreenController) obj).showBlackScreen();
                return;
            case 6:
                NorraToSceneExtension.scheduleLayoutGroupPhoto((NorraToSceneExtension) obj);
                return;
            case 7:
                ThumbnailViewExtension.startLatestThumbnailTask((ThumbnailViewExtension) obj);
                return;
            case 8:
                TripodStabilizerFunction.addTripodViewToUi((TripodStabilizerFunction) obj);
                return;
            case 9:
                BaseMivoViaVideoFunction.runOnPause((BaseMivoViaVideoFunction) obj);
                return;
            case 10: {
                StoryPreviewView previewView = (StoryPreviewView) obj;
                // The preview view is not touched on this thread; a StepById with code 16 wrapping
                // it is posted to the main thread instead.
                HandlerThreadUtil.runOnMainThread(new com.airbnb.lottie.StepById(previewView, 16));
                return;
            }
            case 11:
                SmoothZoomBar.runOnParameterChanged((SmoothZoomBar) obj);
                return;
            case 12:
                ((IndicatorBar) obj).onExitAnimEnd();
                return;
            case 13:
                ModeEditPage.runOnOrientationChanged((ModeEditPage) obj);
                return;
            case 14:
                ((ModeSwitcher) obj).finishMoreTitleSwitch();
                return;
            case 15:
                CircularProgressView.runReleaseResource((CircularProgressView) obj);
                return;
            case 16:
                ((RecordTimerTextView) obj).runStartIconVisible();
                return;
            case 17:
                ((WaveHorizontalBar) obj).hideOverlappedViewsInternal();
                return;
            // The target is cast to Container and then to RoundModesContainer, so it must be that
            // subclass.
            case 18:
                ((RoundModesContainer) ((Container) obj)).hideRoundModesIcon();
                return;
            // Every code outside 0 to 18, including negative ones, takes this branch and expects a
            // MetaBallLayout.
            default:
                MetaBallLayout.dismiss((MetaBallLayout) obj);
                return;
        }
    }
}
