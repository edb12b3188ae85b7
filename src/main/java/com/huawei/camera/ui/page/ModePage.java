/*
 * Holds one inflated ViewGroup for a capture mode and a list of UiElement children that receive
 * parameter and capture-state events. Views join the list when shown, added or inflated through
 * this page and leave it when hidden or removed; only listed elements are forwarded
 * onParameterChanged and onCaptureStateChanged. Pausing folds all group buttons through the
 * UiManager.
 */
package com.huawei.camera.ui.page;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.element.UiElement;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ModePage implements Page {
    private static final String TAG = "CAMERA3_" + Page.class.getSimpleName();

    /**
     * add(int, int) and addView(View) check for duplicates, but show(int), addView(int) and
     * add(int) do not, so an element added twice is listed, and notified, twice.
     */
    private List<UiElement> mUiElements;
    private ViewGroup mLayout;
    private UiManager mUiManager;
    private ViewInflater mInflater;

    public ModePage(UiManager uiManager, ViewInflater inflater, int layoutId) {
        mUiManager = uiManager;
        mUiElements = new ArrayList<UiElement>();
        mInflater = inflater;
        mLayout = (ViewGroup) mInflater.inflate(layoutId);
    }

    protected ViewGroup getView() {
        return mLayout;
    }

    @Override
    public void hide() {
        mLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the id is not in the layout; otherwise makes the view visible and, for a
     * UiElement, starts forwarding events to it.
     */
    public View show(int viewId) {
        View ret = mLayout.findViewById(viewId);
        if (ret == null) {
            return null;
        }
        ret.setVisibility(View.VISIBLE);
        if (ret instanceof UiElement) {
            mUiElements.add((UiElement) ret);
        }
        return ret;
    }
    /**
     * Like show(int) but leaves the view's visibility unchanged.
     */
    public View addView(int viewId) {
        View ret = mLayout.findViewById(viewId);
        if (ret == null) {
            return null;
        }
        if (ret instanceof UiElement) {
            mUiElements.add((UiElement) ret);
        }
        return ret;
    }
    
    /**
     * Removes one list entry for the view, whether or not it is a UiElement; a view that was never
     * listed leaves the list unchanged.
     */
    public View hide(int viewId, int visibility) {
        View ret = mLayout.findViewById(viewId);
        if (ret == null) {
            return null;
        }
        ret.setVisibility(visibility);
        mUiElements.remove(ret);
        return ret;
    }
    public View hide(int viewId) {
        return hide(viewId, View.INVISIBLE);
    }
    
    /**
     * After msecond milliseconds the view becomes INVISIBLE and stops receiving events; an absent
     * id does nothing.
     */
    public void hideDelay(int viewId, int msecond) {
        final View ret = mLayout.findViewById(viewId);
        if (ret != null) {
            ret.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ret.setVisibility(View.INVISIBLE);
                    mUiElements.remove(ret);
                }
            }, msecond);
        }
    }

    /**
     * Asserts the view exists; a ViewStub is inflated and the inflated view is listed, and the
     * cast assumes it is a UiElement.
     */
    public void add(int viewId) {
        View view = mLayout.findViewById(viewId);
        AssertUtil.Assert(view != null);
        if (view instanceof ViewStub) {
            view = ((ViewStub) view).inflate();
        }
        mUiElements.add((UiElement) view);
    }

    /**
     * Inflates resourceId into the layout only when viewId is not already present; a UiElement
     * gets onShow() on every call, even when already listed.
     */
    public View add(int resourceId, int viewId) {
        View view = mLayout.findViewById(viewId);
        if (view == null) {
            view = mInflater.inflate(mLayout, resourceId);
        }
        if (view instanceof UiElement) {
            if (!mUiElements.contains((UiElement) view)) {
                mUiElements.add((UiElement) view);
            }
            ((UiElement) view).onShow();
        }
        return view;
    }

    /**
     * Logs and returns when absent; otherwise the inflater removes the view from the layout, and a
     * UiElement is unlisted and then gets onHide().
     */
    public void remove(int viewId) {
        View view = mLayout.findViewById(viewId);
        if (view == null) {
            Log.e(TAG, "remove view not exist.");
            return;
        }
        mInflater.remove(mLayout, view);
        if (view instanceof UiElement) {
            mUiElements.remove(view);
            ((UiElement) view).onHide();
        }
    }
    
    public View findViewById(int id){
        return mLayout.findViewById(id);
    }

    @Override
    public void onParameterChanged(Parameter param, boolean isFromUI) {
        for (UiElement element : mUiElements) {
            element.onParameterChanged(param, isFromUI);
        }

    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        for (UiElement element : mUiElements) {
            element.onCaptureStateChanged(state);
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {
        getUiManager().foldAllGroupButton();
    }

    public UiManager getUiManager() {
        return mUiManager;
    }

    /**
     * A null view is ignored; a UiElement is listed at most once and gets onShow() after being
     * attached to the layout.
     */
    public void addView(View uiElement) {
        if (uiElement != null) {
            mLayout.addView(uiElement);
            if (uiElement instanceof UiElement) {
                if (!mUiElements.contains((UiElement) uiElement)) {
                    mUiElements.add((UiElement) uiElement);
                }
                ((UiElement) uiElement).onShow();
            }
        }
    }
    /**
     * Formats the beauty_reply string with the given name into the reply_name text view, if the
     * layout has one.
     */
    public void setReplyName(String lReplyName) {
        TextView mReplyTextview = (TextView) mLayout.findViewById(R.id.reply_name);
        if(mReplyTextview!=null){
            mReplyTextview.setText(String.format(mLayout.getContext().getResources().getString(R.string.beauty_reply),lReplyName));
        }
    }
    
}
