/*
 * Adds a horizon-level toggle to the settings menu (persisted forever, default "off") and a view
 * in the preview area that is shown or hidden from the toggle's value. While attached, it feeds
 * orientation angles from OrientationAngleService to the view and applies swipe-progress alpha
 * from SwipeFullScreeProgressService; detach removes both callbacks. Show and hide pass through
 * ActivityUtil.runOnUiThread and then HandlerThreadUtil.runOnMainThread. destroy stops the view's
 * updates.
 */
package com.huawei.camera2.function.melbelor;

import android.app.Activity;
import android.view.View;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.OptionConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.api.platform.service.SwipeFullScreeProgressService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.UiElement;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.UiElementImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.UiRankConstant;

import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Horizon level.
 *
 */
public class MelbeLorExtension extends FunctionBase {

    /**
     * Log tag prefix "OSGI_NCAM_" plus the simple class name, giving
     * "OSGI_NCAM_MelbeLorExtension".
     */
    private static final String TAG = "OSGI_NCAM_" + MelbeLorExtension.class.getSimpleName();

    /**
     * Created in prepareFunctionUi. Both callbacks and the show/hide logic act on this view.
     */
    private MelbeLorView melbeLorView;

    private OrientationAngleService orientationAngleService;

    /**
     * Only the angle is used. The raw sensor x, y, z values are ignored.
     */
    private OrientationAngleService.OrientationAngleCallback orientationAngleCallback = new OrientationAngleService.OrientationAngleCallback() {

        @Override
        public void onSensorDataChanged(float x, float y, float z) {
        }
        @Override
        public void onOrientationAngleChanged(int angle) {
            melbeLorView.updateAngle(angle);
        }
    };

    public MelbeLorExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // The option configuration is built here so that showMelbeLorIfNeed and onCameraOpened
        // can read or update it later; until then both treat a null configuration as nothing to
        // do.
        optionConfiguration = initOptionConfiguration();
        // If platformService is null at init, the swipe service stays null and attach registers no
        // swipe callback.
        if (platformService != null) {
            mSwipeFullScreeProgressService = platformService.getService(SwipeFullScreeProgressService.class);
        }
    }

    @Override
    protected void prepareFunctionUi() {
        super.prepareFunctionUi();
        // The view starts GONE, and show or hide is decided later by showMelbeLorIfNeed from
        // the persisted option value.
        melbeLorView = new MelbeLorView(pluginContext);
        melbeLorView.setVisibility(View.GONE);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        if (mSwipeFullScreeProgressService != null) {
            mSwipeFullScreeProgressService.addSwipeFullScreenProgressCallback(mSwipeFullScreeProgressCallback);
        }
        // The service is looked up on each attach and kept, so that detach removes the callback
        // from the same service.
        orientationAngleService = platformService.getService(OrientationAngleService.class);
        if (orientationAngleService != null) {
            orientationAngleService.addOrientationAngleCallback(orientationAngleCallback);
        }
        // The persisted toggle value is applied on every attach.
        showMelbeLorIfNeed();
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics info) {
        super.onCameraOpened(info);
        if (optionConfiguration != null) {
            optionConfiguration.update();
        }
    }

    @Override
    public void detach() {
        // The same callback objects that attach added are removed here, before super.detach runs.
        if (mSwipeFullScreeProgressService != null) {
            mSwipeFullScreeProgressService.removeSwipeFullScreenProgressCallback(mSwipeFullScreeProgressCallback);
        }
        if (orientationAngleService != null) {
            orientationAngleService.removeOrientationAngleCallback(orientationAngleCallback);
        }
        super.detach();
    }

    @Override
    public void destroy() {
        // The view's updates are stopped before the base class tears down.
        if (melbeLorView != null) {
            melbeLorView.stopUpdates();
        }
        super.destroy();
    }

    private SwipeFullScreeProgressService mSwipeFullScreeProgressService;
    /**
     * Follows the swipe progress by setting the view's alpha. It is guarded in case the view does
     * not exist yet.
     */
    private SwipeFullScreeProgressService.SwipeFullScreeProgressCallback mSwipeFullScreeProgressCallback = new SwipeFullScreeProgressService.SwipeFullScreeProgressCallback() {
        @Override
        public void onSetAlpha(float alpha) {
            if (melbeLorView != null) {
                melbeLorView.setAlpha(alpha);
            }
        }
    };

    @Override
    public List<UiElement> getUiElements() {
        // A single element in the preview area at rank 0, with no menu items of its own.
        return Arrays.asList((UiElement)
                   new UiElementImpl(0, Location.PREVIEW_AREA, melbeLorView, null, null));
    }

    @Override
    protected OptionConfiguration initOptionConfiguration() {
        // The toggle is stored with "persist_forever" and starts as "off" until the user changes
        // it.
        OptionConfigurationBuilder builder = getBaseOptionConfigurationBuilder().persistType("persist_forever").rank(UiRankConstant.SettingsMenu.HORIZONTAL_LEVEL.ordinal())
                .icon(pluginContext.getDrawable(R.drawable.ic_camera_setting_horizon))
                .title(pluginContext.getString(R.string.horizontal_level))
                .defaultValue("off")
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        Log.d(TAG, "onValueChanged:" + value);
                        // Every value change, whether from the user or not, re-evaluates
                        // visibility.
                        showMelbeLorIfNeed();
                    }
                });
        // The result is a toggle placed in the settings menu.
        return builder.toggle(Location.SETTINGS_MENU);
    }

    protected void showMelbeLorIfNeed() {
        // context is cast to Activity, so this requires the function's context to be an Activity.
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (optionConfiguration == null) {
                    return;
                }
                // Only the exact string "on" shows the view. Any other value, including null,
                // hides it.
                showMelbeLor("on".equals(optionConfiguration.getValue()));
            }
        });
    }

    protected void showMelbeLor(final boolean needShow) {
        Log.d("melbeLorView", "showMelbeLor needShow = " + needShow);
        // The work is posted to the main thread, and it is skipped if the view has not been
        // created.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (melbeLorView != null) {
                    if (needShow) {
                        melbeLorView.show();
                    } else {
                        melbeLorView.hide();
                    }
                }
            }
        });
    }
}
