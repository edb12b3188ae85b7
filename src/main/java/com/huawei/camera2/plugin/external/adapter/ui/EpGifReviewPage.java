/*
 * Full-screen review page for a recorded clip that can be saved as a GIF. showGifView stores the
 * temporary video path and styles the save button, then on the main thread shows the page and
 * starts playback of the bitmaps given by setBitmapLists. The gifViewShown flag blocks a second
 * show and is cleared by each exit: the exit button, back press, cancelGifReview and saving. Each
 * exit runs hideGifView, which stops playback, clears the editor and deletes the temporary video,
 * and then notifies OnSaveCallback. Saving encodes the captured bitmap list with the typed caption
 * into a GIF and reports a user action.
 */
package com.huawei.camera2.plugin.external.adapter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ThumbnailService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.RotateLinearLayout;
import com.huawei.camera2.ui.element.gif.GifGenerator;
import com.huawei.camera2.ui.element.gif.GifImagePlayer;
import com.huawei.camera2.ui.element.recordingview.GifView;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;

import huawei.android.widget.ImageView;

import java.util.List;
import java.util.Optional;

public class EpGifReviewPage {

    private static final String LOG_TAG = "EpGifReviewPage";

    /**
     * Converted from dp to pixels once, at class load; the first two apply on landscape products
     * or when isPhoneSupportArLensInExpand is true, the third otherwise.
     */
    private static final int LANDSCAPE_TOP_MARGIN = AppUtil.dpToPixel(48);
    private static final int LANDSCAPE_START_MARGIN = AppUtil.dpToPixel(32);
    private static final int PORTRAIT_MARGIN = AppUtil.dpToPixel(10);
    /**
     * Base gap under the save button; updateLayoutForUiType may add the navigation bar height to
     * it.
     */
    private static final int BUTTON_BOTTOM_MARGIN = AppUtil.dpToPixel(24);

    private final Context context;
    private final GifView gifView;
    private UiServiceInterface uiService;
    private final GifImagePlayer gifPlayer;
    private OnSaveCallback saveCallback;
    /**
     * True from showGifView until an exit runs; it blocks a repeat show and lets the posted show
     * step bail out if the page was closed first.
     */
    private boolean gifViewShown = false;
    private RotateLinearLayout exitButtonLayout;
    private final GifFullScreenView fullScreenView;

    public EpGifReviewPage(Context context) {
        this.context = context;
        gifView = new GifView(context);
        gifView.inflateView();
        exitButtonLayout = gifView.getExitButton();
        if (ProductTypeUtil.isLandScapeProduct()) {
            adjustExitButtonMargin();
        }

        fullScreenView = new GifFullScreenView(gifView);
        // Exit button closes without saving: the flag is cleared before the teardown, then the
        // callback hears of a cancel.
        gifView.setExitButtonListener(() -> {
            gifViewShown = false;
            hideGifView();
            if (saveCallback != null) {
                saveCallback.onSaveCancelled();
            }
        });
        // The player may receive null if GifView has no video view; its bitmaps arrive later
        // through setBitmapLists.
        gifPlayer = new GifImagePlayer(gifView.getGifVideoView().orElse(null));
        uiService = ActivityUtil.getUiService(context);
        // Only when isBaliProduct or isPhoneSupportArLensInExpand is true does the layout follow
        // UI type changes; the views are looked up once here and captured by the callback.
        if (ProductTypeUtil.isBaliProduct() || ArUtil.isPhoneSupportArLensInExpand()) {
            android.widget.ImageView gifVideoView = (android.widget.ImageView) gifView.getGifVideoView().orElse(null);
            EditText editText = gifView.getEditText();
            uiService.addUiTypeCallback((uiType, isFoldProductDisplayed) ->
                    updateLayoutForUiType(editText, gifVideoView, uiType));
        }
    }

    private void hideGifView() {
        Log log = Log.begin(LOG_TAG, "hideGifView");
        gifPlayer.stop();
        Log log1 = Log.begin(LOG_TAG, "hideInput");
        gifView.hideInput();
        gifView.resetCuteMojiGifEditor();
        log1.end();
        gifView.removeAllViews();
        uiService.hideFullScreenView();
        Log log2 = Log.begin(LOG_TAG, "deleteTempMp4");
        // The temporary video at the path stored by showGifView is removed from the media content
        // provider when a Uri is found for it, and deleted from disk either way.
        Optional<Uri> deleteUri = FileUtil.getVideoUri(context, GifImagePlayer.getVideoPath());
        if (deleteUri.isPresent()) {
            DataBaseUtil.delete(context.getContentResolver(), deleteUri.get(), null, null);
        }
        FileUtil.deleteFile(GifImagePlayer.getVideoPath());
        log2.end();
        log.end();
    }

    /**
     * updateLayoutForUiType 根据UI类型调整GIF页面布局
     *
     */
    public void updateLayoutForUiType(EditText editText, android.widget.ImageView gifVideoView, UiType uiType) {
        // Either view may be null from the constructor's lookups; then no layout change is made at
        // all.
        if (editText == null || gifVideoView == null) {
            return;
        }
        // BAL_FOLD lifts the text box and preview by 200 pixels; the final branch puts both back
        // at 0.
        if (uiType == UiType.BAL_FOLD) {
            // 输入框和预览图向上平移
            editText.setTranslationY(-200.0f);
            gifVideoView.setTranslationY(-200.0f);
        } else if (uiType == UiType.TAH_FULL) {
            // TAH_FULL centres the preview and lets its container rotate; PHONE pins it to the
            // start, turns rotation off and sets orientation 0.
            gifVideoView.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
            RotateLinearLayout imageViewRotateLayout = gifView.getImageViewRotateLayout();
            if (imageViewRotateLayout != null) {
                imageViewRotateLayout.setRotatable(true);
            }
            Button button = gifView.getButton();
            if (button != null) {
                button.setWidth(AppUtil.getScreenWidth() / 2);
            }
            adjustExitButtonMargin();
        } else if (uiType == UiType.PHONE) {
            gifVideoView.setScaleType(android.widget.ImageView.ScaleType.FIT_START);
            RotateLinearLayout imageViewRotateLayout = gifView.getImageViewRotateLayout();
            if (imageViewRotateLayout != null) {
                imageViewRotateLayout.setRotatable(false);
                imageViewRotateLayout.onOrientationChanged(0);
            }
            Button button = gifView.getButton();
            if (button != null) {
                button.setWidth(AppUtil.getScreenWidth() / 2);
            }
            adjustExitButtonMargin();
        } else {
            editText.setTranslationY(0.0f);
            gifVideoView.setTranslationY(0.0f);
        }
        // Applies for every UI type. Example: with navigation status 0 and a 120-pixel bar, the
        // margin is dpToPixel(24) + 120; for TAH_FULL or any nonzero status it is dpToPixel(24)
        // alone.
        Button button = gifView.getButton();
        if (null != button) {
            int marginBottom;
            if (uiType == UiType.TAH_FULL || AppUtil.getNavigationStatus() != 0) {
                marginBottom = BUTTON_BOTTOM_MARGIN;
            } else {
                marginBottom = BUTTON_BOTTOM_MARGIN + AppUtil.getNavigationBarHeight(context);
            }

            ViewGroup.LayoutParams rootLayoutParams = button.getLayoutParams();
            if (rootLayoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) rootLayoutParams).bottomMargin = marginBottom;
            }
        }
    }

    /**
     * saveGifAndFinish 生成GIF并关闭预览页面
     *
     */
    public void saveGifAndFinish(List<Bitmap> bitmapList) {
        // With no edit text the method does nothing: no GIF, no teardown and no callback.
        EditText editText = gifView.getEditText();
        if (editText != null) {
            String inputText = editText.getText().toString();
            ThumbnailService thumbnailService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
                .getService(ThumbnailService.class);
            StorageService storageService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
                .getService(StorageService.class);
            TipsPlatformService tipsPlatformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
                .getService(TipsPlatformService.class);
            Log.debug(LOG_TAG, "click to gengif");
            // The bitmap list captured by the save listener in setBitmapLists is encoded together
            // with the typed caption.
            GifGenerator gifGenerator = new GifGenerator(bitmapList, inputText, 0L, context);
            boolean genResult = gifGenerator.genGif(thumbnailService, storageService);
            if (genResult) {
                String previewModeName = AppUtil.getPreviewModeName();
                Log.debug(LOG_TAG, "previewModeName: " + previewModeName);
                Object curAction = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class)
                    .getService(UserActionService.class);
                // Reported detail example: preview mode name X with an empty caption gives
                // FROM:+X,TEXT:NONE; any caption gives TEXT:YES.
                if (curAction instanceof UserActionService.ActionCallback) {
                    ((UserActionService.ActionCallback) curAction).onAction(
                        UserActionService.UserAction.ACTION_GIF_GENERATE, "FROM:+" + previewModeName + ","
                        + (StringUtil.isEmptyString(inputText) ? "TEXT:NONE" : "TEXT:YES"));
                }
                tipsPlatformService.showToast(context.getString(R.string.gif_saved), "ar_gif_save", 3000);
                // Stays disabled until the edit text gains focus or is clicked, through the
                // listeners set in showGifView.
                gifView.getButton().setEnabled(false);
            } else {
                Log.debug(LOG_TAG, "Generate GIF Error!");
            }
            // The page closes and onSaved is called whether or not the GIF was generated; a
            // failure is only logged.
            gifViewShown = false;
            hideGifView();
            if (saveCallback != null) {
                saveCallback.onSaved();
            }
        }
    }

    public void showGifView(String path) {
        // A call while the page is shown is ignored, so the first video path is kept.
        if (gifViewShown) {
            return;
        }
        gifViewShown = true;
        // Held statically by GifImagePlayer; hideGifView reads it back to delete the temporary
        // video.
        GifImagePlayer.setVideoPath(path);
        EditText editText = gifView.getEditText();
        Button button = gifView.getButton();
        button.setWidth(AppUtil.getScreenWidth() / 2);
        Context context = gifView.getContext();
        int radius = AppUtil.getDimensionPixelSize(R.dimen.ar_save_button_radius);
        //按下时叠加的图画
        GradientDrawable shapeDrawable = new GradientDrawable();
        //设置背景颜色
        shapeDrawable.setColor(context.getColor(R.color.ar_save_color));
        //设置矩形的圆角半径
        shapeDrawable.setCornerRadius(radius);

        //默认状态图画
        GradientDrawable shapeDrawable2 = new GradientDrawable();
        shapeDrawable2.setCornerRadius(radius);
        // The default fill is the ar_save_press colour when isDmSupported is true, otherwise the
        // product theme colour; the pressed state layers the save colour on top.
        shapeDrawable2.setColor(CustomConfigurationUtil.isDmSupported() ? AppUtil.getThemeContext().getResources().getColor(R.color.ar_save_press) : UiUtil.getProductThemeColor());

        //创建LayerDrawable，按Drawable的顺序，后面的在上面，这里是叠加效果，第一个Drawable在最下面
        Drawable drawables[] = {shapeDrawable2, shapeDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        //创建状态选择图画
        StateListDrawable stateListDrawable = new StateListDrawable();
        //按下状态使用layerDrawable作为背景
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        //未按下状态
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, shapeDrawable2);
        //不可用状态
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, shapeDrawable2);

        button.setBackground(stateListDrawable);

        // Set on every show, replacing earlier listeners; focusing or clicking the text re-enables
        // a button that an earlier save disabled.
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                button.setEnabled(true);
                Log.debug(LOG_TAG, "click to add text");
                Object curAction = ActivityUtil.getCameraEnvironment(this.context).get(PlatformService.class)
                    .getService(UserActionService.class);
                if (curAction instanceof UserActionService.ActionCallback) {
                    ((UserActionService.ActionCallback) curAction).onAction(
                        UserActionService.UserAction.ACTION_GIFMODE_CLICK, "click to add text");
                }
            }
        });

        editText.setOnClickListener( v -> {
            button.setEnabled(true);
            Log.debug(LOG_TAG, "click editText to add text");
        });

        // Posted to the main thread; the flag is checked again because an exit may clear it before
        // this runs, and then nothing is shown or played.
        HandlerThreadUtil.runOnMainThread(() -> {
            if (null == fullScreenView || !gifViewShown) {
                Log.debug(LOG_TAG, "mGifFullScreenView is null");
                return;
            }
            uiService.showFullScreenView(fullScreenView);
            gifPlayer.start();
        });
    }

    private void adjustExitButtonMargin() {
        int marginTop;
        int marginStart;
        // Landscape or isPhoneSupportArLensInExpand gives 48 dp top and 32 dp start; otherwise
        // both margins are 10 dp.
        if (ProductTypeUtil.isLandScapeProduct() || ArUtil.isPhoneSupportArLensInExpand()) {
            marginTop = LANDSCAPE_TOP_MARGIN;
            marginStart = LANDSCAPE_START_MARGIN;
        } else {
            marginTop = PORTRAIT_MARGIN;
            marginStart = PORTRAIT_MARGIN;
        }

        // Margins only take effect when the exit layout exists and has RelativeLayout params.
        if (exitButtonLayout == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = exitButtonLayout.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams exitButtonLayoutParams = (RelativeLayout.LayoutParams)layoutParams;

        exitButtonLayoutParams.topMargin = marginTop;
        exitButtonLayoutParams.setMarginStart(marginStart);
        exitButtonLayout.setLayoutParams(exitButtonLayoutParams);
    }

    public void cancelGifReview() {
        // Returns early once the page is closed, so a later call reports no extra cancel.
        if (!gifViewShown) {
            return;
        }

        gifViewShown = false;
        hideGifView();
        if (saveCallback != null) {
            saveCallback.onSaveCancelled();
        }
    }

    public void setSaveCallback(OnSaveCallback cb) {
        this.saveCallback = cb;
    }

    /**
     * durationBitmaps drive playback, while bitmapList is captured by the save listener and
     * encoded on save; until this runs, this page sets no save listener.
     */
    public void setBitmapLists(List<Bitmap> durationBitmaps, List<Bitmap> bitmapList) {
        if (gifView == null) {
            return;
        }
        gifPlayer.setBitmapList(durationBitmaps);
        gifView.setSaveButtonListener(() -> {
            saveGifAndFinish(bitmapList);
        });
    }

    /**
     * save result callback
     *
     */
    public interface OnSaveCallback {
        void onSaved();
        void onSaveCancelled();
    }

    public class GifFullScreenView extends SimpleFullScreenView {
        public GifFullScreenView(View contentView) {
            super(contentView);
        }

        /**
         * A back press closes the page like the exit button and reports a cancel; it returns true
         * in every case.
         */
        @Override
        public boolean onBackPressed() {
            gifViewShown = false;
            hideGifView();
            if (saveCallback != null) {
                saveCallback.onSaveCancelled();
            }
            return true;
        }
    }
}
