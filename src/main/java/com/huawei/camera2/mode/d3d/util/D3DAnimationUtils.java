/*
 * Fades a view's alpha from 1 to 0 and back to 1, then starts the animation on the UI thread. The
 * context is cast to Activity, so it must be one.
 */
package com.huawei.camera2.mode.d3d.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.huawei.camera2.utils.ActivityUtil;

public class D3DAnimationUtils {
    
    public static void glintAnimation(final View view,long showTime,int infinity,final Context context) {
         
         final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f,0,1.0f);
         // The count goes straight to setRepeatCount, so 3 gives four fade cycles in total.
         animator.setRepeatCount(infinity);  
         animator.setDuration(showTime);  
         ActivityUtil.runOnUiThread((Activity)context, new Runnable() {
             
             @Override
             public void run() {
                 view.clearAnimation();
                 animator.start();
             }
        }); 
    }
    
}
