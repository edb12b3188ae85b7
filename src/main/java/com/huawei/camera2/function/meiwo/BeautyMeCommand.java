package com.huawei.camera2.function.meiwo;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.service.BeautyMeCommandService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.function.meiwo.beautyme.AbstractMeiwoView;
import com.huawei.camera2.function.meiwo.beautyme.MeiwoTipsView;
import com.huawei.camera2.function.meiwo.beautyme.RegisterFaceView;
import com.huawei.camera2.function.meiwo.beautyme.SetCasioMeiwoParameterView;
import com.huawei.camera2.function.meiwo.beautyme.SetMeiwoParameterView;
import com.huawei.camera2.utils.HandlerThreadUtil;

/**
 * meiwo command pattern.
 * <br>
 * It is used for managing meiwo subpage's action.
 */
@SuppressWarnings("PMD.PossibleGlobalForReturnType")
public class BeautyMeCommand {
    private Bus mBus;
    private String mCommand;
    private RegisterFaceView mRegisterFaceViewProvider;
    private MeiwoTipsView mBeautyMeTipsPage;
    private AbstractMeiwoView mLastProvider;
    private AbstractMeiwoView mSetMeiwoParameterViewProvider;
    private IMeiwoContext mMeiwoContext;

    private UiController mUiController;
    private UserActionService.ActionCallback mUserActionCallback;
    private BeautyMeCommandService.BeautyMeCommandCallback commandServiceCallback;

    /**
     * Creates the commander of the meiwo pages.
     *
     * @param meiwoContext context of the meiwo plugin, which also gives the UI controller
     * @param bus event bus handed to the pages
     * @param commandService service told about each command; it hears them when it is a command callback
     * @param userActionCallback callback the pages report user actions to
     */
    public BeautyMeCommand(IMeiwoContext meiwoContext, Bus bus, BeautyMeCommandService commandService,
            UserActionService.ActionCallback userActionCallback) {
        mMeiwoContext = meiwoContext;
        mBus = bus;
        mUiController = meiwoContext.getUIController();
        mUserActionCallback = userActionCallback;
        if (commandService instanceof BeautyMeCommandService.BeautyMeCommandCallback) {
            commandServiceCallback = (BeautyMeCommandService.BeautyMeCommandCallback) commandService;
        }
    }

    /**
     * Rotates the page that is showing to the given orientation.
     *
     * @param orientation orientation in degrees
     * @param animation whether the rotation is animated
     */
    public void setOrientation(int orientation, boolean animation) {
        final AbstractMeiwoView provider = mLastProvider;
        if (provider != null) {
            provider.setOrientation(orientation, animation);
        }
    }

    /**
     * Shorthand for a command with no parameter; the tips page receives null as its parameter in
     * that case.
     */
    public void sendCommand(String command) {
        sendCommand(command, null);
    }

    /**
     * The pause of the previous page is queued on the main thread before the resume of the new
     * one. When the same command is sent twice, the same view is paused and then resumed.
     */
    public void sendCommand(String command, String param) {
        mCommand = command;
        // The callback hears every command, including "None" and commands that produce no view.
        if (commandServiceCallback != null) {
            commandServiceCallback.onBeautyMeCommandChanged(command);
        }
        if (mLastProvider != null) {
            final AbstractMeiwoView tmpProvider = mLastProvider;
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    tmpProvider.pause();
                }
            });
        }

        // A null provider means the command has no page of its own, such as "None", the panorama
        // commands or "Switch2Front".
        final AbstractMeiwoView provider = getViewProvider(mCommand, param);
        if (provider != null) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    provider.resume();
                }
            });

            if (mUiController != null) {
                mUiController.showFullScreenView(provider);
            }
        } else {
            // Hide the full-screen view only if a page was showing, so repeated "None" commands do
            // not call hideFullScreenView again.
            if (mLastProvider != null) {
                if (mUiController != null) {
                    mUiController.hideFullScreenView();
                }
            }
        }

        // Recorded even when null, so the next command does not pause a page that is already gone.
        mLastProvider = provider;
    }

    public String getCommand() {
        return mCommand;
    }

    /**
     * @param command command name
     * @param param   command param
     * @return view provider
     */
    @SuppressWarnings("PMD.NPathComplexity")
    public AbstractMeiwoView getViewProvider(String command, String param) {
        // "None" returns before any branch runs, so it never creates a view and never touches the
        // context.
        if ("None".equals(command)) {
            return null;
        }

        AbstractMeiwoView provider = null;
        if ("MeiwoTips".equals(command)) {
            // meiwo tips page
            if (mBeautyMeTipsPage == null) {
                mBeautyMeTipsPage = new MeiwoTipsView(mMeiwoContext);
            }
            mBeautyMeTipsPage.setParam(param);
            provider = mBeautyMeTipsPage;

        } else if ("RegisterFace".equals(command)) {
            // register page
            if (mRegisterFaceViewProvider == null) {
                mRegisterFaceViewProvider = new RegisterFaceView(mMeiwoContext, mBus);
            }
            mRegisterFaceViewProvider.setTag(command);
            provider = mRegisterFaceViewProvider;

        } else if ("SetMeiwoParameter".equals(command)) {
            // setting page
            if (mSetMeiwoParameterViewProvider == null) {
                // The variant is fixed at first creation. A later change in Casio support has no
                // effect on the cached view.
                if (mMeiwoContext.isCasioMeiwoSupported()) {
                    mSetMeiwoParameterViewProvider =
                        new SetCasioMeiwoParameterView(mMeiwoContext, mUserActionCallback);
                } else {
                    mSetMeiwoParameterViewProvider =
                        new SetMeiwoParameterView(mMeiwoContext, mUserActionCallback);
                }
            }
            provider = mSetMeiwoParameterViewProvider;

        } else if ("FrontPanorama".equals(command)) {
            // no view for panorama commands

        } else if ("BackPanorama".equals(command)) {
            // no view for panorama commands

        } else if ("Switch2Front".equals(command)) {
            // Only a side effect with no page. This returns null, so the caller hides any page
            // that is showing.
            mMeiwoContext.switch2FrontBeauty();
        }

        return provider;
    }

}
