package com.huawei.pluginmarket.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera.R;
import com.huawei.camera.controller.PluginInfoManagerService;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.pluginmarket.util.PluginMarketConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.plugin.PluginInstallController;
import plugin.info.RemotePluginInfoModel;

/**
 * The plugin market's list and detail pages, run against the app's own plugin information service.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginListActivityTest {
    private static final String DOCUMENT = "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode";

    @Before
    public void setUp() {
        connectMarketModel();
    }

    /**
     * Does the platform's part for the market's model: the app's own plugin information service is bound to it. The
     * model binds that service once per process, so each test that makes the model calls this first.
     *
     * @return the model
     */
    public static RemotePluginInfoModel connectMarketModel() {
        // Robolectric binds no service by itself. Registering this component's binder lets the
        // model's bindService connect.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.huawei.camera", PluginInfoManagerService.class.getName()),
                Robolectric.setupService(PluginInfoManagerService.class).onBind(null));
        RemotePluginInfoModel model = RemotePluginInfoModel.getInstance(RuntimeEnvironment.getApplication());
        // Runs the pending connection callback, so the model is connected before it is returned.
        ShadowLooper.idleMainLooper();
        return model;
    }

    @Test
    public void listsThePluginsThatTheServiceSupports() {
        Activity list = openList();
        RecyclerView plugins = list.findViewById(R.id.recyclerView);
        // Of the listed modes only document recognition needs no installed split, so it alone is supported.
        assertEquals(1, plugins.getAdapter().getItemCount());
        assertEquals(list.getString(R.string.mode_document_recognition), text(list, R.id.plugin_title));
        assertEquals(list.getString(R.string.mode_document_recognition_brief), text(list, R.id.plugin_developer));
        // The action button shows PluginMarketConstant's text for state 7, the state the add test
        // ends in.
        assertEquals(PluginMarketConstant.getShowContent(7, list), text(list, R.id.plugin_action_btn));
    }

    @Test
    public void aTappedPluginOpensItsDetailsWhereARemovedModeIsAdded() {
        // Hiding the mode first makes the pages offer to add it.
        PreferencesUtil.setModePersistGone(DOCUMENT);
        // This is made only for what its constructor sets up: the loader must be listening before
        // the add is tapped.
        new PluginInstallController(RuntimeEnvironment.getApplication(), false, null);
        Activity list = openList();
        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PluginDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(PluginDetailActivity.class, detail).setup().get();
        // Lets the detail page's delayed loading fill in its texts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(list.getString(R.string.mode_document_recognition), text(page, R.id.detail_title_id));
        assertEquals(list.getString(R.string.mode_document_recognition_introduce), text(page, R.id.product_detail_id));

        // The detail page's add button hands the mode to the plugin loader and then shows it added, disabled.
        page.findViewById(R.id.download_button_id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Adding turns the mode's persisted visibility back on.
        assertTrue(PreferencesUtil.isModePersistVisible(DOCUMENT));
        assertEquals(list.getString(R.string.preset_plugin_success), text(page, R.id.download_button_id));
        assertFalse(page.findViewById(R.id.download_button_id).isEnabled());
    }

    @Test
    public void addingARemovedModeHandsItToTheCamerasPluginLoader() {
        PreferencesUtil.setModePersistGone(DOCUMENT);
        // The camera's plugin loader listens for the market's broadcasts through this controller.
        new PluginInstallController(RuntimeEnvironment.getApplication(), false, null);
        Activity list = openList();
        // While the mode is hidden the button shows state 6's text; after the tap it shows state
        // 7's.
        assertEquals(PluginMarketConstant.getShowContent(6, list), text(list, R.id.plugin_action_btn));

        list.findViewById(R.id.plugin_action_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PreferencesUtil.isModePersistVisible(DOCUMENT));
        assertEquals(PluginMarketConstant.getShowContent(7, list), text(list, R.id.plugin_action_btn));
    }

    private static Activity openList() {
        Activity list = Robolectric.buildActivity(PluginListActivity.class,
                new Intent().putExtra("isChinaZone", true)).setup().get();
        // The model reads the list once the plugin service has connected, half a second later at most.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return list;
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null", so a comparison fails instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}
