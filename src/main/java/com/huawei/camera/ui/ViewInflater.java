/*
 * Inflates layout resources into a container and returns the view just added, using the activity's
 * main_layout by default. The constructor needs a Context that is an Activity whose content
 * already holds R.id.main_layout. Both inflate methods rely on View.inflate adding the new view at
 * the end, so the last child is returned.
 */
package com.huawei.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;

public class ViewInflater {
    Context mContext;
    ViewGroup mRootView;

    public ViewInflater(Context context) {
        mContext = context;
        mRootView = (ViewGroup) ((Activity) mContext).findViewById(R.id.main_layout);
    }

    public View inflate(int resId) {
        View.inflate(mContext, resId, mRootView);
        return mRootView.getChildAt(mRootView.getChildCount() - 1);
    }

    public View inflate(ViewGroup container, int resId) {
        View.inflate(mContext, resId, container);
        return container.getChildAt(container.getChildCount() - 1);
    }

    public void remove(View view) {
        mRootView.removeView(view);
    }

    public void remove(ViewGroup container, View view) {
        container.removeView(view);
    }
}
