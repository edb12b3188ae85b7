/*
 * Merges a null old config with a new JSON text holding one service. The new text must come back
 * unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipelineConfigUtilTest {
    @Test
    public void mergeWithoutOldServicesKeepsTheNewOnes() throws Exception {
        // The compare is on exact text, so any change in spacing or key order fails it.
        assertEquals("{\"services\":[\"beauty\"]}",
                PipelineConfigUtil.mergeServices(null, "{\"services\":[\"beauty\"]}"));
    }
}
