/*
 * Maps each camera user action to the Consumer that reports it, so a caller can look up an action
 * and pass its payload to accept. The constructor fills the map once. Thirty-two entries are small
 * consumer classes, each class built twice, once with 0 and once with 1, so one class serves two
 * actions; five anonymous consumers call ReporterWrap directly. The static on* methods are the
 * targets those consumers reach, and each forwards to a ReporterWrap report call, some passing the
 * payload on, some dropping it and one casting it.
 */
package com.huawei.camera2.utils;

import com.huawei.camera2.api.platform.service.UserActionService;

import java.util.HashMap;
import java.util.function.Consumer;

class ReporterWrap$1 extends HashMap<UserActionService.UserAction, Consumer> {
    /**
     * The int argument picks which handler an instance runs; ReporterActionConsumer shows the
     * scheme, where 0 under ACTION_FACE_APPEAR reaches onFaceAppear and 1 under
     * ACTION_GIFMODE_CLICK reaches onGifModeClickButton. Every action key is put exactly once, so
     * no entry overwrites an earlier one.
     */
    ReporterWrap$1() {
        put(UserActionService.UserAction.ACTION_SWITCH_TO_PHOTO, new ReporterActionConsumerE(0));
        put(UserActionService.UserAction.ACTION_SWITCH_TO_VIDEO, new ReporterConsumerOne(0));
        put(UserActionService.UserAction.ACTION_LENS_COVERED, new ReporterWrapConsumer(1));
        put(UserActionService.UserAction.ACTION_PRESS_BACK_KEY, new DispatchConsumerZ(1));
        put(UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG, new ReporterActionConsumerF(1));
        put(UserActionService.UserAction.ACTION_SCROLL_MODE_MENU, new ReporterConsumerOne(1));
        put(UserActionService.UserAction.ACTION_RESTORE_EXPOSURE_PARAMS, new ReporterConsumerTwo(1));
        put(UserActionService.UserAction.ACTION_LIGHTING_PAINTING_DIALOG, new ReporterActionConsumerI(1));
        put(UserActionService.UserAction.ACTION_ADJUST_EXPOSURE_BALL, new ReporterActionConsumerJ(1));
        put(UserActionService.UserAction.ACTION_FOLD_SCROLL_BAR, new ReporterActionConsumerK(1));
        put(UserActionService.UserAction.ACTION_UNFOLD_SCROLL_BAR, new ReporterWrapConsumer(0));
        put(UserActionService.UserAction.ACTION_FACE_APPEAR, new ReporterActionConsumer(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_IMPORT_MATERIAL, new TaggedConsumer(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_DELETE_MATERIAL, new TreasureBoxConsumer(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_SELECT_EFFECT, new ReporterConsumer(0));
        put(UserActionService.UserAction.ACTION_MATERIAL_USED_TIME, new DispatchConsumerW(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_CLEAR_EFFECT, new DispatchConsumerX(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_ENTER_TTPIC, new DispatchConsumerY(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_MUTE_MUSIC, new DispatchConsumerZ(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_MATERIAL_IMPORTED, new ReporterActionConsumerF(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_NETWORK_SUCCESS, new ReporterConsumerTwo(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_NETWORK_NOT_FOUND, new ReporterActionConsumerI(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_NETWORK_SERVER_FAILD, new ReporterActionConsumerJ(0));
        put(UserActionService.UserAction.ACTION_COSPLAY_NETWORK_UNAUTHENTICAL, new ReporterActionConsumerK(0));
        // These five actions skip the on* methods and hand the payload straight to the matching
        // ReporterWrap call.
        put(UserActionService.UserAction.ACTION_COSPLAY_MATERIAL_INFO_PARSE_FAIL, (Consumer<Object>) new Consumer() {
            @Override
            public final void accept(Object param) {
                ReporterWrap.atMatInfoParseFailed(param);
            }
        });
        put(UserActionService.UserAction.ACTION_COSPLAY_MATERIAL_DOWNLOAD, (Consumer<Object>) new Consumer() {
            @Override
            public final void accept(Object param) {
                ReporterWrap.atCosplayMaterialDownload(param);
            }
        });
        put(UserActionService.UserAction.ACTION_SETTING_PAGE, (Consumer<Object>) new Consumer() {
            @Override
            public final void accept(Object param) {
                ReporterWrap.atSettingPage(param);
            }
        });
        put(UserActionService.UserAction.ACTION_MORE_MENU_SHOW, (Consumer<Object>) new Consumer() {
            @Override
            public final void accept(Object param) {
                ReporterWrap.atMoreModeMenu(param);
            }
        });
        put(UserActionService.UserAction.ACTION_MODE_SWITCHER_SLIDE, (Consumer<Object>) new Consumer() {
            @Override
            public final void accept(Object param) {
                ReporterWrap.atModeSwitcherSlide(param);
            }
        });
        // The classes below were first registered above with 0 and are registered again with 1; in
        // ReporterActionConsumer, 1 reaches onGifModeClickButton instead of onFaceAppear.
        put(UserActionService.UserAction.ACTION_MODE_SWITCHER_CLICK, new ReporterActionConsumerE(1));
        put(UserActionService.UserAction.ACTION_GIFMODE_CLICK, new ReporterActionConsumer(1));
        put(UserActionService.UserAction.ACTION_MIVOVIA_SELECT_EFFECT, new TaggedConsumer(1));
        put(UserActionService.UserAction.ACTION_MIVOVIA_SELECT_BGM, new TreasureBoxConsumer(1));
        put(UserActionService.UserAction.ACTION_GIF_GENERATE, new ReporterConsumer(1));
        put(UserActionService.UserAction.ACTION_AI_VIDEO_MODE_VALUE, new DispatchConsumerW(1));
        put(UserActionService.UserAction.ACTION_MIVOVIA_SHARE, new DispatchConsumerX(1));
        put(UserActionService.UserAction.ACTION_MIVOVIA_GOTO_DOUYIN, new DispatchConsumerY(1));
    }

    // Entry points invoked by the consumer classes registered in the constructor.
    public static void onRestoreDefaultDialogAction(Object o) {
        // The payload goes through as Object with no type check at this level, so ReporterWrap
        // receives whatever the consumer was given.
        ReporterWrap.atRestoreDefaultDialogAction(o);
    }

    /**
     * The payload is ignored; the photo and video switches share one report call and differ only
     * in the boolean, true here and false in onSwitchToVideo.
     */
    public static void onSwitchToPhoto(Object o) {
        ReporterWrap.atPhotoVideoQuickSwitch(true);
    }

    public static void onSwitchToVideo(Object o) {
        ReporterWrap.atPhotoVideoQuickSwitch(false);
    }

    /**
     * Like several handlers here, this one drops the payload and reports the event alone.
     */
    public static void onModeSwitcherClick(Object o) {
        ReporterWrap.atModeSwitcherClick();
    }

    public static void onMivoViaSelectEffect(Object o) {
        ReporterWrap.atMivoViaSelectEffect(o);
    }

    public static void onMivoViaShare(Object o) {
        ReporterWrap.atMivoViaShare();
    }

    public static void onFoldScrollBar(Object o) {
        ReporterWrap.atFoldScrollBar(o);
    }

    public static void onCosplayClearEffect(Object o) {
        ReporterWrap.atCosplayClearEffect(o);
    }

    /**
     * A non-Integer payload throws ClassCastException here, before ReporterWrap is reached.
     */
    public static void onLensCovered(Object o) {
        ReporterWrap.atLensCovered((Integer) o);
    }

    public static void onCosplaySelectEffect(Object o) {
        ReporterWrap.atCosplaySelectEffect(o);
    }

    public static void onNetworkUnauthentical(Object o) {
        ReporterWrap.atNetworkUnautentical(o);
    }

    public static void onGifGenerate(Object o) {
        ReporterWrap.atGifGenerate(o);
    }

    public static void onCosplayDeleteMaterial(Object o) {
        ReporterWrap.atCosplayDeleteMaterial(o);
    }

    /**
     * Material-imported and network-success reports take no payload, so the argument is discarded.
     */
    public static void onCosplayMaterialImported(Object o) {
        ReporterWrap.atCosplayMaterialImported();
    }

    public static void onUnFoldScrollBar(Object o) {
        ReporterWrap.atUnFoldScrollBar(o);
    }

    public static void onCosplayNetworkSuccess(Object o) {
        ReporterWrap.atCosplayNetworkSuccess();
    }

    /**
     * Reached from ReporterActionConsumer in mode 0; the face-appear report carries no payload.
     */
    public static void onFaceAppear(Object o) {
        ReporterWrap.atFaceAppear();
    }

    public static void onScrollModeMenu(Object o) {
        ReporterWrap.atScrollModeMenu();
    }

    /**
     * Unlike the at* forwards, the mode-value and material-time handlers use ReporterWrap's
     * report* calls, passing the payload through.
     */
    public static void onMivoViaModeValue(Object o) {
        ReporterWrap.reportMivoViaEffect(o);
    }

    public static void onMaterialUsedTime(Object o) {
        ReporterWrap.reportTimeInModeMaterial(o);
    }

    public static void onCosplayMuteMusic(Object o) {
        ReporterWrap.atCosplayMuteMusic(o);
    }

    /**
     * Reached from ReporterActionConsumer for any mode other than 0.
     */
    public static void onGifModeClickButton(Object o) {
        ReporterWrap.atGifModeClickButton(o);
    }

    public static void onNetworkServerFailed(Object o) {
        ReporterWrap.atNetworkServerFailed(o);
    }

    public static void onBackPressed(Object o) {
        ReporterWrap.atBackPressed();
    }

    /**
     * Adjusting the exposure ball is reported without a value, whereas restoring exposure
     * parameters forwards its payload.
     */
    public static void onExposureBallAdjust(Object o) {
        ReporterWrap.atExposureBallAdjust();
    }

    public static void onMivoViaSelectBgm(Object o) {
        ReporterWrap.atMivoViaSelectBgm(o);
    }

    public static void onCosplayNetworkNotFound(Object o) {
        ReporterWrap.atCosplayNetworkNotFound(o);
    }

    public static void onMivoViaGotoDouyin(Object o) {
        ReporterWrap.atMivoViaGotoDouyin();
    }

    public static void onLightPaintingDialog(Object o) {
        ReporterWrap.atLightPaintingDialog(o);
    }

    public static void onCosplayImportMaterial(Object o) {
        ReporterWrap.atCosplayImportMaterial();
    }

    public static void onCosplayEnterTtpic(Object o) {
        ReporterWrap.atCosplayEnterTtpic();
    }

    public static void onRestoreExposureParams(Object o) {
        ReporterWrap.atRestoreExposureParams(o);
    }
}
