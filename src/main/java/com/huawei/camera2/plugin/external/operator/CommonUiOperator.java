/*
 * Bridges the plugin SDK's UI operator calls to the host camera's UI and platform services, which
 * it reaches through a FunctionEnvironmentInterface. Every method looks up its service from the
 * environment at call time instead of caching it, so it always uses whatever the environment
 * returns at that moment. View placement goes through ExternalAttrsConverter, which turns the
 * SDK's string location into the host's location before the view is handed to the UI service.
 */
package com.huawei.camera2.plugin.external.operator;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.pluginsdk.UiOperator;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.plugin.external.ExternalAttrsConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations about UI in widget should implemented here.
 * <br> 可在widget中实现有关UI的操作
 */
public class CommonUiOperator implements UiOperator {
    /**
     * Source of the UI service and the platform services; it is fixed at construction and never
     * replaced.
     */
    private final FunctionEnvironmentInterface functionEnv;

    public CommonUiOperator(FunctionEnvironmentInterface functionEnv) {
        this.functionEnv = functionEnv;
    }

    @Override
    public void addViewIn(@NonNull View view, @NonNull String location) {
        // The string location is converted here the same way as in removeViewIn, so a view added
        // and later removed with the same string targets the same host area.
        UiServiceInterface uiService = functionEnv.getUiService();
        uiService.addViewIn(view, ExternalAttrsConverter.convertLocation(location));
    }

    @Override
    public void disableBlackScreen() {
        // The black screen service may be absent; in that case this call, like enableBlackScreen,
        // does nothing.
        BlackScreenService service = functionEnv.getPlatformService().getService(BlackScreenService.class);
        if (service != null) {
            service.disableBlackScreen();
        }
    }

    @Override
    public void enableBlackScreen() {
        BlackScreenService service = functionEnv.getPlatformService().getService(BlackScreenService.class);
        if (service != null) {
            service.enableBlackScreen();
        }
    }

    @Override
    public void hideFullScreenView() {
        functionEnv.getUiService().hideFullScreenView();
    }

    @Override
    public void removeViewIn(@NonNull View view, @NonNull String location) {
        UiServiceInterface uiService = functionEnv.getUiService();
        uiService.removeViewIn(view, ExternalAttrsConverter.convertLocation(location));
    }

    /**
     * Reset operator
     */
    public void reset() {
        // Has the same effect as showTipText(null): any tip text currently shown is hidden.
        functionEnv.getPlatformService().getService(TipsPlatformService.class).hideTipText();
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void showFullscreenView(@NonNull View view, @NonNull String location) {
        // The view is wrapped in an anonymous full-screen view that hides no main UI areas, does
        // not ask for flash to be disabled and returns true from onBackPressed.
        functionEnv.getUiService().showFullScreenView(new SimpleFullScreenView(view) {
            @Override
            public List<FullScreenView.MainUiAears> needHideAreas() {
                // The capacity is 1 because the list holds only the single NONE entry.
                List<FullScreenView.MainUiAears> list = new ArrayList<>(1);
                list.add(FullScreenView.MainUiAears.NONE);
                return list;
            }

            @Override
            public boolean isNeedDisableFlash() {
                return false;
            }

            @Override
            public boolean onBackPressed() {
                return true;
            }
        });
    }

    @Override
    public void showTipText(@Nullable String text) {
        // A null text hides the current tip instead of showing an empty one.
        if (text != null) {
            functionEnv.getPlatformService().getService(TipsPlatformService.class).showTipText(text);
        } else {
            functionEnv.getPlatformService().getService(TipsPlatformService.class).hideTipText();
        }
    }

    @Override
    public void showToast(@Nullable String message) {
        // Every toast is sent with the fixed key "ar_position" and the value 3000, whatever the
        // caller passes.
        functionEnv.getPlatformService().getService(TipsPlatformService.class).showToast(message,
            "ar_position", 3000);
    }
}
