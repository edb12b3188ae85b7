/*
 * Keeps the highlight of the gallery's text items in step with its selection and passes selection
 * events on to one outside listener. The gallery registers itself as its own item-selected
 * listener during measuring whenever none is set, and removes that registration when the gallery
 * itself stops being visible. onItemSelected first clears the old highlight, then either drops the
 * event once after a silent setSelect, or forwards it and highlights the new position. A click on
 * the item that is already selected is also highlighted and forwarded as a selection.
 * Accessibility events and node info for the gallery and its text items are suppressed.
 */
package com.huawei.camera.ui.element.zalnoria;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.huawei.camera.ui.bestPhoto.MyAdapterView;
import com.huawei.camera.ui.bestPhoto.MyGallery;

/**
 * Gallery used in ZalnoRiaView.
 */
public class ZalnoRiaGallery extends MyGallery implements MyAdapterView.OnItemSelectedListener {
    /**
     * Outside listener for selections and clicks on the selected item; it is null until
     * setSelectedListener is called, and every use checks for null.
     */
    private MyAdapterView.OnItemSelectedListener mListener;
    /**
     * One-shot flag raised by a silent setSelect; the next onItemSelected clears it and skips both
     * the listener and the new highlight.
     */
    private boolean mForbiddenCallback = false;

    /**
     * Position whose view last had its select state applied, whether on or off; -1 until the first
     * one is applied. onItemSelected uses it to unhighlight the previously selected item.
     */
    private int mLastPos = -1;

    /**
     * The constructor of ZalnoRiaGallery.
     * @param context the Context
     */
    public ZalnoRiaGallery(Context context) {
        super(context);
        // Runs after the super constructor, so the click listener is registered for both
        // constructors.
        init();
    }

    /**
     * The constructor of ZalnoRiaGallery.
     * @param context the Context
     * @param ats the AttributeSet
     */
    public ZalnoRiaGallery(Context context, AttributeSet ats) {
        super(context, ats);
        init();
    }

    private void init() {
        setOnItemClickListener(new MyAdapterView.OnItemClickListener() {
            public void onItemClick(MyAdapterView<?> parent, View view, int position, long id) {
                // Only a click on the currently selected item is handled; clicks on other items do
                // nothing in this listener.
                if (position == getSelectedItemPosition()) {
                    selectItem(true, position);
                    if (mListener != null) {
                        mListener.onItemSelected(parent, view, position, id);
                    }
                }
            }
        });
    }

    /**
     * Set selected listener.
     * @param listener the OnItemSelectedListener
     */
    public void setSelectedListener(MyAdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * dispatchPopulateAccessibilityEvent.
     * @param event the AccessibilityEvent
     * @return default true
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Returns true without calling super, so no text from the gallery's children is added to
        // the event.
        return true;
    }

    /**
     * Child can't send accessibility event.
     * @param child the child view
     * @param event the accessibility event
     * @return default true
     */
    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // Returns true without passing the request up to the parent, so requests from child views
        // stop here.
        return true;
    }

    /**
     * onInitializeAccessibilityEvent.
     * @param event the AccessibilityEvent
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {

    }

    /**
     * onInitializeAccessibilityNodeInfo.
     * @param info the AccessibilityNodeInfo
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {

    }

    /**
     * performAccessibilityAction.
     * @param action the action
     * @param arguments the arguments
     * @return default false
     */
    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Performs no accessibility action and reports that nothing was handled.
        return false;
    }

    /**
     * Do position change.
     * @param position selected position
     * @param isCallback if is call back
     */
    public void setSelect(int position, boolean isCallback) {
        // The callback path goes through the overridden setSelection, which moves the highlight
        // itself.
        if (isCallback) {
            setSelection(position);
        } else {
            // The flag is raised only when the position really changes. For example, with 2
            // selected, setSelect(5, false) raises it, so the next onItemSelected clears it
            // without notifying anyone; setSelect(2, false) leaves it false.
            mForbiddenCallback = position != getSelectedItemPosition();
            // Calls the super method directly, so the highlight changes in the override below are
            // skipped.
            super.setSelection(position);
        }
    }

    @Override
    public void setSelection(int position) {
        // A position of -1 only unhighlights the current item and leaves the selection where it
        // is.
        if (position == -1) {
            selectItem(false, getSelectedItemPosition());
        } else {
            // The current position is read before super.setSelection moves it; otherwise the old
            // item would stay highlighted.
            selectItem(false, getSelectedItemPosition());
            super.setSelection(position);
            selectItem(true, position);
        }
    }

    @Override
    public void onItemSelected(MyAdapterView<?> parent, View view, int position, long id) {
        // The selection has already moved by the time this runs, so the old highlight is found
        // through mLastPos rather than the current position.
        if (position == -1) {
            selectItem(false, getSelectedItemPosition());
        } else {
            selectItem(false, mLastPos);
        }

        // Consumes the flag set by setSelect(position, false), so exactly one event is swallowed.
        if (mForbiddenCallback) {
            mForbiddenCallback = false;
        } else {
            if (null != mListener) {
                mListener.onItemSelected(parent, view, position, id);
            }
            // Highlights the new position after the listener has been told; a position of -1
            // leaves nothing highlighted.
            if (position != -1) {
                selectItem(true, position);
            }
        }
    }

    @Override
    public void onNothingSelected(MyAdapterView<?> parent) {
        if (mListener != null) {
            mListener.onNothingSelected(parent);
        }
    }

    /**
     * Does nothing for -1. The adapter is cast to ZalnoRiaAdapter, and its cached view may not
     * exist yet. In that case the same call is posted again, and it repeats on each pass of the
     * message loop until the view appears. mLastPos changes only once the state has actually been
     * applied.
     */
    private void selectItem(final boolean select, final int position) {
        if (position != -1) {
            ZalnoRiaAdapter adapter = (ZalnoRiaAdapter) getAdapter();
            ZalnoRiaTextView zalnoRiaTextView = adapter.getViewAt(position);
            if (zalnoRiaTextView != null) {
                zalnoRiaTextView.setSelectState(select);
                mLastPos = position;
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        selectItem(select, position);
                    }
                });
            }
        }
    }

    /**
     * Dispatch visibility changed.
     * @param changedView changed view
     * @param visibility new visibility
     */
    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);

        // Reacts only to the gallery's own visibility, not to changes in its children. The
        // self-registration is dropped until onMeasure adds it back.
        if (changedView == this && visibility != VISIBLE) {
            setOnItemSelectedListener(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adds the gallery back as its listener after it was dropped on hiding, but never replaces
        // a listener that is already set.
        if (getOnItemSelectedListener() == null) {
            setOnItemSelectedListener(this);
        }
    }
}
