/*
 * Builds the guide screen shown for 3D panorama capture, picking a consent layout or an info
 * layout from a stored agreement flag. The constructor posts initView to the main thread, which
 * inflates one layout, fills the tip texts and starts an endlessly repeating image animation. In
 * the consent layout, OK scrolls the text down until the scroll view reports the bottom, which
 * relabels it as agree. Pressing it then saves the flag and notifies the listener. onClick
 * dispatches by view id to the listener set through setCancelListener, and stopAnim cancels the
 * animation on the main thread.
 */
package com.huawei.camera2.mode.panorama3d;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FyuseSdkUtils;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.HwPcModeUtil;
import com.huawei.camera2.utils.Util;

/**
 *
 * PanoramaFyuseGuide for taking 3D Panorama
 *
 */
public class PanoramaFyuseGuide extends RelativeLayout implements View.OnClickListener {
    /**
     * Used for inflating, resource lookups and starting activities; if it is null, initView does
     * nothing.
     */
    private Context mContext;
    private TextView mCameraTip3;
    private ImageView mFyuseAnimaImg;
    private ObjectAnimator anim;
    private TextView mCancelButton;
    private TextView mNextAgreeButton;
    private View mScrollView;
    /**
     * Copied from the stored flag in initView; it selects both the layout and the animation
     * geometry.
     */
    private boolean mIsAgreed = false;
    private ImageView mExitGuide;
    private ImageView mLogo;
    private onCancelButtonClicked mCancelListener;
    private SharedPreferences mPreferences;

    /**
     * Length of one animation cycle in milliseconds.
     */
    private int ANIMATION_DURATION = 3000;

    /**
     * Maximum tilt in degrees; the image swings from -3 to +3 over each cycle.
     */
    private float rotate = 3;

    /**
     * Used by the cancel button; without a listener nothing happens.
     */
    private void exit3DMode() {
        if (mCancelListener != null) {
            mCancelListener.onCancelClicked();
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // A logo click opens an external web page. If no activity handles the VIEW intent, a short
        // toast is shown instead.
        if (viewId == R.id.fyuse_logo) {
            Intent intentWeb = new Intent("android.intent.action.VIEW", Uri.parse("http://fyu.se"));
            try {
                mContext.startActivity(intentWeb);
            } catch (ActivityNotFoundException ex) {
                // in some platform ,the browser is unavailable
                Log.w("Panorama3DMode", "The current phone does not have a browser installed or "
                        + "the browser has been disabled." + ex.getMessage());
                Toast.makeText(mContext, mContext.getString(R.string.tip_browser_no_available),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == R.id.exit_camera_tutorial) {
            // The exit icon in the agreed layout reports onAgreeClicked, the same callback used
            // for agreeing.
            if (mCancelListener != null) {
                mCancelListener.onAgreeClicked();
            }
        } else if (viewId == R.id.getStartedCancelBtn) {
            exit3DMode();
        } else if (viewId == R.id.getStartedOkBtn) {
            // The button label carries the state. It reads the agree string only after the bottom
            // was reached; before that, a press scrolls one page down.
            if (getResources().getString(R.string.m_AGREE).equals(mNextAgreeButton.getText().toString())) {
                // Saved with commit, synchronously, before the listener runs, so the next initView
                // reads true and inflates the agreed layout.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("is_agree_fyuse", true);
                editor.commit();
                if (mCancelListener != null) {
                    mCancelListener.onAgreeClicked();
                }
            } else {
                ((InteractiveScrollView) mScrollView).pageScroll(View.FOCUS_DOWN);
            }
        }

    }

    private void initViewWithoutAgreed() {
        // Consent layout: cancel and OK buttons, linked agreement text and a disclaimer, with the
        // exit icon hidden.
        LayoutInflater.from(mContext).inflate(R.layout.fyuse_guide_startup, this);
        mCancelButton = (TextView) findViewById(R.id.getStartedCancelBtn);
        mNextAgreeButton = (TextView) findViewById(R.id.getStartedOkBtn);

        // add to switch ui between PC mode and no PC mode
        if (HwPcModeUtil.isInPcDeskCurrent()) {
            // In PC desktop mode the button row gets a bottom margin taken from a dimension
            // resource.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.panorama_3d_buttons_layout);
            //Get LayoutParams of Linear Layout
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();

            //Set New Bottom margin
            layoutParams.bottomMargin = AppUtil.getDimensionPixelSize(R.dimen.pc_panorama3d_guide_button_margin_bottom);
        }

        // The field is typed as View, so it is cast back to InteractiveScrollView at each use.
        mScrollView = (InteractiveScrollView) findViewById(R.id.tips_scroll);
        ((InteractiveScrollView) mScrollView).setOnBottomReachedListener(
                new InteractiveScrollView.OnBottomReachedListener() {
                    @Override
                    public void onBottomReached() {
                        // Relabels only while not agreed; onClick later compares against this
                        // label text.
                        if (!mIsAgreed) {

                            ((TextView) findViewById(R.id.getStartedOkBtn)).setText(
                                    getResources().getString(R.string.m_AGREE));
                            ((TextView) findViewById(R.id.getStartedOkBtn)).setContentDescription(
                                    getResources().getString(R.string.m_AGREE));
                        }
                    }
                });

        // listener for the layout change of the scrollview
        mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // check if the new layout height allows bottom scrolling or not
                ((InteractiveScrollView) mScrollView).checkBottomReached();
            }
        });

        mCancelButton.setOnClickListener(this);
        mNextAgreeButton.setOnClickListener(this);
        // Shows the linked first tip text, and hides the second tip text and the exit icon, which
        // belong to the agreed state.
        View viewWithTag = findViewById(R.id.tips_text);
        setTextViewLink((TextView) viewWithTag);
        viewWithTag = findViewById(R.id.tips_text2);
        goneView(viewWithTag);
        viewWithTag = findViewById(R.id.disclaimer);
        visibilityView(viewWithTag);
        viewWithTag = findViewById(R.id.exit_camera_tutorial);
        goneView(viewWithTag);
    }

    private void initViewWithAgree() {
        // Agreed layout: hides the first tip text, shows the linked second one, and wires the exit
        // icon and the logo to onClick.
        LayoutInflater.from(mContext).inflate(R.layout.fyuse_guide, this);
        View viewWithTag = findViewById(R.id.tips_text);
        goneView(viewWithTag);
        viewWithTag = findViewById(R.id.tips_text2);
        setTextViewLink((TextView) viewWithTag);
        mExitGuide = (ImageView) findViewById(R.id.exit_camera_tutorial);
        mExitGuide.setOnClickListener(this);
        mLogo = (ImageView) findViewById(R.id.fyuse_logo);
        mLogo.setOnClickListener(this);
    }

    /**
     * Accepts null, so an id missing from the inflated layout is skipped.
     */
    private void goneView(View viewWithTag) {
        if (viewWithTag != null) {
            viewWithTag.setVisibility(View.GONE);
        }
    }

    private void visibilityView(View viewWithTag) {
        if (viewWithTag != null) {
            viewWithTag.setVisibility(View.VISIBLE);
        }
    }

    private void setTextViewLink(TextView view) {
        visibilityView(view);
        // Fills the pattern with the panorama and user agreement strings, parses it as HTML and
        // sets LinkMovementMethod so the embedded links respond to taps.
        String html = String.format(getResources().getString(R.string.m_TIPS_PANORAMA_ANALYTICS_PATTERN),
                FyuseSdkUtils.getPanorama3DString(mContext), FyuseSdkUtils.getUserAgreementString(mContext));
        view.setText(Html.fromHtml(html));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setLinkTextColor(getResources().getColor(R.color.g_USER_AGREEMENT_LINK));
        view.postInvalidate();
    }

    private void initView() {
        if (mContext != null) {
            // A missing value defaults to false, which selects the consent layout.
            mIsAgreed = mPreferences.getBoolean("is_agree_fyuse", false);
            if (!mIsAgreed) {
                Log.d("Panorama3DMode", "fist guide need user to agree");
                initViewWithoutAgreed();
            } else {
                Log.d("Panorama3DMode", "not needed to show button");
                initViewWithAgree();
            }
            // When this is supported, applies the same typeface to the tip texts of either layout.
            if (CustomConfigurationUtil.isDMSupported()) {
                TextView tipText = (TextView) findViewById(R.id.tips_text);
                TextView t0 = (TextView) findViewById(R.id.camera_tip0);
                TextView t1 = (TextView) findViewById(R.id.camera_tip1);
                TextView t2 = (TextView) findViewById(R.id.camera_tip2);
                TextView t3 = (TextView) findViewById(R.id.camera_tip3);
                TextView t4 = (TextView) findViewById(R.id.camera_tip4);
                TextView t5 = (TextView) findViewById(R.id.camera_tip5);
                TextView detailsCopy = (TextView) findViewById(R.id.tips_text2);
                TextView items[] = {tipText, t0, t1, t2, t3, t4, t5, detailsCopy};
                Util.setLKTypeFace(mContext, items);
            }
            // The third tip is built from its format pattern, with the localised panorama name
            // inserted.
            mCameraTip3 = (TextView) findViewById(R.id.camera_tip3);
            String temp = String.format(getResources().getString(R.string.m_CAMERA_TIP3_LOCAL_PATTERN),
                    FyuseSdkUtils.getPanorama3DString(mContext));
            mCameraTip3.setText(temp);

            mFyuseAnimaImg = (ImageView) findViewById(R.id.info_camera_tutorial);
            initGuideAnimation();

        }
    }

    /**
     * startup guide animation
     */
    private void initGuideAnimation() {
        // Worked case for the consent layout, assuming dpToPixel returns dp unchanged: imageX=200,
        // so the half is 100; imageHalf=35 and posA=(int)(1.5*70/4)=26. X keyframes are
        // 100-52-35=13, then 39, 65, 91 and 117. Y keyframes are 95, 100, 105, 100 and 95.
        int imageX = 0;
        int imageYA = 0;
        int imageYB = 0;
        int imageYMid = 0;
        if (!mIsAgreed) {
            imageX = AppUtil.dpToPixel(200);
            imageYA = AppUtil.dpToPixel(95);
            imageYB = AppUtil.dpToPixel(105);
            imageYMid = (imageYB - imageYA) / 2;
        } else {
            imageX = AppUtil.dpToPixel(225);
            imageYA = AppUtil.dpToPixel(110);
            imageYB = AppUtil.dpToPixel(120);
            imageYMid = (imageYB - imageYA) / 2;
        }
        int imageOriginal = AppUtil.dpToPixel(70);
        int paralayoutHalf = imageX / 2;
        int imageHalf = imageOriginal / 2;
        int posA = (int) (1.5 * imageOriginal / 4);

        // X steps across five evenly spaced keyframes centred on the layout middle, while Y dips
        // to imageYB and returns, so the image sweeps along a shallow arc.
        PropertyValuesHolder aniBiaX = PropertyValuesHolder.ofFloat("X", paralayoutHalf - 2 * posA - imageHalf, paralayoutHalf - posA - imageHalf, paralayoutHalf - imageHalf, paralayoutHalf + posA - imageHalf, paralayoutHalf + 2 * posA - imageHalf);
        PropertyValuesHolder aniBiaY = PropertyValuesHolder.ofFloat("Y", imageYA, imageYA + imageYMid, imageYB, imageYA + imageYMid, imageYA);

        anim = ObjectAnimator.ofPropertyValuesHolder(mFyuseAnimaImg, aniBiaX, aniBiaY);
        anim.setDuration(ANIMATION_DURATION);
        // Repeats until stopAnim cancels it.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Maps a fraction from 0 to 1 onto -rotate to +rotate; for example, 0.25 gives
                // 0.25*6-3 = -1.5 degrees.
                float rotation = fraction * 2 * rotate - rotate;
                mFyuseAnimaImg.setRotation(rotation);
            }
        });
    }

    /**
     * A null listener is allowed; every callback site checks for it first.
     */
    public void setCancelListener(onCancelButtonClicked l) {
        mCancelListener = l;
    }

    public void stopAnim() {
        // Posted to the main thread, where initView started the animation. If initView has not run
        // yet, anim is still null and nothing is cancelled.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (anim != null) {
                    anim.cancel();
                }
                Log.d("Panorama3DMode", "stop animate");
            }
        });
    }

    /**
     * Callbacks for the guide buttons.
     */
    public interface onCancelButtonClicked {
        /**
         * Called when the guide is cancelled.
         */
        void onCancelClicked();

        /**
         * Called when the guide is agreed or closed.
         */
        void onAgreeClicked();
    }

    /**
     * PanoramaFyuseGuide construction
     * @param mContext the context
     * @param mPreferences the shared preference
     */
    public PanoramaFyuseGuide(final Context mContext, final SharedPreferences mPreferences) {
        // Stored before posting, so initView finds both fields when it runs later on the main
        // thread.
        super(mContext);
        this.mContext = mContext;
        this.mPreferences = mPreferences;

        // initView is deferred, so the view may still have no children right after construction.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Panorama3DMode", "initView");
                initView();
            }
        });
    }
}
