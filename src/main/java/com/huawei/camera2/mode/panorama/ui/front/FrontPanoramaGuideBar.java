/*
 * Shows the front-panorama guide bar, made of a guide image, a hint text and sliding direction
 * arrows, all driven by change notifications from the mode's FrontPanoramaParameter. init must run
 * before any notification or focus change: it stores the mode context, creates the
 * AnimationProcessor and registers this view as a listener, and destroy unregisters it. Each
 * notification is posted to the UI thread. There it refreshes the image, starts or clears the
 * arrows, and updates the hint, which appears as inline text in portrait or through the tip
 * service otherwise.
 */
package com.huawei.camera2.mode.panorama.ui.front;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.camera2.R;
import com.huawei.camera2.mode.panorama.IPanoramaModeContext;
import com.huawei.camera2.mode.panorama.ParameterChangedListener;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaHelpState;
import com.huawei.camera2.mode.panorama.front.FrontPanoramaParameter;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class FrontPanoramaGuideBar extends RelativeLayout implements ParameterChangedListener {
    private static final String TAG = "OSGI_NCAM_" + FrontPanoramaGuideBar.class.getSimpleName();
    /**
     * Resolved once when the class loads, and used as top padding by updateFrontGuideBarLayout.
     */
    private static final int TABBAR_HEIGHT =  AppUtil.getDimensionPixelSize(R.dimen.tab_height);

    private ImageView mGuideBarImage;
    private TextView mHintTextView;
    private LinearLayout mDirecLinearLayout;
    private ImageView mRightArrow;
    private ImageView mLeftArrow;

    private AnimationProcessor mAnimationProcessor;
    private IPanoramaModeContext mContext;
    private Handler mHandler = new Handler();


    public FrontPanoramaGuideBar(Context context) {
        super(context);
    }

    public FrontPanoramaGuideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(IPanoramaModeContext context) {
        mContext = context;
        mAnimationProcessor = new AnimationProcessor(context);
        context.getFrontPanoramaParameter().addParameterChangedListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mGuideBarImage = (ImageView) findViewById(R.id.guide_bar_image);
        mHintTextView = (TextView) findViewById(R.id.panorama_hint_view);
        // The hint starts hidden. Only updateHintText makes it visible, and only in portrait with
        // a non-zero hint id.
        mHintTextView.setVisibility(INVISIBLE);
        Util.setLKTypeFace(getContext(), mHintTextView);
        mDirecLinearLayout = (LinearLayout) findViewById(R.id.panorama_animation_layout);
        mRightArrow = (ImageView) findViewById(R.id.right_arrow_imageview);
        mLeftArrow = (ImageView) findViewById(R.id.left_arrow_imageview);
    }

    public void destroy() {
        mContext.getFrontPanoramaParameter().removeParameterChangedListener(this);
    }

    @Override
    public void onParameterChanged(final Class klass, final String value) {
        // post runs the work on the view's UI thread whatever thread notifies. klass and value are
        // final so the Runnable can capture them.
        post(new Runnable() {
            @Override
            public void run() {
                // Any FrontPanoramaParameter notification refreshes the guide image and the hint.
                // Only an animation_parameter value also starts or clears the arrows.
                if (FrontPanoramaParameter.class.equals(klass)) {
                    FrontPanoramaParameter parameter = mContext.getFrontPanoramaParameter();
                    Bitmap bitmap = parameter.getGuideBarImage();
                    mGuideBarImage.setImageBitmap(bitmap);
                    if ("animation_parameter".equals(value)) {
                        // If an arrow is already animating, startAnimation ignores this request,
                        // so a direction change shows only after the current run ends.
                        if (!parameter.getNeedShowAnimation()) {
                            mAnimationProcessor.clearCurrentAnimation();
                        } else {
                            if (parameter.getNeedShowAnimation()) {
                                mAnimationProcessor.startAnimation(parameter.getAnimationInfo(),
                                        mDirecLinearLayout, mLeftArrow, mRightArrow);
                            }
                        }
                    }
                    updateHintText();
                }

                // These values are checked whatever class sent them, so they also act on
                // notifications with another or a null class.
                if ("screen_orientation_parameter".equals(value)) {
                    updateHintText();
                } else if ("clean_parameter".equals(value)) {
                    hide();
                } else if ("show_Parameter".equals(value)) {
                    show();
                    updateHintText();
                }
            }
        });
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
    private void updateHintText() {
        // The checks run in order (no tip service, then the help state, then orientation), and the
        // first match decides the hint.
        if (mContext.getTipService() == null) {
            mHintTextView.setVisibility(INVISIBLE);
        } else if (mContext.getCurrentState() instanceof FrontPanoramaHelpState) {
            mHintTextView.setVisibility(INVISIBLE);
        } else if (isScreenPortrait()) {
            // The default tip text is replaced whenever the hint id is non-zero. With a zero id
            // the view is hidden, so the default text is not seen.
            mHintTextView.setText(R.string.panorama_hint_tip);
            FrontPanoramaParameter parameter = mContext.getFrontPanoramaParameter();
            if (parameter.getHintID() != 0) {
                mHintTextView.setText(parameter.getHintID());
                mHintTextView.setContentDescription(getResources().getString(parameter.getHintID()));
                mHintTextView.setVisibility(VISIBLE);
            } else if (parameter.getHintID() == 0) {
                Log.e(TAG, "getHintID() == 0");
                mHintTextView.setVisibility(INVISIBLE);
            }

            // In portrait the inline text takes over, so the tip-service hint that is shown in
            // landscape is hidden here.
            if (mContext.getTipService() != null) {
                mContext.getTipService().hideHint(mContext.getPluginContext().getString(2131427396));
            }
        } else {
            mHintTextView.setVisibility(INVISIBLE);
            if (mContext.getTipService() != null) {
                Log.d(TAG, "showHint");
                mContext.getTipService().showHint(mContext.getPluginContext().getString(2131427396));
            }
        }
    }

    private void updateFrontGuideBarLayout() {
        // When the 4:3 preview has no top margin, the bar is padded down by the tab bar height.
        // Any non-zero margin removes that padding.
        int marginToTOP = UIUtil.get4To3PreviewMarginTop((Activity) getContext());
        if (marginToTOP == 0) {
            setPadding(0, TABBAR_HEIGHT, 0, 0);
        } else {
            setPadding(0, 0, 0, 0);
        }
    }

    private boolean isScreenPortrait() {
        return (mContext.getOrientation() == 0
                || mContext.getOrientation() == 180);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d(TAG, "onWindowFocusChanged hasWindowFocus == " + hasWindowFocus);
        // Gaining focus re-derives the hint from the current state. Losing focus hides the inline
        // text and sends window_focus_lost_parameter with a null class through the parameter.
        if (hasWindowFocus) {
            Log.d(TAG, "updateHintText hasWindowFocus");
            updateHintText();
        } else {
            if (mHintTextView != null)
                mHintTextView.setVisibility(INVISIBLE);
            mContext.getFrontPanoramaParameter().notifyParameterChanged(null, "window_focus_lost_parameter");
        }

    }

    /**
     * Clears the old guide image and any arrow animation before showing, so the bar stays empty
     * until the next notification supplies a bitmap.
     */
    public void show() {
        updateFrontGuideBarLayout();
        Log.d(TAG, "show()");
        if (mGuideBarImage != null) {
            mGuideBarImage.setImageBitmap(null);
        }
        if (mAnimationProcessor != null) {
            mAnimationProcessor.hideAnimation();
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        Log.d(TAG, "hide()");
        if (mGuideBarImage != null) {
            mGuideBarImage.setImageBitmap(null);
        }
        if (mAnimationProcessor != null) {
            mAnimationProcessor.hideAnimation();
        }
        setVisibility(GONE);
    }
}
