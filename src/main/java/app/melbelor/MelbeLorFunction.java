/*
 * Offers an on/off setting that shows a MelbeLorView in the preview area and keeps its angle
 * current from the orientation service. set persists the value, creates or removes the view,
 * registers the orientation callback and then decides visibility, and setLevelVisible applies it
 * on the main thread. Showing after a value change waits for the first preview layout size event,
 * which arrives through the event bus registered in attach. detach unregisters from both, hides
 * and removes the view, and clears the layout flag, so each attach waits for a new layout event.
 */
package app.melbelor;

import com.huawei.camera.R;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.platform.service.OrientationAngleService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.melbelor.MelbeLorView;
import com.huawei.camera2.utils.HandlerThreadUtil;

import mivovia.material.StickerOrientationController;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

import unnamed.PathJoiner;

/** Displays level rotate.<br>
 **/
public final class MelbeLorFunction extends FunctionBase {
    /**
     * Created on the first value other than "off" and reused after that.
     */
    private MelbeLorView levelView;
    /**
     * Set by the first layout size event after attach and cleared in detach; while false, set with
     * needApply only records the value.
     */
    private boolean layoutReady = false;
    private OrientationAngleService orientationService;
    /**
     * Last value given to set; it stays null until then, so a layout event by itself shows
     * nothing.
     */
    private String currentValue;

    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnv) {
        super.attach(functionEnv);
        if (functionEnv.getBus() != null) {
            functionEnv.getBus().register(this);
        }
    }

    @Override
    public final void detach(boolean needStopPreview) {
        super.detach(needStopPreview);
        if (orientationService != null) {
            orientationService.removeOrientationAngleCallback(orientationCallback);
        }
        setLevelVisible(false);
        // Reset so that the next attach waits for a fresh layout event before showing the level.
        layoutReady = false;
        env.getUiService().removeViewIn(levelView, Location.PREVIEW_AREA);
        if (levelView != null) {
            levelView.stopUpdates();
        }
        if (env.getBus() != null) {
            env.getBus().unregister(this);
        }
    }

    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        // A disabled conflict reports "off" whatever value is stored.
        if (conflictParamInterface.isDisabled()) {
            return "off";
        }
        // Reads the persisted value under the same key that set persists to, with "off" as the
        // default.
        return read("persist_forever", "horizon_level_extension", false, true, "off");
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.HORIZONTAL_LEVEL;
    }

    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList("on", "off"));
    }

    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        // The UI elements use R.id.horizon_level, the same id set on the level view in set.
        return PathJoiner.of("on", new FixedUiElements())
                .add(new UiElement()
                .setValue("off"))
                .setIconId(2131231609)
                .setTitleId(2131886951)
                .setViewId(R.id.horizon_level);
    }

    /**
     * Trigger when PreviewLayoutSizeChanged.<br>
     *
     * @param setLayoutSize PreviewLayoutSizeChanged.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged setLayoutSize) {
        // Declared as a sticky subscription, so registering in attach also delivers the last
        // posted layout event, and the flag is set even when the layout was sized before attach.
        if (setLayoutSize == null) {
            return;
        }
        // Only the first event after attach acts; later size changes do not show the view again.
        if (!layoutReady) {
            layoutReady = true;
            if ("on".equals(currentValue) && layoutReady) {
                setLevelVisible(true);
            }
        }
    }

    @Override
    public final boolean set(@NonNull String newValue, boolean needPersist, boolean needWait, boolean needApply) {
        if (needPersist) {
            persist("persist_forever", "horizon_level_extension", false, true, newValue);
        }
        currentValue = newValue;
        // Any value other than "off" adds the view and registers the callback, but only "on" shows
        // it below.
        if (!"off".equals(currentValue)) {
            if (levelView == null) {
                levelView = new MelbeLorView(env.getContext());
                // The view starts hidden until setLevelVisible shows it.
                levelView.setVisibility(View.GONE);
                levelView.setId(R.id.horizon_level);
            }
            env.getUiService().addViewIn(levelView, Location.PREVIEW_AREA);
            // Seeds the angle so the view is not stale before the first orientation callback
            // arrives.
            levelView.updateAngle(StickerOrientationController.getPcOrientation());
            orientationService = env.getPlatformService().
                    getService(OrientationAngleService.class);
            if (orientationService != null) {
                orientationService.addOrientationAngleCallback(orientationCallback);
            }
        } else {
            if (levelView != null) {
                env.getUiService().removeViewIn(levelView, Location.PREVIEW_AREA);
            }
        }
        boolean needShow = "on".equals(currentValue);
        // With needApply the view is only ever shown, and only once the layout is ready; without
        // it the view is shown or hidden straight away. For example, set("on", ..., needApply
        // true) before any layout event adds the hidden view, and onPreviewLayoutSizeChanged shows
        // it later.
        if (needApply) {
            if (needShow && layoutReady) {
                setLevelVisible(true);
            }
        } else {
            setLevelVisible(needShow);
        }
        return super.set(newValue, needPersist, needWait, needApply);
    }

    private void setLevelVisible(final boolean visible) {
        // The view is touched only on the main thread; the null check runs inside the runnable
        // because levelView is read when it runs, not when it is posted.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                if (levelView != null) {
                    if (visible) {
                        levelView.show();
                    } else {
                        levelView.hide();
                    }
                }
            }
        });
    }

    private OrientationAngleService.OrientationAngleCallback orientationCallback =
            new OrientationAngleService.OrientationAngleCallback() {
        // Raw sensor values are ignored; only the orientation angle drives the view.
        @Override
        public final void onSensorDataChanged(float f, float f2, float f3) {
        }

        @Override
        public final void onOrientationAngleChanged(int orientation) {
            if (levelView != null) {
                levelView.updateAngle(orientation);
            }
        }
    };
}
