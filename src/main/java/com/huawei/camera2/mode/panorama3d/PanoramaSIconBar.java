/*
 * Inflates the panorama S guide bar into this layout, makes the bar the click handler of its
 * centre icon, and prepares four guide arrows. The constructor runs init, which adds the inflated
 * layout before any view lookup and then builds the arrow animations, with each arrow starting
 * fully transparent. When an arrow's slide-in animation ends, its listener hands that arrow over
 * to a resource animation that repeats itself. Icon clicks reach the registered SClickListener
 * only while one is set.
 */
package com.huawei.camera2.mode.panorama3d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.R;
import com.huawei.camera2.ui.element.RotateImageView;

public class PanoramaSIconBar extends RelativeLayout implements View.OnClickListener  {
	
	private static final String TAG = PanoramaSIconBar.class.getName();
	private RotateImageView mImageView;
	private Context mContext;
	private SClickListener mSListener;
	ImageView mArrowL;
	ImageView mArrowT;
	ImageView mArrowR;
	ImageView mArrowB;
	Animation mMoveL;
	Animation mMoveT;
	Animation mMoveR;
	Animation mMoveB;
	Animation mAnimLR;
	Animation mAnimUD;
	Animation mAnimDU;
	Animation mAnimRL;
	
	public PanoramaSIconBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	/**
	 * Needs the guide bar layout already added by init, because the arrows are looked up among
	 * this view's children; a missing id leaves a field null, and the setAlpha calls below then
	 * throw.
	 */
	private void initArrowsAnimations() {
		mArrowR = (ImageView) findViewById(R.id.arrowR);
		mArrowL = (ImageView) findViewById(R.id.arrowL);
		mArrowT = (ImageView) findViewById(R.id.arrowT);
		mArrowB = (ImageView) findViewById(R.id.arrowB);

		// All four arrows start fully transparent.
		mArrowB.setAlpha(0.0f);
		mArrowR.setAlpha(0.0f);
		mArrowT.setAlpha(0.0f);
		mArrowL.setAlpha(0.0f);
		// Offsets are fractions of the parent's size: mMoveR starts 0.3 of the parent width to the
		// left and slides to its laid-out place, so in a 1000 px wide parent it moves from -300 px
		// to 0. mMoveL mirrors it from the right, mMoveT rises from 0.3 of the height below, and
		// mMoveB drops from 0.3 above.
		mMoveR = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.3f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		mMoveL = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.3f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		mMoveT = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.3f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		mMoveB = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.3f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		// Each slide lasts 600 ms and slows down as it arrives.
		mMoveR.setDuration(600);
		mMoveL.setDuration(600);
		mMoveT.setDuration(600);
		mMoveB.setDuration(600);
		mMoveR.setInterpolator(new DecelerateInterpolator());
		mMoveL.setInterpolator(new DecelerateInterpolator());
		mMoveT.setInterpolator(new DecelerateInterpolator());
		mMoveB.setInterpolator(new DecelerateInterpolator());

		mAnimLR = AnimationUtils.loadAnimation(mContext, R.anim.arrow_left_right);
		mAnimRL = AnimationUtils.loadAnimation(mContext, R.anim.arrow_right_left);
		mAnimUD = AnimationUtils.loadAnimation(mContext, R.anim.arrow_up_down);
		mAnimDU = AnimationUtils.loadAnimation(mContext, R.anim.arrow_down_up);

		// On end, the listener attaches itself to the left-right resource animation and starts it
		// on the same arrow. Each time that animation ends, this method runs again and restarts
		// it, so the arrow loops until its animation is cleared.
		mMoveR.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimLR.setAnimationListener(this);
				mArrowR.startAnimation(mAnimLR);
			}
		});

		// Same hand-off as the right arrow, looping the right-left animation on mArrowL.
		mMoveL.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimRL.setAnimationListener(this);
				mArrowL.startAnimation(mAnimRL);
			}
		});
		// Same hand-off, looping the up-down animation on mArrowT.
		mMoveT.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimUD.setAnimationListener(this);
				mArrowT.startAnimation(mAnimUD);
			}
		});
		// Same hand-off, looping the down-up animation on mArrowB.
		mMoveB.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimDU.setAnimationListener(this);
				mArrowB.startAnimation(mAnimDU);
			}
		});
	}

	public void init() {
		final View view = LayoutInflater.from(mContext).inflate(
				R.layout.panorama_s_guide_bar, null);
		// The layout must be attached before the lookups below, which search this view's children.
		addView(view);
		mImageView = (RotateImageView) findViewById(R.id.sicon);
		mImageView.setOnClickListener(this);
		initArrowsAnimations();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only clicks on the S icon are forwarded, and only when a listener is set.
		if (id == R.id.sicon) {
			if (mSListener != null) {
				mSListener.onSClick();
			}
		}
	}

	/**
	 * Replaces any earlier listener; passing null stops click forwarding.
	 */
	public void setClickListener(SClickListener sClickListener) {
		mSListener = sClickListener;
	}
	public interface SClickListener {
		public void onSClick();
	}
}
