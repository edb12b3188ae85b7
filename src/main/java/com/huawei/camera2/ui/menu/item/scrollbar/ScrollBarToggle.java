/*
 * A LinearLayout toggle for a scroll-bar menu item: it inflates one of two layouts and shows an
 * icon, a text title or a Lottie animation, with a value label kept in step with values pushed
 * through OnScrollBarChangedListener. Bus events for orientation and anti-colour background, and
 * UI-type callbacks from UiServiceImpl, adjust margins, widths and the chosen animation. Icon and
 * active-state changes are posted to the main thread through HandlerThreadUtil.
 * onScrollBarValueChanged drives label text, visibility, long-press info and margins in a fixed
 * order. Show and hide callbacks forward unfold/fold actions to the user-action service when it
 * implements ActionCallback, and visibility requests pass through a VisibleConflictableImpl that
 * is told to hide while recording.
 */
package com.huawei.camera2.ui.menu.item.scrollbar;

import app.belmetra.CameraCallbacks;

import app.curved.ApertureFormatter;

import app.mode22.TypefaceUtil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.text.LineBreaker;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.CameraEnvUtil;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.BusController;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.LottieShadowView;
import com.huawei.camera2.ui.element.VisibleConflictable;
import com.huawei.camera2.ui.element.VisibleConflictableImpl;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SuitableAgingInfo;
import com.huawei.camera2.utils.SuitableAgingUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ScrollBarToggle extends LinearLayout implements OnScrollBarChangedListener, VisibleConflictable {
    /**
     * Alpha applied by setEnabled(false); an enabled toggle gets 1.0.
     */
    private static final float ALPHA_03 = 0.3f;

    /**
     * Pixel overflow at which processTextDisplay forces one ellipsized line: content 40 px against
     * a measured 34 px gives 6 >= 5 and truncates, while 38 against 34 gives 4 and is left alone.
     */
    private static final int HEIGHT_THRESHOLD = 5;

    /**
     * Window in milliseconds for isContinuousClicks: a click 800 ms after the last accepted one
     * counts as continuous.
     */
    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private static final String TAG = "ScrollBarToggle";
    private static final int SINGLE_ICON_WIDTH = AppUtil.getDimensionPixelSize(2131167471);

    /**
     * Last value from onScrollBarValueChanged or isNeedAntiColorBlackBg; it picks the AF/MF title,
     * the Lottie file, and rejects a repeated click on the same value.
     */
    private String currentValue;

    /**
     * Null until setFeatureId; every check is written as FeatureId.X.equals(featureId), so a null
     * id falls through to the default branches.
     */
    private FeatureId featureId;

    private final View lytToggle;

    private final View lytToggleValue;

    /**
     * Set by the sticky anti-colour event; chooses the black rather than the white Lottie files.
     */
    private boolean isAntiColorBlackBg;

    private Drawable icon;

    /**
     * Shown instead of icon while active; when null, the active state keeps the plain icon.
     */
    private Drawable activeIcon;
    // Set on the main thread once the first icon has been applied.
    private volatile boolean isInitSetIconCompleted = false;

    private ImageView ivToggleImage;

    /**
     * Time of the last accepted click; 0 means none, and resetClickTime returns it to 0.
     */
    private long lastClickTime = 0;

    private LottieShadowView lottieViewToggle;

    private String scrollBarName;

    private TextView tvToggleTitle;

    private final TextView tvToggleValue;

    private String toastRes;

    private UserActionService userActionService = null;

    /**
     * Whether scroll-bar show and hide switch the active icon; forced to false for good once
     * setHighlightChangable(false) is called.
     */
    private boolean isHighlightOnScrollShow = true;
    private VisibleConflictable visibleConflictableImpl = new VisibleConflictableImpl(this);
    /**
     * True between onScrollBarShown and onScrollBarHidden; gates the fold action and the immediate
     * update in setHighlightOnScrollShow.
     */
    private boolean isScrollBarShowing = false;
    /**
     * Set by setVisibilityInReCording; while true, setVisible always forwards a hide request.
     */
    private boolean isRecording = false;
    private boolean isHighlightChangable = true;
    /**
     * Scroll-bar names drawn with a text title instead of an image; matched against scrollBarName,
     * not featureId.
     */
    private List<String> functionWithTitle = Arrays.asList(FeatureId.SUPER_NIGHT_ISO.name(),
        FeatureId.SUPER_NIGHT_SHUTTER.name(),
        FeatureId.SUPER_MACRO_FOCUS.name());
    /**
     * Null until the first UI-type callback; getBottomMargin treats null like PHONE.
     */
    private UiType uiType;
    /**
     * Registered on attach and removed on detach; it stores the new type and recomputes the image
     * margin, passing the value layout's visibility as the orientation argument.
     */
    private OnUiTypeChangedCallback uiTypeCallback = new OnUiTypeChangedCallback(){

        @Override
        public void onUiType(UiType uiType, boolean isPreviewAreaChange) {
            if (lytToggleValue == null) {
                return;
            }
            ScrollBarToggle.this.uiType = uiType;
            updateToggleImageLayout(lytToggleValue.getVisibility());
        }
    };

    /**
     * Constructor
     *
     * @param context
     */
    public ScrollBarToggle(@NonNull Context context, @NonNull Bus bus, @Nullable Drawable icon,
                           String scrollBarName) {
        super(context);
        this.icon = icon;
        // Only a BusController context can supply the user-action service here; otherwise it stays
        // null unless the six-argument constructor supplies it.
        Context app = getContext();
        if (app instanceof BusController) {
            PlatformService platformService = ((BusController) app).getCameraEnvironment().get(PlatformService.class);
            if (platformService != null) {
                userActionService = platformService.getService(UserActionService.class);
            }
        }
        this.scrollBarName = scrollBarName;
        // The effect-extension name selects the alternate layout and, further down, its own id for
        // lytToggle.
        boolean isEffectExtension = "effect_extension".equals(this.scrollBarName);
        int layoutId = isEffectExtension ? 2131558742 : 2131558741;
        LayoutInflater.from(app).inflate(layoutId, this);
        // Lets children draw outside this view's bounds.
        setClipChildren(false);
        // toggle view
        lytToggle = findViewById(2131363186);
        ivToggleImage = (ImageView) findViewById(2131362639);
        lottieViewToggle = (LottieShadowView) findViewById(2131362770);
        tvToggleTitle = (TextView) findViewById(2131363456);
        tvToggleTitle.setTypeface(TypefaceUtil.getHeavyTypeface());
        tvToggleValue = (TextView) findViewById(2131363509);
        lytToggleValue = findViewById(2131362793);
        tvToggleValue.setTypeface(TypefaceUtil.getHeavyTypeface());
        // The text size depends on scrollBarName, so the name must already be assigned, as it is
        // above.
        setTvToggleValueAccordingLanguage();
        // Three known names give lytToggle a fixed view id; APERTURE_LEVEL instead reveals an "F"
        // tag beside the value; any other name only logs.
        if ("beauty_extension_photo".equals(this.scrollBarName)) {
            lytToggle.setId(2131361919);
        } else if ("fair_light_value".equals(this.scrollBarName)) {
            lytToggle.setId(2131362231);
        } else if (isEffectExtension) {
            lytToggle.setId(2131363351);
        } else if (FeatureId.APERTURE_LEVEL.name().equals(this.scrollBarName)) {
            TextView tvApertureFTag = (TextView) findViewById(2131363510);
            if (tvApertureFTag != null) {
                tvApertureFTag.setVisibility(VISIBLE);
                tvApertureFTag.setText("F");
                tvApertureFTag.setTypeface(TypefaceUtil.getHeavyTypeface());
            }
        } else {
            Log.error(TAG, "ScrollBar id not set.");
        }
        // Posted to the main thread, so the branch inside setIconInner reads featureId and
        // currentValue as they are when the runnable runs, not as they are now.
        if (this.icon != null) {
            setIconInner(this.icon);
        }
        // Applies the orientation event from RotationUtil before registering, so the layout is
        // right without waiting for a change event.
        onOrientationChanged(RotationUtil.getStickerOrientationEvent(bus));
        // Registration delivers the sticky anti-colour event and later orientation events to the
        // @Subscribe methods.
        bus.register(this);
    }

    public ScrollBarToggle(Context context, Bus bus, Drawable icon, Drawable activeIcon, String scrollBarName) {
        // activeIcon is assigned only after the chained constructor, so the icon applied during
        // construction is always the plain one.
        this(context, bus, icon, scrollBarName);
        this.activeIcon = activeIcon;
    }

    /**
     * Constructor taking the platform service from the caller: its user-action service is used when
     * the context did not give one.
     */
    public ScrollBarToggle(Context context, Bus bus, Drawable icon, Drawable activeIcon,
                           PlatformService platformService, String scrollBarName) {
        this(context, bus, icon, activeIcon, scrollBarName);
        // The given platform service is only a fallback when the context produced no user-action
        // service.
        if (userActionService == null && platformService != null) {
            userActionService = platformService.getService(UserActionService.class);
        }
    }

    /**
     * Orientation 0 returns the first dimension; any other value returns 0 for a null, PHONE or
     * ALT_MULTI_WINDOW type and otherwise a second dimension. Called with a visibility value, so
     * VISIBLE (0) takes the first branch and GONE (8) the second.
     */
    private int getBottomMargin(int orientation) {
        int identifier;

        if (orientation == 0) {
            identifier = 2131167468;
        } else {
            if (uiType == null || (uiType != null
                && (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW))) {
                return 0;
            }
            identifier = 2131167469;
        }
        return AppUtil.getDimensionPixelSize(identifier);
    }

    /**
     * Values containing "X" become a plural resource string: "4X" splits to "4", parses to 4 and
     * is used as both quantity and format argument. Other values are returned unchanged.
     */
    private String getSpeedDescription(String value) {
        String speedDes = value;
        if (speedDes.contains("X")) {
            int speedNum = SecurityUtil.parseInt(speedDes.split("X")[0]);
            speedDes = getContext().getResources()
                                   .getQuantityString(2131755024, speedNum, speedNum);
        }
        return speedDes;
    }

    /**
     * Apply the effect of OrientationChangedEvent.
     *
     * @param event GlobalChangeEvent.OrientationChanged.
     */
    private void applyOrientationLayout(GlobalChangeEvent.OrientationChanged event) {
        int width = 0;
        // Orientations 0 and 180 give one width, 90 and 270 the other.
        if ((event.getOrientationChanged() % 180) == 0) {
            width = AppUtil.getDimensionPixelSize(2131167492);
        } else {
            width = AppUtil.getDimensionPixelSize(2131167491);
        }
        ViewGroup.LayoutParams params = lytToggleValue.getLayoutParams();
        params.width = width;
        // The params object is changed in place rather than set again, so requestLayout is what
        // makes the new width take effect.
        lytToggleValue.requestLayout();
    }

    private void applyActiveIcon(boolean isActive) {
        setIconInner(isActive && activeIcon != null ? activeIcon : icon);
    }

    private void processTextDisplay() {
        // Posted so it runs after measure and layout; before layout getLayout returns null and the
        // check is skipped.
        tvToggleValue.post(new Runnable() {
            @Override
            public void run() {
                int tvMeasuredHeight = tvToggleValue.getMeasuredHeight();

                Layout textLayout = tvToggleValue.getLayout();
                if (textLayout == null) {
                    return;
                }

                // getLineTop of the line count is the full text height. Once set here, single-line
                // mode is not undone later in this class.
                int contentHeight = textLayout.getLineTop(tvToggleValue.getLineCount());

                if (contentHeight - tvMeasuredHeight >= HEIGHT_THRESHOLD) {
                    tvToggleValue.setSingleLine(true);
                    tvToggleValue.setEllipsize(TextUtils.TruncateAt.END);
                }
                CameraEnvUtil.logConcatenated("processTextDisplay, contentHeight: ", contentHeight,
                    ", tvMeasuredHeight: ", tvMeasuredHeight, TAG);
            }
        });
    }

    private void setIconInner(Drawable iconInner) {
        // View changes run on the main thread. Each branch sets isInitSetIconCompleted, the title
        // branch before its early return.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Title features ignore iconInner: SUPER_NIGHT_ISO shows "ISO",
                // SUPER_NIGHT_SHUTTER "S", and SUPER_MACRO_FOCUS "AF" when currentValue equals the
                // resource string, otherwise "MF".
                if (functionWithTitle.contains(scrollBarName)) {
                    ivToggleImage.setVisibility(View.GONE);
                    tvToggleTitle.setVisibility(View.VISIBLE);
                    String title = "ISO";
                    if (FeatureId.SUPER_NIGHT_ISO.name().equals(scrollBarName)) {
                        title = "ISO";
                    } else if (FeatureId.SUPER_NIGHT_SHUTTER.name().equals(scrollBarName)) {
                        title = "S";
                    } else if (getContext().getString(2131887025).equals(currentValue)) {
                        title = "AF";
                    } else {
                        title = "MF";
                    }
                    tvToggleTitle.setText(title);

                    SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), lytToggle,
                        null, title, tvToggleValue.getText().toString()));
                    isInitSetIconCompleted = true;
                    return;
                } else if (FeatureId.PORTRAIT_BOKEH.equals(featureId)) {
                    // Portrait bokeh swaps the image for the Lottie view and ignores iconInner.
                    ivToggleImage.setVisibility(View.GONE);
                    lottieViewToggle.setVisibility(View.VISIBLE);
                    SuitableAgingUtil.showLargeAtLongPress(
                        new SuitableAgingInfo(getContext(), lytToggle, lottieViewToggle.getDrawable(),
                            tvToggleValue.getText().toString(), null));
                } else if (FeatureId.APERTURE_LEVEL.equals(featureId)
                    || FeatureId.PHYSICAL_APERTURE_LEVEL.equals(featureId)) {
                    ivToggleImage.setImageDrawable(iconInner);
                    ivToggleImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // The "F" is placed by text direction: value "2.8" reads "F2.8" left-to-right
                    // and "2.8F" right-to-left.
                    String desc = AppUtil.isLayoutDirectionRtl()
                                          ? tvToggleValue.getText().toString() + "F"
                                          : "F" + tvToggleValue.getText().toString();
                    SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), lytToggle,
                        iconInner, desc, null));
                } else {
                    ivToggleImage.setImageDrawable(iconInner);
                    SuitableAgingUtil.showLargeAtLongPress(new SuitableAgingInfo(getContext(), lytToggle,
                        iconInner, tvToggleValue.getText().toString(), null));
                }
                isInitSetIconCompleted = true;
            }
        });
    }

    /**
     * Whether the toggle has applied its first icon on the main thread.
     *
     * @return true once an icon, title or animation has been set
     */
    public boolean isInitSetIconCompleted() {
        return isInitSetIconCompleted;
    }

    private void setTvToggleValueAccordingLanguage() {
        // Russian enables normal hyphenation. High languages get the second text size, except for
        // the aperture bar, which always takes the first.
        if (LocalizeUtil.isRussian()) {
            tvToggleValue.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
        }

        int tvSize;
        if (!UiUtil.isHighLanguage()
                || FeatureId.APERTURE_LEVEL.name().equals(scrollBarName)) {
            tvSize = 2131167375;
        } else {
            tvSize = 2131167481;
        }
        tvToggleValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                  AppUtil.getDimensionPixelSize(tvSize));
    }

    private void showLargeLayout() {
        // Rebuilds the long-press info from the current label and runs after every value change;
        // the aperture value gets the same F prefix or suffix as setIconInner.
        String toastValue = tvToggleValue.getText().toString();
        // Long press to query current aperture value
        if (FeatureId.APERTURE_LEVEL.equals(featureId)
            || FeatureId.PHYSICAL_APERTURE_LEVEL.equals(featureId)) {
            toastValue = AppUtil.isLayoutDirectionRtl()
                             ? CameraCallbacks.concatStrings(toastValue, "F").toString()
                             : "F" + toastValue;
        }
        // Long press to show tips
        SuitableAgingInfo suitableInfo;
        // In the title branch the title and the value label are rewritten as well, so the label
        // carries toastValue afterwards.
        if (functionWithTitle.contains(scrollBarName)) {
            String title = "ISO";
            if (FeatureId.SUPER_NIGHT_ISO.name().equals(scrollBarName)) {
                title = "ISO";
            } else if (FeatureId.SUPER_NIGHT_SHUTTER.name().equals(scrollBarName)) {
                title = "S";
            } else if (getContext().getString(2131887025).equals(currentValue)) {
                title = "AF";
            } else {
                title = "MF";
            }
            tvToggleTitle.setText(title);
            tvToggleValue.setText(toastValue);
            suitableInfo = new SuitableAgingInfo(getContext(), lytToggle, null, title, toastValue);
        } else if (FeatureId.PORTRAIT_BOKEH.equals(featureId)) {
            suitableInfo = new SuitableAgingInfo(getContext(), lottieViewToggle,
                lottieViewToggle.getDrawable(), toastValue, null);
        } else if (ivToggleImage.getVisibility() == GONE) {
            suitableInfo = new SuitableAgingInfo(getContext(), lytToggle, null, toastValue, null);
        } else {
            suitableInfo = new SuitableAgingInfo(getContext(), lytToggle,
                ivToggleImage.getDrawable(), toastValue, null);
        }
        SuitableAgingUtil.showLargeAtLongPress(suitableInfo);
    }

    private void updateAntiColorBlackBg() {
        // On/off with black or white background picks one of four files; a currentValue other than
        // "on" or "off" leaves curLottie null, and that null is what setAndPlayAnimation receives.
        if (FeatureId.PORTRAIT_BOKEH.equals(featureId)) {
            String curLottie = null;
            if (isAntiColorBlackBg && "on".equals(currentValue)) {
                curLottie = "beauty-black-off-on.json";
            }
            if (isAntiColorBlackBg && "off".equals(currentValue)) {
                curLottie = "beauty-black-on-off.json";
            }
            if ((!isAntiColorBlackBg) && "on".equals(currentValue)) {
                curLottie = "beauty-white-off-on.json";
            }
            if ((!isAntiColorBlackBg) && "off".equals(currentValue)) {
                curLottie = "beauty-white-on-off.json";
            }
            lottieViewToggle.setAndPlayAnimation(curLottie, true);
        }
    }

    /**
     * Infold products with a landscape front camera in TAH_FULL get no bottom margin. Otherwise
     * values 0 and 8 pick dimensions, and any other value leaves the margin as it was.
     */
    private void updateLytToggleParam(int orientation) {
        if (lytToggle.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lytToggle.getLayoutParams();
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                && uiType == UiType.TAH_FULL) {
                params.bottomMargin = 0;
            } else {
                switch (orientation) {
                    case 0:
                        params.bottomMargin = AppUtil.getDimensionPixelSize(2131167486);
                        break;
                    case 8:
                        params.bottomMargin = AppUtil.getDimensionPixelSize(2131167487);
                        break;
                    default:
                        Log.pass();
                        break;
                }
            }
            lytToggle.setLayoutParams(params);
        }
    }

    /**
     * With the new zoom, lytToggle is updated and the image margin is non-zero only on infold
     * products; the older path picks between two dimensions by whether the value is 0.
     */
    private void updateToggleImageLayout(int visibility) {
        int bottomMargin = 0;
        if (UiUtil.isNewZoomSupported()) {
            updateLytToggleParam(visibility);
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                bottomMargin = getBottomMargin(visibility);
            }
        } else {
            if (visibility == 0) {
                bottomMargin = AppUtil.getDimensionPixelSize(2131167468);
            } else {
                bottomMargin = AppUtil.getDimensionPixelSize(2131167469);
            }
        }
        ViewGroup.LayoutParams params = ivToggleImage.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linerParams = (LinearLayout.LayoutParams) params;
            linerParams.bottomMargin = bottomMargin;
            ivToggleImage.setLayoutParams(linerParams);
        }
    }

    private void updateTvToggleValue(String value) {
        // French and Italian get simple line breaking and the second text size only for one string
        // value; later values do not restore the earlier size.
        String toggle = getContext().getString(2131886154);
        if (toggle != null && toggle.equals(value)
                && (LocalizeUtil.isFrench() || LocalizeUtil.isItalian())) {
            tvToggleValue.setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE);
            tvToggleValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                      AppUtil.getDimensionPixelSize(2131167481));
        }

    }

    public FeatureId getFeatureId() {
        return featureId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public LottieShadowView getLottieToggleView() {
        return lottieViewToggle;
    }

    public String getScrollBarName() {
        return scrollBarName;
    }

    public String getToastRes() {
        return toastRes;
    }

    public ImageView getToggleImageView() {
        return ivToggleImage;
    }

    /**
     * Only portrait bokeh filters clicks. A click is rejected within 1000 ms of the last accepted
     * one or when its value equals currentValue; only accepted clicks move lastClickTime. Clicks
     * at 0, 600 and 1100 ms: 0 accepted, 600 rejected, 1100 accepted if the value differs.
     */
    public boolean isContinuousClicks(String value) {
        if (!FeatureId.PORTRAIT_BOKEH.equals(featureId)) {
            return false;
        }
        if (value == null) {
            return false;
        }
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime < MIN_CLICK_DELAY_TIME || value.equals(currentValue)) {
            Log.debug(TAG, new StringBuilder().append("onClick").append(": return! ")
                                              .toString());
            return true;
        }
        lastClickTime = nowTime;
        return false;
    }

    /**
     * Records value as currentValue as a side effect, then swaps the two white file names for
     * their black forms on a black background; any other name is returned unchanged.
     */
    public String isNeedAntiColorBlackBg(String fileName, String value) {
        currentValue = value;
        String lottieFileName = fileName;
        if (isAntiColorBlackBg && "beauty-white-on-off.json".equals(fileName)) {
            lottieFileName = "beauty-black-on-off.json";
        }
        if (isAntiColorBlackBg && "beauty-white-off-on.json".equals(fileName)) {
            lottieFileName = "beauty-black-off-on.json";
        }
        return lottieFileName;
    }

    /**
     * Sticky, so the last background event arrives at registration and the animation matches from
     * the start.
     */
    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        isAntiColorBlackBg = event.isAntiBackground();
        updateAntiColorBlackBg();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only UiServiceImpl accepts UI-type callbacks; any other service leaves the callback
        // unregistered.
        if (ActivityUtil.getUiService(getContext()) instanceof UiServiceImpl) {
            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(getContext());
            if (uiService == null) {
                Log.debug(TAG, "uiService is null.");
                return;
            }
            uiService.addUiTypeCallback(uiTypeCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors onAttachedToWindow so the callback does not outlive the attachment.
        if (ActivityUtil.getUiService(getContext()) instanceof UiServiceImpl) {
            UiServiceImpl uiService = (UiServiceImpl) ActivityUtil.getUiService(getContext());
            if (uiService == null) {
                Log.debug(TAG, "uiService is null.");
                return;
            }
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        int orientation = event.getOrientationChanged();
        // -1 marks an unknown orientation, which is ignored.
        if (orientation == -1) {
            Log.warn(TAG, "onOrientationChanged, event is null or unknown");
            return;
        }
        if (lytToggle instanceof Rotatable) {
            ((Rotatable) lytToggle).setOrientation(event.getOrientationChanged(),
                !event.isProducedByRegisterCall());
        }
        // Posted because it changes layout params of a view.
        HandlerThreadUtil.runOnMainThread(() -> applyOrientationLayout(event));
    }

    @Override
    public void onScrollBarHidden(boolean active) {
        Log.debug(TAG, "onScrollBarHidden: ");
        // Inactive only when highlighting is enabled and the caller asks for it.
        if (isHighlightOnScrollShow && active) {
            setActive(false);
        }
        // Fold is reported only if the bar was showing, so a repeated hide reports once.
        if (userActionService != null && userActionService instanceof UserActionService.ActionCallback
            && isScrollBarShowing) {
            ((UserActionService.ActionCallback) userActionService)
                .onAction(UserActionService.UserAction.ACTION_FOLD_SCROLL_BAR, scrollBarName);
        }
        isScrollBarShowing = false;
    }

    @Override
    public void onScrollBarShown(boolean active) {
        Log.debug(TAG, "onScrollBarShown: ");
        // Unlike the hide path, unfold is reported on every show, even a repeated one.
        if (isHighlightOnScrollShow && active) {
            setActive(true);
        }
        // As in the hide path, this cast is type-checked first.
        if (userActionService instanceof UserActionService.ActionCallback) {
            ((UserActionService.ActionCallback) userActionService)
                .onAction(UserActionService.UserAction.ACTION_UNFOLD_SCROLL_BAR, scrollBarName);
        }
        isScrollBarShowing = true;
    }

    @Override
    public void onScrollBarValueChanged(String value, boolean active) {
        // Order matters: value stored, label set, overflow check posted, empty or entry values
        // hidden, long-press info rebuilt from the final label, margins recomputed from the
        // resulting visibility, then locale tweaks.
        currentValue = value;
        if (FeatureId.PORTRAIT_BOKEH.equals(featureId)) {
            tvToggleValue.setText(getContext().getString(2131886547));
        } else if (FeatureId.FREEDOM_CREATION_VIDEO_SPEED.equals(featureId)
            && ModeUtil.isNormalVelsaLia()) {
            tvToggleValue.setText(getContext().getString(2131887016));
        }  else if (FeatureId.SUPER_MACRO_FOCUS.equals(featureId)) {
            // Macro focus sets both the AF/MF title and a matching label from resources.
            if (getContext().getString(2131887025).equals(currentValue)) {
                tvToggleTitle.setText("AF");
                tvToggleValue.setText(getContext().getString(2131887358));
            } else {
                tvToggleTitle.setText("MF");
                tvToggleValue.setText(getContext().getString(2131887359));
            }
        } else {
            String aperture = ApertureFormatter.format(value);
            tvToggleValue.setText(aperture);
            // In screen-reader mode slow-motion speeds are read through getSpeedDescription.
            if (AppUtil.isInScreenReadMode() && FeatureId.SLOW_MOTION_FPS.equals(featureId)) {
                tvToggleValue.setContentDescription(getSpeedDescription(value));
            }
        }

        processTextDisplay();
        // Null, blank or entry-feature values clear the label and collapse the value layout.
        if (value == null || value.trim().isEmpty() || FeatureId.SUPER_MACRO_ENTRY.equals(featureId)
            || FeatureId.HI_VISION_ENTRY.equals(featureId)) {
            tvToggleValue.setText("");
            lytToggleValue.setVisibility(View.GONE);
        } else {
            lytToggleValue.setVisibility(View.VISIBLE);
        }
        showLargeLayout();
        // Visibility constant is passed as the orientation argument: VISIBLE (0) or GONE (8).
        updateToggleImageLayout(lytToggleValue.getVisibility());
        updateTvToggleValue(value);
    }

    public void resetClickTime() {
        lastClickTime = 0;
    }

    public void setActive(boolean active) {
        // Posted, so the icon changes after this call returns.
        HandlerThreadUtil.runOnMainThread(() -> applyActiveIcon(active));
    }

    /**
     * Static form of applyActiveIcon, run on the main thread by the outlined runnables.
     *
     * @param toggle toggle whose icon is set
     * @param active whether the active icon is shown
     */
    public static void invokeSetActive(ScrollBarToggle toggle, boolean active) {
        // Runs applyActiveIcon directly on the calling thread, unlike setActive.
        toggle.applyActiveIcon(active);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner toggle is disabled, the view that receives the click listener, while the
        // whole view fades.
        lytToggle.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : ALPHA_03);
    }

    public void setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
    }

    public void setHighlightChangable(boolean isHighlightChangable) {
        this.isHighlightChangable = isHighlightChangable;
        // Once disabled, highlight on show is forced off and setHighlightOnScrollShow has no
        // effect.
        if (!this.isHighlightChangable) {
            isHighlightOnScrollShow = false;
        }
    }

    public void setHighlightOnScrollShow(boolean isHighlightOnScrollShow) {
        if (isHighlightChangable) {
            // A change takes effect at once: active only if the bar is showing and highlighting
            // turns on, so turning it off while shown restores the plain icon.
            if (this.isHighlightOnScrollShow != isHighlightOnScrollShow) {
                setActive(isScrollBarShowing && isHighlightOnScrollShow);
            }
            this.isHighlightOnScrollShow = isHighlightOnScrollShow;
        }
    }

    public void setIcon(Drawable iconInner) {
        // The icon is posted first but the field updates at once, so a later inactive state
        // restores this icon.
        setIconInner(iconInner);
        icon = iconInner;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // Clicks are handled by the inner toggle, not by this outer view.
        lytToggle.setOnClickListener(listener);
    }

    public void setToastRes(String toastRes) {
        this.toastRes = toastRes;
    }

    public void setVisibilityInReCording(int visibility, boolean recording) {
        // The flag is stored before the visibility change so setVisible sees the recording state.
        isRecording = recording;
        setVisibility(visibility);
    }

    @Override
    public boolean setVisible(boolean visible, int key) {
        // While recording, any request is turned into a hide.
        return isRecording ? visibleConflictableImpl.setVisible(false, key)
            : visibleConflictableImpl.setVisible(visible, key);
    }
}
