/*
 * One test adds three plugin infos, two of them sharing the file name a.plugin, then checks the
 * stored count, the lookup by name and the removal by name.
 */
package app.camera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.huawei.camera2.plugin.CameraExternalPluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The external plugin infos kept by file name: an added info is stored once per name, found by it and removed by it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalPluginInfoManagerTest {
    @Test
    public void addedInfosAreStoredOncePerFileNameFoundAndRemovedByIt() {
        ExternalPluginInfoManager manager = new ExternalPluginInfoManager();
        CameraExternalPluginInfo first = new CameraExternalPluginInfo("a.plugin", "/data/a");
        manager.addPluginInfo(first);
        manager.addPluginInfo(new CameraExternalPluginInfo("b.plugin", "/data/b"));
        // Same file name as first but another path. The assertions expect it to be dropped, so
        // first stays the stored entry rather than being replaced.
        manager.addPluginInfo(new CameraExternalPluginInfo("a.plugin", "/data/a2"));

        assertEquals(2, manager.getPluginInfoList().size());
        assertSame(first, manager.getPluginInfo("a.plugin"));
        manager.removePluginInfo("a.plugin");
        // Removing a.plugin leaves only b.plugin: 2 minus 1.
        assertEquals(1, manager.getPluginInfoList().size());
    }
}
