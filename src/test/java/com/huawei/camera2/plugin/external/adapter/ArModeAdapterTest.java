/*
 * Builds an ArModeAdapter over proxies for the AR addon, the platform service and the UI service.
 * It then sends the adapter an "onItemClicked" intent that carries only a "path" extra. Exactly
 * one call must reach the addon, and the adapter's current material path must stay the empty
 * string.
 */
package com.huawei.camera2.plugin.external.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import app.mode2.ModeEnvironment;
import com.huawei.camera.pluginsdk.addon.ar.ArAddon;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.secure.android.common.intent.SafeIntent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The AR mode adapter's material broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArModeAdapterTest {
    /**
     * Records each called method's name in the given list and answers false to methods returning
     * boolean and null to all others, so code that tests a boolean result from any proxy takes its
     * false branch.
     */
    private static Object proxy(Class<?> type, List<Object> calls) {
        return Proxy.newProxyInstance(ArModeAdapterTest.class.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> {
                    calls.add(method.getName());
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    @Test
    public void itemClickWithAPathAndNoValueAppliesTheMaterial() throws Exception {
        List<Object> calls = new ArrayList<>();
        ModeEnvironment env = new ModeEnvironment();
        // The platform and UI proxies log into throwaway lists, so only calls on the addon are
        // counted.
        env.setPlatformService((PlatformService) proxy(PlatformService.class, new ArrayList<>()));
        // uiService is written by reflection, with access checks turned off, instead of through a
        // setter.
        Field uiService = ModeEnvironment.class.getDeclaredField("uiService");
        uiService.setAccessible(true);
        uiService.set(env, proxy(UiServiceInterface.class, new ArrayList<>()));
        ArModeAdapter adapter = new ArModeAdapter((ArAddon) proxy(ArAddon.class, calls), env);

        // The intent is wrapped in SafeIntent and has no extra other than the path.
        ArModeAdapter.onArEngineIntent(adapter,
                new SafeIntent(new Intent("onItemClicked").putExtra("path", "/data/material/sticker")));

        assertEquals(1, calls.size());
        assertEquals("", adapter.getCurrentMaterialPath());
    }
}
