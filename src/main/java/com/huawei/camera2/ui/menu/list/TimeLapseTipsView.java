/*
 * Shows three time-lapse tips (interval, record duration and derived real duration) in a panel
 * that is rotated and shifted to follow the device orientation. The manual-parameter listener
 * caches the latest interval and record-duration strings and recomputes all three tip values
 * through updateTips. onFinishInflate finds the panel and tip children, reads the window rotation
 * and schedules repositioning. Orientation events go through setOrientation, and search-UI type
 * changes re-run onFinishInflate; both end in the same UI-thread repositioning. The tip views must
 * be inflated before updateTips can write values; otherwise it logs an error and returns.
 */
package com.huawei.camera2.ui.menu.list;

import app.belmetra.CameraCallbacks;

import android.content.Context;
import android.graphics.Point;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.Rotatable;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxLayout;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.TreasureBoxUtil;

import org.greenrobot.eventbus.Subscribe;

public class TimeLapseTipsView extends RelativeLayout implements Rotatable, OnUiTypeChangedCallback {
    private static final String TAG = "TimeLapseTipsView";

    /**
     * Offsets in dp, converted with AppUtil.dpToPixel before use: TRANSLATION_Y applies when the
     * main view is not rotated counter-clockwise, TRANSLATION_Y_LAND when it is.
     */
    private static final int TRANSLATION_Y = 58;
    private static final int TRANSLATION_Y_LAND = 5;
    /**
     * Edge margins in dp: MARGIN_EDGE on ordinary screens, MARGIN_EDGE_LAND on full-display folds,
     * and twice MARGIN_EDGE_LAND when CustomConfigurationUtil reports a smallest width above its
     * threshold.
     */
    private static final int MARGIN_EDGE = 8;
    private static final int MARGIN_EDGE_LAND = 24;
    /**
     * Horizontal panel margins in dp, applied only on full-display fold products; on other
     * products both margins are reset to 0.
     */
    private static final int MARGIN_LEFT_LAND = 234;
    private static final int MARGIN_RIGHT_LAND = 233;

    /**
     * Container that is rotated and translated as a unit; while it is null, setTranslationNow
     * returns without doing anything.
     */
    private LinearLayout layout;
    private DoubleTipView intervalTips;
    private DoubleTipView recordDurationTips;
    private DoubleTipView realDurationTips;

    /**
     * Rotation applied to the panel, stored with 90 and 270 swapped relative to the incoming
     * orientation.
     */
    private int degree;

    /**
     * "AUTO" means no fixed interval, so the interval tip shows a resource string instead of a
     * multiplier.
     */
    private String intervalValue = "AUTO";
    // Record duration, unit: minute, default value is infinity symbol
    private String recordDurationValue = "∞";

    /**
     * Listener for changes of the manual time lapse parameters.
     */
    public interface ManualParameterValueChangedListener {

        /**
         * when interval interface parameter value changed
         * @param value new value
         */
        void onIntervalChanged(String value);

        /**
         * when record duration interface parameter value changed
         * @param value new value
         */
        void onRecordDurationChanged(String value);
    }

    /**
     * Each callback overwrites one cached value and then recomputes all three tips from both
     * cached values, so the two parameters can change in any order.
     */
    private ManualParameterValueChangedListener manualParameterValueChangedListener =
        new ManualParameterValueChangedListener() {
            @Override
            public void onIntervalChanged(String value) {
                intervalValue = value;
                LogHelper.debugLog("interval value changed: ", value, TAG);
                updateTips();
            }

            @Override
            public void onRecordDurationChanged(String value) {
                recordDurationValue = value;
                LogHelper.debugLog("record duration changed: ", value, TAG);
                updateTips();
            }
        };

    public TimeLapseTipsView(Context context) {
        super(context);
    }

    public TimeLapseTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLapseTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static entry point that lets a runnable outside the class reach the private
     * setTranslationNow.
     */
    public static void runSetTranslation(TimeLapseTipsView view) {
        view.setTranslationNow();
    }

    /**
     * Returns the panel translation for an orientation and, as a side effect, rewrites the
     * horizontal alignment rules in params so that one of centre, left or right remains.
     * Orientations 0 and 180 centre the panel with no offset, 90 aligns it left, and 270 aligns it
     * right. Any other angle returns (0,0) with all three rules cleared.
     */
    private Point getTranslationPointForOrientation(int orientation, ViewGroup.LayoutParams params) {
        Point result = new Point(0, 0);
        int mainViewWidth = BaseUiModel.from(getContext()).getUiInfo().get().mainViewWidth;
        int mainViewHeight = BaseUiModel.from(getContext()).getUiInfo().get().mainViewHeight;
        int marginEdge;
        if (ProductTypeUtil.isFoldProductWithFullDisp()) {
            marginEdge = MARGIN_EDGE_LAND;
        } else {
            marginEdge = CustomConfigurationUtil.isSmallestWidthDpLargeThanWgr(getContext()) ?
                MARGIN_EDGE_LAND * 2 : MARGIN_EDGE;
        }
        // The margin is chosen in dp and converted once here, so all later arithmetic is in
        // pixels.
        marginEdge = AppUtil.dpToPixel(marginEdge);
        // Clearing all three rules first keeps a rule from the previous orientation from staying
        // behind and conflicting with the one added below.
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) params;
            relativeParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        switch (orientation) {
            case 0:
            case 180:
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                result.y = 0;
                break;
            case 90:
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                // Example: a mainViewWidth of 1080 px, a dimension of 200 px and a margin of 24 px
                // give x = 0.5 * 880 - 24 = 416.
                result.x = (int) (0.5f * (mainViewWidth
                    - AppUtil.getDimensionPixelSize(2131167341)) - marginEdge);
                // y is half of mainViewWidth plus TRANSLATION_Y when the main view is not rotated
                // counter-clockwise, and half of mainViewHeight minus TRANSLATION_Y_LAND when it
                // is.
                if (!LandscapeUtil.isMainViewRotate90Acw()) {
                    result.y = (int) (0.5f * mainViewWidth) + AppUtil.dpToPixel(TRANSLATION_Y);
                } else {
                    result.y = (int) (0.5f * mainViewHeight) - AppUtil.dpToPixel(TRANSLATION_Y_LAND);
                }
                break;
            case 270:
                if (params instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                // The navigation bar height is added only when the main view is rotated
                // counter-clockwise and the gesture status is not 1; otherwise the shift stays 0.
                int navigationBarTranslation = 0;
                if (LandscapeUtil.isMainViewRotate90Acw()
                    && AppUtil.getGestureStatus() != 1) {
                    navigationBarTranslation = AppUtil.getNavigationBarHeight(getContext());
                }
                // Mirror of the 90 case: with the same 1080, 200 and 24 and no navigation shift, x
                // = -440 + 24 = -416.
                result.x = (int) (-0.5f * (mainViewWidth
                    - AppUtil.getDimensionPixelSize(2131167341)) + marginEdge)
                    + navigationBarTranslation;
                if (!LandscapeUtil.isMainViewRotate90Acw()) {
                    result.y = (int) (0.5f * mainViewWidth) + AppUtil.dpToPixel(TRANSLATION_Y);
                } else {
                    result.y = (int) (0.5f * mainViewHeight) - AppUtil.dpToPixel(TRANSLATION_Y_LAND);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Runs on the UI thread through setTranslation and applies degree as the panel rotation, then
     * the fold-specific margins, then the computed translation.
     */
    private void setTranslationNow() {
        Log.debug(TAG, "Set translation, degree: " + degree + " isMainViewRotate90Acw: "
            + LandscapeUtil.isMainViewRotate90Acw());
        if (this.layout == null) {
            return;
        }
        this.layout.setRotation(degree);

        // Margins are set only when the panel sits in a RelativeLayout; other layout params keep
        // their margins and also skip the rule changes in getTranslationPointForOrientation.
        ViewGroup.LayoutParams params = this.layout.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            layoutParams.leftMargin = ProductTypeUtil.isFoldProductWithFullDisp() ?
                AppUtil.dpToPixel(MARGIN_LEFT_LAND) : 0;
            layoutParams.rightMargin = ProductTypeUtil.isFoldProductWithFullDisp() ?
                AppUtil.dpToPixel(MARGIN_RIGHT_LAND) : 0;
        }

        Point translationXY = getTranslationPointForOrientation(degree, params);
        this.layout.setTranslationX(translationXY.x);
        // When the treasure box panel is open in landscape, move the tips up
        TreasureBoxLayout treasureBoxLayout = TreasureBoxUtil.getTreasureBoxLayout(getContext());
        // The treasure box counts as open only if it may open, its layout exists and its panel
        // reports open.
        boolean isPanelOpen = TreasureBoxUtil.isTreasureBoxCanOpen()
            && treasureBoxLayout != null && treasureBoxLayout.isPanelOpen();
        // Only the landscape angles 90 and 270 get the extra 50 dp upward shift; portrait keeps
        // the computed y.
        boolean isAllowTranslationY = this.degree == 90 || this.degree == 270;
        this.layout.setTranslationY(isPanelOpen && isAllowTranslationY ? translationXY.y - AppUtil.dpToPixel(50) :
        translationXY.y);
    }

    /**
     * Repositioning is posted to the UI thread instead of touching the views directly from the
     * caller's thread.
     */
    private void setTranslation() {
        AppUtil.runOnUiThread(new androidx.appcompat.app.CallById(this, 19));
    }

    /**
     * Derives all three tip values from the two cached strings. With an infinite record duration,
     * both duration tips show ∞. Otherwise recordDurationValue is read as minutes and converted to
     * seconds for DateUtils.formatElapsedTime.
     */
    private void updateTips() {
        if (null == intervalTips || null == recordDurationTips || null == realDurationTips) {
            Log.error(TAG, "inflate interval tips or record duration tips view or real duration tips view failed.");
            return;
        }
        Log.debug(TAG, "update tips");
        if ("∞".equals(recordDurationValue)) {
            recordDurationTips.setValue("∞");
            realDurationTips.setValue("∞");
            if (!"AUTO".equals(intervalValue)) {
                String localizeDigits = LocalizeUtil.getLocalizeDigits(intervalValue, 0);
                // In right-to-left layouts the multiplier sign goes before the digits; otherwise
                // it goes after them.
                intervalTips.setValue(AppUtil.isLayoutDirectionRtl() ? "x" + localizeDigits
                    : CameraCallbacks.concatStrings(localizeDigits, "x").toString());
            } else {
                intervalTips.setValue(AppUtil.getString(2131887358));
            }
        } else {
            // Minutes to seconds: "10" becomes 600 s, which is shown as 10:00.
            long duration = SecurityUtil.parseLong(recordDurationValue) * 60;
            recordDurationTips.setValue(DateUtils.formatElapsedTime(duration));

            if (!"AUTO".equals(intervalValue)) {
                String localizeDigits = LocalizeUtil.getLocalizeDigits(intervalValue, 0);
                intervalTips.setValue(AppUtil.isLayoutDirectionRtl() ? "x" + localizeDigits
                    : CameraCallbacks.concatStrings(localizeDigits, "x").toString());
                // The real duration is the recorded seconds divided by the interval, rounded up:
                // 600 s at interval 7 gives ceil(85.71) = 86 s, shown as 01:26. If the parsed
                // interval is not positive, the recorded duration is used unchanged.
                int interval = SecurityUtil.parseInt(intervalValue);
                long realDuration = duration;
                if (interval > 0) {
                    realDuration = Double.valueOf(Math.ceil(Double.valueOf(duration).doubleValue()
                            / interval)).intValue();
                }
                realDurationTips.setValue(DateUtils.formatElapsedTime(realDuration));
            } else {
                // With an AUTO interval no division is done, and both tips show the same resource
                // string.
                intervalTips.setValue(AppUtil.getString(2131887358));
                realDurationTips.setValue(AppUtil.getString(2131887358));
            }
        }
    }

    public ManualParameterValueChangedListener getManualParameterValueChangedListener() {
        return manualParameterValueChangedListener;
    }

    /**
     * Finds the panel and the three tip views and sets their titles. It then takes the current
     * window rotation, without the 90/270 swap, as the starting degree and schedules
     * repositioning.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        layout = (LinearLayout) findViewById(R.id.panel);

        intervalTips = (DoubleTipView) findViewById(R.id.interval_tip);
        intervalTips.setTitle(getResources().getString(2131887016));

        recordDurationTips = (DoubleTipView) findViewById(R.id.record_duration_tip);
        recordDurationTips.setTitle(getResources().getString(2131887031));

        realDurationTips = (DoubleTipView) findViewById(R.id.real_duration_tip);
        realDurationTips.setTitle(getResources().getString(2131886867));

        degree = LandscapeUtil.getWindowRotateDegree(0);
        setTranslation();
    }

    /**
     * Set the rotation degree and check whether need animation.
     */
    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChangedEvent) {
        // An orientation of -1 is ignored and leaves the current position unchanged.
        if (orientationChangedEvent.getOrientationChanged() == -1) {
            return;
        }
        int orientation = orientationChangedEvent.getOrientationChanged();
        Log.debug(TAG, "Orientation changed, orientation: " + orientation);
        setOrientation(orientation, !orientationChangedEvent.isProducedByRegisterCall());
    }

    @Override
    public void onUiType(UiType type, boolean isSearchUi) {
        // Only search-UI changes re-run the child lookups and repositioning; other UI types are
        // ignored.
        if (isSearchUi) {
            Log.debug(TAG, "Ui type is changed.");
            onFinishInflate();
        }
    }

    @Override
    public void setOrientation(int orientation, boolean withAnimation) {
        this.degree = orientation;
        if (this.degree == 90) {
            this.degree = 270;
        } else if (this.degree == 270) {
            this.degree = 90;
        } else {
            Log.verbose(TAG, "degree is " + this.degree);
        }
        setTranslation();
    }
}
