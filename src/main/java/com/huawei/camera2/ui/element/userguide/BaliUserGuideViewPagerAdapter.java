/*
 * Supplies a fixed list of guide page views to a pager and builds, starts, loops and cancels one
 * gesture animation per page. Each init method builds the animators for one page. It stores the
 * set to play in a field and every animator in a list, so a cancel also reaches animators that sit
 * outside the set. When a page's last animator ends, it posts a delayed message to a main-looper
 * handler, with the page index as the message's what. The handler calls doAnimator again, so each
 * animation repeats until cancelAnimator or releaseAllAnimators sets isStopAnimator and drops
 * pending messages. The rotate page loops through two sets and also pauses on orientation changes.
 */
package com.huawei.camera2.ui.element.userguide;

import com.huawei.camera.R;
import norrato.ProgressFlipAlphaUpdater;
import norrato.UserGuideFlipUpdater;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import app.shortcut.ViewAnimUtil;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Pager adapter for the Bali user guide pages, which also drives the gesture animations of each page.
 */
public class BaliUserGuideViewPagerAdapter extends HwPagerAdapter {
    private static final String TAG = BaliUserGuideViewPagerAdapter.class.getSimpleName();
    private static final int PAGE_INDEX_ZERO = 0;
    private static final int PAGE_INDEX_ONE = 1;
    private static final int PAGE_INDEX_TWO = 2;
    private static final int PAGE_INDEX_THREE = 3;
    private static final int ALPHA_VISIBLE = 255;
    /**
     * Message code for the reset set of the rotate page. It is kept apart from the page indices 0
     * to 3 so doAnimator can tell it from the rotate start.
     */
    private static final int ROTATE_ANIMATOR_LOOP = 10;

    // container of bali user guide views.
    private ArrayList<View> baliGuideViews;

    // container of single tap gesture animators
    private ArrayList<ValueAnimator> clickAnimatorList = new ArrayList<>();

    // container of double tap gesture animators.
    private ArrayList<ValueAnimator> doubleClickiAnimatorList = new ArrayList<>();

    // container of swipe gesture animators.
    private ArrayList<ValueAnimator> slideAnimatorList = new ArrayList<>();

    // container of rotate the mobile phone animators.
    private ArrayList<ValueAnimator> rotateAnimatorList = new ArrayList<>();

    // Animation set of single tap gesture.
    private AnimatorSet clickAnimatorSet;

    // Animation set of double tap gesture.
    private AnimatorSet doubleClickAnimatorSet;

    // Animation set of swipe gesture.
    private AnimatorSet slideAnimatorSet;

    // Animation set of rotate-the-phone gesture.
    private AnimatorSet rotateAnimatorSet;

    // Animation set played after the rotation to reset the image.
    private AnimatorSet rotateEndAnimatorSet;

    /**
     * Set by cancelAnimator and releaseAllAnimators and cleared by doAnimator. A delayed loop message that is still
     * handled after a cancel is dropped while this is true.
     */
    private boolean isStopAnimator = false;
    /**
     * When false, loopAnimator posts nothing, so an animation plays once. It is set from the
     * isLoop argument of cancelAnimator and doAnimator.
     */
    private boolean isLoopAnimator = true;

    /**
     * True after onOrientationChanged saw orientation 0. The tilt end listener then skips
     * scheduling the reset, which stops the rotate loop after the current tilt.
     */
    private boolean hasRotateUp = false;

    /**
     * Restarts are posted to the main thread. A message's what carries the page index, or
     * ROTATE_ANIMATOR_LOOP for the rotate reset.
     */
    private Handler animatorHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isStopAnimator) {
                return;
            }
            doAnimator(msg.what, true);
        }
    };

    /**
     * BaliUserGuideViewPagerAdapter Constructor
     * @param baliGuideViews container with bali user guide views
     */
    public BaliUserGuideViewPagerAdapter(ArrayList<View> baliGuideViews) {
        this.baliGuideViews = baliGuideViews;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are the views themselves, so the object instantiateItem returns is the view.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // An out-of-range position gets a freshly inflated windmill layout that is neither added
        // to the container nor kept, so the pager still receives a non-null object.
        if (position < 0 || position >= baliGuideViews.size()) {
            Log.error(TAG, "position illegal,return");
            return LayoutInflater.from(AppUtil.getContext()).inflate(R.layout.bali_user_guide_windmill_view,
                    null);
        }
        // The same view instance is reused for a position. destroyItem must remove it before it is
        // added again, since a view can have only one parent.
        container.addView(baliGuideViews.get(position));
        return baliGuideViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (position < 0 || position >= baliGuideViews.size()) {
            Log.error(TAG, "position illegal,return");
            return;
        }
        container.removeView(baliGuideViews.get(position));
    }

    @Override
    public int getCount() {
        if (baliGuideViews == null) {
            return 0;
        }
        return baliGuideViews.size();
    }

    /**
     * Initialize the single tap gesture animation
     * @param clickImage Single tap image view
     * @return the click animation set if it is initialized successfully
     */
    public Optional<AnimatorSet> initClickAnimator(ImageView clickImage) {
        if (clickImage == null) {
            return Optional.empty();
        }

        // One tap takes 800 ms: fade in over 250 ms, then a 1.0 to 0.8 to 1.0 value over 300 ms
        // fed to ImageViewAnimationListener, then fade out over 250 ms.
        ValueAnimator clickImage1stTo2ndAnimator = initAlphAnimator(clickImage, 0F, 1F, 250);
        clickAnimatorList.add(clickImage1stTo2ndAnimator);
        ValueAnimator clickImage2ndTo3rdAnimator = ValueAnimator.ofFloat(1.0F, 0.8F, 1.0F);
        clickImage2ndTo3rdAnimator.setInterpolator(new LinearInterpolator());
        clickImage2ndTo3rdAnimator.setDuration(300L);
        clickImage2ndTo3rdAnimator.
                addUpdateListener(new ImageViewAnimationListener(clickImage, 0));
        clickAnimatorList.add(clickImage2ndTo3rdAnimator);
        ValueAnimator clickImage3rdTo4thAnimator = initAlphAnimator(clickImage, 1F, 0F, 250);
        // Looping hangs on the last animator's end: one second after the fade out, page 0 is
        // posted again. Cancel also ends the animator, which is why cancelAnimator sets
        // isStopAnimator first.
        clickImage3rdTo4thAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loopAnimator(PAGE_INDEX_ZERO, 1000L);
            }
        });
        clickAnimatorList.add(clickImage3rdTo4thAnimator);

        AnimatorSet clickSet = new AnimatorSet();
        clickSet.playSequentially(clickImage1stTo2ndAnimator, clickImage2ndTo3rdAnimator, clickImage3rdTo4thAnimator);
        clickAnimatorSet = clickSet;
        return Optional.of(clickSet);
    }

    /**
     * Wraps ViewAnimUtil.alphaAnimator and sets a linear interpolator so the fades run at constant
     * speed.
     */
    private ValueAnimator initAlphAnimator(ImageView clickImage, float start, float end, int duration) {
        ValueAnimator valueAnimator = ViewAnimUtil.alphaAnimator(clickImage, start, end, duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        return valueAnimator;
    }

    /**
     * Reads the animated value as a Float, so it fits only animators built with ofFloat. A value
     * of 0.8 draws the image at 80 percent on both axes.
     */
    public static void scaleViewForClick(ImageView clickImage, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        clickImage.setScaleX(scale);
        clickImage.setScaleY(scale);
    }

    /**
     * Initialize the double tap gesture animation
     * @param clickImage_1 Double tap image view 1
     * @param clickImage_2 Double tap image view 2
     * @return the double tap animation set if there is no exception
     */
    public Optional<AnimatorSet> initDoubleClickAnimator(ImageView clickImage_1, ImageView clickImage_2) {
        if (clickImage_1 == null || clickImage_2 == null) {
            return Optional.empty();
        }
        // Image 1 is not in the set. Its fade in starts from the start listener of image 2's fade
        // in, and its fade out from the start listener of image 2's fade out, so both images fade
        // together while only image 2 pulses. The set runs 250 + 600 + 250 = 1100 ms.
        ValueAnimator clickImage_1_1st2_2ndAnimator = initAlphAnimator(clickImage_1, 0F, 1F, 250);
        doubleClickiAnimatorList.add(clickImage_1_1st2_2ndAnimator);
        ValueAnimator clickImage_2_2nd2_3rdAnimator = initAlphAnimator(clickImage_2, 0F, 1F, 250);
        doubleClickiAnimatorList.add(clickImage_2_2nd2_3rdAnimator);
        // Two press pulses, 1.0 to 0.8 and back twice, over 600 ms.
        ValueAnimator clickImage_2_3rd2_4thAnimator = ValueAnimator.ofFloat(1.0F, 0.8F, 1.0F, 0.8F, 1.0F);
        doubleClickiAnimatorList.add(clickImage_2_3rd2_4thAnimator);
        ValueAnimator clickImage_1_4th2_5thAnimator = initAlphAnimator(clickImage_1, 1F, 0F, 250);
        doubleClickiAnimatorList.add(clickImage_1_4th2_5thAnimator);
        ValueAnimator clickImage_2_5th2_End_8thAnimator = initAlphAnimator(clickImage_2, 1F, 0F, 250);

        AnimatorSet doubleClickSet = new AnimatorSet();
        doubleClickSet.playSequentially(clickImage_2_2nd2_3rdAnimator, clickImage_2_3rd2_4thAnimator,
                clickImage_2_5th2_End_8thAnimator);
        doubleClickiAnimatorList.add(clickImage_2_5th2_End_8thAnimator);
        clickImage_2_5th2_End_8thAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // One second after image 2 fades out, page 1 is posted again.
                loopAnimator(PAGE_INDEX_ONE, 1000L);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                clickImage_1_4th2_5thAnimator.start();
            }
        });

        clickImage_2_2nd2_3rdAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                clickImage_1_1st2_2ndAnimator.start();
            }
        });
        clickImage_2_3rd2_4thAnimator.setInterpolator(new LinearInterpolator());
        clickImage_2_3rd2_4thAnimator.setDuration(600L);
        clickImage_2_3rd2_4thAnimator.
                addUpdateListener(new MultiTargetAnimationListener(clickImage_2, 0));
        doubleClickAnimatorSet = doubleClickSet;
        return Optional.of(doubleClickSet);
    }

    /**
     * Initialize the swipe gesture animation
     * @param slideImageView Slide image view
     * @return the swipe gesture animation set if there is no exception
     */
    public Optional<AnimatorSet> initSlideAnimator(ImageView slideImageView) {
        if (slideImageView == null) {
            return Optional.empty();
        }

        // All four animators run together and are spaced by start delays. The fade in runs from 0
        // to 150 ms and the move down to 105 from 100 to 600 ms. The fade out runs from 550 to 700
        // ms, then the move from 0 toward minus 105 runs from 700 to 750 ms.
        ValueAnimator slide1st2ndAnimator = translationYAnimator(slideImageView, 105, 500, 100);
        ValueAnimator slide2nd3rdAnimator = translationYAnimator(slideImageView, -105, 50, 700);
        ValueAnimator slide3rd4thAnimator = initAlphAnimator(slideImageView, 1F, 0F, 150);
        ValueAnimator slide4thEndAnimator = initAlphAnimator(slideImageView, 0F, 1F, 150);

        AnimatorSet slideSet = new AnimatorSet();
        slideSet.playTogether(slide4thEndAnimator, slide1st2ndAnimator, slide3rd4thAnimator, slide2nd3rdAnimator);
        slide3rd4thAnimator.addUpdateListener(new UserGuideFlipUpdater(slideImageView, 1));
        slide3rd4thAnimator.setStartDelay(550L);
        slide3rd4thAnimator.addUpdateListener(new ProgressFlipAlphaUpdater(slideImageView, 2));
        // The loop is timed from this fade out's end at about 700 ms, not from the set's end, so
        // the next run is posted for about 1700 ms after the start.
        slide3rd4thAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loopAnimator(PAGE_INDEX_TWO, 1000L);
            }
        });
        slideAnimatorList.add(slide4thEndAnimator);
        slideAnimatorList.add(slide1st2ndAnimator);
        slideAnimatorList.add(slide3rd4thAnimator);
        slideAnimatorList.add(slide2nd3rdAnimator);
        slideAnimatorSet = slideSet;
        return Optional.of(slideSet);
    }

    /**
     * Animates a 0 to 1 fraction and multiplies it by start, so 105 moves from 0 to 105 px,
     * reaching 52.5 at half. No interpolator is set, so ValueAnimator's default
     * accelerate-decelerate curve applies.
     */
    private ValueAnimator translationYAnimator(ImageView slideImageView, int start, int duration, int startDelay) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0F, 1F);
        valueAnimator.addUpdateListener(animation -> slideImageView.
                setTranslationY((((float) animation.getAnimatedValue()) * start)));
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        return valueAnimator;
    }

    /**
     * Same as scaleViewForClick; it expects a Float animated value.
     */
    public static void scaleViewForDoubleClick(ImageView clickImage_2, ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        clickImage_2.setScaleX(scale);
        clickImage_2.setScaleY(scale);
    }

    /**
     * Initialize the rotate the phone gesture animation
     * @param windmillImage Rotate phone image view
     * @return the rotate gesture animation set if there is no exception
     */
    public Optional<AnimatorSet> initRotateAnimator(ImageView windmillImage) {
        if (windmillImage == null) {
            return Optional.empty();
        }
        // Tilt: rotates from 180 to 360 degrees over 750 ms. It is alone in rotateAnimatorSet,
        // which is what doAnimator plays for page 3.
        ObjectAnimator tiltRotateAnimator = ViewAnimUtil.rotationAnimator(windmillImage, 180F, 360F, 750L);
        rotateAnimatorList.add(tiltRotateAnimator);
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playTogether(tiltRotateAnimator);
        rotateAnimatorSet=animatorSet;

        // Reset parts: fade out over 200 ms, rotate back to 180 degrees in 50 ms while hidden,
        // then fade in over 200 ms.
        ObjectAnimator fadeOutAnimator1 = ViewAnimUtil.alphaAnimator(windmillImage, 1F, 0F, 200L);
        rotateAnimatorList.add(fadeOutAnimator1);

        ObjectAnimator rotateReverseAnimator = ViewAnimUtil.rotationAnimator(windmillImage, 360F, 180F, 50L);
        rotateAnimatorList.add(rotateReverseAnimator);

        ObjectAnimator fadeInAnimator = ViewAnimUtil.alphaAnimator(windmillImage, 0F, 1F, 200L);
        rotateAnimatorList.add(fadeInAnimator);
        // Alias of the tilt animator; the loop listeners are attached to it.
        ObjectAnimator rotateGroup1Animator=tiltRotateAnimator;
        rotateAnimatorList.add(rotateGroup1Animator);

        AnimatorSet endAnimatorSet=new AnimatorSet();
        // Orders the set as fade out, then rotate back, then fade in, 450 ms in all.
        endAnimatorSet.play(rotateReverseAnimator).before(fadeInAnimator).after(fadeOutAnimator1);
        rotateEndAnimatorSet=endAnimatorSet;
        // This must follow the assignment of rotateEndAnimatorSet, because the listener method
        // adds a listener to that field.
        addRotateAnimatorListener(rotateGroup1Animator);
        return Optional.of(animatorSet);
    }

    /**
     * Closes the rotate loop. When the tilt ends, message ROTATE_ANIMATOR_LOOP is posted for 1500
     * ms later and plays the reset set. When the reset ends, the tilt animator starts again
     * directly rather than through doAnimator, so the two flags are not touched.
     */
    private void addRotateAnimatorListener(ObjectAnimator rotateGroup1Animator) {
        rotateGroup1Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After orientation 0 the loop stops here. onOrientationChanged starts the tilt
                // again on a later non-zero orientation.
                if (hasRotateUp) {
                    return;
                }
                loopAnimator(ROTATE_ANIMATOR_LOOP, 1500L);
            }
        });
        rotateEndAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Cancelling the reset set also ends it, and this flag keeps that end from
                // restarting the tilt.
                if (isStopAnimator) {
                    return;
                }
                rotateGroup1Animator.start();
            }
        });
    }

    public static void updateImageAlpha(ImageView clickImage_2, ValueAnimator animation) {
        // Maps a 0 to 1 value onto 0 to 255 with truncation: 0.5 gives 127.
        clickImage_2.
                setImageAlpha((int) (ALPHA_VISIBLE * ((float) animation.getAnimatedValue())));
    }

    public static void updateSlideImageAlpha(ImageView slideImageView, ValueAnimator animation) {
        updateImageAlpha(slideImageView, animation);
    }

    private void loopAnimator(int pageIndex, long delayMills) {
        // The end listeners also run on cancel, so this check is what keeps a cancelled or
        // non-looping page from being posted again.
        if (!isLoopAnimator || isStopAnimator) {
            return;
        }
        animatorHandler.sendEmptyMessageDelayed(pageIndex, delayMills);
    }

    /**
     * Cancel the animation in specified page.
     *
     * @param pageIdx Page index
     */
    public void cancelAnimator(int pageIdx, boolean isLoop) {
        IntLog.debugInt("cancelAnimator pageIndex = ", pageIdx, TAG);
        // This is set before cancelling, because cancel fires onAnimationEnd, and the loopAnimator
        // and reset listeners check this flag.
        isStopAnimator = true;
        isLoopAnimator = isLoop;
        // Drops loop messages already posted for every page, not only pageIdx.
        removeAnimatorHandlerCallbacksAndMessages();
        switch (pageIdx) {
            case PAGE_INDEX_ZERO:
                canceAnimators(clickAnimatorSet, clickAnimatorList);
                break;
            case PAGE_INDEX_ONE:
                canceAnimators(doubleClickAnimatorSet, doubleClickiAnimatorList);
                break;
            case PAGE_INDEX_TWO:
                canceAnimators(slideAnimatorSet, slideAnimatorList);
                break;
            case PAGE_INDEX_THREE:
                canceAnimators(rotateAnimatorSet, rotateAnimatorList);
                // The rotate page has a second set outside rotateAnimatorSet. It is null before
                // initRotateAnimator runs or after release.
                if (rotateEndAnimatorSet != null) {
                    rotateEndAnimatorSet.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Start the animation in specified page
     *
     * @param pageIdx Page index
     */
    public void doAnimator(int pageIdx, boolean isLoop) {
        IntLog.debugInt("doAnimator pageIndex = ", pageIdx, TAG);
        // Clears the stop flag so end listeners can schedule the next loop again.
        isStopAnimator = false;
        isLoopAnimator = isLoop;
        AnimatorSet animatorSet;
        switch (pageIdx) {
            case PAGE_INDEX_ZERO:
                animatorSet = clickAnimatorSet;
                break;
            case PAGE_INDEX_ONE:
                animatorSet = doubleClickAnimatorSet;
                break;
            case PAGE_INDEX_TWO:
                animatorSet = slideAnimatorSet;
                break;
            case PAGE_INDEX_THREE:
                animatorSet = rotateAnimatorSet;
                break;
            // Only the handler sends this code, to play the rotate reset.
            case ROTATE_ANIMATOR_LOOP:
                animatorSet = rotateEndAnimatorSet;
                break;
            default:
                return;
        }
        // playAnimator skips null sets, which occur before init or after releaseAllAnimators.
        playAnimator(animatorSet);
    }

    /**
     * To stop and release all animations.
     */
    public void releaseAllAnimators() {
        Log.debug(TAG, "releaseAllAnimators");
        // Leaves isStopAnimator true, so nothing loops until doAnimator runs. With the sets
        // nulled, doAnimator plays nothing until the init methods run again.
        isStopAnimator = true;
        removeAnimatorHandlerCallbacksAndMessages();
        canceAnimators(clickAnimatorSet, clickAnimatorList);
        canceAnimators(doubleClickAnimatorSet, doubleClickiAnimatorList);
        canceAnimators(slideAnimatorSet, slideAnimatorList);
        canceAnimators(rotateAnimatorSet, rotateAnimatorList);
        if (rotateEndAnimatorSet != null) {
            rotateEndAnimatorSet.cancel();
        }
        clickAnimatorSet = null;
        doubleClickAnimatorSet = null;
        slideAnimatorSet = null;
        rotateAnimatorSet = null;
        rotateEndAnimatorSet = null;
    }

    private void canceAnimators(AnimatorSet animatorSet, ArrayList<ValueAnimator> animatorList) {
        cancelAnimator(animatorSet);
        // Animators outside the set, such as image 1 of the double tap, are reached only through
        // this list.
        for (int i = 0; i < animatorList.size(); i++) {
            animatorList.get(i).cancel();
        }
    }

    private void cancelAnimator(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    private void playAnimator(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public void removeAnimatorHandlerCallbacksAndMessages() {
        // A null token removes every pending message and callback of this handler.
        animatorHandler.removeCallbacksAndMessages(null);
    }

    public void onOrientationChanged(int orientation, int currentPosition) {
        if (baliGuideViews == null || baliGuideViews.size() <= 0) {
            return;
        }
        // Any non-zero orientation resumes the rotate loop; 0 pauses it after the current tilt.
        if (orientation != 0) {
            hasRotateUp = false;
            // Starts the tilt only when the pager shows the last page, size minus one; with four
            // views that is position 3. A set that is already running is left alone.
            if (currentPosition == this.baliGuideViews.size() - PAGE_INDEX_ONE && rotateAnimatorSet != null
                    && !rotateAnimatorSet.isRunning()) {
                playAnimator(rotateAnimatorSet);
            }
        } else {
            hasRotateUp = true;
        }
    }
}
