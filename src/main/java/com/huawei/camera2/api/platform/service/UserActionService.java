package com.huawei.camera2.api.platform.service;

import android.view.KeyEvent;

/**
 * UserAction related services.
 */
public interface UserActionService extends UserActionExecutor {

    /**
     * Add a callback which gets called when the user did some actions.
     * @param listener The callback {@link ActionCallback}.
     */
    void addActionCallback(ActionCallback listener);

    /**
     * Remove a callback which gets called when the user did some actions.
     * @param listener The callback {@link ActionCallback}.
     */
    void removeActionCallback(ActionCallback listener);

    /**
     * Add a callback which gets called when key event happens.
     * @param listener The callback {@link KeyEventCallback}.
     */
    void addKeyEventCallback(KeyEventCallback listener);

    /**
     * Remove a callback which gets called when key event happens.
     * @param listener The callback {@link KeyEventCallback}.
     */
    void removeKeyEventCallback(KeyEventCallback listener);

    /**
     * All user actions.
     */
    enum UserAction {
        /**
         * These values are delivered through ActionCallback.onAction along with a param Object
         * whose type depends on the action. Each receiver has to cast that param to whatever its
         * sender passes.
         */
        ACTION_ENTER_GALLERY,
        ACTION_ENTER_VIDEO_EDITOR,
        ACTION_ENTER_DOWNLOAD,
        ACTION_ENTER_SMART_CAMERA,
        ACTION_SWITCH_TO_PHOTO,
        ACTION_SWITCH_TO_VIDEO,
        ACTION_PRESS_BACK_KEY,
        ACTION_CLICK_CIRCLE_VIEW_SWITCH_CAMERA,
        ACTION_RESTORE_DEFAULT_DIALOG,
        ACTION_SCROLL_MODE_MENU,
        ACTION_RESTORE_EXPOSURE_PARAMS,
        ACTION_LIGHTING_PAINTING_DIALOG,
        ACTION_ADJUST_EXPOSURE_BALL,
        /** A first-level menu of the pro mode was clicked; the param tells whether it opened (Boolean). */
        ACTION_CLICK_PRO_LEVEL_1_MENU,
        /** Music and FM are muted for the camera (start) or given back their volume (stop). */
        ACTION_MUTE_MUSIC_AND_FM_START,
        ACTION_MUTE_MUSIC_AND_FM_STOP,
        /** The system location dialog was answered; the param tells the answer. */
        ACTION_SYSTEM_LOCATION_DIALOG,
        /** The user asks to edit the beauty-me user info. */
        ACTION_MEIWO_EDIT_USER_INFO,
        /** The beauty-me effect params are to be saved; the param is a MeiwoEffectParams. */
        ACTION_MEIWO_SAVE_EFFECT_PARAMS,
        /**
         * The sending sites are named in the comment at the end of this line. Moving the send
         * elsewhere changes when listeners see visibility updates.
         */
        ACTION_EFFECT_BAR_VISIBILITY_CHANGED,   // send in "handleHideAttempt" and "processShutterButtonPressed".
        ACTION_CURVE_BAR_VISIBILITY_CHANGED,   // send in "handleHideAttempt" and "processShutterButtonPressed".
        ACTION_CURVE_BAR_STATE_CHANGED,
        ACTION_LENS_COVERED,                    // give a prompt to the user that current is covering the lens
        ACTION_REQUEST_GPS_DIALOG,
        ACTION_GPS_DIALOG_DISAPPEAR,
        ACTION_FOLD_SCROLL_BAR,
        ACTION_UNFOLD_SCROLL_BAR,
        ACTION_FACE_APPEAR,
        ACTION_COSPLAY_IMPORT_MATERIAL,
        ACTION_COSPLAY_MATERIAL_IMPORTED,
        ACTION_COSPLAY_DELETE_MATERIAL,
        ACTION_COSPLAY_SELECT_EFFECT,
        ACTION_MATERIAL_USED_TIME,
        ACTION_COSPLAY_CLEAR_EFFECT,
        ACTION_COSPLAY_ENTER_TTPIC,
        ACTION_COSPLAY_MUTE_MUSIC,
        ACTION_MORE_MENU_SHOW,
        ACTION_COSPLAY_NETWORK_NOT_FOUND,
        ACTION_COSPLAY_NETWORK_SERVER_FAILD,
        ACTION_COSPLAY_NETWORK_UNAUTHENTICAL,
        ACTION_COSPLAY_NETWORK_SUCCESS,
        ACTION_COSPLAY_MATERIAL_INFO_PARSE_FAIL,
        ACTION_COSPLAY_MATERIAL_DOWNLOAD,
        ACTION_MODE_SWITCHER_SHOW,
        ACTION_MODE_SWITCHER_SWITCH_MODE,
        ACTION_SETTING_PAGE,
        ACTION_MODE_SWITCHER_SLIDE,
        ACTION_MODE_SWITCHER_CLICK,
        ACTION_ENABLE_SLIDE_SWITCH_MODE,
        ACTION_LONGCLICK_ON_SHUTTERBUTTON,
        ACTION_LONGCLICK_ON_SHUTTERBUTTON_AND_HIDE,
        ACTION_LONGCLICK_ON_SHUTTERBUTTON_AND_SHOW,
        ACTION_FAIR_LIGHT_MODE_VALUE,
        ACTION_GIFMODE_CLICK,
        ACTION_GIF_GENERATE,
        ACTION_SHOW_ZOOM_CHANGE,
        /**
         * The trailing comment says this value records whether the bokeh shape was changed after
         * recording.
         */
        ACTION_VIDOE_BOKEH_SHAPE_MODE_VALUE,      //  用于记录散景形状是否在录制后更改。
        /**
         * The trailing comment says this value records the detected scene.
         */
        ACTION_AI_VIDEO_MODE_VALUE,  // 用于记录检测到的场景
        ACTION_SET_NOTCH_TIP,
        ACTION_UNSET_NOTCH_TIP,
        ACTION_SHOW_NOTCH_TIP,
        ACTION_SHOW_DELETE_DIAGLOG,
        ACTION_DELETE_LAST_FRAG,
        ACTION_START_RECORD,
        ACTION_STOP_RECORD,
        ACTION_SAVE_RECORD_INFO,
        ACTION_RESUME_RECORD_INFO,
        ACTION_MIVOVIA_SELECT_EFFECT,
        ACTION_MIVOVIA_SELECT_BGM,
        ACTION_MIVOVIA_SHARE,
        ACTION_MIVOVIA_GOTO_DOUYIN,
        ACTION_SET_PAUSE_BUTTON_DIASBLE,
        ACTION_SET_PAUSE_BUTTON_ENABLE,
        ACTION_SHOW_SETTING_BUTTON,
        ACTION_SHOW_SAVING_SCREEN,
        ACTION_SLOW_SHUTTER_MODE_CAPTURE,
        ACTION_GOTO_MUSIC,
        ACTION_HIDE_DIALOG_IN_DETACH,
        ACTION_TOUCH_SWITCHER,
        ACTION_EXIT_MODE_IN_MORE_MENU,
        ACTION_AUTO_FLIP_TIP_SHOW,
        ACTION_CLICK_DUAL_VIDEO_PIP_ENTRY,
        ACTION_USER_ZOOM_SWITCH_CAMERA_LENS,
        ACTION_SCREEN_READ_MODE,
        ACTION_DISTRIBUTED_CONNECTION,
        /**
         *  连接模式切换
         */
        ACTION_DISTRIBUTED_SUPPORT_SWITCH,
        /**
         *  连接状态
         */
        ACTION_DISTRIBUTE_CONNECT_STATUS,
        /**
         *  美颜弹窗确认关闭按键
         */
        BEAUTY_DIALOG_CONFIRM,
        /**
         *  美颜弹窗点击其他区域关闭
         */
        BEAUTY_DIALOG_DISMISS,
        ACTION_TIMELAPSE_SCROLLBAR_SHOW,
        ACTION_TREASURE_BOX_HOLDER_OPEN,
        ACTION_INIT_STARTUP_OTHER_RES,
        ACTION_VOICE_PHOTO_STOP,
        ACTION_WATERMARK_PRIVACY,
        ACTION_WATERMARK_MOVED,
        ACTION_CAMERA_MORE
    }

    /**
     * All dialog actions.
     */
    enum DialogAction {
        /**
         * Show action.
         */
        SHOW,
        /**
         * Confirm action.
         */
        CONFIRM,
        /**
         * Cancel action.
         */
        CANCEL
    }

    /**
     * source of key event.
     */
    enum KeyEventFrom {
        /** ordinary physical key */
        KEY_EVENT_FROM_PHYSICAL,
        /** key event from media session */
        KEY_EVENT_FROM_MEDIA_SESSION
    }

    /**
     * The beauty-me effect params sent with ACTION_MEIWO_SAVE_EFFECT_PARAMS, as slider progresses.
     */
    class MeiwoEffectParams {
        public final int smoothing;
        public final int skinToning;
        public final int eyeEnlargement;
        public final int eyeEnhancement;
        public final int faceSlimming;

        /**
         * Creates the params from the slider progresses.
         */
        public MeiwoEffectParams(int smoothing, int skinToning, int eyeEnlargement, int eyeEnhancement,
                int faceSlimming) {
            this.smoothing = smoothing;
            this.skinToning = skinToning;
            this.eyeEnlargement = eyeEnlargement;
            this.eyeEnhancement = eyeEnhancement;
            this.faceSlimming = faceSlimming;
        }
    }

    /**
     * static parameter of mode switch.
     */
    class ModeSwitchParams {

        /**
         * Both group names may be null. The boolean-only constructor leaves both unset, which
         * means no group change is described.
         */
        private final String modeGroupNameFrom;
        private final String modeGroupNameTo;
        private final boolean isNeedChangeMode;

        /**
         * This constructor always sets isNeedChangeMode to true.
         */
        public ModeSwitchParams(String modeGroupNameFrom, String modeGroupNameTo) {
            this(modeGroupNameFrom, modeGroupNameTo, true);
        }

        public ModeSwitchParams(String modeGroupNameFrom, String modeGroupNameTo, boolean isNeedChangeMode) {
            this.modeGroupNameFrom = modeGroupNameFrom;
            this.modeGroupNameTo = modeGroupNameTo;
            this.isNeedChangeMode = isNeedChangeMode;
        }

        /**
         * This constructor sets both group names to null, so getModeGroupNameFrom and
         * getModeGroupNameTo return null for objects built this way.
         */
        public ModeSwitchParams(boolean isNeedChangeMode) {
            this(null, null, isNeedChangeMode);
        }

        public String getModeGroupNameFrom() {
            return modeGroupNameFrom;
        }

        public String getModeGroupNameTo() {
            return modeGroupNameTo;
        }

        public boolean isNeedChangeMode() {
            return isNeedChangeMode;
        }
    }

    /**
     * User action callback for components.
     */
    interface ActionCallback {
        /**
         * Called when the user did some actions.
         * @param action The action which user did
         * @param param The parameter followed specific action
         */
        public abstract void onAction(final UserAction action, final Object param);
    }

    /**
     * Volume key callback.
     */
    interface KeyEventCallback {
        /**
         * The key event callback from physical keys and media session.
         * @param event The key event
         * @param keyEventFrom The key event from.
         */
        void onKeyEvent(final KeyEvent event, KeyEventFrom keyEventFrom);
    }
    /**
     * swipe images right to camera/open camera left.
     */
    String SWIPE_MAIN_TO_LEFT_PAGE = "MainToLeft";
    /**
     * swipe return to camera right to main page.
     */
    String SWIPE_RIGHT_TO_MAIN_PAGE = "RightToMain";
    /**
     * swipe open camera main to right.
     */
    String SWIPE_MAIN_TO_RIGHT_PAGE = "MainToRight";
    /**
     * swipe return to camera left to main page.
     */
    String SWIPE_LEFT_TO_MAIN_PAGE = "LeftToMain";
}
