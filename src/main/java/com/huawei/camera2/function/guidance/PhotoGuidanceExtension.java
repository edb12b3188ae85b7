/*
 * Shows a full-screen photo guidance page the first time a mode attaches, until the user dismisses
 * it. attach checks a persisted flag, inflates the page, shows or hides the pro-mode hint views
 * according to isProModeSupported, and hands a FullScreenView provider to the UI controller.
 * onCameraOpened is the only place that flag changes, so the hint views reflect whatever camera
 * was opened before attach ran. Pressing the button or back writes the flag "on", so later
 * attaches skip the guide entirely.
 */
package com.huawei.camera2.function.guidance;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class PhotoGuidanceExtension extends FunctionBase {
    private static final String TAG = PhotoGuidanceExtension.class.getSimpleName();
    private Button button;
    /**
     * Starts true and is only ever set to false, in onCameraOpened; nothing shown sets it back to
     * true.
     */
    private boolean isProModeSupported = true;
    private TextView modeSelectionTextView;
    private TextView proStatusTextView;
    private TextView settingsTextView;
    private FullScreenView provider;
    private ImageView dragView;
    private RelativeLayout guidancePage;

    public PhotoGuidanceExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    public void attach(Mode mode) {
        // The default "off" means a missing preference shows the guide; once the value is "on",
        // attach does nothing at all, not even super.attach.
        if (!PreferencesUtil.readString("persist_never_restore", "user_photo_guidance", "off").equals("on")) {
            super.attach(mode);
            this.guidancePage = (RelativeLayout) this.pluginContext.inflateLayout(2130968781, null);
            this.button = (Button) this.guidancePage.findViewById(2131887025);
            this.modeSelectionTextView = (TextView) this.guidancePage.findViewById(2131887021);
            this.settingsTextView = (TextView) this.guidancePage.findViewById(2131887022);
            this.proStatusTextView = (TextView) this.guidancePage.findViewById(2131887023);
            this.dragView = (ImageView) this.guidancePage.findViewById(2131887024);
            // The pro status text and drag image show only when both DM support and the camera's
            // professional mode are reported; failing either hides both views.
            if (!CustomConfigurationUtil.isDMSupported() || !this.isProModeSupported) {
                this.proStatusTextView.setVisibility(View.GONE);
                this.dragView.setVisibility(View.GONE);
            } else {
                this.proStatusTextView.setVisibility(View.VISIBLE);
                this.dragView.setVisibility(View.VISIBLE);
            }
            // The font is applied only when one is returned; with null, every view keeps its
            // layout font. The hidden pro status view still gets it.
            Typeface lKFont = Util.getLKTypeFace(this.context);
            if (lKFont != null) {
                this.modeSelectionTextView.setTypeface(lKFont);
                this.settingsTextView.setTypeface(lKFont);
                this.proStatusTextView.setTypeface(lKFont);
                this.button.setTypeface(lKFont);
            }
            // The provider asks the controller to hide the main UI area while keeping the camera
            // preview running behind the page.
            this.provider = new FullScreenView() {
                public List<MainUiAears> needHideAreas() {
                    List<MainUiAears> aears = new ArrayList<>();
                    aears.add(MainUiAears.MAIN_UI_AEARS);
                    return aears;
                }

                public View getView() {
                    return PhotoGuidanceExtension.this.guidancePage;
                }

                public void onVisibilityChanged(int visibility) {
                }

                public boolean isNeedDisableFlash() {
                    return false;
                }

                // Back dismissal persists the same flag as the button, so leaving by back also
                // counts as having seen the guide.
                public boolean onBackPressed() {
                    PreferencesUtil.writeString("persist_never_restore", "user_photo_guidance", "on");
                    return false;
                }

                public boolean canAcceptEvent() {
                    return false;
                }

                public boolean isHideOnPause() {
                    return false;
                }

                public boolean hasPreview() {
                    return true;
                }

                // The guide covers the main UI, shutter included, so no capture while it shows.
                public boolean isEnableCapture() {
                    return false;
                }
            };
            this.uiController.showFullScreenView(this.provider);
            this.button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The flag is written before hiding, so the guide stays dismissed even if
                    // hiding triggers further callbacks.
                    PreferencesUtil.writeString("persist_never_restore", "user_photo_guidance", "on");
                    PhotoGuidanceExtension.this.uiController.hideFullScreenView();
                }
            });
            Log.i(TAG, "attached ");
        }
    }

    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        // Null characteristics are treated as no professional mode support.
        if (characteristics == null) {
            this.isProModeSupported = false;
            return;
        }
        Byte isProfessionalSupported = characteristics.get(CameraCharacteristicsEx.HUAWEI_PROFESSIONAL_MODE_SUPPORTED);
        // Only an exact byte value of 1 counts as supported; a missing key or any other value,
        // such as 0 or 2, clears the flag.
        if (isProfessionalSupported == null || isProfessionalSupported.byteValue() != (byte) 1) {
            this.isProModeSupported = false;
        }
    }

    /**
     * Returns false for every characteristics value, null included.
     */
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        return false;
    }
}
