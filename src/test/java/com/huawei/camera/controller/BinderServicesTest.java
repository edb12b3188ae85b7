/*
 * Starts each service through Robolectric's service controller and calls its binder the way a
 * client would: the plugin service through its generated AIDL interface, the characteristics
 * service through a raw binder transaction. The plugin answers come from string resources and from
 * the stored gone-mode preference. Writing that preference between two calls changes the next
 * visibility answer.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.huawei.camera.IThemeInterface;
import com.huawei.camera.R;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.pluginmarket.IPluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The binder services that the plugin market and the gallery bind: each answers its calls from the app's resources
 * and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderServicesTest {
    /**
     * The food mode's full class name is the key that the plugin service looks titles, briefs and
     * visibility up by.
     */
    private static final String FOOD = "com.huawei.camera2.mode.food.FoodMode";

    @Test
    public void pluginInfoAnswersFromTheAppsStringsAndPreferences() throws Exception {
        Intent intent = new Intent().setComponent(new ComponentName("com.huawei.camera",
                "com.huawei.camera.controller.PluginInfoManagerService"));
        // asInterface on a binder from the same process returns the service's own stub, so these
        // calls run directly without parcel marshalling.
        IPluginService service = IPluginService.Stub.asInterface(
                Robolectric.buildService(PluginInfoManagerService.class, intent).create().get().onBind(intent));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mode_food), service.getPluginTitle(FOOD));
        // A name with a prefix in front of the mode's class name still resolves to the food mode's
        // brief.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mode_food_brief),
                service.getPluginBrief("prefix." + FOOD));
        assertTrue(service.isPluginModeVisible(FOOD));
        // Visibility is read from preferences at call time, so marking the mode gone after binding
        // is enough to flip the answer.
        PreferencesUtil.setModePersistGone(FOOD);
        assertFalse(service.isPluginModeVisible(FOOD));
        // A mode name that the service doesn't know, and an empty one, are no plugin.
        assertNull(service.getPluginDescription("com.example.UnknownMode"));
        assertFalse(service.isPluginModeVisible(""));
    }

    @Test
    public void characteristicsServiceReportsTheCapabilitySet() throws Exception {
        Intent intent = new Intent();
        IBinder binder = Robolectric.buildService(CharacteristicsService.class, intent).create().get().onBind(intent);
        // The gallery calls it as another process does: transaction 1 with the interface token.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IThemeInterface.DESCRIPTOR);
        assertTrue(binder.transact(1, data, reply, 0));
        // After the stub writes its reply, the parcel's position is at its end, so it must be
        // rewound before reading; readException consumes the status header that precedes the
        // payload.
        reply.setDataPosition(0);
        reply.readException();
        // The int 1 is the AIDL marker for a non-null parcelable result, so a Bundle follows in
        // the reply.
        assertEquals(1, reply.readInt());
        Bundle answer = Bundle.CREATOR.createFromParcel(reply);
        assertEquals("00000000000000", answer.getString("capabilityset"));
        assertEquals("1", answer.getString("stickerSupport"));
    }
}
