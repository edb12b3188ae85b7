/*
 * Relative layout that checks, on its first layout pass, whether its bottom edge reaches the
 * screen height. If it does, the layout shrinks to a fixed dimension and moves down by a top
 * margin derived from its own width. The new parameters go through setLayoutParams, which asks for
 * another layout. By then mCanChangedLayout is already false, so that pass and every later one
 * leave the size and margin alone.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

public class ShutterButtonLayout extends RelativeLayout {
    private static final String TAG = "CAMERA3_" + ShutterButtonLayout.class.getSimpleName();

    /**
     * Starts true and is set false at the end of the first onLayout, whichever branch ran there.
     */
    private boolean mCanChangedLayout = true;

    public ShutterButtonLayout(Context context) {
		super(context);
	}

	public ShutterButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShutterButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        // only adjusted on the first layout pass
        if (mCanChangedLayout && bottom >= AppUtil.getScreenPixel().mHeight) {//出现bottom等于屏幕的height.
			Log.d(TAG, "out of screen");
            //快门按钮太靠近屏幕边缘
			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = AppUtil.getDimensionPixelSize(2131427388);

            // Integer arithmetic with the multiply done first: a 1080-pixel-wide layout gives 1080
            // * 4 / 3 = 1440, plus the fixed dimension.
            int topMargin = this.getWidth() * 4 / 3 + AppUtil.getDimensionPixelSize(2131427389);
            // Only RelativeLayout and FrameLayout parameters get the margin; for any other
            // parameter type only the new height is applied.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) layoutParams).topMargin = topMargin;
            } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).topMargin = topMargin;
            }
			this.setLayoutParams(layoutParams);
		}
        // Cleared outside the if, so the first pass uses up the check even when the bottom was
        // inside the screen.
        mCanChangedLayout = false;
	}

}
