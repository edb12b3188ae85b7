/*
 * Maps the volume up and down keys to a VolumeKeyController that is always set to the shutter
 * function, with no settings option. init fetches UserActionService, attach registers the key
 * callback and creates the controller, and detach removes the callback, so init must come before
 * attach and detach.
 */
package com.huawei.camera2.function.keyevent;

import android.util.Log;
import android.view.KeyEvent;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;

import android.content.Context;

public class VolumeKeyOnlyShutterExtension extends FunctionBase {
    /**
     * Nothing in this class changes this value, so each attach sets the controller to shutter.
     */
    private String mVolumeKeyFunction = "shutter";
    private UserActionService userActionService;
    private static final String TAG = VolumeKeyOnlyShutterExtension.class.getSimpleName();
    private VolumeKeyController mVolumeKeyController;

    public VolumeKeyOnlyShutterExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void detach() {
        Log.d(TAG, "VolumeKeyExtension is destroy");
        userActionService.removeKeyEventCallback(processVolumeKeyCallback);
        super.detach();
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        userActionService = platformService.getService(UserActionService.class);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        userActionService.addKeyEventCallback(processVolumeKeyCallback);
        mVolumeKeyController = new VolumeKeyController(bus);
        mVolumeKeyController.updateVolumeKeyFunction(mVolumeKeyFunction);
    }

    private UserActionService.KeyEventCallback processVolumeKeyCallback = new UserActionService.KeyEventCallback() {
        // The barrier check drops an event only when the controller reports that the key is not a
        // shutter. Here the controller is always set to shutter, so events pass barriers that
        // exempt the shutter.
        @Override
        public void onKeyEvent(KeyEvent event, UserActionService.KeyEventFrom from) {
            // if the volume key not used for the shutter, ignore it if exist barrier with shutter
            if (!mVolumeKeyController.isVolumeKeyShutter()
                    && (userActionService.hasBarrier(UserActionBarrier.Type.ALL_EXCEPT_SHUTTER) || userActionService.hasBarrier(UserActionBarrier.Type.KEY_EVENT_EXCEPT_SHUTTER))) {
                return;
            }
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Key down passes whether it was volume up; actions other than down and up,
                    // and all other key codes, are ignored.
                    if (action == KeyEvent.ACTION_DOWN) {
                        mVolumeKeyController.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP == keyCode, event);
                    } else if (KeyEvent.ACTION_UP == action) {
                        mVolumeKeyController.onKeyUp(event);
                    }
                    break;
            }
        }
    };
}
