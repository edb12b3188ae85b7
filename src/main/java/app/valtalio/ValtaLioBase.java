/*
 * Base for the AI movie functions that owns the left and right border views. inflateBorders
 * inflates the movie_border stub and stores both views, and hideBorders sets them to GONE; both
 * post a Runnable to the UI thread, so their effects happen after the call returns and in posting
 * order.
 */
package app.valtalio;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;

/**
 * ValtaLio Base Class
 *
 */
public class ValtaLioBase extends FunctionBase
{
    /**
     * Left margin view
     */
    protected View leftBorderView;

    /**
     * Right margin view
     */
    protected View rightBorderView;

    /**
     * ValtaLio Base constructor
     *
     * @param configuration the module function configuration
     */
    public ValtaLioBase(FunctionConfiguration configuration)
    {
        super(null, configuration);
    }

    /**
     * Hide view
     */
    protected final void hideBorders()
    {
        // With a context that is not an Activity nothing is posted and the borders stay as they
        // are.
        Context context = this.context;
        if (!(context instanceof Activity))
        {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The views are looked up again by id instead of read from the fields, so hiding
                // works even before inflateBorders has stored them, and a missing view is skipped.
                View leftBorderView = ((Activity) ValtaLioBase.this.context).findViewById(R.id.border_view_left);
                if (leftBorderView != null)
                {
                    leftBorderView.setVisibility(View.GONE);
                }
                View rightBorderView = ((Activity) ValtaLioBase.this.context).findViewById(R.id.border_view_right);
                if (rightBorderView != null)
                {
                    rightBorderView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Inflate the border layout and look up the border views
     */
    public final void inflateBorders()
    {
        ((Activity) context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // When the stub is not found, inflation is skipped but the border views are still
                // looked up, which leaves a field null if its view is absent.
                ViewStub valtaLioLayoutView = ((Activity) ValtaLioBase.this.context).findViewById(R.id.movie_border);
                if (valtaLioLayoutView != null)
                {
                    Log.debug("c", "valtaLioLayoutView inflate ...");
                    valtaLioLayoutView.inflate();
                }
                leftBorderView = ((Activity) ValtaLioBase.this.context).findViewById(R.id.border_view_left);
                rightBorderView = ((Activity) ValtaLioBase.this.context).findViewById(R.id.border_view_right);
            }
        });
    }
}
