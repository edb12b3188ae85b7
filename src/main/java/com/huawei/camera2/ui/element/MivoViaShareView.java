/*
 * Relative layout that inflates a playback screen made up of a video view, a play button, close,
 * discard and share buttons, a mode toggle and a timed tip text. inflateView must run first,
 * because most later methods call findViewById on relativeLayout, and the tip object is also
 * created there. setButtonListener wires each button to a caller-supplied runnable posted on this
 * view, and every button passes the same one-second click debounce. The mode toggle flips
 * isNormalMode, swaps its icon and shows a tip through ModeChangeToast, which fades the text in
 * and out on a main-looper handler. adaptLayoutForNotch moves the close and mode buttons down by a
 * notch offset.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.beauty.FeatureViewUtil;
import app.belmetra.CameraLogHelper;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.commonui.NotchCompatible;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;

public class MivoViaShareView extends RelativeLayout implements NotchCompatible {
    private static final int MIVOVIA_IMAGEBUTTON_GAP = 2;
    private static final int MIVOVIA_IMAGEBUTTON_HEGHT = 24;
    private static final float ALPHA_END_VALUE = 1.0f;
    private static final float ALPHA_START_VALUE = 0.0f;
    private static final long ANIMATE_DURATION = 400;
    /**
     * Minimum gap in milliseconds between accepted clicks, shared by every button.
     */
    public static final long ENABLE_TIMEOUT = 1000;
    private static final long NO_DELAY = 0;
    private static final long POST_DELAY_100MS = 100;
    /**
     * The fade-out is posted this long after the fade-in starts. With 400 ms fades, the tip is
     * fully shown for about 2600 ms and is gone about 3400 ms after show.
     */
    private static final int SHOW_TOAST_DURATION = 3000;
    private static final String TAG = "MivoViaShareView";
    private static final int VALUE_DEFAULT = 0;
    private RelativeLayout relativeLayout;
    private ModeChangeToast toastTip;
    /**
     * Set true by share and false by discard before the hide callback runs; read through
     * isShareFlag.
     */
    private boolean isShareClickEvent = false;
    /**
     * elapsedRealtime of the last accepted click. It starts at 0, so the first click after boot
     * plus one second is accepted.
     */
    private long enableTime = 0;
    private boolean isNormalMode = true;
    /**
     * Bound to the main looper, so every toast step runs in posting order on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    /**
     * Shows a text tip as a chain of runnables. show posts a reset and then a start. The start
     * sets the text and fades it in, and startRunnable makes the text visible as the fade begins.
     * endAnimatorRunnable runs showTime later, fading the text to 0, and endRunnable then hides
     * it.
     */
    class ModeChangeToast {
        private ViewPropertyAnimator endAnimator;
        private TextView modeChangeToast;
        private ViewPropertyAnimator showAnimator;
        private int showTime;
        private int tipMessageId;
        private final Runnable endRunnable = new Runnable() {
            public void run() {
                if (ModeChangeToast.this.modeChangeToast != null) {
                    // Clearing both animators marks that no fade is in progress.
                    ModeChangeToast.this.modeChangeToast.setVisibility(View.GONE);
                    ModeChangeToast.this.showAnimator = null;
                    ModeChangeToast.this.endAnimator = null;
                }
            }
        };
        /**
         * Fades from the current alpha to 0 over 400 ms, then runs endRunnable.
         */
        private final Runnable endAnimatorRunnable = new Runnable() {
            public void run() {
                if (ModeChangeToast.this.modeChangeToast != null) {
                    ModeChangeToast.this.endAnimator = ModeChangeToast.this.modeChangeToast.animate().withLayer().alpha(MivoViaShareView.ALPHA_START_VALUE).setDuration(MivoViaShareView.ANIMATE_DURATION).withEndAction(ModeChangeToast.this.endRunnable);
                }
            }
        };
        /**
         * The text is set before the animation starts, so the new message is already in place when
         * startRunnable makes the view visible.
         */
        private final Runnable startAnimatorRunnable = new Runnable() {
            public void run() {
                if (ModeChangeToast.this.modeChangeToast != null) {
                    ModeChangeToast.this.modeChangeToast.setText(ModeChangeToast.this.tipMessageId);
                    ModeChangeToast.this.showAnimator = ModeChangeToast.this.modeChangeToast.animate().withLayer().alphaBy(MivoViaShareView.ALPHA_START_VALUE).alpha(MivoViaShareView.ALPHA_END_VALUE).setDuration(MivoViaShareView.ANIMATE_DURATION).withStartAction(ModeChangeToast.this.startRunnable);
                }
            }
        };
        private final Runnable startRunnable = new Runnable() {
            public void run() {
                if (ModeChangeToast.this.modeChangeToast != null) {
                    ModeChangeToast.this.modeChangeToast.setVisibility(View.VISIBLE);
                }
            }
        };

        ModeChangeToast(TextView modeChangeToast, int showTime) {
            this.modeChangeToast = modeChangeToast;
            this.showTime = showTime;
        }

        public void setVisibility(boolean visibility) {
            if (this.modeChangeToast != null) {
                TextView textView = this.modeChangeToast;
                // 0 and 8 are the values of View.VISIBLE and View.GONE.
                int textVisibility = visibility ? 0 : 8;
                textView.setVisibility(textVisibility);
            }
        }

        /**
         * Posted so it runs on the main thread ahead of the start that show posts next. It removes
         * any pending fade-out, cancels both animators, then hides the text and clears the
         * animator fields through endRunnable.
         */
        private void cancel() {
            MivoViaShareView.this.handler.post(new Runnable() {
                public void run() {
                    MivoViaShareView.this.handler.removeCallbacks(ModeChangeToast.this.endAnimatorRunnable);
                    if (ModeChangeToast.this.showAnimator != null) {
                        ModeChangeToast.this.showAnimator.cancel();
                    }
                    if (ModeChangeToast.this.endAnimator != null) {
                        ModeChangeToast.this.endAnimator.cancel();
                    }
                    ModeChangeToast.this.endRunnable.run();
                }
            });
        }

        public void show(int tipMessageId) {
            // Stored before posting, so the later start reads it. If show is called twice before
            // the handler runs, both starts display the second id.
            this.tipMessageId = tipMessageId;
            cancel();
            MivoViaShareView.this.handler.post(new Runnable() {
                public void run() {
                    ModeChangeToast.this.startAnimatorRunnable.run();
                    MivoViaShareView.this.handler.postDelayed(ModeChangeToast.this.endAnimatorRunnable, (long) ModeChangeToast.this.showTime);
                }
            });
        }
    }

    public MivoViaShareView(Context context) {
        super(context);
        this.context = context;
    }

    public MivoViaShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void inflateView(int topMargin) {
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        Object service = this.context.getSystemService("layout_inflater");
        LayoutInflater layoutInflater = service instanceof LayoutInflater ? (LayoutInflater) service : null;
        if (layoutInflater == null) {
            Log.warn(TAG, "inflateView: get system service LAYOUT_INFLATER_SERVICE return null.");
            return;
        }
        // With attachToRoot true, inflate returns the root, which is this view, so relativeLayout
        // ends up as this view holding the inflated children.
        View view = layoutInflater.cloneInContext(this.context).inflate(R.layout.mivovia_layout, this, true);
        if (view instanceof RelativeLayout) {
            this.relativeLayout = (RelativeLayout) view;
            // A margin of 0 leaves the layout as inflated. Any other value pins the video view to
            // the parent top at that margin.
            if (topMargin != VALUE_DEFAULT) {
                LayoutParams params;
                Log.debug(TAG, "topMargin is:" + topMargin);
                ViewGroup.LayoutParams layoutParams = getMivoViaView().getLayoutParams();
                if (layoutParams instanceof LayoutParams) {
                    params = (LayoutParams) layoutParams;
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.topMargin = topMargin;
                }
            }
            ImageView modeImage = (ImageView) this.relativeLayout.findViewById(R.id.mode_change);
            if (modeImage != null) {
                // The mode toggle stays hidden until setChangeModeEnable or setChangeModeDisable
                // shows it.
                modeImage.setVisibility(View.GONE);
            }
        }
        // If the inflater is missing the method returns before this point, toastTip stays null,
        // and showToastTip only logs.
        this.toastTip = new ModeChangeToast((TextView) findViewById(R.id.mivovia_timer_tip), SHOW_TOAST_DURATION);
        this.toastTip.setVisibility(false);
    }

    /**
     * Returns true, meaning ignore the click, when less than 1000 ms have passed since the last
     * accepted click; otherwise it records the current time. For example, with an accept at 5000
     * ms, a click at 5600 is ignored and one at 6000 is accepted. Ignored clicks do not move the
     * window.
     */
    private boolean clickNoResponse() {
        if (SystemClock.elapsedRealtime() - this.enableTime < ENABLE_TIMEOUT) {
            Log.debug(TAG, "onInterceptTouchEvent return");
            return true;
        }
        this.enableTime = SystemClock.elapsedRealtime();
        return false;
    }

    public ImageView getMivoViaPlayerButton() {
        // Returns null when the view is missing or is not an ImageView.
        View view = this.relativeLayout.findViewById(R.id.mivovia_player);
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        return null;
    }

    public VideoView getMivoViaView() {
        View view = this.relativeLayout.findViewById(R.id.mivovia_view);
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        return null;
    }

    /**
     * All listeners are posted through this view's postDelayed. Close runs showActionButton after
     * 100 ms. Play hides itself and then runs setVideoPlayer. Discard clears the share flag and
     * runs hideActionButton. Share runs hideActionButton, sets the flag and reports the share
     * action. The mode toggle is wired last.
     */
    public void setButtonListener(final UserActionService.ActionCallback clickCallback, final Runnable showActionButton, final Runnable hideActionButton, final Runnable setVideoPlayer, final Runnable playSingleVideo) {
        final ImageView imageView = (ImageView) this.relativeLayout.findViewById(R.id.close_mivovia);
        if (imageView != null) {
            imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!MivoViaShareView.this.clickNoResponse()) {
                        MivoViaShareView.this.postDelayed(showActionButton, 100);
                    }
                }
            });
            imageView.setContentDescription(this.context.getString(R.string.video_tag_back));
        }
        final ImageView mivoViaPlayButton = (ImageView) this.relativeLayout.findViewById(R.id.mivovia_player);
        if (mivoViaPlayButton != null) {
            mivoViaPlayButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!MivoViaShareView.this.clickNoResponse()) {
                        mivoViaPlayButton.setVisibility(View.INVISIBLE);
                        MivoViaShareView.this.postDelayed(setVideoPlayer, 0);
                    }
                }
            });
            mivoViaPlayButton.setContentDescription(this.context.getString(R.string.play));
        }
        Button discardHighlight = (Button) this.relativeLayout.findViewById(R.id.discard_highlight_btn);
        if (discardHighlight != null) {
            discardHighlight.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!MivoViaShareView.this.clickNoResponse()) {
                        MivoViaShareView.this.isShareClickEvent = false;
                        MivoViaShareView.this.postDelayed(hideActionButton, 0);
                    }
                }
            });
        }
        Button shareHighlight = (Button) this.relativeLayout.findViewById(R.id.share_highlight_btn);
        if (shareHighlight != null) {
            shareHighlight.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (!MivoViaShareView.this.clickNoResponse()) {
                        MivoViaShareView.this.postDelayed(hideActionButton, 0);
                        // Set in the same click, before the posted hideActionButton runs, so that
                        // callback already sees true. The share action is reported at once, not
                        // posted.
                        MivoViaShareView.this.isShareClickEvent = true;
                        clickCallback.onAction(UserActionService.UserAction.ACTION_MIVOVIA_SHARE, null);
                    }
                }
            });
        }
        setChangeVideoModeListener(playSingleVideo);
    }

    private void showToastTip(int toastId) {
        if (this.toastTip != null) {
            this.toastTip.show(toastId);
        } else {
            Log.debug(TAG, "The toastTip is null.");
        }
    }

    public void setChangeModeEnable() {
        // Shows the toggle and enables it. The work runs on the UI thread of the context cast to
        // Activity.
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
            public void run() {
                ImageView modeImage = (ImageView) MivoViaShareView.this.relativeLayout.findViewById(R.id.mode_change);
                if (modeImage != null) {
                    modeImage.setVisibility(View.VISIBLE);
                    modeImage.setEnabled(true);
                }
            }
        });
    }

    public void setChangeModeDisable() {
        // Does nothing when the context is not an Activity; otherwise shows the toggle disabled.
        if (this.context instanceof Activity) {
            ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
                public void run() {
                    ImageView v = (ImageView) MivoViaShareView.this.relativeLayout.findViewById(R.id.mode_change);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                        v.setEnabled(false);
                    }
                }
            });
        }
    }

    private void setChangeVideoModeListener(final Runnable playSingleVideo) {
        ImageView modeImage = (ImageView) this.relativeLayout.findViewById(R.id.mode_change);
        if (modeImage != null) {
            modeImage.setContentDescription(this.context.getString(R.string.MSG_DEFAULT_NORMALVIDEO));
            modeImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Flips the mode and posts playSingleVideo, both behind the shared debounce.
                    if (!MivoViaShareView.this.clickNoResponse()) {
                        MivoViaShareView.this.setMivoViaMode();
                        MivoViaShareView.this.postDelayed(playSingleVideo, 0);
                    }
                }
            });
        }
    }

    /**
     * Starting in normal mode, a click sets isNormalMode to false, shows the AI video icon and the
     * matching tip; the next click restores the normal icon and tip. The new mode is reported even
     * when the toggle view is not found.
     */
    private void setMivoViaMode() {
        ActivityUtil.runOnUiThread((Activity) this.context, new Runnable() {
            public void run() {
                ImageView modeImage = (ImageView) MivoViaShareView.this.relativeLayout.findViewById(R.id.mode_change);
                if (modeImage != null) {
                    if (MivoViaShareView.this.isNormalMode) {
                        MivoViaShareView.this.isNormalMode = false;
                        FeatureViewUtil.setImageDrawableFromTheme(R.drawable.mode_ai_video_ic, modeImage);
                        MivoViaShareView.this.showToastTip(R.string.MSG_DEFAULT_MIVOVIA);
                    } else {
                        MivoViaShareView.this.isNormalMode = true;
                        FeatureViewUtil.setImageDrawableFromTheme(R.drawable.mode_normal_video_ic, modeImage);
                        MivoViaShareView.this.showToastTip(R.string.MSG_DEFAULT_NORMALVIDEO);
                    }
                }
                ReporterWrap.reportPlayBackIsEnable(MivoViaShareView.this.isNormalMode, false);
            }
        });
    }

    /**
     * Also updates the toggle's content description to name the current mode before returning it.
     */
    public boolean isNormalVideoMode() {
        ImageView modeImage = (ImageView) this.relativeLayout.findViewById(R.id.mode_change);
        if (modeImage != null) {
            String message;
            if (this.isNormalMode) {
                message = this.context.getString(R.string.MSG_DEFAULT_NORMALVIDEO);
            } else {
                message = this.context.getString(R.string.MSG_DEFAULT_MIVOVIA);
            }
            modeImage.setContentDescription(message);
        }
        return this.isNormalMode;
    }

    public boolean isShareFlag() {
        return this.isShareClickEvent;
    }

    public void setShareFlag(boolean isClick) {
        this.isShareClickEvent = isClick;
    }

    /**
     * Each button is shifted down by offset. When adaptive UI is on, its top margin becomes
     * placeholder top minus offset minus 26 dp, so the shift and margin together put it 26 dp
     * above the placeholder top. For example, a top of 200 px, an offset of 40 and 26 dp equal to
     * 78 px give a margin of 82 plus 40 of shift, or 122 = 200 − 78.
     */
    @Override
    public void adaptLayoutForNotch(int offset) {
        if (this.relativeLayout != null) {
            ImageView closeButton = (ImageView) this.relativeLayout.findViewById(R.id.close_mivovia);
            // Read once and shared by both buttons.
            int realFullScreenPlaceholderTop = ((Rect) CameraLogHelper.getPreviewPlaceholderRect(this.context)).top;
            if (closeButton != null) {
                Log.debug(TAG, "isRealfullEnabled setTranslationY ");
                closeButton.setTranslationY((float) offset);
                ViewGroup.LayoutParams params = closeButton.getLayoutParams();
                if ((params instanceof LayoutParams) && CustomConfigurationUtil.isAdaptiveUiEnabled()) {
                    ((LayoutParams) params).topMargin = (realFullScreenPlaceholderTop - offset) - AppUtil.dpToPixel(26);
                }
            }
            ImageView modeButton = (ImageView) this.relativeLayout.findViewById(R.id.mode_change);
            if (modeButton != null) {
                Log.debug(TAG, "isRealfullEnabled setTranslationY with modeImage.");
                modeButton.setTranslationY((float) offset);
                ViewGroup.LayoutParams params2 = modeButton.getLayoutParams();
                if ((params2 instanceof LayoutParams) && CustomConfigurationUtil.isAdaptiveUiEnabled()) {
                    ((LayoutParams) params2).topMargin = (realFullScreenPlaceholderTop - offset) - AppUtil.dpToPixel(26);
                }
            }
        }
    }
}
