/*
 * State-list drawable shown on the shutter during light-painting capture: it swaps images between
 * the pressed and unpressed states and overlays a coil animation. CoilAnimationManager calls
 * invalidate to request redraws, and draw paints the state image first and the animation on top.
 * start and stop also swap the button background, transparent while running and a resource
 * background once stopped.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.DrawableElement;
import com.huawei.camera.ui.element.CoilAnimationManager;

public class LightPaintingCaptureDrawableElement extends StateListDrawable implements
		DrawableElement, CoilAnimationManager.DrawableInvalidateCallback {
	private static final String TAG = "CAMERA3_"+LightPaintingCaptureDrawableElement.class.getSimpleName();
	private CoilAnimationManager mCoilAnimationManager;
	private ShutterButton mShutterButton;
	private Context mContext;

	public LightPaintingCaptureDrawableElement(Context context) {
		mContext = context;
		// Looks the button up by view id, so the context must be an Activity that already holds
		// that view.
		mShutterButton = (ShutterButton) ((Activity) mContext).findViewById(2131624032);
		mShutterButton.setBackgroundColor(Color.TRANSPARENT);
		// The negative attribute matches the not-pressed state, so each state gets its own image.
		addState(new int[] { -android.R.attr.state_pressed },
				mContext.getResources().getDrawable(2130837614));
		addState(new int[] { android.R.attr.state_pressed },
				mContext.getResources().getDrawable(2130837616));
		mCoilAnimationManager = new CoilAnimationManager(context, new int[] {
				2130838003,
				2130838004 }, this);
		mCoilAnimationManager.setDuration(1000L);
		// Width and height are read once here; if the button has not been laid out yet both are 0,
		// and later size changes are not picked up.
		mCoilAnimationManager.setShowRect(mShutterButton.getWidth(), mShutterButton.getHeight(),
				8.5F);
	}

	@Override
	public void start() {
		// Re-clears the background on each start because stop replaces it with a resource.
		mShutterButton.setBackgroundColor(Color.TRANSPARENT);
		mCoilAnimationManager.start();
	}

	@Override
	public void stop() {
		mShutterButton.setBackgroundResource(2130837599);
		if (mCoilAnimationManager != null) {
			mCoilAnimationManager.stop();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Animation is drawn after the state image so it appears on top.
		mCoilAnimationManager.draw(canvas);
	}

	@Override
	public void invalidate() {
		// Callback from the animation manager, forwarded so the hosting view redraws this
		// drawable.
		invalidateSelf();
	}
}
