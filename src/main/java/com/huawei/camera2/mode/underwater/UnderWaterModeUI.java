/*
 * Builds and drives the underwater-mode overlay: one inflated layout with labels lined up against
 * the hardware volume and power keys, a one-time tips layer, up to four thumbnails of recent
 * captures, a burst counter and an exit button that must be held down. init must run first,
 * because every other method dereferences the content view it inflates. init also queues
 * initViews, whose measured heights and width caps are later read by onShow and updateLayout.
 * Thumbnail updates, burst callbacks and the exit animator all write to views, so their work runs
 * on the main thread or through the view's own queue. Flags in the "persist_never_restore"
 * preferences limit how often the guide dialog and the tips layer appear.
 */
package com.huawei.camera2.mode.underwater;

import com.huawei.camera.R;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.camera2.api.uicontroller.MoveManagerInterface;
import com.huawei.camera2.commonui.AutoRotateAdapter;
import com.huawei.camera2.ui.menu.item.DialogRotateWrapper;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.Util;

import java.util.List;

/**
 * UI for UnderWaterMode
 */
public class UnderWaterModeUI implements BurstCounter.OnBurstCountChangedListener {
    /**
     * logger TAG
     */
    private static final String TAG = UnderWaterModeUI.class.getSimpleName();

    /**
     * root view
     */
    private View mContentView;
    /**
     * context
     */
    private Context mContext;
    /**
     * last-shown thumbnail's bitmap, for doAnimation when shown-changed.
     */
    private Bitmap mLastBmp = null;
    /**
     * last-shown second thumbnail's bitmap, for start move animation when shown-changed.
     */
    private Bitmap mLastMovedBitmap;
    /**
     * move animator for the small thumbnail views
     */
    private ValueAnimator mMoveAnimator;
    /**
     * alert dialog
     */
    private AlertDialog mDialog;
    /**
     * alert dialog builder
     */
    private AlertDialog.Builder mDialogBuilder;

    /**
     * right side button movable helper
     */
    private RightSideButtonMovable mRightSideButtonMovable;
    /**
     * one animator for exit button
     */
    private ValueAnimator mExitProgressAnimator;
    /**
     * time when tip-view shown
     */
    private long mTipsShownTime = 0;
    /**
     * animator which envelops other animators for thumbnail.
     */
    private AnimatorSet mBurstAnimatorSet;

    /**
     * dialog rotate wrapper
     */
    private DialogRotateWrapper mDialogRotateWrapper;

    /**
     * record text view real height which will use to set margin and position
     */
    int recordTVRealHeight;

    /**
     * capture text view real height which will use to set margin and position
     */
    int captureTVRealHeight;

    /**
     * power text view real height which will use to set margin and position
     */
    int powerTVRealHeight;

    /**
     * record text view max width which can use to set after rotation
     */
    int recordTVMaxWidthAfterRotate90Degree;

    /**
     * capture text view max width which can use to set after rotation
     */
    int captureTVMaxWidthAfterRotate90Degree;

    /**
     * power text view max width which can use to set after rotation
     */
    int powerTVMaxWidthAfterRotate90Degree;
    /**
     * init method
     * @param activity context
     * @param associateWrapper move manager
     * @param onExitRunnable runnable when exit-button long-press completed.
     */
    public void init(final Context activity, MoveManagerInterface associateWrapper, final Runnable onExitRunnable) {
        // Kept so onShow and onHide can reach the AutoRotateAdapter instance for this context.
        mContext = activity;
        // Inflation and listener setup happen once. A later init call only replaces mContext and
        // keeps the existing view, listeners and the onExitRunnable captured by the first call.
        if (mContentView == null) {
            mContentView = View.inflate(activity, R.layout.mode_underwater_ui, null);
            // The overlay starts fully transparent. updateLayoutForFirstShown raises alpha to 1
            // once margins are set, and showDialog drops it back to 0 while the guide is up.
            mContentView.setAlpha(0);

            mRightSideButtonMovable = new RightSideButtonMovable(associateWrapper);

            // Returning false from onTouch leaves every event to the button's normal handling.
            // This listener only starts and stops the hold-to-exit progress alongside it.
            mContentView.findViewById(R.id.btn_exit).setOnTouchListener(new View.OnTouchListener() {
                // Used only when animations are globally disabled. It is a single field instance
                // so that ACTION_UP or ACTION_CANCEL can remove exactly the callback that
                // ACTION_DOWN posted.
                private Runnable delayStartAnimator = new Runnable() {
                    @Override
                    public void run() {
                        mExitProgressAnimator.start();
                    }
                };

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int actionMasked = event.getActionMasked();
                    if (actionMasked == MotionEvent.ACTION_DOWN) {
                        // Created lazily on the first press and reused for every later press, with
                        // its duration reset each time.
                        if (mExitProgressAnimator == null) {
                            mExitProgressAnimator = initExitProgressAnimator(onExitRunnable);
                        }
                        makeDurationScaleIndependent();
                    } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                        // Removing the pending start first means that, on the zero-scale path, a
                        // release before the long-press timeout never starts the animator at all.
                        mContentView.removeCallbacks(delayStartAnimator);
                        // cancel() triggers onAnimationCancel, which empties the progress bar and
                        // marks the run as cancelled. onAnimationEnd, which ValueAnimator also
                        // delivers after a cancel, then skips the exit.
                        if (mExitProgressAnimator != null
                                && (mExitProgressAnimator.isRunning() || mExitProgressAnimator.isStarted())) {
                            mExitProgressAnimator.cancel();
                        }
                    }
                    return false;
                }

                /**
                 * make animatorDuration scale-independent.
                 * when the animator-duration-scale in system-settings is about 0, the animator keeps the long-press
                 * timeout as duration and is started after that timeout instead.
                 */
                private void makeDurationScaleIndependent() {
                    // The system multiplies animator durations by the global scale, so the
                    // duration is divided by it first. The real hold time then stays at the
                    // long-press timeout: with a 500 ms timeout and a scale of 2.0,
                    // setDuration(250) plays for 500 ms.
                    int animatorDuration = ViewConfiguration.getLongPressTimeout();
                    float durationScale = Util.getAnimatorDurationScale();
                    Log.d(TAG, "makeDurationScaleIndependent"  + " animatorDuration=" + animatorDuration + ", durationScale=" + durationScale);
                    // Scales at or below 0.01 are treated as zero, where an animator would finish
                    // immediately. In that case the start is delayed by the timeout, so the user
                    // must still hold the button before the exit fires.
                    if (durationScale > 0.01f) {
                        mExitProgressAnimator.setDuration((long) (animatorDuration / durationScale));
                        mExitProgressAnimator.start();
                    } else {
                        mExitProgressAnimator.setDuration(animatorDuration);
                        mContentView.postDelayed(delayStartAnimator, animatorDuration);
                    }
                }
            });

            // A tap anywhere on the overlay background dismisses the tips layer; hideTips does
            // nothing if the tips are already gone.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideTips();
                }
            });

            // The typeface is applied to the eight text views only when
            // CustomConfigurationUtil.isDMSupported() is true. It runs on the main thread because
            // it changes views.
            if (CustomConfigurationUtil.isDMSupported()) {
                HandlerThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.tv_record));
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.tv_record_tip));
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.tv_capture));
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.tv_power));
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.tv_power_tip));
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.tv_bottom_tip));
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.tv_burst_counter));
                        Util.setLKTypeFace(activity, (TextView) mContentView.findViewById(R.id.btn_exit));
                    }
                });
            }

            // Deferred through the view's queue instead of running now, because the freshly
            // inflated and unmeasured view would report 0 from getMeasuredHeight.
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    initViews();
                }
            });

        }
    }

    /**
     * init animator for exit button. after "longPressTimeout" ms completed, invoke onExitRunnable.
     * @param onExitRunnable callback
     * @return the ValueAnimator
     */
    private ValueAnimator initExitProgressAnimator(final Runnable onExitRunnable) {
        // Animates from 0 to 100 so each value can be passed straight to the progress bar as a
        // percentage.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        int animDuration = ViewConfiguration.getLongPressTimeout();
        Log.d(TAG, "initExitProgressAnimator getLongPressTimeout " + animDuration);
        // This starting duration only holds until the first ACTION_DOWN, when
        // makeDurationScaleIndependent overwrites it on every press.
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int percent = (Integer) valueAnimator.getAnimatedValue();
                Log.d(TAG, "initExitProgressAnimator onAnimationUpdate percent " + percent);
                // The bar is looked up on every frame rather than cached, so it always reflects
                // the current content view.
                ProgressBar progressBar = (ProgressBar)mContentView.findViewById(R.id.btn_exit_frame_background);
                progressBar.setProgress(percent);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            // Cleared on each start so that a cancel from an earlier press cannot suppress the
            // exit of a later, completed hold.
            private boolean isCancelled;

            @Override
            public void onAnimationStart(Animator animator) {
                isCancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only a run that reached its end without a cancel triggers the exit.
                if(!isCancelled) {
                    // The exit runs 30 ms later on the view's queue. Afterwards the bar is reset
                    // to 0 so the next press starts from empty.
                    mContentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The long-press exit is reported before onExitRunnable runs.
                            ReporterWrap.reportUnderWaterLongPressExit();
                            onExitRunnable.run();
                            ProgressBar progressBar = (ProgressBar)mContentView.findViewById(R.id.btn_exit_frame_background);
                            progressBar.setProgress(0);
                        }
                    }, 30);

                }
            }

            // Resets the bar immediately on release, so a partial hold leaves no progress behind.
            @Override
            public void onAnimationCancel(Animator animator) {
                ((ProgressBar)mContentView.findViewById(R.id.btn_exit_frame_background)).setProgress(0);
                isCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return valueAnimator;
    }

    /**
     * on show
     */
    public void onShow() {
        // Runs on the view's queue after the initViews runnable that init posted earlier, so the
        // cached heights and width caps are already filled when they are handed to
        // AutoRotateAdapter.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                mRightSideButtonMovable.show();

                // The X translation passed for each rotatable label is half the gap between its
                // measured width and height. For example, a 300x100 px label gets (300-100)/2 =
                // 100. The real height and the rotated-width cap from initViews are passed along
                // with it.
                int recordTVPaddingOffset = (mContentView.findViewById(R.id.tv_record).getMeasuredWidth() - mContentView.findViewById(R.id.tv_record).getMeasuredHeight())/2;
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.tv_record)).setTranslateX(recordTVPaddingOffset).setViewSizeData(recordTVRealHeight,recordTVMaxWidthAfterRotate90Degree));
                int captureTVPaddingOffset = (mContentView.findViewById(R.id.tv_capture).getMeasuredWidth() - mContentView.findViewById(R.id.tv_capture).getMeasuredHeight())/2;
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.tv_capture)).setTranslateX(captureTVPaddingOffset).setViewSizeData(captureTVRealHeight,captureTVMaxWidthAfterRotate90Degree));
                int powerTVPaddingOffset = (mContentView.findViewById(R.id.tv_power).getMeasuredWidth() - mContentView.findViewById(R.id.tv_power).getMeasuredHeight())/2;
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.tv_power)).setTranslateX(powerTVPaddingOffset).setViewSizeData(powerTVRealHeight,powerTVMaxWidthAfterRotate90Degree));
                // The four thumbnail roots and the burst counter are registered without extra
                // offset or size data.
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.root_bmp_1)));
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.root_bmp_2)));
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.root_bmp_3)));
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.root_bmp_4)));
                AutoRotateAdapter.getInstance(mContext).add(new AutoRotateAdapter.AutoRotateParams(mContentView.findViewById(R.id.tv_burst_counter)));
                AutoRotateAdapter.getInstance(mContext).forceRefresh();
            }
        });
    }

    /**
     * on hide
     */
    public void onHide() {
        // Unregisters exactly the eight views that onShow adds. It is queued on the same view
        // queue, so it keeps its order relative to a pending onShow.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                mRightSideButtonMovable.hide();
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.tv_record));
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.tv_capture));
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.tv_power));
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.root_bmp_1));
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.root_bmp_2));
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.root_bmp_3));
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.root_bmp_4));
                AutoRotateAdapter.getInstance(mContext).remove(mContentView.findViewById(R.id.tv_burst_counter));

            }
        });

    }

    /**
     * get root view
     * @return root view
     */
    public View getView() {
        // Returns null until init has inflated the layout.
        return mContentView;
    }

    /**
     * after layout changed, we should re-arrange some children's position
     */
    public void updateLayoutForFirstShown() {
        // Alpha and margins change in the same main-thread step, so the overlay first becomes
        // visible with its labels already placed.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                mContentView.setAlpha(1);
                updateLayout();
            }
        });
    }

    /**
     * align the key labels and tips with the positions of the hardware keys
     */
    public void updateLayout() {
        // The bottom area's height comes from UIUtil.get4To3PreviewMarginBottom, and the content
        // view's context must be an Activity for this cast. Each label below gets a topMargin
        // equal to its key position (dp converted to px) minus half the label's height, which
        // centres it on the key. For example, a key at 200 dp on a density-3 screen is 600 px, so
        // a 60 px label gets a margin of 570. The three rotatable labels use heights cached by
        // initViews.
        mContentView.findViewById(R.id.layout_bottom_area).getLayoutParams().height = UIUtil.get4To3PreviewMarginBottom((Activity) mContentView.getContext());

        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_volume_down).getLayoutParams()).topMargin = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition())
                - (mContentView.findViewById(R.id.tv_volume_down)).getMeasuredHeight()/2;
        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_volume_up).getLayoutParams()).topMargin = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition())
                - (mContentView.findViewById(R.id.tv_volume_up)).getMeasuredHeight()/2;
        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_power_key).getLayoutParams()).topMargin = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getPowerKeyPosition())
                - (mContentView.findViewById(R.id.tv_power_key)).getMeasuredHeight()/2;

        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_record).getLayoutParams()).topMargin = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition())
                - recordTVRealHeight /2;
        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_capture).getLayoutParams()).topMargin = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition())
                - captureTVRealHeight /2;
        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_power).getLayoutParams()).topMargin = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getPowerKeyPosition())
                - powerTVRealHeight /2;
        // The record tip is centred between the two volume keys, and the positions are summed in
        // dp before conversion. For example, 100 dp and 200 dp at density 3 give dpToPixel(300) =
        // 900, and 900 / 2 = 450 px.
        int volumeKeysTipMargin = (AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition() + CustomConfigurationUtilHelper.getVolumeDownKeyPosition()))/2;
        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_record_tip).getLayoutParams()).topMargin = volumeKeysTipMargin
                - mContentView.findViewById(R.id.tv_record_tip).getMeasuredHeight()/2;

        ((ViewGroup.MarginLayoutParams)mContentView.findViewById(R.id.tv_power_tip).getLayoutParams()).topMargin = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getPowerKeyPosition())
                - mContentView.findViewById(R.id.tv_power_tip).getMeasuredHeight()/2;

        // Changed margins on existing LayoutParams only take effect in a new layout pass.
        mContentView.requestLayout();
    }

    /**
     * if show-tip is needed, show it and record related time in order to get statistics data. otherwize, hide tips.
     */
    public void updateTips() {
        //if first shown, save this info in to storage and show tips.
        if("false".equals(PreferencesUtil.readString("persist_never_restore", "under_water_tip_shown", "false"))) {
            // The flag is persisted before the tips are shown, so they appear on the first call
            // only. Any stored value other than the string "false" counts as already shown.
            PreferencesUtil.writeString("persist_never_restore", "under_water_tip_shown", "true");
            // hideTips uses this start time to report how long the tips stayed visible; 0 means
            // nothing is pending.
            mTipsShownTime = System.currentTimeMillis();
            showTips();
        } else {
            // On every later call the tips are hidden, which has no effect if they are already
            // gone.
            hideTips();
        }
    }

    /**
     * select taken picture, make some animations
     * @param thumbView thumbnail view
     * @param isCreatedFromBurst true if it's generated by BURST_MODE, value = false if taking normal picture or recording video.
     */
    public void doAnimation(View thumbView, boolean isCreatedFromBurst) {
        // Stops an unfinished scale and alpha animation so two sets never drive the same view at
        // once. A new set is built on every call.
        if (mBurstAnimatorSet != null) {
            //cancel the running animation first.
            mBurstAnimatorSet.cancel();
        }

        // Burst shots use a shorter, stronger pop. A burst scales from 0.5 to 1 and fades from 0.2
        // to 1 over 80 ms; any other capture goes from 0.8 to 1 for both over 100 ms.
        int duration = isCreatedFromBurst ? 80 : 100;
        Keyframe keyframe1 = Keyframe.ofFloat(0f, 0.8f);
        if (isCreatedFromBurst) {
            keyframe1 = Keyframe.ofFloat(0f, 0.5f);
        }
        Keyframe keyframe2 = Keyframe.ofFloat(1f, 1f);
        // The X and Y holders share the same keyframes, so the thumbnail scales uniformly.
        PropertyValuesHolder scaleXPropertyValueHolder = PropertyValuesHolder.ofKeyframe("scaleX", keyframe1, keyframe2);
        ObjectAnimator thumbScaleXAnimator = ObjectAnimator.ofPropertyValuesHolder(thumbView, scaleXPropertyValueHolder);
        thumbScaleXAnimator.setDuration(duration);

        PropertyValuesHolder scaleYPropertyValueHolder = PropertyValuesHolder.ofKeyframe("scaleY", keyframe1, keyframe2);
        ObjectAnimator thumbScaleYAnimator = ObjectAnimator.ofPropertyValuesHolder(thumbView, scaleYPropertyValueHolder);
        thumbScaleYAnimator.setDuration(duration);

        Keyframe keyframe1Alpha = Keyframe.ofFloat(0f, 0.8f);
        if (isCreatedFromBurst) {
            keyframe1Alpha = Keyframe.ofFloat(0f, 0.2f);
        }
        Keyframe keyframe2Alpha = Keyframe.ofFloat(1f, 1f);

        PropertyValuesHolder alphaPropertyValueHolder = PropertyValuesHolder.ofKeyframe("alpha", keyframe1Alpha, keyframe2Alpha);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(thumbView, alphaPropertyValueHolder);
        alphaAnimator.setDuration(duration);

        mBurstAnimatorSet = new AnimatorSet();
        // The three animators start together and end together because they share the same
        // duration.
        mBurstAnimatorSet.play(thumbScaleXAnimator).with(thumbScaleYAnimator).with(alphaAnimator);
        mBurstAnimatorSet.start();
    }

    /**
     * update thumbnails images which are going to show in the views.
     * @param thumbDatas thumbnail data list
     */
    public void updateThumbData(final List<ThumbnailDataKeeper.ThumbnailData> thumbDatas) {
        // The size is read now, but the posted runnable iterates thumbDatas when it runs. The loop
        // therefore sees the list as it is at that moment.
        final int size = thumbDatas.size();
        Log.d(TAG, "updateThumbData size=" + size);

        // Forgetting the last bitmap makes the next first thumbnail animate even if it is the same
        // bitmap object as before.
        if (0 == size) {
            mLastBmp = null;
        }
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // The bottom tip is visible only while there are no thumbnails. While the tips
                // layer is up, showTips has set its alpha to 0, so making it VISIBLE here does not
                // reveal it.
                if (size > 0) {
                    mContentView.findViewById(R.id.tv_bottom_tip).setVisibility(View.GONE);
                } else {
                    View bottomTipLayout = mContentView.findViewById(R.id.tv_bottom_tip);
                    bottomTipLayout.setVisibility(View.VISIBLE);
                }
                //first clear all image, and show it if needed.
                ((ImageView) mContentView.findViewById(R.id.iv_bmp_1)).setImageBitmap(null);
                ((ImageView) mContentView.findViewById(R.id.iv_bmp_type_1)).setImageResource(0);

                ((ImageView) mContentView.findViewById(R.id.iv_bmp_2)).setImageBitmap(null);
                ((ImageView) mContentView.findViewById(R.id.iv_bmp_type_2)).setImageResource(0);

                ((ImageView) mContentView.findViewById(R.id.iv_bmp_3)).setImageBitmap(null);
                ((ImageView) mContentView.findViewById(R.id.iv_bmp_type_3)).setImageResource(0);

                ((ImageView) mContentView.findViewById(R.id.iv_bmp_4)).setImageBitmap(null);
                ((ImageView) mContentView.findViewById(R.id.iv_bmp_type_4)).setImageResource(0);

                // All four slots were cleared just above, so slots past the list's end stay empty.
                // For example, a list of two entries leaves slots 3 and 4 blank.
                for (int i = 0; i < thumbDatas.size(); i++) {
                    ThumbnailDataKeeper.ThumbnailData thumbnailData = thumbDatas.get(i);
                    ImageView thumbView = null;
                    ImageView thumbTypeView = null;

                    if (i == 0) {
                        thumbView = (ImageView) mContentView.findViewById(R.id.iv_bmp_1);
                        thumbTypeView = (ImageView) mContentView.findViewById(R.id.iv_bmp_type_1);
                        View layoutView = mContentView.findViewById(R.id.root_bmp_1);
                        // Only slot 1 animates, and only when its bitmap differs by reference from
                        // the one last shown there, so repeating an update with the same list does
                        // not animate again.
                        if (mLastBmp != thumbnailData.bitmap) {
                            // The animation targets the slot's root layout, so the image and its
                            // type badge scale and fade together.
                            doAnimation(layoutView, thumbnailData.type == ThumbnailDataKeeper.ThumbnailType.BURST);
                            mLastBmp = thumbnailData.bitmap;
                        }
                    } else if (i == 1) {
                        thumbView = (ImageView) mContentView.findViewById(R.id.iv_bmp_2);
                        thumbTypeView = (ImageView) mContentView.findViewById(R.id.iv_bmp_type_2);
                    } else if (i == 2) {
                        thumbView = (ImageView) mContentView.findViewById(R.id.iv_bmp_3);
                        thumbTypeView = (ImageView) mContentView.findViewById(R.id.iv_bmp_type_3);
                    } else if (i == 3) {
                        thumbView = (ImageView) mContentView.findViewById(R.id.iv_bmp_4);
                        thumbTypeView = (ImageView) mContentView.findViewById(R.id.iv_bmp_type_4);
                    } else {
                        //we only show 4 thumbnails in ui, ignore others.
                        break;
                    }
                    if (thumbView != null && thumbTypeView != null) {
                        Log.d(TAG, "thumbView.setImageBitmap " + thumbnailData);
                        thumbView.setImageBitmap(thumbnailData.bitmap);

                        Log.d(TAG, "thumbTypeView.setImageResource " + thumbnailData.type);
                        // Types other than BURST and VIDEO get no badge, because every badge
                        // resource was cleared to 0 above.
                        switch (thumbnailData.type) {
                            case BURST:
                                thumbTypeView.setImageResource(R.drawable.ic_underwater_burst);
                                break;
                            case VIDEO:
                                thumbTypeView.setImageResource(R.drawable.ic_underwater_video);
                                break;
                            default:
                                break;
                        }
                    } else {
                        Log.w(TAG, "updateThumbData setImageBitmap ignored, thumbView=" + thumbView + ",thumbTypeView=" + thumbTypeView);
                    }
                }

                // Runs after the slots are filled, so the slide starts with the new images already
                // in place.
                startMoveAnimationIfNeeded(thumbDatas);
            }
        });
    }

    /**
     * start move animation for the small thumbnail views when the 2nd thumbnail changed
     * @param thumbDatas thumbnail image list
     */
    private void startMoveAnimationIfNeeded(List<ThumbnailDataKeeper.ThumbnailData> thumbDatas) {
        // The small thumbnails slide only when the bitmap in slot 2 changes by reference. Slots 2
        // to 4 move from minus one small-thumbnail width back to 0 over 100 ms.
        if (thumbDatas.size() >= 2) {
            Bitmap bitmap = thumbDatas.get(1).bitmap;
            if (mLastMovedBitmap != bitmap) {
                mLastMovedBitmap = bitmap;
                if (mMoveAnimator == null) {
                    // Built once and reused. With a small-thumbnail width of 120 px, each frame
                    // sets translationX from -120 up to 0 on all three roots.
                    mMoveAnimator = ValueAnimator.ofInt(- AppUtil.getDimensionPixelSize(R.dimen.underwater_mode_small_thumb_width), 0);
                    mMoveAnimator.setDuration(100);
                    mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int translate = (Integer) valueAnimator.getAnimatedValue();
                            Log.d(TAG, "startMoveAnimation onAnimationUpdate translate " + translate);
                            mContentView.findViewById(R.id.root_bmp_2).setTranslationX(translate);
                            mContentView.findViewById(R.id.root_bmp_3).setTranslationX(translate);
                            mContentView.findViewById(R.id.root_bmp_4).setTranslationX(translate);
                        }
                    });
                }

                mMoveAnimator.start();
            }
        } else {
            // With fewer than two entries the reference is cleared, so the next second thumbnail
            // to appear slides in.
            mLastMovedBitmap = null;
        }
    }

    /**
     * hide tip views
     */
    public void hideTips() {
        // Acts only while the record tip is visible. Repeated taps therefore report the duration
        // at most once per showing and leave the visibility alone.
        if (mContentView.findViewById(R.id.tv_record_tip).getVisibility() == View.VISIBLE) {
            if (mTipsShownTime != 0) {
                // Reports the time since updateTips showed the tips, then resets the start time so
                // the same showing is never reported twice.
                ReporterWrap.reportUnderWaterExitTipDuration(System.currentTimeMillis() - mTipsShownTime);
                mTipsShownTime = 0;
            }

            mContentView.findViewById(R.id.tv_record_tip).setVisibility(View.GONE);
            mContentView.findViewById(R.id.tv_power_tip).setVisibility(View.GONE);
            mContentView.findViewById(R.id.tv_record).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.tv_volume_down).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.tv_capture).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.tv_volume_up).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.tv_power).setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.tv_power_key).setVisibility(View.VISIBLE);
            // Undoes the fade that showTips applies to the bottom tip.
            mContentView.findViewById(R.id.tv_bottom_tip).setAlpha(1.0f);
        }
    }

    /**
     * show dialog
     * @param onNegativeRunnable fire this runnable when negative-button-pressed
     * @param onPositiveRunnable fire this runnable when positive-button-pressed
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void showDialog(final Runnable onNegativeRunnable, final Runnable onPositiveRunnable) {
        // The guide appears until the user confirms it with "never ask" checked. Otherwise
        // onPositiveRunnable runs at once with no dialog.
        if ("false".equals(PreferencesUtil.readString("persist_never_restore", "under_water_dialog_shown", "false"))) {
            // Hides the overlay while the guide is up; in this class only
            // updateLayoutForFirstShown sets alpha back to 1.
            mContentView.setAlpha(0);
            mDialogBuilder = new AlertDialog.Builder(mContentView.getContext());

            mDialogBuilder.setView(R.layout.underwater_mode_guide);

            mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // mDialog is assigned by show() before any button can be pressed. The flag is
                    // saved only when the positive button is pressed with the checkbox ticked.
                    boolean isChecked = ((CheckBox) mDialog.findViewById(R.id.tv_never_ask)).isChecked();
                    if (isChecked) {
                        PreferencesUtil.writeString("persist_never_restore", "under_water_dialog_shown", "true");
                    }
                    ReporterWrap.reportUnderwaterDialog(true, isChecked);
                    onPositiveRunnable.run();
                }
            });

            mDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // On the negative button the checkbox state is reported but not saved, so the
                    // guide appears again next time.
                    boolean isChecked = ((CheckBox) mDialog.findViewById(R.id.tv_never_ask)).isChecked();
                    ReporterWrap.reportUnderwaterDialog(false, isChecked);
                    onNegativeRunnable.run();
                }
            });

            // Dismissing with back or outside touch also takes the negative path, but nothing is
            // reported.
            mDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    onNegativeRunnable.run();
                }
            });

            // The dialog's views exist only after show(), which is why the scroll view and
            // checkboxes are looked up on mDialog afterwards.
            mDialog = mDialogBuilder.show();

            ((ScrollView)mDialog.findViewById(R.id.underwater_dailog_scrollview)).setSmoothScrollingEnabled(false);

            // The wrapper is enabled for this dialog here; dismissDialogIfNeeded is where it gets
            // disabled.
            mDialogRotateWrapper = new DialogRotateWrapper(mDialog, mContentView.getContext(), null);
            mDialogRotateWrapper.enable();

        } else {
            // The guide is already acknowledged, so the caller continues as though OK had been
            // pressed.
            onPositiveRunnable.run();
        }
    }

    /**
     * Returns true only when a showing dialog was dismissed. The rotate wrapper is disabled only
     * in the other branch, when no dialog is showing.
     */
    public boolean dismissDialogIfNeeded() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            return true;
        } else {
            if ( null != mDialogRotateWrapper) {
                mDialogRotateWrapper.disable();
            }
        }
        return false;
    }

    /**
     * show tip views
     */
    private void showTips() {
        // The reverse of hideTips. Key labels become INVISIBLE, keeping their layout space, and
        // the bottom tip is faded through alpha rather than visibility, because updateThumbData
        // changes its visibility.
        mContentView.findViewById(R.id.tv_record_tip).setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.tv_power_tip).setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.tv_record).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.tv_volume_down).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.tv_capture).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.tv_volume_up).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.tv_power).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.tv_power_key).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.tv_bottom_tip).setAlpha(0.0f);
    }

    @Override
    public void onBurstCountChanged(int count) {
        // Runs on the main thread. The first count switches the overlay into burst state: the
        // counter is shown, the exit button removed and the key labels hidden. Later counts only
        // replace the localized number.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (((TextView) mContentView.findViewById(R.id.tv_burst_counter)).getVisibility() != View.VISIBLE) {
                    mContentView.findViewById(R.id.tv_burst_counter).setVisibility(View.VISIBLE);
                    mContentView.findViewById(R.id.btn_exit).setVisibility(View.GONE);
                    mContentView.findViewById(R.id.tv_record).setVisibility(View.INVISIBLE);
                    mContentView.findViewById(R.id.tv_volume_down).setVisibility(View.INVISIBLE);
                    mContentView.findViewById(R.id.tv_capture).setVisibility(View.INVISIBLE);
                    mContentView.findViewById(R.id.tv_volume_up).setVisibility(View.INVISIBLE);
                    mContentView.findViewById(R.id.tv_power).setVisibility(View.INVISIBLE);
                    mContentView.findViewById(R.id.tv_power_key).setVisibility(View.INVISIBLE);
                }

                ((TextView) mContentView.findViewById(R.id.tv_burst_counter)).setText(LocalizeUtil.getLocalizeNumber(count));
            }
        });
    }

    /**
     * Restores the counter, exit button and key labels unconditionally on the main thread,
     * whatever state the tips layer is in.
     */
    @Override
    public void onBurstFinished() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mContentView.findViewById(R.id.tv_burst_counter).setVisibility(View.GONE);
                mContentView.findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.tv_record).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.tv_volume_down).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.tv_capture).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.tv_volume_up).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.tv_power).setVisibility(View.VISIBLE);
                mContentView.findViewById(R.id.tv_power_key).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the measured heights of the three rotatable labels after inflation and derives how
     * wide each may become once rotated 90 degrees. onShow and updateLayout read these values.
     */
    private void initViews() {
        TextView recordTV = (TextView) mContentView.findViewById(R.id.tv_record);
        TextView captureTV = (TextView) mContentView.findViewById(R.id.tv_capture);
        TextView powerTV = (TextView) mContentView.findViewById(R.id.tv_power);

        recordTVRealHeight = recordTV.getMeasuredHeight();
        captureTVRealHeight = captureTV.getMeasuredHeight();
        powerTVRealHeight = powerTV.getMeasuredHeight();

        // Record and capture share the same cap: the span between the volume-down and volume-up
        // keys minus the title margin. For example, keys at 300 and 200 dp at density 2 give 600 -
        // 400 = 200 px, and a 20 px margin leaves 180 px.
        recordTVMaxWidthAfterRotate90Degree = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition())
                - AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition())
                - AppUtil.getDimensionPixelSize(R.dimen.underwater_mode_title_margin_right);
        captureTVMaxWidthAfterRotate90Degree = AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition())
                - AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition())
                - AppUtil.getDimensionPixelSize(R.dimen.underwater_mode_title_margin_right);
        // Half of that same span. In the example above it is 180 / 2 = 90 px.
        int offsetToScreenCenter = (AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition())
                - AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeUpKeyPosition())
                - AppUtil.getDimensionPixelSize(R.dimen.underwater_mode_title_margin_right))/2;
        // The power label's cap is the space from volume-down to the power key, less that offset
        // and the margin, then doubled. With the power key at 400 dp: (800 - 600 - 90 - 20) * 2 =
        // 180 px.
        powerTVMaxWidthAfterRotate90Degree = (AppUtil.dpToPixel(CustomConfigurationUtilHelper.getPowerKeyPosition())
                - AppUtil.dpToPixel(CustomConfigurationUtilHelper.getVolumeDownKeyPosition())
                - offsetToScreenCenter
                - AppUtil.getDimensionPixelSize(R.dimen.underwater_mode_title_margin_right))*2;

        Log.d(TAG, "initViews"
                + " recordTVRealHeight = " + recordTVRealHeight + "recordTVMaxWidthAfterRotate90Degree = " + recordTVMaxWidthAfterRotate90Degree + ": "
                + " captureTVRealHeight" + captureTVRealHeight + " captureTVMaxWidthAfterRotate90Degree = " + captureTVMaxWidthAfterRotate90Degree + "; "
                + " powerTVRealHeight = " + powerTVRealHeight + "powerTVMaxWidthAfterRotate90Degree = " + powerTVMaxWidthAfterRotate90Degree);
    }
}
