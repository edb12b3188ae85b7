package com.huawei.camera.ui.page;

import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.Log;

/**
 * The page holding the shutter button. While the color text screen is shown the shutter button
 * stays on screen, so a hide asked for then is not applied; the pro mode wrapper reaches the
 * plain hide and show through superHide and superShow.
 */
public class ShutterButtonPage extends ModePage {
    private static final String TAG = "CAMERA3_ShutterButtonPage";

    /**
     * The flag is set only by onColorTextAction. While it is true, hide is swallowed but show is
     * not.
     */
    private boolean mIsColorTextShown = false;

    /**
     * The constructor of ShutterButtonPage.
     *
     * @param uiManager page's uiManager
     * @param inflater page's inflater
     * @param layoutId layout id
     */
    public ShutterButtonPage(UiManager uiManager, ViewInflater inflater, int layoutId) {
        super(uiManager, inflater, layoutId);
    }

    @Override
    public void hide() {
        // superHide bypasses this check, so the pro mode wrapper can still hide the button during
        // color text.
        if (mIsColorTextShown) {
            Log.d(TAG, "hide ignored while the color text screen is shown");
            return;
        }
        super.hide();
    }

    /**
     * Hides the page without the color text check.
     */
    public void superHide() {
        super.hide();
    }

    /**
     * Shows the page without the color text check.
     */
    public void superShow() {
        super.show();
    }

    /**
     * Called when the color text screen is entered or left; entering it shows the shutter button.
     *
     * @param isColorText true when the color text screen is shown
     */
    public void onColorTextAction(boolean isColorText) {
        // Leaving color text only clears the flag. The button stays shown until the next hide
        // call.
        mIsColorTextShown = isColorText;
        if (isColorText) {
            super.show();
        }
    }
}
