/*
 * Registers a back camera with Robolectric's camera manager that reports RAW support only through
 * a vendor key. It then inflates the pro mode tips layout and builds the last row of its list,
 * which must be labelled "JPG" and show its hint item. The camera is registered before inflation,
 * so anything the view reads from the camera manager while it is built already includes it.
 */
package com.huawei.camera2.function.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The pro mode tips on a phone whose back camera takes RAW photos. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ProModeTipsViewTest {
    @Test
    public void theJpgTipIsShown() {
        Application application = RuntimeEnvironment.getApplication();
        AppUtil.setContext(application);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Only the backward compatible capability is listed, so the camera advertises no standard
        // Android RAW capability; RAW support comes solely from the vendor flag below.
        shadowOf(back).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        // The flag is a byte, and 1 marks RAW as supported, as the class comment describes.
        shadowOf(back).set(CameraCharacteristicsEx.HUAWEI_RAW_IMAGE_SUPPORTED, (byte) 1);
        // The camera manager is reached through the application's system service, so code that
        // asks the context for the camera service sees camera id "0".
        shadowOf((CameraManager) application.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        ProModeTipsView tips = (ProModeTipsView) View.inflate(application, R.layout.pro_mode_tips, null);
        ListView list = tips.findViewById(R.id.pro_list);
        ListAdapter adapter = list.getAdapter();
        // getView is called directly with no recycled view, building the row the list would show;
        // count minus one selects the final entry.
        View last = adapter.getView(adapter.getCount() - 1, null, list);

        assertEquals("JPG", ((TextView) last.findViewById(R.id.pro_label)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.pro_hint_item).getVisibility());
    }
}
