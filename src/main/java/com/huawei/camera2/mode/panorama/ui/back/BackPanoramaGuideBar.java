/*
 * Sizes, places and paints the guide bar for back-camera panorama preview, choosing its geometry
 * from whether the screen is portrait and whether the shot sweeps horizontally. init registers the
 * view with the shared BackPanoramaParameter singleton. Changes come back through
 * onParameterChanged, which moves to the UI thread and then shows the stored guide bitmap, re-lays
 * out the bar and hint, or posts a redraw to a handler. With ZSL on,
 * drawLineAndArrowInPreviewState paints the preview strip, guide line and arrow into a cached
 * bitmap, stores it in the parameter and broadcasts, which is how it reaches the ImageView.
 * Without ZSL it shows arrow views instead. init must run before anything that reads mContext.
 */
package com.huawei.camera2.mode.panorama.ui.back;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Size;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.uicontroller.IReArrangeable;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.ParameterChangedListener;
import com.huawei.camera2.mode.panorama.back.BackPanoramaParameter;
import com.huawei.camera2.mode.panorama.back.BackPanoramaPreviewState;
import com.huawei.camera2.mode.panorama.back.BackPanoramaSavingState;
import com.huawei.camera2.mode.panorama.mode.BackPanoramaCaptureFlowImpl;
import com.huawei.camera2.mode.panorama.state.AbstractPanoramaState;
import com.huawei.camera2.commonui.RotateLayout;
import com.huawei.camera2.ui.element.ShutterButtonHelper;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;

/**
 * BackPanoramaGuideBar
 */
public class BackPanoramaGuideBar extends RelativeLayout implements IReArrangeable, ParameterChangedListener {
    /**
     * <br> tag for log
     */
    private static final String TAG = "OSGI_NCAM_" + BackPanoramaGuideBar.class.getSimpleName();
    /**
     * <br> PREVIEW_MARGIN_TOP
     */
    public static final int PREVIEW_MARGIN_TOP = AppUtil.isTabletProduct() && AppUtil.isWideScreenTablet() ? 0
            : AppUtil.dpToPixel(36);
    /**
     * <br> TABBAR_HEIGHT
     */
    public static final int TABBAR_HEIGHT = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_height);
    /**
     * scale ratios used on fold products with full display
     */
    private float horizontalScaleRatio = 1.7222222f;
    /**
     * Partner of horizontalScaleRatio, used only on fold products with full display.
     * horizontalScaleRatio scales the bar and preview lengths when the shot direction matches the
     * screen orientation (a horizontal shot on portrait, a vertical shot on landscape). This one
     * scales them in the two other cases. updateSmallPreview, updatePanoramaBarWidthAndHeight and
     * drawLineAndArrowInPreviewState all apply this same split, so the three stay consistent.
     */
    private float verticalScaleRatio = 1.125f;
    /**
     * Mode context assigned by init; it supplies orientation, preview and picture sizes, current
     * state and the Android Context. It stays null until init runs, so layout, drawing and
     * parameter callbacks all need init first.
     */
    private IPanoramaModeContext mContext;
    /**
     * Last state handed to onCaptureStateChanged. The posted runnable reads this field rather than
     * a captured copy, so when several calls arrive before it runs, each runnable sees the newest
     * state.
     */
    private AbstractPanoramaState mCaptureState;
    /**
     * Created in init on the looper from HandlerThreadUtil. Small-preview redraws requested in
     * onParameterChanged are posted here rather than run inline.
     */
    private Handler mDrawPreviewHandler;
    /**
     * True between onShow and onHide. It gates both the tip-service hint in updateHint and the
     * posted small-preview redraw.
     */
    private boolean isShown;
    /**
     * Cached result of isScreenPortrait, refreshed only by adjustLayout and
     * adjustLayoutForLandscapeProduct. Drawing, arrow selection and hint placement read this
     * cache, not the live orientation, so they follow the orientation of the last layout pass.
     */
    private boolean isPortrait;
    /**
     * Bound in onFinishInflate; it receives the rendered guide bitmap, or null to clear it.
     */
    private ImageView mGuideBarImage;
    /**
     * Arrow view picked by chooseArrowAndLineaLayout for the non-ZSL path. hideAnimation stops it,
     * hides it and resets this to null, so it holds a view only between those calls.
     */
    private ImageView mAnimationArrow;
    /**
     * Line container paired with mAnimationArrow. Its long side is set to one fifth of the bar's
     * matching side when chosen.
     */
    private LinearLayout mAnimationLinearLayout;

    /**
     * Optional callback, told only when focus is lost; null means no one is told.
     */
    private OnWindowFocusStatusListener mWindowFocusStatusListener = null;
    /**
     * Callback type; onWindowFocusChanged calls it only with false.
     */
    public static interface OnWindowFocusStatusListener {
        void onWindowFocusChanged(boolean isActive);
    }

    /**
     * Base-dimension value of the 16dp guide-bar margin, read once per instance. It is reused as a
     * unit: once for hint margins, three times or nine halves (integer division) for the
     * landscape-product bar, and as an extra arrow offset on landscape products.
     */
    private int layout_Margin_16dp = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_guidbar_margin_16dp));
    
    /**
     * Only the end callback does work. Once the arrow's animation finishes, hideAnimation stops
     * it, hides it and drops the reference.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // empty
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // empty
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideAnimation();
        }
    };

    private boolean mNeedUpdateUIAfterParamterInit = false;

    /**
     * Arrow bitmaps, loaded lazily on the first ZSL draw and then kept. Each may stay null if
     * loading yields null, and the offset arithmetic below checks for that before reading their
     * sizes.
     */
    private Bitmap mDirection_Right, mDirection_Up, mDirection_Down;

    /**
     * Window-focus flag: true from init, then tracking onWindowFocusChanged. When it is false and
     * the parameter holds no guide image, onParameterChanged clears the ImageView and redraws
     * instead of calling updateGuideBar.
     */
    private boolean mIsAcitive;
    /**
     * Reused drawing surface for the guide bar. It is created at the first ZSL draw and replaced
     * by handleCanvasBitmap when the target size changes. The same object is handed to the
     * parameter, so each draw repaints the bitmap that the ImageView may be showing.
     */
    private Bitmap canvasBitmap = null;
    /**
     * Size canvasBitmap was created with; compared on every draw to decide whether to recreate it.
     */
    private int currentdw = 0;
    private int currentdh = 0;
    /**
     * Set just before use in drawPreviewImageToCanvas. A value of 0 selects the horizontal-strip
     * crop (the shot runs along the screen per the cached orientation), and 1 selects the
     * vertical-strip crop.
     */
    private int mAppPanoramaDirection = 0;
    /**
     * Set by init. Non-landscape products show and hide hints through this service instead of the
     * inline text view.
     */
    TipsPlatformService mTipService;

    /**
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public BackPanoramaGuideBar(final Context context, final AttributeSet attrs) {
        // Neither constructor sets up state; init must follow before any layout or drawing.
        super(context, attrs);
    }

    /**
     * @param context
     *            Context
     */
    public BackPanoramaGuideBar(final Context context) {
        super(context);
    }

    /**
     * initialize guide view
     * 
     * @param context
     *            PanoramaModeContext
     * @param tipsPlatformService TipsPlatformService
     */
    public void init(final IPanoramaModeContext context, final TipsPlatformService tipsPlatformService) {
        mContext = context;
        // From here on, every notifyParameterChanged reaches onParameterChanged, including the
        // broadcast this view sends at the end of drawLineAndArrowInPreviewState.
        BackPanoramaParameter.instance().addParameterChangedListener(this);
        mIsAcitive = true;
        // A fresh handler per init call; calling init again replaces it.
        mDrawPreviewHandler = new Handler(HandlerThreadUtil.getLooper());
        mTipService = tipsPlatformService;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the image view is cached; other children are looked up by id each time they are
        // used.
        mGuideBarImage = (ImageView) findViewById(R.id.panorama_guide_bar_image);
    }

    /**
     * show the panorama guide bar
     */
    public void onShow() {
        // Set before the layout pass so that the hint update and posted redraws it triggers,
        // through the parameter broadcast, see the bar as shown.
        isShown = true;
        updateUIInPreviewState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Window focus only updates the flag here; regaining focus does nothing else in this
        // class.
        mIsAcitive = hasWindowFocus;
        Log.d(TAG, "onWindowFocusChanged hasWindowFocus == " + hasWindowFocus);

        if (hasWindowFocus) {
            Log.d(TAG, "hasWindowFocus");
        } else {
            if (null != mWindowFocusStatusListener) {
                // On focus loss the listener runs first, then a broadcast with a null class and
                // the window-focus tag. In this class's onParameterChanged that combination
                // matches no branch, so only other listeners react to it.
                mWindowFocusStatusListener.onWindowFocusChanged(hasWindowFocus);
            }
            BackPanoramaParameter.instance().notifyParameterChanged(null, "window_focus_lost_parameter");
        }
    }

    @Override
    public void reArrangeLayout() {
        // Deferred to the view's message queue, so the relayout runs on the UI thread after the
        // caller returns rather than inside its rearrangement.
        post(() -> updateUIInPreviewState());
    }

    /**
     * <br> set the WidnowFcusStatusListener
     * @param l OnWindowFocusStatusListener
     */
    public void setWindowFocusStatusListener(OnWindowFocusStatusListener l) {
        mWindowFocusStatusListener = l;
    }

    /**
     * hide the panorama guide bar
     *
     */
    public void onHide() {
        // Unregisters before clearing the flag. onShow does not register again; only init does.
        BackPanoramaParameter.instance().removeParameterChangedListener(this);
        isShown = false;
    }

    private void updateUIInPreviewState() {
        // Order matters: adjustLayout refreshes isPortrait, which drawLineAndArrowInPreviewState
        // reads. updateSmallPreview uses the live orientation instead.
        adjustLayout();
        drawLineAndArrowInPreviewState();
        updateSmallPreview();
    }

    /**
     * Computes the small preview's rectangle from the preview size, screen height and shot
     * direction, then stores it in the parameter. Example, portrait screen with a horizontal shot,
     * preview 1440x1080 and sLength 300: height 300, width = 300*1440/1080*100/90 = 444, left 0.
     * With a screen height of 2000, top = 1000 - 150 = 850, minus PREVIEW_MARGIN_TOP because
     * 1440x1080 is 4:3. The height then drops to 298.
     */
    private void updateSmallPreview() {
        int picHeight;
        int picWidth;
        Size size = mContext.getPreviewSize();
        if (null != size) {
            picHeight = size.getHeight();
            picWidth = size.getWidth();
        } else {
            // Fallback of 1440x1080 when no preview size is known yet.
            picHeight = 1080;
            picWidth = 1440;
        }
        // The context is cast to Activity, so the view must be inflated in an Activity.
        final com.huawei.camera2.utils.Size defaultDisplaySize = ActivityUtil.getDefaultDisplaySize((Activity) getContext());
        int previewLayoutHeight = 1080;
        if (null != mContext.getPreviewLayoutSize()) {
            previewLayoutHeight = mContext.getPreviewLayoutSize().getHeight();
        }

        // Uses the smaller of the display height and the preview layout height, so the centring
        // below stays within the visible area.
        final int screenHeight = MathUtil.min(defaultDisplaySize.mHeight, previewLayoutHeight);
        boolean isHorizontalShot = BackPanoramaParameter.instance().isHorizontalShot(mContext);
        int pLength;
        int sLength;
        // When the shot direction matches the screen orientation, sLength comes from the share
        // height and pLength from the preview height. Otherwise they come from the preview width
        // and the share width. The first product check in each branch substitutes its own
        // rectangle dimensions on non-landscape products.
        if (isHorizontalShot == isScreenPortrait()) {
            sLength = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share);
            if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
                pLength = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen
                        .panorama_guide_docomo_tabs_rectangle_long_edge));
            } else {
                pLength = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height));
            }
            // Fold products with full display scale both lengths. Example: pLength 540 becomes
            // round(540*1.7222222) = 930.
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                pLength = Math.round(pLength * horizontalScaleRatio);
                sLength = Math.round(sLength * horizontalScaleRatio);
            }
        } else {
            sLength = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width);
            if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
                pLength = AppUtil.toBaseDimension(AppUtil
                        .getDimensionPixelSize(R.dimen.panorama_guide_docomo_tabs_rectangle_short_edge));
            } else {
                pLength = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width_share));
            }
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                pLength = Math.round(pLength * verticalScaleRatio);
                sLength = Math.round(sLength * verticalScaleRatio);
            }
        }
        int previewWidth = 0;
        int previewHeight = 0;
        int previewLeft = 0;
        int previewTop = 0;
        if (isScreenPortrait()) {// isPortrait == true
            if (isHorizontalShot) {
                previewHeight = sLength;
                // The width follows the picture's aspect ratio and is then enlarged by 100/90. The
                // float cast keeps the division from truncating.
                previewWidth = (int) (previewHeight * picWidth / ((float) picHeight) * 100 / 90);
                previewLeft = 0;
                if (isPreview4_3()) {
                    // A 4:3 preview is raised by PREVIEW_MARGIN_TOP. Other ratios are centred on
                    // screenHeight.
                    previewTop = (int) ((screenHeight / 2.0f - sLength / 2.0f) - PREVIEW_MARGIN_TOP);
                } else {
                    previewTop = (int) ((screenHeight / 2.0f - sLength / 2.0f));
                }
                // Two pixels are trimmed after the top is fixed, so the top stays where the
                // centring put it.
                previewHeight = previewHeight - 2;
            } else {
                previewWidth = sLength;
                // Vertical shot on a portrait screen: the height comes from the width through the
                // aspect ratio and 100/90, and the preview is inset from the left.
                previewHeight = (int) (previewWidth * picHeight / ((float) picWidth) * 100 / 90);
                previewLeft = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_margin_left);
                // The preview's bottom edge sits at the bottom of a pLength-long region centred on
                // screenHeight. For example, with screenHeight 2000, pLength 1000 and
                // previewHeight 400, top = 1000 + 500 - 400 = 1100.
                previewTop = (int) (screenHeight / 2.0f + pLength / 2.0f - previewHeight);
            }
        } else {// screen is not portrait

            if (isHorizontalShot) {
                previewWidth = sLength;
                previewHeight = (int) (previewWidth * picHeight / ((float) picWidth) * 100 / 90);
                previewLeft = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_margin_left);
                // Landscape horizontal shot: the top is aligned with the top of a pLength region
                // centred on screenHeight, e.g. 1000 - 500 = 500 for the numbers above.
                previewTop = (int) (screenHeight / 2.0f - pLength / 2.0f);
            } else {
                previewHeight = sLength;
                // Landscape vertical shot mirrors the portrait horizontal case: the width comes
                // from the height and the preview is flush left.
                previewWidth = (int) (previewHeight * picWidth / ((float) picHeight) * 100 / 90);
                previewLeft = 0;
                if (isPreview4_3()) {
                    previewTop = (int) (screenHeight / 2.0f - sLength / 2.0f - PREVIEW_MARGIN_TOP);
                } else {
                    previewTop = (int) ((screenHeight / 2.0f - sLength / 2.0f));
                }
                previewHeight = previewHeight - 2;
            }
        }
        setSmallPreviewInfo(previewLeft, previewTop, previewWidth, previewHeight, isHorizontalShot);
    }

    private void setSmallPreviewInfo(int previewLeft, int previewTop, int previewWidth, int previewHeight,
            boolean isHorizontalShot) {
        SmallPreviewInfo smallPreviewInfo;
        // Only the seventh and eighth arguments differ between the two branches: 1.0 then 0.9 when
        // the shot runs along the screen, 0.9 then 1.0 otherwise. The show flag is read fresh from
        // the parameter in both.
        if (isShotAndScreenAngleVertical(isHorizontalShot)) {
            smallPreviewInfo = new SmallPreviewInfo(previewLeft, previewTop, previewWidth, previewHeight, 0.5f, 0.5f,
                    1.0f, 0.9f, 1.0f, BackPanoramaParameter.instance()
                    .getNeedShowSmallPreview());

        } else {
            smallPreviewInfo = new SmallPreviewInfo(previewLeft, previewTop, previewWidth, previewHeight, 0.5f, 0.5f,
                    0.9f, 1.0f, 1.0f, BackPanoramaParameter.instance()
                    .getNeedShowSmallPreview());
        }
        BackPanoramaParameter.instance().setPreviewInfo(smallPreviewInfo);
    }

    /**
     * True for a horizontal shot on a portrait screen or a vertical shot on a landscape screen,
     * using the live orientation. isNeedHandlePortraitAndHorizontalShot is the same test on the
     * cached isPortrait.
     */
    private boolean isShotAndScreenAngleVertical(boolean isHorizontalShot) {
        return (isScreenPortrait() && isHorizontalShot) || (!isScreenPortrait() && !isHorizontalShot);
    }

    @Override
    public void onParameterChanged(@SuppressWarnings("rawtypes") final Class klass, final String tag) {
        // Everything is posted to the UI thread, because notifications also come from
        // drawLineAndArrowInPreviewState running on mDrawPreviewHandler. A change for
        // BackPanoramaParameter itself shows the stored guide bitmap. Otherwise the tag selects a
        // relayout, nothing, or a redraw.
        ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
            @Override
            public void run() {
                if (BackPanoramaParameter.class.equals(klass)) {
                    Bitmap bitmap = BackPanoramaParameter.instance().getGuideBarImage();
                    // With no bitmap and no window focus, the image is cleared and a redraw is
                    // attempted; that redraw only paints in preview state.
                    if (bitmap == null) {
                        if (!mIsAcitive) {
                            // clear the image when in background.
                            mGuideBarImage.setImageBitmap(null);
                            drawLineAndArrowInPreviewState();
                        } else {
                            // A true result means the small preview is requested without ZSL. The
                            // image was just cleared, and the hint is left as it is.
                            if (updateGuideBar()) { return; }
                        }
                    } else {
                        if (updateGuideBar()) { return; }
                    }
                    updateHint();

                } else if (needUpdateUIAndHint(tag)) {
                    updateUIInPreviewState();
                    updateHint();
                } else if ("tips_parameter".equals(tag)) {
                    // tips changes need no update here
                } else if ("small_preview_parameter".equals(tag)) {
                    BackPanoramaParameter panoramaParameter = BackPanoramaParameter.instance();
                    // A redraw is requested only when the small preview should show and ZSL is on;
                    // without ZSL the bitmap path is not used.
                    if (panoramaParameter.getNeedShowSmallPreview() && CameraUtil.isZslON()) {
                        mDrawPreviewHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked when the handler runs, since the state can change
                                // after posting. It draws only in preview state, while shown, and
                                // while the capture flow reports no capture in progress.
                                if (mContext.getCurrentState() instanceof BackPanoramaPreviewState && isShown
                                        && mContext.getMode().getCaptureFlow() instanceof BackPanoramaCaptureFlowImpl
                                        && ((BackPanoramaCaptureFlowImpl) mContext.getMode().getCaptureFlow())
                                        .getisInCaptureProcessing() == false) {
                                    drawLineAndArrowInPreviewState();
                                } // else is not preview state, don't do any thing!
                            }
                        });
                    }
                } // else not care about which param is important!
            }
        });
    }

    /**
     * Returns true only when the small preview is requested but ZSL is off, after clearing the
     * image. Otherwise, unless the parameter's draw flag is set, it copies the stored bitmap into
     * the ImageView, holding the display-use flag true only for that read.
     */
    private boolean updateGuideBar() {
        if (BackPanoramaParameter.instance().getNeedShowSmallPreview() && !CameraUtil.isZslON()) {
            mGuideBarImage.setImageBitmap(null);
            return true;
        } else {
            if (BackPanoramaParameter.instance().getDisplayPreviewDrawFlag()) {
                Log.d(TAG, "is on draw");
            } else {
                BackPanoramaParameter.instance().setDisplayPreviewUseFlag(true);
                Bitmap bitmap = BackPanoramaParameter.instance().getGuideBarImage();
                mGuideBarImage.setImageBitmap(bitmap);
                BackPanoramaParameter.instance().setDisplayPreviewUseFlag(false);
            }
        }
        return false;
    }

    /**
     * Orientation, panorama direction and screen-nail tags change the bar's geometry, so they
     * trigger a full relayout followed by a hint update.
     */
    private boolean needUpdateUIAndHint(String tag) {
        if ("screen_orientation_parameter".equals(tag)
                || "panorama_direction_parameter".equals(tag)
                || "screen_nail_parameter".equals(tag)) {
            return true;
        }
        return false;
    }

    private void updateHint() {
        // Looked up by id on each call. Only the landscape branch checks it for null.
        TextView textView = findViewById(R.id.guide_bar_hint);
        Util.setLKTypeFace(getContext(), textView);

        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        // -1 means no hint; on landscape products the text is then hidden. On other products no
        // tip is shown then.
        int hintID = parameter.getHintID();
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            // Landscape products reposition the hint wrapper before setting its text, so the text
            // lands in the layout for the current orientation.
            updateHintLayout();
            if (textView != null) {
                if (hintID == -1) {
                    textView.setVisibility(INVISIBLE);
                } else {
                    textView.setVisibility(VISIBLE);
                    // Set from the resource id, with the same string as the content description so
                    // accessibility services read the hint.
                    textView.setText(hintID);
                    textView.setContentDescription(getResources().getString(hintID));
                }
            }
        } else {
            if (isShown && hintID != -1) {
                mTipService.showTipText(this.getContext().getString(hintID));
            }
        }
    }

    /**
     * For non-landscape products, clears the wrapper's relative rules and re-anchors it: centred
     * at the top in portrait, aligned right and rotated with the device otherwise. Old rules are
     * removed first so anchors from the other orientation do not combine with the new ones.
     */
    private void updateHintLayout() {
        // current is portrait or not and set the margin
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            updateHintLayoutForLandscapeProduct();
        } else {
            RotateLayout textLayout;
            RelativeLayout.LayoutParams rp;
            textLayout = (RotateLayout) findViewById(R.id.guide_bar_hint_wrapper);
            rp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            if (rp != null) {
                int marginTop = AppUtil.getDimensionPixelSize(R.dimen.panorama_back_hint_margin_top);
                UIUtil.deleteRelativeLayoutRule(rp);
                if (isPortrait) {
                    handlePortrait(textLayout, rp, marginTop);
                } else {
                    handleNotPortrait(textLayout, rp, marginTop);
                }
                textLayout.setLayoutParams(rp);
                textLayout.requestLayout();
            }
        }
    }

    /**
     * When the 4:3 preview top margin is zero, the hint also clears the tab bar by adding
     * TABBAR_HEIGHT. Otherwise only the dimension margin applies. Orientation 0 keeps the text
     * unrotated.
     */
    private void handlePortrait(RotateLayout textLayout, RelativeLayout.LayoutParams rp, int marginTop) {
        textLayout.setOrientation(0, false);
        int marginTOP = UIUtil.get4To3PreviewMarginTop((Activity) this.getContext());
        if (marginTOP == 0) {
            rp.setMargins(0, TABBAR_HEIGHT + marginTop, 0, 0);
        } else {
            rp.setMargins(0, marginTop, 0, 0);
        }

        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rp.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private void handleNotPortrait(RotateLayout textLayout, RelativeLayout.LayoutParams rp, int marginTop) {
        // Text is rotated to the device orientation, and the margin moves to the right side
        // because the hint sits at the right edge.
        textLayout.setOrientation(mContext.getOrientation(), false);
        rp.setMargins(0, 0, marginTop, 0);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * Places the hint wrapper and its outer LinearLayout on landscape products. The text is
     * rotated 270 degrees past the device orientation; orientation 90 gives (90+270)%360 = 0. Each
     * branch centres the hint across the preview layout as (size - hint width)/2, falling back to
     * 1600 wide or 1200 high. Example: width 1600 and hint width 400 give 600 on both sides.
     */
    private void updateHintLayoutForLandscapeProduct() {
        LinearLayout l = (LinearLayout) findViewById(R.id.guide_bar_image_hint_wrapper);
        LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) l.getLayoutParams();
        RotateLayout textLayout;
        RelativeLayout.LayoutParams rp;
        textLayout = (RotateLayout) findViewById(R.id.guide_bar_hint_wrapper);
        rp = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
        if (rp != null) {

            parm.width = AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width);
            UIUtil.deleteRelativeLayoutRule(rp);
            // Applied before the branches, so both portrait and landscape use the same rotation
            // rule.
            textLayout.setOrientation((mContext.getOrientation() + 270) % 360, false);
            if (isPortrait) {
                // Horizontal shots make the box hint-width tall with wrapped width; vertical shots
                // give it hint-width width with wrapped height.
                if (BackPanoramaParameter.instance().isHorizontalShot(mContext)) {
                    // preview layout width
                    int screenWidth = 1600;
                    if (null != mContext.getPreviewLayoutSize()) {
                        screenWidth = mContext.getPreviewLayoutSize().getWidth();
                    }
                    int marginRight = (int) ((screenWidth - AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width)) / 2.0);
                    rp.setMargins(marginRight, layout_Margin_16dp, marginRight, 0);
                    parm.setMargins(0, 0, 0, 0);
                    rp.width = LayoutParams.WRAP_CONTENT;
                    rp.height = AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width);
                } else {
                    // preview layout width
                    int screenWidth = 1600;
                    if (null != mContext.getPreviewLayoutSize()) {
                        screenWidth = mContext.getPreviewLayoutSize().getWidth();
                    }
                    int marginRight = (int) ((screenWidth - AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width)) / 2.0);
                    rp.setMargins(marginRight, layout_Margin_16dp, marginRight, 0);
                    parm.setMargins(0, 0, 0, 0);
                    rp.width = AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width);
                    rp.height = LayoutParams.WRAP_CONTENT;

                }
                // The portrait branches zero the outer margins, and then this line replaces them
                // with the guide-bar top margin from AppUtil.
                parm.setMargins(0, AppUtil.getBackPanoramaGuideBarMaignTop(), 0, 0);
                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                if (BackPanoramaParameter.instance().isHorizontalShot(mContext)) {
                    // preview layout height
                    int screenHeight = 1200;
                    if (null != mContext.getPreviewLayoutSize()) {
                        screenHeight = mContext.getPreviewLayoutSize().getHeight();
                    }
                    int marginTop = (int) ((screenHeight - AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width)) / 2.0);
                    // On landscape, PREVIEW_MARGIN_TOP is added to the centring offset. For
                    // example, height 1200 and hint width 400 give 400 + PREVIEW_MARGIN_TOP.
                    rp.setMargins(layout_Margin_16dp, PREVIEW_MARGIN_TOP + marginTop, 0, 0);
                    parm.setMargins(0, 0, 0, 0);
                    rp.width = LayoutParams.WRAP_CONTENT;
                    rp.height = AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width);
                } else {
                    // preview layout height
                    int screenHeight = 1200;
                    if (null != mContext.getPreviewLayoutSize()) {
                        screenHeight = mContext.getPreviewLayoutSize().getHeight();
                    }
                    int marginTop = (int) ((screenHeight - AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width)) / 2.0);
                    rp.setMargins(layout_Margin_16dp, PREVIEW_MARGIN_TOP + marginTop, 0, 0);
                    parm.setMargins(0, 0, 0, 0);
                    rp.width = AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width);
                    rp.height = LayoutParams.WRAP_CONTENT;
                }
                
                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            // Both layouts get their parameters reassigned and request layout, so the new margins
            // and rotation take effect.
            l.setLayoutParams(parm);
            l.requestLayout();
            textLayout.setLayoutParams(rp);
            textLayout.requestLayout();
        }
    }

    /**
     * Landscape products hide the inline text; non-landscape products hide the tip through the
     * service. This matches the path updateHint uses for each product.
     */
    private void hideHint() {
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            TextView textView = findViewById(R.id.guide_bar_hint);
            textView.setVisibility(GONE);
        } else {
            // The tip service call is posted to the UI thread. The text-view branch runs on the
            // caller's thread, which is the UI thread for the call in onCaptureStateChanged.
            ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
                @Override
                public void run() {
                    mTipService.hideTipText();
                }
            });
        }
    }

    /**
     * Refreshes isPortrait and, on non-landscape products, reapplies the bar's layout parameters.
     * updatePanoramaBarWidthAndHeight does the sizing and anchoring.
     */
    private void adjustLayout() {
        if (CustomConfigurationUtil.isLandScapeProduct()) {
            adjustLayoutForLandscapeProduct();
        } else {
            boolean isHorizontalShot = BackPanoramaParameter.instance().isHorizontalShot(mContext);

            // Cached here for later drawing, arrow selection and hint layout.
            isPortrait = isScreenPortrait();
            Log.d(TAG, "adjustLayout isPortrait == " + isPortrait);
            RelativeLayout barLayout = findViewById(R.id.back_panorama_guide_bar);
            // Only runs when the bar already has layout parameters; otherwise the layout is left
            // unchanged.
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
            if (rp != null) {
                int barwidth;

                if (isPortrait == isHorizontalShot) {
                    if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
                        // docomo tablets is smaller than base
                        barwidth = AppUtil.toBaseDimension(AppUtil
                                .getDimensionPixelSize(R.dimen.panorama_guide_docomo_tabs_rectangle_long_edge));
                    } else {
                        barwidth = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height));
                    }
                    if (AppUtil.isTabletProduct() && isPreviewAspect_16_9_ForPad()) {
                        barwidth -= (AppUtil.getMarginValueForPad() * 2);
                    }
                } else {
                    if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
                        barwidth = AppUtil.toBaseDimension(AppUtil
                                .getDimensionPixelSize(R.dimen.panorama_guide_docomo_tabs_rectangle_short_edge));
                    } else {
                        barwidth = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width_share));
                    }
                }
                updatePanoramaBarWidthAndHeight(isHorizontalShot, isPortrait, rp);
                barLayout.setLayoutParams(rp);
                barLayout.requestLayout();
            }

        }
    }

    /**
     * Clears old rules, then sets size, margins and anchor for one of four cases: horizontal or
     * vertical shot on a portrait or landscape screen. The portrait-vertical and
     * landscape-horizontal cases write rpWidth into rp.height, so the long side runs vertically.
     * Fold products with full display scale and re-anchor in every case.
     */
    private void updatePanoramaBarWidthAndHeight(boolean isHorizontalShot, boolean isPortrait, RelativeLayout.LayoutParams rp) {
        UIUtil.deleteRelativeLayoutRule(rp);
        float PERCENT_80 = 0.8f;
        float PERCENT_90 = 0.9f;
        float PERCENT_95 = 0.95f;
        int panorama_guidbar_margin_16dp =
                AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_guidbar_margin_16dp));
        int panorama_guidbar_margin_edge_48dp =
                AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_guidbar_margin_edge_48dp));

        Log.d(TAG, "updatePanoramaBarWidthAndHeight isPortrait == " + isPortrait +
                "  isHorizontalShot =" + isHorizontalShot);
        // Horizontal shot on portrait: the long edge runs across. Anchoring is decided by
        // handlePortraitAndHorizontal.
        if (isHorizontalShot && isPortrait) {
            int rpWidth;
            int rpShortEdge;
            rpWidth = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height));
            rpShortEdge = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share));
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                rpWidth = Math.round(rpWidth * horizontalScaleRatio);
                rpShortEdge = Math.round(rpShortEdge * horizontalScaleRatio);
            }
            handlePortraitAndHorizontal(rpWidth, rpShortEdge, rp);

        } else if (!isHorizontalShot && isPortrait) {
            int rpWidth;
            int rpHeight;
            int marginTop = 0;
            // Non-landscape tablets use the _32 width at 90% plus a tablet top margin. Other
            // devices use the long width at 95% with no extra top margin.
            if (AppUtil.isTabletProduct() && !CustomConfigurationUtil.isLandScapeProduct()) {
                rpWidth = AppUtil.toBaseDimension((int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width_32) * PERCENT_90));
                rpHeight = AppUtil.toBaseDimension((int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share) * PERCENT_90));
                marginTop = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_back_tablet_camera_mode_margin_top));
            } else {
                rpWidth = AppUtil.toBaseDimension((int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width_long) * PERCENT_95));
                rpHeight = AppUtil.toBaseDimension((int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share) * PERCENT_95));
            }
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                // Fold full-display products shrink to 80% before scaling, e.g. 1000 becomes
                // round(1000*0.8*1.125) = 900, and lift the bottom margin by the footer height.
                rpWidth = Math.round(rpWidth * PERCENT_80 * verticalScaleRatio);
                rpHeight = Math.round(rpHeight * PERCENT_80 * verticalScaleRatio);
                rp.setMargins(0, panorama_guidbar_margin_edge_48dp + marginTop, 0, UIUtil.getFootBackgroundHeight(this.getContext()) +
                        panorama_guidbar_margin_16dp);
            } else {
                rp.setMargins(0, panorama_guidbar_margin_edge_48dp + marginTop, 0, panorama_guidbar_margin_16dp);
            }

            // Bottom-aligned and horizontally centred. Width and height take rpHeight and rpWidth
            // crosswise.
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rp.width = rpHeight;
            rp.height = rpWidth;
        } else if (isHorizontalShot && !isPortrait) {
            int rpWidth;
            int rpHeight;
            if (AppUtil.isTabletProduct() && !CustomConfigurationUtil.isLandScapeProduct()) {
                rpWidth = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width_32));

            } else {
                rpWidth = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width_long));
            }
            rpHeight = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share));
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                rpWidth = Math.round(rpWidth * verticalScaleRatio);
                rpHeight = Math.round(rpHeight * verticalScaleRatio);
                // Fold full-display products pin this bar to the top centre; others centre it in
                // the parent. Margins are zeroed in both cases.
                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                rp.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            rp.setMargins(0, 0, 0, 0);

            rp.height = rpWidth;
            rp.width = rpHeight;
        } else {
            int rpWidth;
            int rpHeight;
            // Vertical shot on landscape. Fold products scale by horizontalScaleRatio and sit
            // calAlignTop plus the 48dp edge margin below the top. Other products use 90% sizes
            // hugging a side.
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                rpWidth = Math.round(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height)) * horizontalScaleRatio);
                rpHeight = Math.round(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share)) * horizontalScaleRatio);
                rp.topMargin = calAlignTop(rpHeight);
                rp.setMargins(0, calAlignTop(rpHeight) + AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen
                        .panorama_guidbar_margin_edge_48dp)), 0, 0);
                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                rpWidth = AppUtil.toBaseDimension((int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height) * PERCENT_90));
                rpHeight = AppUtil.toBaseDimension((int) (AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share) * PERCENT_90));

                // At orientation 270 the bar hugs the left edge with a right margin. Any other
                // non-portrait orientation hugs the right edge with a left margin. Both are
                // vertically centred.
                if (mContext.getOrientation() == 270) {
                    rp.setMargins(0, 0, AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R
                            .dimen.panorama_guidbar_margin_edge_48dp)), 0);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    rp.setMargins(AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen
                            .panorama_guidbar_margin_edge_48dp)), 0, 0, 0);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
            }

            rp.width = rpWidth;
            rp.height = rpHeight;
        }
    }

    /**
     * Calculates the top gap that centers the bar in the area above the footer.
     * 
     * @param rpHeight width of the shortedge
     * @return int: the top gap of longedge
     */
    private int calAlignTop(int rpHeight) {

        // Example with converted values: screen minus footer 1700, edge margin 48 and rpHeight 400
        // give (1700 - 48 - 400) * 0.5 = 626. The result is cast down, so half pixels are dropped.
        return (int) ((AppUtil.toBaseDimension(AppUtil.getScreenHeight() - UIUtil
                .getFootBackgroundHeight(this.getContext())) - AppUtil.toBaseDimension(AppUtil
                .getDimensionPixelSize(R.dimen.panorama_guidbar_margin_edge_48dp)) - rpHeight) * 0.5f);

    }

    /**
     * Same test as isShotAndScreenAngleVertical, but on the cached isPortrait, so it follows the
     * last layout pass.
     */
    private boolean isNeedHandlePortraitAndHorizontalShot(boolean isHorizontalShot) {
        return (isPortrait && isHorizontalShot) || (!isPortrait && !isHorizontalShot);
    }

    // handle Portrait And Horizontal of the parameters
    private void handlePortraitAndHorizontal(int rpWidth, int rpHeight, RelativeLayout.LayoutParams rp) {
        // The first product branch uses a fixed top margin and horizontal centring. Fold
        // full-display products align to the top at calAlignTop plus the edge margin. Everything
        // else is centred in the parent. The size is applied in all three cases.
        if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
            int marginPortraitTop = AppUtil.getDimensionPixelSize(R.dimen.panorama_guidbar_margin_horizontal_top);
            rp.setMargins(0, marginPortraitTop, 0, 0);
            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            rp.setMargins(0, calAlignTop(rpHeight) + AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen
                    .panorama_guidbar_margin_edge_48dp)), 0, 0);
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            rp.setMargins(0, 0, 0, 0);
            rp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        rp.width = rpWidth;
        rp.height = rpHeight;

    }

    /**
     * Landscape-product counterpart of adjustLayout, which also refreshes isPortrait. picHeight
     * and picWidth take the layout's width and height (fallback 1440 and 1080) and scale the
     * screen width. Example: layout 1600x1200 and screen width 1200 give barWidthScreenH =
     * 1200*1600/1200 = 1600.
     */
    private void adjustLayoutForLandscapeProduct() {
        boolean isHorizontalShot = BackPanoramaParameter.instance().isHorizontalShot(mContext);
        isPortrait = isScreenPortrait();
        int picHeight;
        int picWidth;
        // top margin of the bar
        int barwidth = 0;
        // short edge of the bar
        int shortenwidth;

        if (isPortrait == isHorizontalShot) {
            shortenwidth = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share);
            // set margin size
            barwidth = AppUtil.getDimensionPixelSize(R.dimen.panorama_guidbar_margin_marginleft);
        } else {
            shortenwidth = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width);
        }
        picHeight = 1440;
        picWidth = 1080;
        if (null != mContext.getPreviewLayoutSize()) {
            picHeight = mContext.getPreviewLayoutSize().getWidth();
            picWidth = mContext.getPreviewLayoutSize().getHeight();
        }
        float widthRatio = (float) picHeight / picWidth;
        int screenHeight = AppUtil.getScreenWidth();
        int barWidthScreenH = (int) (screenHeight * widthRatio);
        
        // set arrow container preview size
        RelativeLayout barLayout = findViewById(R.id.back_panorama_guide_bar);
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
        if (rp != null) {
            int previewWidth = 0;
            int previewHeight = 0;
            UIUtil.deleteRelativeLayoutRule(rp);
            // Shot along the screen: the bar is right-aligned and vertically centred. Its length
            // is barWidthScreenH minus two side offsets and the tab-bar height; with offsets of 40
            // and 100 that is 1600 - 180 = 1420.
            if ((isPortrait && isHorizontalShot) || (!isPortrait && !isHorizontalShot)) {
                previewHeight = shortenwidth;
                int rightOffset = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_margin_left);
                int barleftMargin = AppUtil.getDimensionPixelSize(R.dimen.tab_bar_height);
                previewWidth = barWidthScreenH - (rightOffset * 2 + barleftMargin);
                rp.addRule(RelativeLayout.CENTER_VERTICAL);
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rp.setMargins(barleftMargin + rightOffset, barwidth, rightOffset, 0);
                rp.width = previewWidth;
                rp.height = previewHeight;
            } else {
                // Other cases: horizontally centred and shifted by half the layout width minus the
                // hint width. The top margin is three 16dp units in portrait, and the bottom
                // margin is nine halves in landscape. The length subtracts two dimension offsets
                // from barWidthScreenH.
                int marginLeft = (int) (picHeight / 2.0) - AppUtil.getDimensionPixelSize(R.dimen.panorama_hint_layout_width);
                int preiviewCenter = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_margin_left);
                int shotCenter = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_margin_end);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (isPortrait) {
                    rp.setMargins(marginLeft, 3 * layout_Margin_16dp, 0, 0);
                } else {
                    rp.setMargins(marginLeft, 0, 0, 9 * layout_Margin_16dp / 2);
                }
                rp.width = shortenwidth;
                rp.height = barWidthScreenH - preiviewCenter - shotCenter;
            }
            barLayout.setLayoutParams(rp);
            barLayout.requestLayout();
        }
    }

    public void onCaptureStateChanged(AbstractPanoramaState abstractPanoramaState) {
        // Stored before posting, and then on the UI thread: a saving state hides the hint, a
        // preview state clears the guide image, and any other state refreshes the hint.
        mCaptureState = abstractPanoramaState;
        ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
            @Override
            public void run() {
                if (mCaptureState instanceof BackPanoramaSavingState) {
                    hideHint();
                } else if (mCaptureState instanceof BackPanoramaPreviewState) {
                    mGuideBarImage.setImageBitmap(null);
                } else {
                    updateHint();
                }
            }
        });
    }

    public void hideAnimation() {
        // A second call does nothing, because the reference is cleared; chooseArrowAndLineaLayout
        // assigns a new one.
        if (mAnimationArrow != null) {
            mAnimationArrow.clearAnimation();
            mAnimationArrow.setVisibility(INVISIBLE);
            mAnimationArrow = null;
        }
    }

    /**
     * Hides both line containers and all three arrows, then picks one pair from the shot direction
     * and cached isPortrait. A horizontal shot uses the right arrow on portrait and the down arrow
     * on landscape; a vertical shot uses up on portrait and right on landscape. The line takes one
     * fifth of the bar, e.g. a bar 1000 wide gives 200.
     */
    void chooseArrowAndLineaLayout() {
        LinearLayout hLinearLayout = (LinearLayout) findViewById(R.id.preview_guide_move_panorama_right_linearlayout);
        LinearLayout vLinearLayout = (LinearLayout) findViewById(R.id.preview_guide_move_panorama_up_linearlayout);
        ImageView rightArrow = (ImageView) findViewById(R.id.preview_guide_move_panorama_right_arrow);
        ImageView upArrow = (ImageView) findViewById(R.id.preview_guide_move_panorama_up_arrow);
        ImageView downArrow = (ImageView) findViewById(R.id.preview_guide_move_panorama_down_arrow);
        boolean isHorizontalShot = BackPanoramaParameter.instance().isHorizontalShot(mContext);
        hLinearLayout.setVisibility(GONE);
        vLinearLayout.setVisibility(GONE);
        rightArrow.setVisibility(GONE);
        upArrow.setVisibility(GONE);
        downArrow.setVisibility(GONE);
        RelativeLayout barLayout = findViewById(R.id.back_panorama_guide_bar);
        // Reads the bar's current parameters, so the line size follows the last adjustLayout pass.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) barLayout.getLayoutParams();
        if ((isHorizontalShot && isPortrait)) {
            mAnimationLinearLayout = hLinearLayout;
            mAnimationArrow = rightArrow;
            RelativeLayout.LayoutParams animationRp = (RelativeLayout.LayoutParams) mAnimationLinearLayout.getLayoutParams();
            animationRp.width = (int) (rp.width / 5.0f);
            mAnimationLinearLayout.setLayoutParams(animationRp);

        } else if ((!isHorizontalShot && isPortrait)) {
            mAnimationLinearLayout = vLinearLayout;
            mAnimationArrow = upArrow;
            RelativeLayout.LayoutParams animationRp = (RelativeLayout.LayoutParams) mAnimationLinearLayout.getLayoutParams();
            animationRp.height = (int) (rp.height / 5.0f);
            mAnimationLinearLayout.setLayoutParams(animationRp);

        } else if (isHorizontalShot && !isPortrait) {
            mAnimationLinearLayout = vLinearLayout;
            mAnimationArrow = downArrow;

            RelativeLayout.LayoutParams animationRp = (RelativeLayout.LayoutParams) mAnimationLinearLayout.getLayoutParams();
            animationRp.height = (int) (rp.height / 5.0f);
            mAnimationLinearLayout.setLayoutParams(animationRp);
        } else {
            mAnimationLinearLayout = hLinearLayout;
            mAnimationArrow = rightArrow;
            RelativeLayout.LayoutParams animationRp = (RelativeLayout.LayoutParams) mAnimationLinearLayout.getLayoutParams();
            animationRp.width = (int) (rp.width / 5.0f);
            mAnimationLinearLayout.setLayoutParams(animationRp);
        }
    }

    void showArrowInPreviewStateInNoneZlsMode() {
        // Non-ZSL path: the views chosen there are made visible instead of painting into a bitmap.
        chooseArrowAndLineaLayout();
        if ((mAnimationLinearLayout != null) && (mAnimationArrow != null)) {
            mAnimationLinearLayout.setVisibility(VISIBLE);
            mAnimationArrow.setVisibility(VISIBLE);
        }

    }

    /**
     * clear the bitmap and draw again
     */
    public synchronized void drawLineAndArrowInPreviewState() {
        // Skips drawing outside preview state. A null current state is accepted, so drawing can
        // happen before any state is set.
        if (isInvalidState()) { return; }
        // don't draw drawLineAndArrowInPreviewState in none zsl mode!
        if (!CameraUtil.isZslON()) {
            Log.d(TAG, "show arrow in guide bar because not support zsl");
            showArrowInPreviewStateInNoneZlsMode();
            return;
        }

        boolean isHorizontalShot = BackPanoramaParameter.instance().isHorizontalShot(mContext);
        // Arrow bitmaps are loaded only once and reused on every later draw.
        if (mDirection_Right == null) {
            mDirection_Right = ShutterButtonHelper.getBitmap(mContext.getContext(),
                    R.drawable.panorama_shot_direction_right);
        }

        if (mDirection_Up == null) {
            mDirection_Up = ShutterButtonHelper.getBitmap(mContext.getContext(), R.drawable.panorama_shot_direction_up);
        }
        if (mDirection_Down == null) {
            mDirection_Down = ShutterButtonHelper.getBitmap(mContext.getContext(),
                    R.drawable.panorama_shot_direction_down);
        }
        int dw;
        int dh;
        // calculate the width and height
        if (isHorizontalShot == isPortrait) {
            if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
                // docomo tablets is smaller than base
                dw = AppUtil.toBaseDimension(AppUtil
                        .getDimensionPixelSize(R.dimen.panorama_guide_docomo_tabs_rectangle_long_edge));
            } else {
                dw = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height));
            }
            dh = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_height_share);
            if (AppUtil.isTabletProduct() && isPreviewAspect_16_9_ForPad()) {
                dw -= (AppUtil.getMarginValueForPad() * 2);
            }
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                dw = Math.round(dw * horizontalScaleRatio);
                dh = Math.round(dh * horizontalScaleRatio);
            }
        } else {
            dw = AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width);
            if (ProductTypeUtil.isDocomoTablet() && !CustomConfigurationUtil.isLandScapeProduct()) {
                // docomo tablets is smaller than base
                dh = AppUtil.toBaseDimension(AppUtil
                        .getDimensionPixelSize(R.dimen.panorama_guide_docomo_tabs_rectangle_short_edge));
            } else {
                dh = AppUtil.toBaseDimension(AppUtil.getDimensionPixelSize(R.dimen.panorama_preview_width_share));
            }
            if (ProductTypeUtil.isFoldProductWithFullDisp()) {
                dw = Math.round(dw * verticalScaleRatio);
                dh = Math.round(dh * verticalScaleRatio);
            }
        }
        // clear the bitmap size while it changes
        handleCanvasBitmap(dw, dh);
        // bitmap cache the bitmap for less time consuming
        // create a bitmap for the first time
        if (canvasBitmap == null) {
            // First-draw path: handleCanvasBitmap only replaces an existing bitmap, so the initial
            // one is created here and its size recorded.
            canvasBitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
            currentdw = dw;
            currentdh = dh;
        }

        // used to draw the line and layout
        Canvas canvas = new Canvas(canvasBitmap);
        Point beginPoint = new Point();
        Point endPoint = new Point();
        Bitmap arrowBitMap;
        // The picture size sets where the preview span ends and the arrow starts, with a fallback
        // of 3264x2448.
        Size size = mContext.getPostPictureSize();
        int picHeight = 2448;
        int picWidth = 3264;

        if (null != size) {
            picHeight = size.getHeight();
            picWidth = size.getWidth();
        }

        float startPointX = 0;
        float startPointY = 0;
        // Dividing by this 0.9 lengthens the span the preview covers by a factor of 1/0.9.
        float ratio = 0.9f;
        if (isHorizontalShot) {
            if (isPortrait) {
                arrowBitMap = mDirection_Right;

                int r = 0;
                if (mDirection_Right != null) {
                    r = mDirection_Right.getHeight() / 2;
                }
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    startPointX = (int) (dh * picWidth / (picHeight * ratio));
                } else {
                    // Non-landscape product, horizontal shot on portrait: e.g. dh 300 with
                    // 3264x2448 gives 300*2448/(3264*0.9) = 250, the x where the line starts and
                    // the arrow is drawn.
                    startPointX = (int) (dh * picHeight / (picWidth * ratio));
                }
                // The arrow is vertically centred, with half its height above the bar's midline.
                startPointY = dh / 2f - r;
                beginPoint.x = (int) startPointX;
                beginPoint.y = (int) (dh / 2f);
                endPoint.x = dw;
                endPoint.y = beginPoint.y;
            } else {
                arrowBitMap = mDirection_Down;

                int r = 0;
                if (mDirection_Down != null) {
                    r = mDirection_Down.getWidth() / 2;
                }
                // Horizontal shot on landscape: the arrow is centred across the bar and starts
                // below the preview span. The line runs from there down to dh.
                startPointX = dw / 2f - r;

                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    startPointY = dw * picHeight / (picWidth * ratio) + layout_Margin_16dp;
                } else {
                    startPointY = dw * picWidth / (picHeight * ratio);
                }

                beginPoint.x = (int) (dw / 2f);
                beginPoint.y = (int) startPointY;
                endPoint.x = beginPoint.x;
                endPoint.y = dh;

            }
        } else {
            if (isPortrait) {
                arrowBitMap = mDirection_Up;
                int r = 0;
                if (mDirection_Up != null) {
                    r = mDirection_Up.getWidth() / 2;
                }
                startPointX = dw / 2f - r;
                if (mDirection_Up != null) {
                    if (CustomConfigurationUtil.isLandScapeProduct()) {
                        // Vertical shot on portrait: the span is measured up from the bottom, and
                        // the arrow sits above it by its own height. The line runs up to y 0. If
                        // the up arrow is null, startPointY stays 0.
                        startPointY = dh - dw * picHeight / (picWidth * ratio) - mDirection_Up.getHeight() - layout_Margin_16dp;
                    } else {
                        startPointY = dh - dw * picWidth / (picHeight * ratio) - mDirection_Up.getHeight();
                    }
                }

                beginPoint.x = (int) (dw / 2f);
                beginPoint.y = (int) startPointY;
                endPoint.x = beginPoint.x;
                endPoint.y = 0;

            } else {
                arrowBitMap = mDirection_Right;

                int r = 0;
                if (mDirection_Right != null) {
                    r = mDirection_Right.getHeight() / 2;
                }
                if (CustomConfigurationUtil.isLandScapeProduct()) {
                    // Vertical shot on landscape mirrors the portrait horizontal case: right
                    // arrow, with the line from startPointX to the right edge dw.
                    startPointX = dh * picWidth / (picHeight * ratio);
                } else {
                    startPointX = dh * picHeight / (picWidth * ratio);
                }
                startPointY = dh / 2f - r;
                beginPoint.x = (int) startPointX;
                beginPoint.y = (int) (dh / 2f);
                endPoint.x = dw;
                endPoint.y = beginPoint.y;
            }
        }
        // setPreviewImages
        if (BackPanoramaParameter.instance().getPreviewImage() != null) {
            int dH = 0;
            if (mDirection_Up != null) {
                dH = mDirection_Up.getHeight();
            }
            // The up-arrow height is passed so that the vertical-strip portrait case starts the
            // image just below the arrow.
            drawPreviewImageToCanvas(canvas, (int) startPointX, (int) startPointY, dh, dw, dH);
        }
        UIUtil.drawLinesInPanoramaMode(canvas, beginPoint, endPoint);
        canvas.drawBitmap(arrowBitMap, startPointX, startPointY, null);
        BackPanoramaParameter parameter = BackPanoramaParameter.instance();
        // The same bitmap object is stored, then a BackPanoramaParameter change is broadcast. This
        // view's onParameterChanged copies it into the ImageView on the UI thread.
        parameter.setGuideBarImage(canvasBitmap);
        BackPanoramaParameter.instance().notifyParameterChanged(BackPanoramaParameter.class, null);
    }

    private boolean isInvalidState() {
        // Invalid only when a state exists and is not the preview state.
        return (mContext.getCurrentState() != null && !(mContext.getCurrentState() instanceof BackPanoramaPreviewState));
    }

    private void handleCanvasBitmap(int dw, int dh) {
        // Recreates the bitmap at the new size only when one already exists, recycling the old
        // pixels before allocating. Without one, the caller creates it.
        if (currentdw != dw || currentdh != dh) {
            if (canvasBitmap != null) {
                canvasBitmap.recycle();
                canvasBitmap = null;
                canvasBitmap = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
                currentdw = dw;
                currentdh = dh;
            }
        }
    }

    /**
     * draws the panorama preview image into the guide bar canvas
     * 
     * @param canvas
     *            Canvas
     * @param startPointX
     *            x of the arrow
     * @param startPointY
     *            y of the arrow
     * @param uih
     *            height of the guide bar image
     * @param uiw
     *            width of the guide bar image
     * @param heightOfUpArrow
     *            height of the up arrow
     */
    public void drawPreviewImageToCanvas(Canvas canvas, int startPointX, int startPointY, int uih, int uiw,
            int heightOfUpArrow) {
        if ((BackPanoramaParameter.instance().getPreviewImage() != null)
                && !BackPanoramaParameter.instance().getPreviewImage().isRecycled()) {
            Rect src;
            Rect dst;
            // The preview image is read several times from the singleton; it is checked again
            // before drawing, and the draw is wrapped in a try.
            int iw = BackPanoramaParameter.instance().getPreviewImage().getWidth();
            int ih = BackPanoramaParameter.instance().getPreviewImage().getHeight();

            // uiw、uih : width and the height of the UI
            // dw : width needed to be drawn
            // dh : height needed to be drawn
            int dw = uiw;
            int dh = uih;
            // Chosen from the cached orientation: shot along the screen gives 0, the horizontal
            // strip; otherwise 1, the vertical strip.
            if (isPhoneAndAppDirectionApeak()) {
                mAppPanoramaDirection = 0;
            } else {
                mAppPanoramaDirection = 1;
            }
            final RelativeLayout barLayout = findViewById(R.id.back_panorama_guide_bar);
            switch (mAppPanoramaDirection) {
                // arrow runs vertically in the bar
                case 1:
                    // Vertical strip: 5% is cropped from the source's left and right, e.g. iw 1000
                    // keeps x 50 to 950. It fills below the arrow in portrait or above startPointY
                    // otherwise.
                    src = new Rect(iw * 5 / 100, 0, iw * 95 / 100, ih);
                    if (isPortrait) {
                        dst = new Rect(0, startPointY + heightOfUpArrow, dw, dh);
                    } else {
                        dst = new Rect(0, 0, dw, startPointY);
                    }
                    // Background changes are posted to the UI thread, because this method also
                    // runs on the drawing handler.
                    ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
                        public void run() {
                            barLayout.setBackground(getContext().getDrawable(R.drawable.panorama_bg_share));
                        }
                    });
                    break;
                // arrow runs horizontally in the bar
                default:
                    // Horizontal strip: 5% is cropped top and bottom, and the image fills from the
                    // left edge up to the arrow's x.
                    src = new Rect(0, ih * 5 / 100, iw, ih * 95 / 100);
                    dst = new Rect(0, 0, startPointX, dh);
                    ActivityUtil.runOnUiThread((Activity) mContext.getContext(), new Runnable() {
                        public void run() {
                            barLayout.setBackground(getContext().getDrawable(R.drawable.panorama_bg));
                        }
                    });
                    break;

            }
            if (BackPanoramaParameter.instance().getPreviewImage() != null) {
                // The use flag is held only around the draw. It is cleared even when the draw
                // throws, because the catch handles the RuntimeException a recycled bitmap causes.
                BackPanoramaParameter.instance().setPreviewUseFlag(true);
                try {
                    canvas.drawBitmap(BackPanoramaParameter.instance().getPreviewImage(), src, dst, null);
                } catch (RuntimeException e) {
                    Log.e(TAG, "recycled bitmap");
                }
                BackPanoramaParameter.instance().setPreviewUseFlag(false);
            }
        }
    }

    private boolean isPhoneAndAppDirectionApeak() {
        boolean ret = false;
        // Evaluated with the current shot direction against the cached orientation.
        if (isNeedHandlePortraitAndHorizontalShot(BackPanoramaParameter.instance().isHorizontalShot(mContext))) {
            ret = true;
        }

        return ret;
    }

    private boolean isScreenPortrait() {
        // Orientations 0 and 180 count as portrait; any other value counts as landscape.
        return mContext.getOrientation() == 180 || mContext.getOrientation() == 0;
    }

    /**
     * Whether the preview aspect ratio is 16:9.
     *
     * @return whether is preview aspect ration is 16:9
     */
    public boolean isPreviewAspect_16_9_ForPad() {
        boolean isPreviewAspect_16_9_ForPad = false;
        if (null != mContext.getPreviewSize()) {
            // True within 0.05 of 9/16 = 0.5625: 1080/1920 matches and 1080/1440 = 0.75 does not.
            // False when there is no preview size.
            isPreviewAspect_16_9_ForPad = Math.abs((double) mContext.getPreviewSize().getHeight()
                    / mContext.getPreviewSize().getWidth() - 0.5625) < 0.05;
            // get the aspect of the current preview_Size
        }
        return isPreviewAspect_16_9_ForPad;
    }

    /**
     * Whether the preview aspect ratio is 4:3; true when there is no preview size.
     *
     * @return whether is preview aspect ration is 4:3
     */
    public boolean isPreview4_3() {
        boolean isPreview4_3 = true;
        if (null != mContext.getPreviewSize()) {
            // Compares height/width with 0.75 within ConstantValue.RATIO_THRESHOLDS. With no
            // preview size it stays true, so the 4:3 offsets in updateSmallPreview apply then.
            isPreview4_3 = Math.abs((double) mContext.getPreviewSize().getHeight()
                    / mContext.getPreviewSize().getWidth() - 0.75) < ConstantValue.RATIO_THRESHOLDS;
            // get the aspect of the current preview_Size
        }
        return isPreview4_3;
    }
}
