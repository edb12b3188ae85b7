/*
 * Inflates a ViewStub's layout on a background thread, then swaps the result into the stub's place
 * on the UI thread. doInBackground inflates against the stub's parent without attaching the view,
 * copies the stub's inflated id, and stores the stub in the view's tag. onPostExecute reads that
 * tag to find the stub, puts the view at the stub's child index, and then notifies the callback.
 * Only the first stub passed to execute is used.
 */
package com.huawei.util;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;

import com.huawei.camera2.utils.Log;

public class InflateViewStubTask extends AsyncTask<ViewStub, Void, View> {

    private static final String TAG  = InflateViewStubTask.class.getSimpleName();

    /**
     * call back when inflate viewstub finish
     */
    public interface OnInflatedCallback {
        void onInflated(View inflatedView);
    }

    private final LayoutInflater layoutInflater;
    private final OnInflatedCallback onInflatedCallback;

    /**
     * Constructor
     * @param layoutInflater Layout Inflater
     * @param onInflatedCallback callback to run after entities inflated
     */
    public InflateViewStubTask(LayoutInflater layoutInflater,
                               OnInflatedCallback onInflatedCallback) {
        this.layoutInflater = layoutInflater;
        this.onInflatedCallback = onInflatedCallback;
    }

    @Override
    protected View doInBackground(ViewStub... viewStubArr) {
        // A null array or a null first stub yields null, and onPostExecute then only logs a
        // warning.
        if (viewStubArr == null || viewStubArr[0] == null) {
            return null;
        }
        ViewStub viewStub = viewStubArr[0];
        Log.begin(TAG, "inflate " + viewStub);
        int layoutId = viewStub.getLayoutResource();
        ViewParent parent = viewStub.getParent();
        // A layout id of 0 means no layout is set, and a parent that is not a ViewGroup leaves
        // nowhere to put the view. Either case returns null.
        if (layoutId == 0 || !(parent instanceof ViewGroup)) {
            return null;
        }

        // Passing false gives the view layout params from the parent without adding it. The view
        // tree is changed later, on the UI thread.
        View view = layoutInflater.inflate(layoutId, (ViewGroup) parent, false);

        Log.end(TAG, "inflate " + viewStub);

        if (viewStub.getInflatedId() != ViewStub.NO_ID) {
            view.setId(viewStub.getInflatedId());
        }
        // Return this ViewStub as tag and it will be dispatched then onPostExecute
        view.setTag(viewStub);

        return view;
    }

    @Override
    protected void onPostExecute(View result) {
        super.onPostExecute(result);
        Object tag = (result != null) ? result.getTag() : null;
        if (tag instanceof ViewStub) {
            ViewStub viewStub = (ViewStub) tag;
            Log.begin(TAG, "onInflated " + viewStub);
            ViewParent viewParent = viewStub.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                // The index is read before the stub is removed, so the new view takes exactly the
                // stub's position.
                int index = parent.indexOfChild(viewStub);
                parent.removeViewInLayout(viewStub);
                ViewGroup.LayoutParams layoutParams = viewStub.getLayoutParams();
                // The stub's own layout params are reused when present, so the view is sized as
                // the stub was.
                if (layoutParams != null) {
                    parent.addView(result, index, layoutParams);
                } else {
                    parent.addView(result, index);
                }
            }

            // The callback still runs when the stub no longer has a ViewGroup parent, and in that
            // case the view is left unattached.
            if (onInflatedCallback != null) {
                onInflatedCallback.onInflated(result);
            }
            Log.end(TAG, "onInflated " + viewStub);
        } else {
            Log.w(TAG, "InflateViewStubTask error, tag=" + tag);
        }
    }
}
