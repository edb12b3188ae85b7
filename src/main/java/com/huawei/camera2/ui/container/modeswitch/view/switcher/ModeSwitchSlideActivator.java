package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * It is responsible for Slide tips message activation.
 */
public class ModeSwitchSlideActivator {
    private static final String TAG = "ModeSwitchSlideActivator";

    /**
     * The valid time interval between two clicks on the TabBar,
     * Unit: ms.
     * Consecutive clicks within this interval are counted to toggle slideSwitchMode.
     */
    private static final int MSG_DELAY_TIME = 250;

    /**
     * the count of clicking tab bar for activating slide switch
     */
    private static final int ENABLE_CLICK_COUNT = 9;

    private int mClickCount = 0;

    private long mLastClickTime = 0;

    private UserActionService.ActionCallback mUserActionCallback;

    /**
     * Read once when the class loads; when it is false, tab bar clicks never toggle the mode.
     */
    private static final boolean sNeedSlideSwitchMode = CustomConfigurationUtil.debugIsSlideSwitchModeSupported();


    /**
     * Constructor.
     *
     * @param actionCallback the UserActionService callback
     */
    public ModeSwitchSlideActivator(UserActionService.ActionCallback actionCallback) {
        mUserActionCallback = actionCallback;
    }

    /**
     * When clicking the modes of the TabBar,
     * it calculates the time interval between two clicks,
     * in each click, it will check whether the slide switch needs to be toggled.
     */
    public void onTabBarClick() {
        // check sNeedSlideSwitchMode is true, and judges whether the display is enabled.
        if (!sNeedSlideSwitchMode) {
            return;
        }
        // The click conforms to the time interval, and the count is added once.
        long preClickTime = mLastClickTime;
        long curClickTime = System.currentTimeMillis();
        // A click counts only if it comes within 250 ms of the previous click; a slower click
        // resets the count to 0. The first quick click after a reset gives a count of 1, so the
        // toggle fires on the tenth click of a fast run.
        if (curClickTime - preClickTime < MSG_DELAY_TIME) {
            mClickCount++;
        } else {
            mClickCount = 0;
        }
        mLastClickTime = curClickTime;

        // When enough quick clicks are counted, toggle the state and reset the count
        if (mClickCount == ENABLE_CLICK_COUNT) {
            enableSlideIfNeed();
            mClickCount = 0;
        }
    }


    /**
     * Toggles the stored enable state of slide switch mode,
     * and reports the new state to the upper layer via the Callback.
     */
    private void enableSlideIfNeed() {
        String persistVal = "persist_never_restore";
        String enableSlideKey = "enable_slide_switch_mode";
        // A missing value reads as "false", so the first toggle stores "true"; any value other
        // than "false" switches to "false".
        String isEnable = PreferencesUtil.readString(persistVal, enableSlideKey, "false");
        if ("false".equals(isEnable)) {
            isEnable = "true";
        } else {
            isEnable = "false";
        }
        PreferencesUtil.writeString(persistVal, enableSlideKey, isEnable);
        Log.d(TAG, "enableSlideIfNeed: " + isEnable);
        if (mUserActionCallback != null) {
            // The new state is passed as the string "true" or "false", not as a boolean.
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_ENABLE_SLIDE_SWITCH_MODE, isEnable);
        }
    }


}
