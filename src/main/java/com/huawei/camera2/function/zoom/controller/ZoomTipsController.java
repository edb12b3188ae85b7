/*
 * Builds a zoom hint bubble, places it beside the zoom switcher view and keeps it placed as the
 * device turns. Calls must come in order. initZoomTipsView inflates the bubble for a tip type.
 * prepareShowTips attaches it at zero alpha and posts a task that measures it and runs doShowTips.
 * doShowTips picks one of four calc methods by currentDegree, fills a TipsLayoutParameter and
 * passes it to setParentLayout. Type 1 tips become visible there, while type 0 tips wait for
 * showTips or a rotation. A bus listener keeps currentDegree current and hides or re-lays the
 * visible bubble.
 */
package com.huawei.camera2.function.zoom.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.BubbleTipsView;
import com.huawei.camera2.ui.element.RotateSwitcherView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.squareup.otto.Subscribe;

public class ZoomTipsController {
    private static final String TAG = "OSGI_NCAM_" + ZoomTipsController.class.getSimpleName();

    private static final int ORIENTATION_REVERSE = 180;

    private static final int ORIENTATION_RIGHT = 90;

    private static final int ORIENTATION_LEFT = 270;

    /**
     * Text view and bubble sizes cached by the task posted in prepareShowTips. They read 0 until
     * that task has run, and the calc methods and rotation pivots use them.
     */
    private int textViewWidth;
    private int textViewHeight;
    private int bubbleViewHeight;
    private int bubbleViewWidth;
    private Context context;
    /** platform service */
    private TipsPlatformService tipService;
    /** platform service */
    private TouchEventService touchEventService;
    /** application message Bus. */
    private Bus bus;
    /** the OrientationChange Listener */
    private OrientationChangeListener orientationChangeListener;
    /** recommendTipsLayout BubbleTipsView parent layout */
    private ViewGroup recommendTipsLayout;
    /**the BubbleTips View  to show*/
    private BubbleTipsView currentZoomTips;
    /** type of the zoom tip being shown, 0 for wide-angle lens tips, 1 for zoom range tips*/
    private int currentTipsType;
    /** value of current degree acquired from onOrientation Changed, 0 for normal, 90 for right, *
     * 270 for left, 180 for reverse*/
    private int currentDegree;

    public ZoomTipsController(Context context,
                              TipsPlatformService tipService,
                              TouchEventService touchEventService,
                              Bus bus) {
        this.context = context;
        this.tipService = tipService;
        this.touchEventService = touchEventService;
        this.bus = bus;
        // Until the first orientation event, currentDegree stays 0, so the first layout uses
        // calcNormalLayout.
        orientationChangeListener = new OrientationChangeListener();
        this.bus.register(orientationChangeListener);
    }

    public void hideTips() {
        // Does nothing before a bubble exists, and hide is only called while the bubble is flagged
        // as shown.
        if(currentZoomTips != null) {
            if(currentZoomTips.isZoomTipShow()) {
                currentZoomTips.hide();
            }
        }
    }

    public void showTips() {
        // Needs initZoomTipsView and prepareShowTips to have run first, since both the bubble and
        // its parent layout are used here. Alpha 1 undoes the zero alpha set in prepareShowTips.
        currentZoomTips.setZoomTipShow(true);
        recommendTipsLayout.setAlpha(1.0f);
    }

    public void initZoomTipsView(int type) {
        // The type is stored before the context check, so later layout uses it even if nothing is
        // inflated. A type other than 0 or 1 leaves the previous bubble, or null, in place.
        currentTipsType = type;
        if (context == null) {
            return;
        }
        if (type == 0) {
            // Inflated with no parent; prepareShowTips attaches it to its tips layout later.
            currentZoomTips = (BubbleTipsView) View.inflate(context, R.layout.bubble_tips_left_top, null);
            currentZoomTips.initServices(tipService, touchEventService);
            currentZoomTips.setTips(context.getString(R.string.first_zoom_lens_tips));
        }
        if (type == 1) {
            currentZoomTips = (BubbleTipsView) View.inflate(context, R.layout.zoom_recommend_bubble, null);
            currentZoomTips.initServices(tipService, touchEventService);
            currentZoomTips.setTips(context.getString(R.string.recommend_zoom_range));
        }
    }

    /**
     * attach the tips view invisibly and lay it out once it has been measured
     */
    public void prepareShowTips() {
        recommendTipsLayout = currentZoomTips.getRecommendTipsLayout();
        if (recommendTipsLayout == null) {
            return;
        }

        // Removing first means a repeated call does not add the bubble to this layout a second
        // time.
        recommendTipsLayout.removeView(currentZoomTips);
        recommendTipsLayout.addView(currentZoomTips);
        recommendTipsLayout.setVisibility(View.VISIBLE);
        // Zero alpha lets the layout be measured and positioned while nothing is seen. showTips
        // raises it later.
        recommendTipsLayout.setAlpha(0.0f);
        // Posting defers the reads until after a layout pass, when getWidth and getHeight return
        // measured sizes instead of 0. doShowTips(false) then positions the bubble without
        // revealing a type 0 tip.
        currentZoomTips.post(new Runnable() {
            @Override
            public void run() {
                textViewWidth = currentZoomTips.getTextViewWidth();
                textViewHeight = currentZoomTips.getTextViewHeight();
                bubbleViewHeight = currentZoomTips.getHeight();
                bubbleViewWidth = currentZoomTips.getWidth();
                Log.debug(TAG, "prepareZoomTipsView, textViewWidth = {}, textViewHeight = {},", textViewWidth,
                        textViewHeight);
                doShowTips(false);
            }
        });
    }

    /**
     * show zoom tips
     *
     * @param hasShown previous has shown ?
     */
    private void doShowTips(boolean hasShown) {
        RotateSwitcherView zoomSwitcherView = getZoomSwitchView();
        // With no context or no switcher view in the activity, the bubble keeps its old placement.
        if (zoomSwitcherView == null) {
            Log.d(TAG, "zoomSwitcherView == null");
            return;
        }

        int[] location = new int[2];
        // location receives the switcher's window x and y. Any degree other than 0, 180 and 90
        // falls to calcLeftLayout.
        zoomSwitcherView.getLocationInWindow(location);
        int zoomSwitcherWidth = zoomSwitcherView.getWidth();
        int arrowWidth = AppUtil.getDimensionPixelSize(R.dimen.zoom_tip_arrow_width);
        int dotWidth = AppUtil.getDimensionPixelSize(R.dimen.zoom_dot_width);

        TipsLayoutParameter parameter = new TipsLayoutParameter();
        if (currentDegree == 0) {
            calcNormalLayout(parameter, location, zoomSwitcherWidth, arrowWidth, dotWidth);
        } else if (currentDegree == ORIENTATION_REVERSE) {
            calcReverseLayout(parameter, location, zoomSwitcherWidth, arrowWidth, dotWidth);
        } else if (currentDegree == ORIENTATION_RIGHT) {
            calcRightLayout(parameter, location, zoomSwitcherWidth, arrowWidth, dotWidth);
        } else {
            calcLeftLayout(parameter, location, zoomSwitcherWidth, arrowWidth, dotWidth);
        }

        Log.debug(TAG, "showZoomTipsView, bubbleBottomMargin = {}, bubbleLeftMargin = {}, arrowLeftMargin = {}",
                parameter.getBubbleBottomMargin(),
                parameter.getBubbleLeftMargin(),
                parameter.getArrowLeftMargin());

        setParentLayout(parameter, hasShown);
    }

    private void setParentLayout(TipsLayoutParameter parameter, boolean hasShown) {
        // Margins go both to the bubble, which places its arrow, and to the parent's layout
        // params, which must be RelativeLayout params for the cast.
        currentZoomTips.initLayout(parameter.getArrowLeftMargin(),
                parameter.getBubbleLeftMargin(), parameter.getBubbleBottomMargin());
        RelativeLayout.LayoutParams parentLp = (RelativeLayout.LayoutParams) recommendTipsLayout
                .getLayoutParams();
        parentLp.leftMargin = parameter.getBubbleLeftMargin();
        parentLp.bottomMargin = parameter.getBubbleBottomMargin();
        recommendTipsLayout.setLayoutParams(parentLp);
        // Left-to-right is forced so leftMargin counts from the left edge even in right-to-left
        // locales, which the calc methods handle themselves.
        recommendTipsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Pivoting on the centre of the measured bubble turns it in place when the rotation is
        // applied.
        recommendTipsLayout.setPivotX(bubbleViewWidth / 2.0f);
        recommendTipsLayout.setPivotY(bubbleViewHeight / 2.0f);
        recommendTipsLayout.setRotation(parameter.getRotation());
        // Type 1 tips always show here, with upright text at 0 degrees and rotated text otherwise.
        // Type 0 tips show only when hasShown is true, which happens on a re-layout after
        // rotation.
        if(currentTipsType == 1) {
            if (currentDegree ==0) {
                currentZoomTips.recoverTextView();
            } else {
                currentZoomTips.rotateTextView();
            }
            showTips();
        } else {
            if (hasShown) {
                showTips();
            }
        }

    }

    private void calcNormalLayout(TipsLayoutParameter parameter, int[] location, int zoomSwitcherWidth,
                                  int arrowWidth, int dotWidth) {
        int bubbleLeftMargin;
        int bubbleBottomMargin;
        int arrowLeftMargin;
        if(currentTipsType == 0) {
            // Type 0 upright: the bubble's right edge lines up with the switcher's right edge and
            // the arrow sits at the switcher's centre. Example: switcher at x 800, width 100, text
            // width 300, arrow 20 gives bubble left 600 and arrow left 800 + 40 - 600 = 240.
            bubbleLeftMargin = location[0] + zoomSwitcherWidth - textViewWidth;
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - location[1] + arrowWidth - 20;
            arrowLeftMargin = location[0] + (zoomSwitcherWidth - arrowWidth) / 2 - bubbleLeftMargin;
            if (UIUtil.isLayoutDirectionRTL(context)) {
                // In RTL the bubble starts 20 px right of the switcher's left edge, with the arrow
                // centred over the switcher width from there.
                bubbleLeftMargin = location[0] + 20;
                arrowLeftMargin = (zoomSwitcherWidth - arrowWidth) / 2;
            }
        } else {
            // Type 1 sits above the switcher: the switcher y, switcher width, half a dot, text
            // height and arrow are all taken off the preview bottom. The bubble is also 14 px
            // further left than the type 0 bubble.
            bubbleLeftMargin = location[0] + zoomSwitcherWidth - textViewWidth - 14;
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - location[1] - zoomSwitcherWidth - dotWidth/2 - textViewHeight - arrowWidth;
            arrowLeftMargin = location[0] + (zoomSwitcherWidth - arrowWidth) / 2 - bubbleLeftMargin;
            if (UIUtil.isLayoutDirectionRTL(context)) {
                bubbleLeftMargin = location[0] + 20;
                arrowLeftMargin = (zoomSwitcherWidth - arrowWidth) / 2 - 20;
            }
        }
        parameter.setBubbleLeftMargin(bubbleLeftMargin);
        parameter.setBubbleBottomMargin(bubbleBottomMargin);
        parameter.setArrowLeftMargin(arrowLeftMargin);
        parameter.setRotation(0);
    }

    private void calcReverseLayout(TipsLayoutParameter parameter, int[] location, int zoomSwitcherWidth,
                                   int arrowWidth, int dotWidth) {
        int bubbleLeftMargin;
        int bubbleBottomMargin;
        int arrowLeftMargin;
        if(currentTipsType == 0) {
            bubbleLeftMargin = location[0] + zoomSwitcherWidth - textViewWidth;
            // Type 0 upside down is turned 180 degrees, so the bottom margin also clears the
            // switcher width and text height. In RTL the arrow offset is mirrored to textViewWidth
            // - (zoomSwitcherWidth + arrowWidth) / 2.
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - location[1] - arrowWidth - zoomSwitcherWidth - textViewHeight;
            arrowLeftMargin = (zoomSwitcherWidth - arrowWidth) / 2;
            if (UIUtil.isLayoutDirectionRTL(context)) {
                bubbleLeftMargin = location[0] + 20;
                arrowLeftMargin = textViewWidth - (zoomSwitcherWidth + arrowWidth) / 2;
            }
            parameter.setRotation(ORIENTATION_REVERSE);
        } else {
            // Type 1 stays unrotated here and uses the same margins as the type 1 case of
            // calcNormalLayout, but without the 14 px shift.
            bubbleLeftMargin = location[0] + zoomSwitcherWidth - textViewWidth;
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - location[1] - zoomSwitcherWidth - dotWidth/2 - textViewHeight - arrowWidth;
            arrowLeftMargin = location[0] + (zoomSwitcherWidth - arrowWidth) / 2 - bubbleLeftMargin;
            if (UIUtil.isLayoutDirectionRTL(context)) {
                bubbleLeftMargin = location[0] + 20;
                arrowLeftMargin = (zoomSwitcherWidth - arrowWidth) / 2 - 20;
            }
            parameter.setRotation(0);
        }
        parameter.setBubbleLeftMargin(bubbleLeftMargin);
        parameter.setBubbleBottomMargin(bubbleBottomMargin);
        parameter.setArrowLeftMargin(arrowLeftMargin);
    }

    private void calcLeftLayout(TipsLayoutParameter parameter, int[] location, int zoomSwitcherWidth,
                                int arrowWidth, int dotWidth) {
        int bubbleLeftMargin;
        int bubbleBottomMargin;
        int arrowLeftMargin;
        if (currentTipsType == 0) {
            // The (textViewHeight - textViewWidth) / 2 term corrects for a quarter turn about the
            // centre, where the visible width becomes the height. Example: text 300 by 80,
            // switcher x 800 width 100, arrow 20 gives left 800 + 100 + 20 - 110 = 810. The turned
            // box's visible left edge is then 920, just past switcher and arrow.
            bubbleLeftMargin = location[0] + zoomSwitcherWidth + arrowWidth
                    + (textViewHeight - textViewWidth) / 2;
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - location[1] - (textViewHeight + zoomSwitcherWidth) / 2;
            // In all four turned cases the arrow is centred along the text width, regardless of
            // where the switcher is.
            arrowLeftMargin = (textViewWidth - arrowWidth) / 2;
            parameter.setRotation(ORIENTATION_RIGHT);
        } else {
            // Type 1 is turned 270 degrees here, while type 0 above is turned 90. It also sits 20
            // px closer to the switcher.
            bubbleLeftMargin =  location[0]+zoomSwitcherWidth+textViewHeight/2+arrowWidth-textViewWidth/2-20;
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - (location[1]+zoomSwitcherWidth+ dotWidth/2 +textViewHeight/2);
            arrowLeftMargin = (textViewWidth - arrowWidth) / 2;
            parameter.setRotation(ORIENTATION_LEFT);
        }
        parameter.setBubbleLeftMargin(bubbleLeftMargin);
        parameter.setBubbleBottomMargin(bubbleBottomMargin);
        parameter.setArrowLeftMargin(arrowLeftMargin);
    }

    private void calcRightLayout(TipsLayoutParameter parameter, int[] location, int zoomSwitcherWidth,
                                 int arrowWidth, int dotWidth) {
        int bubbleLeftMargin;
        int bubbleBottomMargin;
        int arrowLeftMargin;
        if(currentTipsType  == 0) {
            // Mirror of the left layout. The turned box's centre lands at x - arrowWidth -
            // textViewHeight / 2, so its visible right edge meets x - arrowWidth, an arrow's width
            // left of the switcher.
            bubbleLeftMargin = location[0] - arrowWidth - (textViewHeight + textViewWidth) / 2;
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - location[1] - zoomSwitcherWidth / 2 - textViewHeight / 2;
            arrowLeftMargin = (textViewWidth - arrowWidth) / 2;
            parameter.setRotation(ORIENTATION_LEFT);
        } else {
            // Type 1 is placed the same way but 20 px closer to the switcher. Its bottom margin is
            // measured below the switcher, half a dot and half the text height.
            bubbleLeftMargin = location[0] - textViewHeight / 2 - arrowWidth - textViewWidth / 2 + 20;
            bubbleBottomMargin = UIUtil.get4To3PreviewBottom((Activity) context)
                    - (location[1] + zoomSwitcherWidth + dotWidth/2 + textViewHeight/2);
            arrowLeftMargin = (textViewWidth - arrowWidth) / 2;
            parameter.setRotation(ORIENTATION_RIGHT);
        }
        parameter.setBubbleLeftMargin(bubbleLeftMargin);
        parameter.setBubbleBottomMargin(bubbleBottomMargin);
        parameter.setArrowLeftMargin(arrowLeftMargin);
    }

    private RotateSwitcherView getZoomSwitchView() {
        // The cast needs the context to be an Activity, as do the preview-bottom lookups in the
        // calc methods.
        return (context == null)?null:(RotateSwitcherView) ((Activity)context).findViewById(R.id.zoom_recommend);
    }

    /**
     * OrientationChange event listener
     *
     */
    public class OrientationChangeListener {
        /**
         * when Orientation Changed, Show tips at corresponding position
         *
         * @param event the event to judge degree
         */
        @Subscribe
        public void onOrientationChanged(GlobalChangeEvent.OrientationChanged event) {
            Log.begin(TAG, "on Orientation changed");
            // A null event or an orientation of -1 is ignored, and the stored degree is kept.
            if (event == null) {
                return;
            }
            if (event.getOrientationChanged() == -1) {
                return;
            }
            // The degree is stored even while no tip is shown, so the next prepareShowTips lays
            // out for the current orientation.
            int oldDegree = currentDegree;
            currentDegree = event.getOrientationChanged();
            // tips are hidden when rotated to or from the left side (right side in RTL layouts)
            if (currentZoomTips != null && currentZoomTips.isZoomTipShow()) {
                // Every other turn re-lays the visible bubble with hasShown true, which also
                // reveals a type 0 tip again. Example in LTR: 0 to 180 re-lays it, while 0 to 270
                // or 270 to 0 hides it.
                if(UIUtil.isLayoutDirectionRTL(context)) {
                    if(oldDegree == ORIENTATION_RIGHT || currentDegree == ORIENTATION_RIGHT) {
                        currentZoomTips.hide();
                    } else {
                        doShowTips(true);
                    }
                } else {
                    if(oldDegree == ORIENTATION_LEFT || currentDegree == ORIENTATION_LEFT) {
                        currentZoomTips.hide();
                    } else {
                        doShowTips(true);
                    }
                }

                Log.end(TAG, "on Orientation changed");
            }
        }
    }
}
