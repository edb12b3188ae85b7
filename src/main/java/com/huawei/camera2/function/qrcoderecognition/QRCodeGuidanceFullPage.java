/*
 * Shows a full-screen page with a frozen preview frame and a pulsing, tappable icon over each
 * detected code. showQRCodeResult scales the frame to screen width, which sets previewScale, then
 * places one icon per non-null rectangle using that scale, and then asks the UI service to show
 * the page through the fullScreenView adapter. Tapping an icon hands that code's key to the
 * registered OnTouchDownListener, and the back button or system back calls hide. hide and each new
 * result cancel the tracked animators before removing icons, so the looping animations stop along
 * with their icons.
 */
package com.huawei.camera2.function.qrcoderecognition;

import com.huawei.camera.R;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.NotchCompatible;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ShadowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class QRCodeGuidanceFullPage extends RelativeLayout implements NotchCompatible {
    /**
     * Target on-screen icon size of 40 dp in pixels, computed once when the class loads; init
     * divides it by the shadowed bitmap's width to get scanIconScale.
     */
    private static final int ICON_BUTTON_SIZE;
    /**
     * Starting value for icon numbering; showScanIcon increments before tagging, so the first icon
     * is tagged 1.
     */
    public static final int DEFAULT_TAG_VALUE;
    private RelativeLayout guidanceLayout;
    private Bitmap scanIconBitmap;
    /**
     * Screen width divided by preview bitmap width, set in showPreviewBitmap and reused to map
     * code rectangles from bitmap pixels to screen pixels; it stays 1.0 until a preview is shown.
     */
    private float previewScale = 1.0f;
    /**
     * Replaced in init by ICON_BUTTON_SIZE over the bitmap width; it is applied to both
     * dimensions, so the icon keeps its aspect ratio.
     */
    private float scanIconScale = 0.8f;
    private Context context;
    private UiServiceInterface uiService;
    private ImageView previewImage;
    private ImageView backButton;
    /**
     * Package-private so ScanIconClickListener can read it at click time; while it is null, taps
     * only log.
     */
    OnTouchDownListener touchDownListener;
    /**
     * Holds each icon's breathe set and its enclosing total set, so cancelIconAnimations can stop
     * the loops even after the total set has finished.
     */
    private final List<AnimatorSet> iconAnimators = new ArrayList<AnimatorSet>();
    /**
     * Adapter the UI service receives in showFullScreenView; it reports this page as the view and
     * answers the service's questions about how the page behaves while shown.
     */
    private FullScreenView fullScreenView = new FullScreenView() {
        @Override
        public View getView() {
            return QRCodeGuidanceFullPage.this;
        }

        @Override
        public boolean onBackPressed() {
            // Back is consumed by returning true and goes through hide, the same path as the back
            // button.
            hide();
            return true;
        }

        @Override
        public void onVisibilityChanged(int visibility) {
        }

        // The page reports no preview, asks for flash to be disabled, and declines events and
        // capture while it is shown.
        @Override
        public boolean hasPreview() {
            return false;
        }

        @Override
        public List<MainUiAears> needHideAreas() {
            List<MainUiAears> aearsList = new ArrayList<MainUiAears>(1);
            aearsList.add(MainUiAears.NONE);
            return aearsList;
        }

        @Override
        public boolean isNeedDisableFlash() {
            return true;
        }

        @Override
        public boolean isHideOnPause() {
            return false;
        }

        @Override
        public boolean canAcceptEvent() {
            return false;
        }

        @Override
        public boolean isEnableCapture() {
            return false;
        }
    };

    static {
        DEFAULT_TAG_VALUE = 0;
        ICON_BUTTON_SIZE = AppUtil.dpToPixel(40);
    }

    public QRCodeGuidanceFullPage(@NonNull Context context, UiServiceInterface uiService) {
        super(context);
        init(context, uiService);
    }

    /**
     * Inflates the page into itself, wires the back button and builds the shadowed scan icon once;
     * later view uses are null-checked because inflation is skipped when no LayoutInflater is
     * available.
     */
    private void init(Context context, UiServiceInterface uiServiceIn) {
        this.context = context;
        uiService = uiServiceIn;
        LayoutInflater inflater = null;
        Object object = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (object instanceof LayoutInflater) {
            inflater = (LayoutInflater) object;
        }
        if (inflater != null) {
            inflater.inflate(R.layout.qrcode_guidance_full_screen_page, this, true);
        }
        previewImage = (ImageView) findViewById(R.id.iv_qrcode_preview);
        guidanceLayout = (RelativeLayout) findViewById(R.id.qrcode_guidance_layout);
        backButton = (ImageView) findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setContentDescription(this.context.getString(R.string.accessibility_exit));
            backButton.setOnClickListener(new BackButtonClickListener(this));
        }
        // The shadowed bitmap is shared by all icons, and its width fixes scanIconScale; for
        // example, a 160 px bitmap with a 120 px ICON_BUTTON_SIZE gives 0.75.
        scanIconBitmap = ShadowUtil.createShadowedBitmap(this.context.getDrawable(R.drawable.qrcode_circle),
                2,
                -1728053248);
        scanIconScale = ((float) ICON_BUTTON_SIZE) / scanIconBitmap.getWidth();
        Log.debug("QRCodeGuidanceFullPage", "initView ICON_BUTTON_DRAWABLE_SIZE:" +
                ICON_BUTTON_SIZE + ",buttonDrawable.getWidth:" + scanIconBitmap.getWidth() +
                ",SCALE:" + scanIconScale);
    }

    @Override
    public void adaptLayoutForNotch(int tmpNotchHeight) {
        Log.debug("QRCodeGuidanceFullPage", "adaptLayoutForNotch tmpNotchHeight:" + tmpNotchHeight);
    }

    /**
     * Closes the page and releases its content: the UI service is asked to hide only while the
     * page is visible, but animations, icons and the preview bitmap are cleared on every call, so
     * a second call just repeats the cleanup.
     */
    public void hide() {
        Log.debug("QRCodeGuidanceFullPage", "hide isVisible:" + (getVisibility() == View.VISIBLE));
        if (getVisibility() == View.VISIBLE && uiService != null) {
            uiService.hideFullScreenView();
        }
        cancelIconAnimations();
        if (guidanceLayout != null) {
            guidanceLayout.removeAllViews();
        }
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }
    }

    /**
     * Listeners are removed before cancel because Android's cancel also dispatches onAnimationEnd,
     * which AnimationLoopListener would answer by restarting the breathe set.
     */
    private void cancelIconAnimations() {
        for (AnimatorSet set : iconAnimators) {
            set.removeAllListeners();
            set.cancel();
        }
        iconAnimators.clear();
    }

    public void setOnTouchDownListener(OnTouchDownListener listener) {
        this.touchDownListener = listener;
    }

    public interface OnTouchDownListener {
        void onTouchDown(String message);
    }

    /**
     * Entry point for a new result, and a null bitmap shows nothing. The preview is laid out first
     * because it sets previewScale, which showScanIcon uses to place icons; the page is handed to
     * the UI service last.
     */
    public void showQRCodeResult(Bitmap previewDrawable, ConcurrentHashMap<String, Rect> codeRectMap, int previewY) {
        Log.debug("QRCodeGuidanceFullPage", "setQRCodeDataAndShow previewY:" + previewY + ",previewDrawable:" + previewDrawable);
        if (previewDrawable == null) {
            Log.debug("QRCodeGuidanceFullPage", "setQRCodeDataAndShow previewDrawable null so not show");
            return;
        }
        showPreviewBitmap(previewDrawable, previewY);
        // A copy of the map is iterated, so later changes by the caller affect neither the icons
        // nor the entries kept by their click listeners.
        showScanIcon(new ConcurrentHashMap<String, Rect>(codeRectMap), previewY);
        Log.debug("QRCodeGuidanceFullPage", "show");
        if (uiService != null) {
            uiService.showFullScreenView(fullScreenView);
        }
    }

    private void showPreviewBitmap(Bitmap previewDrawable, int previewY) {
        if (previewImage == null) {
            Log.debug("QRCodeGuidanceFullPage", "showPreviewBitmap previewImg null so return");
            return;
        }
        // Fits the frame to the screen width; for example, a 1080 px screen and a 720×960 bitmap
        // give previewScale 1.5 and a 1440 px tall image.
        previewScale = ((float) AppUtil.getScreenWidth()) / previewDrawable.getWidth();
        Log.debug("QRCodeGuidanceFullPage", "showPreviewBitmap ratio:" + previewScale + ",getScreenWidth:" + AppUtil.getScreenWidth() + ",previewDrawable.getWidth:" + previewDrawable.getWidth());
        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        // The top margin places the image at the live preview's vertical offset, and the icons are
        // shifted by the same previewY so they line up with it.
        if (params instanceof RelativeLayout.LayoutParams) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (previewDrawable.getHeight() * previewScale);
            ((RelativeLayout.LayoutParams) params).topMargin = previewY;
        }
        previewImage.setLayoutParams(params);
        previewImage.setImageBitmap(previewDrawable);
    }

    /**
     * Replaces all icons with one per non-null rectangle, each centred on its rectangle's centre
     * mapped by previewScale and shifted down by previewY. When the bitmap, map or layout is
     * missing, it exits and leaves the existing icons as they are.
     */
    private void showScanIcon(ConcurrentHashMap<String, Rect> codeRectMap, int previewY) {
        if (scanIconBitmap == null) {
            Log.debug("QRCodeGuidanceFullPage", "showScanIcon buttonDrawable null so return");
            return;
        }
        if (codeRectMap.size() == 0) {
            Log.debug("QRCodeGuidanceFullPage", "showScanIcon codeRectMap null so return");
            return;
        }

        if (guidanceLayout == null) {
            Log.debug("QRCodeGuidanceFullPage", "showScanIcon guidanceBtLayout null so return");
            return;
        }
        // Old animators are stopped before their icons are removed, so no loop keeps animating a
        // detached view.
        cancelIconAnimations();
        guidanceLayout.removeAllViews();
        int flag = DEFAULT_TAG_VALUE;
        for (Map.Entry<String, Rect> entry : codeRectMap.entrySet()) {
            Rect rect = entry.getValue();
            if (rect == null) {
                continue;
            }
            // Only non-null rectangles are counted, so the numbers stay consecutive; the map's
            // iteration order is unspecified, so which code gets which number is not fixed.
            flag++;
            Log.debug("QRCodeGuidanceFullPage", "showScanIcon key:" + entry.getKey() + ",value:" + entry.getValue() +",number:" + flag);
            ImageView button = new ImageView(context);
            button.setTag(Integer.valueOf(flag));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (scanIconBitmap.getWidth() * scanIconScale),
                    (int) (scanIconBitmap.getHeight() * scanIconScale));
            // For example, with centre (300, 400), previewScale 1.5 and a 120 px icon, leftMargin
            // is 450 − 60 = 390 and topMargin is 600 − 60 + previewY.
            layoutParams.leftMargin = (int) (rect.centerX() * previewScale - (scanIconBitmap.getWidth() * scanIconScale) / 2);
            layoutParams.topMargin = (int) (rect.centerY() * previewScale - (scanIconBitmap.getHeight() * scanIconScale) / 2) + previewY;
            button.setLayoutParams(layoutParams);
            button.setImageBitmap(scanIconBitmap);
            String descriptionMsg = AppUtil.getString(R.string.accessibility_qrcode_detect_proposal);
            if (descriptionMsg != null) {
                // The icon's number fills the accessibility text's format argument; a fixed locale
                // keeps the number formatting independent of the device language.
                String description = String.format(Locale.ENGLISH, descriptionMsg, button.getTag());
                button.setContentDescription(description);
            }
            // The listener keeps this entry, so a tap reports this code's key.
            button.setOnClickListener(new ScanIconClickListener(this, button, entry));

            // Pop the icon in, then keep it pulsing (the loop is restarted by AnimationLoopListener)
            Log.debug("a", "showBreatheAnimation");
            // One easing curve is shared by every step of the icon animation.
            Interpolator interpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f);
            ObjectAnimator popScaleX = ObjectAnimator.ofFloat(button, "scaleX", new float[]{0.3f, 1.1f});
            popScaleX.setDuration(200L);
            popScaleX.setInterpolator(interpolator);
            ObjectAnimator popScaleY = ObjectAnimator.ofFloat(button, "scaleY", new float[]{0.3f, 1.1f});
            popScaleY.setDuration(200L);
            popScaleY.setInterpolator(interpolator);
            AnimatorSet popSet = new AnimatorSet();
            popSet.playTogether(popScaleX, popScaleY);
            ObjectAnimator settleScaleX = ObjectAnimator.ofFloat(button, "scaleX", new float[]{1.1f, 1.0f});
            settleScaleX.setDuration(100L);
            settleScaleX.setInterpolator(interpolator);
            ObjectAnimator settleScaleY = ObjectAnimator.ofFloat(button, "scaleY", new float[]{1.1f, 1.0f});
            settleScaleY.setDuration(100L);
            settleScaleY.setInterpolator(interpolator);
            AnimatorSet settleSet = new AnimatorSet();
            settleSet.playTogether(settleScaleX, settleScaleY);
            AnimatorSet showSet = new AnimatorSet();
            // The pop-in scales from 0.3 to 1.1 in 200 ms, then settles to 1.0 in 100 ms, and
            // plays once.
            showSet.playSequentially(popSet, settleSet);
            ObjectAnimator firstShrinkX = ObjectAnimator.ofFloat(button, "scaleX", new float[]{1.0f, 0.8f});
            firstShrinkX.setDuration(350L);
            firstShrinkX.setInterpolator(interpolator);
            ObjectAnimator firstShrinkY = ObjectAnimator.ofFloat(button, "scaleY", new float[]{1.0f, 0.8f});
            firstShrinkY.setDuration(350L);
            firstShrinkY.setInterpolator(interpolator);
            AnimatorSet firstShrinkSet = new AnimatorSet();
            firstShrinkSet.playTogether(firstShrinkX, firstShrinkY);
            ObjectAnimator firstGrowX = ObjectAnimator.ofFloat(button, "scaleX", new float[]{0.8f, 1.0f});
            firstGrowX.setDuration(350L);
            firstGrowX.setInterpolator(interpolator);
            ObjectAnimator firstGrowY = ObjectAnimator.ofFloat(button, "scaleY", new float[]{0.8f, 1.0f});
            firstGrowY.setDuration(350L);
            firstGrowY.setInterpolator(interpolator);
            AnimatorSet firstGrowSet = new AnimatorSet();
            firstGrowSet.playTogether(firstGrowX, firstGrowY);
            ObjectAnimator secondShrinkX = ObjectAnimator.ofFloat(button, "scaleX", new float[]{1.0f, 0.8f});
            secondShrinkX.setDuration(350L);
            secondShrinkX.setInterpolator(interpolator);
            ObjectAnimator secondShrinkY = ObjectAnimator.ofFloat(button, "scaleY", new float[]{1.0f, 0.8f});
            secondShrinkY.setDuration(350L);
            secondShrinkY.setInterpolator(interpolator);
            AnimatorSet secondShrinkSet = new AnimatorSet();
            secondShrinkSet.playTogether(secondShrinkX, secondShrinkY);
            ObjectAnimator secondGrowX = ObjectAnimator.ofFloat(button, "scaleX", new float[]{0.8f, 1.0f});
            secondGrowX.setDuration(350L);
            secondGrowX.setInterpolator(interpolator);
            ObjectAnimator secondGrowY = ObjectAnimator.ofFloat(button, "scaleY", new float[]{0.8f, 1.0f});
            secondGrowY.setDuration(350L);
            secondGrowY.setInterpolator(interpolator);
            AnimatorSet secondGrowSet = new AnimatorSet();
            secondGrowSet.playTogether(secondGrowX, secondGrowY);
            AnimatorSet breatheSet = new AnimatorSet();
            // Breathe runs two cycles of shrinking to 0.8 and growing back, at 350 ms per step,
            // for 1400 ms in all.
            breatheSet.playSequentially(firstShrinkSet, firstGrowSet, secondShrinkSet, secondGrowSet);
            // Only the breathe set loops; the pop-in is not restarted.
            breatheSet.addListener(new AnimationLoopListener());
            // The 500 ms pause applies to the first breathe only, because AnimationLoopListener
            // sets 1900 ms before each restart.
            breatheSet.setStartDelay(500L);
            AnimatorSet totalSet = new AnimatorSet();
            totalSet.playSequentially(showSet, breatheSet);
            // The animation starts before the view is attached; it is cancelled before the icons
            // are removed.
            totalSet.start();
            // Both are tracked because once totalSet ends, the restarted breathe set runs on its
            // own and cancelling totalSet alone would not reach it.
            iconAnimators.add(breatheSet);
            iconAnimators.add(totalSet);

            guidanceLayout.addView(button);
        }
    }
}
