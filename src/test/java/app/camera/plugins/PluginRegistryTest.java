/*
 * Checks how PluginRegistry sorts a mode's built-in activators into core, extra and thumbnail
 * lists, naming each activator by its class's package. The photo mode yields 5 core, 25 extra and
 * 1 thumbnail activator. A pro mode moves the high video fps, focus and pro activators into the
 * core list, so it has 5 + 3 = 8 core and 25 - 3 = 22 extra.
 */
package app.camera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.utils.AppUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The built-in activators a mode starts with: pro modes take focus and pro into the core list, other modes into
 * the extra list, and the high video fps activator leads the extra list only in photo mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginRegistryTest {
    private static final String PHOTO_MODE = "com.huawei.camera2.mode.photo.PhotoMode";

    private static final String PRO_MODE = "com.huawei.camera2.mode.prophoto.ProPhotoMode";

    /**
     * Compares by package rather than class name, so a check holds whichever class in that package
     * is the activator.
     */
    private static String packageOf(BuiltinPluginActivator activator) {
        return activator.getClass().getPackage().getName();
    }

    @Before
    public void bindToTheApplication() {
        // Runs before each test, so the registry works with the Robolectric application as its
        // context.
        AppUtil.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void photoModeLeadsTheExtraListWithHighVideoFpsFocusAndPro() {
        PluginRegistry registry = new PluginRegistry();
        registry.initPluginList(PHOTO_MODE);
        // The same mode is set up twice; the counts below pass only if the repeated call leaves
        // the lists as one call builds them.
        registry.initPluginList(PHOTO_MODE);

        List<BuiltinPluginActivator> extra = registry.getExtraActivators();
        assertEquals("com.huawei.camera2.function.highvideofps", packageOf(extra.get(0)));
        assertEquals("com.huawei.camera2.function.focus", packageOf(extra.get(1)));
        assertEquals("com.huawei.camera2.function.pro", packageOf(extra.get(2)));
        assertEquals(25, extra.size());
        assertEquals(5, registry.getCoreActivators().size());
        assertEquals(1, registry.getThumbnailActivators().size());
    }

    @Test
    public void aProModeTakesFocusAndProIntoTheCoreList() {
        PluginRegistry registry = new PluginRegistry();
        registry.initPluginList(PRO_MODE);

        List<BuiltinPluginActivator> core = registry.getCoreActivators();
        assertEquals("com.huawei.camera2.function.highvideofps", packageOf(core.get(0)));
        assertEquals("com.huawei.camera2.function.focus", packageOf(core.get(1)));
        // Only the first two and the last core entries are fixed here; the order of the five
        // entries between them is not checked.
        assertEquals("com.huawei.camera2.function.pro", packageOf(core.get(core.size() - 1)));
        assertEquals(8, core.size());
        assertFalse(registry.getExtraActivators().stream()
                .anyMatch(activator -> packageOf(activator).equals("com.huawei.camera2.function.focus")));
        assertEquals(22, registry.getExtraActivators().size());
    }
}
