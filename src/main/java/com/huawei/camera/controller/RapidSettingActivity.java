/*
 * Shows the quick-capture mode screen with three radio rows: start with take, start only, and off.
 * The rows act as a radio group. Each row's layout is the click target, and onClick checks one
 * radio and persists the matching mode string through saveRapidSetting. onCreate and onResume both
 * read the current mode back through loadRapidSetting, so the radios follow the stored value.
 * onCreate also sizes the preview image from the display and starts it if its drawable is
 * animatable.
 */
package com.huawei.camera.controller;

import com.huawei.camera.R;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.Size;
import com.huawei.rapidcapture.RapidCommandParser;

/**
 * The second-level preference activity for set quick capture mode
 */
public class RapidSettingActivity extends Activity implements View.OnClickListener {
    private RadioButton startWithTakeRadio;
    private RadioButton startOnlyRadio;
    private RadioButton rapidOffRadio;
    private Animatable animatedImage;

    /**
     * Any mode other than startonly or rapidoff falls through to startwithtake, including an
     * unknown or null value, so one radio is always checked.
     */
    private void loadRapidSetting() {
        if (!"startwithtake".equals(RapidCommandParser.getRapidMode())) {
            if ("startonly".equals(RapidCommandParser.getRapidMode())) {
                setRadioChecked(false, true, false);
                return;
            } else if ("rapidoff".equals(RapidCommandParser.getRapidMode())) {
                setRadioChecked(false, false, true);
                return;
            }
        }
        setRadioChecked(true, false, false);
    }

    /**
     * Sets all three radios on every call, so a previously checked row is cleared without tracking
     * which one it was.
     */
    private void setRadioChecked(boolean takeChecked, boolean onlyChecked, boolean offChecked) {
        this.startWithTakeRadio.setChecked(takeChecked);
        this.startOnlyRadio.setChecked(onlyChecked);
        this.rapidOffRadio.setChecked(offChecked);
    }

    /**
     * Reports the change before writing it under the rapid_setting_extension key of the
     * persist_forever preferences.
     */
    private static void saveRapidSetting(String rapidMode) {
        ReporterWrap.atRapidSettingChanged(rapidMode);
        PreferencesUtil.writeString("persist_forever", "rapid_setting_extension", 3, 48, rapidMode);
    }

    @Override
    public final void onClick(View view) {
        // The empty initial value is never saved, because the default branch returns before
        // saveRapidSetting.
        String rapidMode = "";
        switch (view.getId()) {
            case R.id.rapidsetting_startonly_layout:
                setRadioChecked(false, true, false);
                rapidMode = "startonly";
                break;
            case R.id.rapidsetting_startwithtake_layout:
                setRadioChecked(true, false, false);
                rapidMode = "startwithtake";
                break;
            case R.id.rapidsetting_off_layout:
                setRadioChecked(false, false, true);
                rapidMode = "rapidoff";
                break;
            default:
                return;
        }
        saveRapidSetting(rapidMode);
    }

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapid_setting);
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(getColor(R.color.settings_activity_statusBarColor));
        }
        // The action bar is replaced by a custom layout whose cancel button finishes the activity
        // through FinishOnClickListener.
        ActionBar bar = getActionBar();
        // Only the custom view set below is shown.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(R.layout.action_bar_layout_rapid_setting);
        View customView = bar.getCustomView();
        if (customView != null) {
            customView.findViewById(R.id.action_bar_cancel_button).setOnClickListener(new FinishOnClickListener(this));
        }
        // The radios must be looked up before loadRapidSetting runs at the end, because
        // setRadioChecked dereferences all three.
        this.startWithTakeRadio = (RadioButton) findViewById(R.id.rapidsetting_startwithtake_radio);
        this.startOnlyRadio = (RadioButton) findViewById(R.id.rapidsetting_startonly_radio);
        this.rapidOffRadio = (RadioButton) findViewById(R.id.rapidsetting_off_radio);
        ImageView image = (ImageView) findViewById(R.id.rapid_setting_image);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) params;
            Size displaySize = ActivityUtil.getDefaultDisplaySize(this);
            // The width is 80% of the smaller of the display width and half the display height,
            // and the height keeps a 3:2 ratio. For example, a 1080x2340 display gives min(1080,
            // 1170) = 1080, then 864 px wide and 576 px high.
            float width = ((float) Math.min(displaySize.getWidth(), displaySize.getHeight() / 2)) * 0.8f;
            ll.width = (int) width;
            ll.height = (int) (width / 1.5f);
            image.setLayoutParams(ll);
        }
        Drawable drawable = image.getDrawable();
        if (drawable instanceof Animatable) {
            this.animatedImage = (Animatable) drawable;
        }
        // Starts the animation only when the drawable is animatable and not already running, so a
        // repeated create does not restart it.
        if (!(this.animatedImage == null || this.animatedImage.isRunning())) {
            this.animatedImage.start();
        }
        View dividedLine = findViewById(R.id.divided_line_first);
        if (dividedLine.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dividedLine.getLayoutParams();
            // Forces each divider to a 1 px line, whatever height the layout gives it.
            lp.height = 1;
            dividedLine.setLayoutParams(lp);
        }
        View dividedLineSecond = findViewById(R.id.divided_line_second);
        ViewGroup.LayoutParams dividedParams = dividedLineSecond.getLayoutParams();
        if (dividedParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) dividedParams;
            lp2.height = 1;
            dividedLineSecond.setLayoutParams(lp2);
        }
        ((RelativeLayout) findViewById(R.id.rapidsetting_startwithtake_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rapidsetting_startonly_layout)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rapidsetting_off_layout)).setOnClickListener(this);
        // Checks the radio that matches the stored mode once the views and click listeners exist.
        loadRapidSetting();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // This is the platform's home/up item id (android.R.id.home). It navigates back and stops
        // the image animation if it is still running.
        if (item.getItemId() == 16908332) {
            onBackPressed();
            if (this.animatedImage != null && this.animatedImage.isRunning()) {
                this.animatedImage.stop();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Re-reads the stored mode on each resume, so the radios match the current value after
        // returning to this screen.
        loadRapidSetting();
    }
}
