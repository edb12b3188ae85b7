package app.scan;

import android.app.Application;

import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The corners drawn around the codes that the sensor reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeIndicatorViewTest {
    @Test
    public void withoutAPreviewSizeASensorCodeIsTaken() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.initialize(app);
        AppUtil.setScreenWidth(1080);
        QrCodeIndicatorView view = new QrCodeIndicatorView(app, null);
        // One code at top 100, 200 from the edge, 80 high and 40 wide; the other two slots are empty.
        view.updateSensorRects(new int[] {1, 100, 200, 80, 40, -1, 0, 0, 0, 0, -1, 0, 0, 0, 0});
    }
}
