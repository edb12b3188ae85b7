package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

/** Artist filter, on a phone whose product enables style transfer (ro.config.hw_fyuse_art_enable). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ArtistFilterModeTest {
    /**
     * The More menu lists it and a tap opens it; the user allows its network use, its style bar shows the styles,
     * and a tap on one marks it and makes it the back camera's style.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void moreMenuOpensArtistFilterWhoseBarChoosesAStyle() {
        // Set before the main screen starts, so the app sees a product that enables style transfer
        // from its first read.
        ShadowSystemProperties.override("ro.config.hw_fyuse_art_enable", "true");
        // Its styles come with the 3D capture SDK, which a phone with a gyroscope holds.
        CameraStart.gyroscope = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "Capture mode artistfilter");
        // The mode switch completes asynchronously, so the test waits on the class name's suffix
        // before asserting the full name, spelled as the app spells it.
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".ArtistFliterMode"));
        assertEquals("com.huawei.camera2.mode.artistfliter.ArtistFliterMode", CameraStart.currentMode(activity));
        // Opening the mode asks for its network use; the positive button grants it, and the grant
        // is kept as "1" in the persist_forever store.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraStart.settle(() -> !ask.isShowing());
        assertEquals("1", PreferencesUtil.readString("persist_forever", "artist_network_permission", ""));

        ListView styles = activity.findViewById(R.id.listview);
        // The list fills as it binds; more than one child means row 1 exists before it is read.
        CameraStart.settle(() -> styles.isShown() && styles.getChildCount() > 1);
        // A tap on the second row.
        View row = styles.getChildAt(1);
        assertTrue(ModeSwitchTest.text(row, "Artistfliter effect dawson").isShown());
        // performItemClick takes the row's view, position and adapter id, so the list's listener
        // gets the same arguments as from a real tap.
        styles.performItemClick(row, 1, styles.getItemIdAtPosition(1));
        // The choice is written after the tap, so the test waits on the store; the read gives "0"
        // until something is written.
        CameraStart.settle(() -> "1".equals(PreferencesUtil.readString("persist_on_awhile", "artistfliter_effect", 2, 48, "0")));
        assertEquals("1", PreferencesUtil.readString("persist_on_awhile", "artistfliter_effect", 2, 48, "0"));
        // The shadow of the drawable records the resource it was built from, which shows the
        // tapped row's radio as selected.
        assertEquals(R.drawable.vv_ic_selected,
                shadowOf(((ImageView) styles.getChildAt(1).findViewById(R.id.radio_selected)).getDrawable()).getCreatedFromResId());
    }
    /**
     * With a style chosen, the camera takes the shutter's still (the session that the style engine's preview surface
     * joins becomes available) and saves the photo with its media row. (Its styling is not reached here: the style
     * step waits under the capture's first JPEG name, which the emptied name format leaves empty, and the save is
     * renamed.)
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void shutterSavesThePhotoWithTheStyleChosen() {
        ShadowSystemProperties.override("ro.config.hw_fyuse_art_enable", "true");
        CameraStart.gyroscope = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "Capture mode artistfilter");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".ArtistFliterMode"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView styles = activity.findViewById(R.id.listview);
        CameraStart.settle(() -> styles.isShown() && styles.getChildCount() > 1);
        styles.performItemClick(styles.getChildAt(1), 1, styles.getItemIdAtPosition(1));
        // The shutter is pressed only once the mode reports capture available, after the style
        // engine's surface has joined the session.
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        assertTrue(ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        File photo = CaptureJobsTest.photo(activity);
        assertTrue(ShadowCaptureSession.captureRequest() != null);
        // The media row comes after the file: the test waits for any JPEG row, then requires
        // exactly one row at the photo's own path.
        CameraStart.settle(() -> UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "_data='" + photo.getPath() + "'"));
    }

    /**
     * Its style rows turn with the phone: opened while the phone is turned a quarter counter-clockwise, the rows stand
     * a quarter clockwise on the screen (the bar's turn and the row's own), upright to the user.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void styleRowsTurnWithThePhone() {
        ShadowSystemProperties.override("ro.config.hw_fyuse_art_enable", "true");
        CameraStart.gyroscope = true;
        // The phone's accelerometer, which the app's orientation listener reads.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // The phone turned a quarter counter-clockwise (its left edge down): gravity along its x axis.
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {9.81f, 0f, 0f}).build());
        }
        // A condition already true: pending work runs once, so the new orientation is handled
        // before the mode opens.
        CameraStart.settle(() -> true);
        ModeSwitchTest.fromMoreMenu(activity, "Capture mode artistfilter");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".ArtistFliterMode"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView styles = activity.findViewById(R.id.listview);
        CameraStart.settle(() -> styles.isShown() && styles.getChildCount() > 1);
        View bar = ((RotateLayout) activity.findViewById(R.id.artistfliter_rotate)).getChildAt(0);
        View row = ((RotateLayout) styles.getChildAt(1).findViewById(R.id.radio_item_rotatable)).getChildAt(0);
        // The user sees the bar's turn plus the row's own. floorMod brings the sum into 0 to 359,
        // so -270 and 450 both count as 90.
        assertEquals(90, Math.floorMod((int) (bar.getRotation() + row.getRotation()), 360));
    }
}
