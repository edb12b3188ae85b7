/*
 * Shared base for the movie-video variants that owns two border views. `initView` inflates the
 * border layout stub if it is still present and caches both views in fields, and `hideBorderView`
 * sets both to GONE. All view work is posted to the activity's UI thread, and a non-Activity
 * context makes `hideBorderView` do nothing.
 */
package com.huawei.camera2.function.movievideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;

public class MovieVideoExtensionBase extends FunctionBase {
    private static final String TAG = MovieVideoExtensionBase.class.getSimpleName();
    /**
     * Set by `initView` on the UI thread, so both fields are null until that runnable has run.
     */
    protected View leftValtaLio;
    protected View rightValtaLio;

    public MovieVideoExtensionBase(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    protected void hideBorderView() {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks the view up again rather than reading the fields, so hiding does not
                // depend on `initView` having run; a missing view is skipped.
                View leftValtaLio = ((Activity) context).findViewById(R.id.movie_border_left);
                if (leftValtaLio != null) {
                    leftValtaLio.setVisibility(View.GONE);
                }
                View rightValtaLio = ((Activity) context).findViewById(R.id.movie_border_right);
                if (rightValtaLio != null) {
                    rightValtaLio.setVisibility(View.GONE);
                }
            }
        });
    }

    public void initView() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewStub valtaLioLayoutView = (ViewStub) ((Activity) context).findViewById(R.id.movie_border_layout_stub);
                // The stub is found only before its first inflate, because inflating replaces it;
                // later calls just look up the views.
                if (valtaLioLayoutView != null) {
                    Log.debug(TAG, "valtaLioLayoutView inflate ...");
                    valtaLioLayoutView.inflate();
                }
                leftValtaLio = ((Activity) context).findViewById(R.id.movie_border_left);
                rightValtaLio = ((Activity) context).findViewById(R.id.movie_border_right);
            }
        });
    }
}
