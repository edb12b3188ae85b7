/*
 * Shows a menu parameter's visible choices as a row of image buttons. The first button shows the
 * current choice and toggles between a folded state, where only it shows, and an unfolded state,
 * where the other choices appear as sub buttons. Construction binds the group to the MenuParameter
 * named by the preference and registers it as that parameter's MenuUi. updateUi rebuilds the
 * children whenever the count of visible supports changes, and maps each child to a support.
 * Picking a sub button writes the value back to the parameter and camera context, reports it, and
 * folds again, while unfolding passes the buttons' screen rectangle to an optional
 * ButtonEventListener.
 */
package com.huawei.camera.ui.element;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Group view which only button display. Include main button and subs button.
 */
public class ImageButtonGroup extends LinearLayout implements MenuParameterInitializeListener,  MenuUi,
                                                              ButtonEventListener, ButtonEventNotifier, UiElement {
    static final String TAG = "CAMERA3_" + ImageButtonGroup.class.getSimpleName();
    protected CameraContext mCameraContext;
    protected CameraActivity mCameraActivity;
    private static enum STATUS {
        FOLD, UNFOLD
    }
    /**
     * Set by the first button's toggle, and forced back to FOLD by onHide, by capture state
     * changes and by a selection; updateUi reads it to show or hide the sub buttons.
     */
    private STATUS mStatus = STATUS.FOLD;  // Current view status.
    /**
     * Visible supports of mMenuParameter, refreshed by initialize, updateUi and
     * calculationViewRect; null when the parameter reports no supports at all, which blocks unfold
     * and makes onParameterChanged do nothing.
     */
    protected List<Support> mSupports;
    /**
     * Last orientation read from ScreenOrientationParameter; rounded with Util.roundOrientation
     * before it is applied to the button icons.
     */
    private int mOrientation = 0;
    protected MenuParameter mMenuParameter;
    private ButtonEventListener mButtonEventListener = null;
    private boolean mHasBeenUnfold = false;
    /**
     * Set when a CaptureModeParameter change arrives and cleared again by unfold and onHide.
     */
    protected boolean mCaptureModeChanged = false;

    public ImageButtonGroup(Context context, MenuPreference preference) {
        super(context);

        // The context must be a CameraActivity, or this cast throws ClassCastException.
        mCameraActivity = (CameraActivity) context;
        mCameraContext = mCameraActivity.getCameraContext();

        ScreenOrientationParameter screenOrientationParameter = mCameraContext
                .getParameter(ScreenOrientationParameter.class);
        if (null != screenOrientationParameter) {
            mOrientation = screenOrientationParameter.get();
        }
        AssertUtil.Assert(preference != null);
        // initialize needs the preference to find the parameter class, so the check comes first.
        initialize(context, preference);
        mStatus = STATUS.FOLD;
        // only listener model`s MenuParameter
        ((CameraListener) mCameraContext).addMenuParameterInitializeListener(this);
        // Starts folded; fold acts only when the group is visible.
        fold();
    }

    @Override
    public void onMenuParameterParsed() {
        //Do nothing right now.
    }

    @Override
    public void onMenuParameterInitialized() {
        // Parameters are now initialized, so updateUi, which does nothing before then, can draw
        // the buttons.
        updateUi(false);
    }

    /**
     * Query whether current view is fold.
     * 
     * @return boolean Whether this view is fold.
     */
    public boolean isFold() {
        // Folded in effect: a group that is not VISIBLE counts as folded even when its status is
        // UNFOLD.
        return !(this.getVisibility() == View.VISIBLE && STATUS.UNFOLD == mStatus);
    }

    /**
     * Returns Whether current view is fold.
     * 
     * @return boolean true if status is fold.
     */
    public boolean isFoldStatus() {
        // Unlike isFold, ignores visibility and reads only the status.
        return STATUS.UNFOLD != mStatus;
    }

    /**
     * fold view.
     */
    public void fold() {
        // A group that is not VISIBLE keeps its status and children as they are.
        if (getVisibility() == VISIBLE) {
            mStatus = STATUS.FOLD;
            foldAnimation();
            updateUi(false);
        }
    }

    protected void foldAnimation() {
        //Do nothing right now.
    }

    /**
     * Unfold view.
     */
    public void unfold() {
        // With no supports there is nothing to show, so status, flag and listener are left alone.
        if (null != mSupports) {
            mStatus = STATUS.UNFOLD;
            mCaptureModeChanged = false;
            updateUi(false);
            unfoldAnimation();

            // The rectangle covering the shown buttons is passed with this group's id to the
            // listener's onUnfold.
            Rect rect = new Rect();
            calculationViewRect(rect);
            if (null != mButtonEventListener) {
                mButtonEventListener.onUnfold(getId(), rect);
            }
        }
    }

    protected void unfoldAnimation() {
        //Do nothing right now.
    }

    /**
     * Maps a sub button position back to a support index, undoing the skip of the current value
     * that updateUi applies. With supports A, B, C and current value B at index 1, child 1 shows A
     * and yields 1 - 1 = 0, while child 2 shows C and stays 2.
     */
    private void onClick(View view, int currentIndex) {
        if (mMenuParameter != null) {
            int value = mMenuParameter.findIndexByValue(mMenuParameter.get().toString());
            if (value >= currentIndex) {
                currentIndex--;
            }

            if (currentIndex < mSupports.size()) {
                String newValue = mSupports.get(currentIndex).getValue();
                mMenuParameter.set(newValue);
                // Pushes the new value with setToDeviceImmediately true, then reports the change
                // under the parameter's class name.
                mCameraContext.setParameter((Parameter) mMenuParameter, true);
                CameraReporter.reportCameraSettingsChanged(this.mMenuParameter.getClass().getSimpleName(), newValue);
                mStatus = STATUS.FOLD;
                fold();
            }
        }
    }

    /**
     * Fills viewRect with the first button's global bounds, stretched over as many button widths
     * as there are shown buttons. For example, a first button at left 20, width 100 and three
     * buttons gives right 320; in right-to-left layouts the rectangle grows leftward from its
     * right edge. viewRect is left unchanged when there is no parameter, no support or no child.
     */
    private void calculationViewRect(Rect viewRect) {
        if (null != mMenuParameter) {
            mSupports = filterInvisibleSupports(mMenuParameter.getSupports());

            if (null != mSupports) {
                // Only filtered supports are displayed.
                int count = Math.min(this.getChildCount(), mSupports.size());
                if (count > 0) {
                    View childView = this.getChildAt(0);
                    childView.getGlobalVisibleRect(viewRect);
                    if (AppUtil.isLayoutDirectionRTL()) {
                        viewRect.left = viewRect.right - childView.getWidth() * count;
                    } else {
                        viewRect.right = viewRect.left + childView.getWidth() * count;
                    }
                }
            }
        }
    }

    /**
     * Sets the status before calling fold or unfold; unfold sets it again only when supports
     * exist.
     */
    private void switchFoldStatus() {
        if (STATUS.FOLD == mStatus) {
            mStatus = STATUS.UNFOLD;
            unfold();
        } else if (STATUS.UNFOLD == mStatus) {
            mStatus = STATUS.FOLD;
            fold();
        }
    }

    /**
     * Subclass override this method to inflater support type image resource
     * view.
     *
     * @return View
     */
    protected View inflaterImageView() {
        // The default button is a RotateImageView, the only child type that updateUi and
        // onParameterChanged update.
        return new RotateImageView(getContext());
    }

    /**
     * Initialize members and state.
     */
    private void initialize(Context context, MenuPreference mp) {
        // The preference's parameter class must resolve to a MenuParameter in the camera context;
        // the result is used in the next call without a null check.
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(mp.getParameterClass());
        mMenuParameter.addMenuUi(this);
        mSupports = filterInvisibleSupports(mMenuParameter.getSupports());

        //The first button. The button style is different with other sub buttons.
        //And only the first button can switch fold status.
        View childView = inflaterImageView();
        if (null != childView) {
            addView(childView);
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFoldStatus();
                }
            });
        }
        // Draws now if parameters are already initialized; otherwise onMenuParameterInitialized
        // draws later.
        updateUi(false);
    }

    /**
     * Returns null for a null or empty list; otherwise returns a new list of the visible supports,
     * which may be empty.
     */
    private List<Support> filterInvisibleSupports(List<Support> items) {
        List<Support>  sps = null;
        if (null != items && items.size() != 0) {
            sps = new ArrayList<>();

            for (Support sp : items) {
                if (sp.isVisible()) {
                    sps.add(sp);
                }
            }
        }
        return sps;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void updateUi(boolean animate) {
        // Before parameters are initialized the call does nothing.
        if (mCameraContext.getParameterManager().isParameterInitialized()) {
            // The work is posted to the view's message queue, so it runs later on the UI thread
            // and reads the parameter state at that time, not at the call.
            post(new Runnable() {
                @Override
                public void run() {
                    ScreenOrientationParameter screenOrientationParameter = mCameraContext
                            .getParameter(ScreenOrientationParameter.class);
                    if (null != screenOrientationParameter) {
                        mOrientation = screenOrientationParameter.get();
                    }
                    if (mMenuParameter != null) {
                        mSupports = filterInvisibleSupports(mMenuParameter.getSupports());
                        // The group is hidden when there is nothing to choose, no current value,
                        // or a single choice the parameter asks to hide.
                        if (CollectionUtil.isEmptyCollection(mSupports) || null == mMenuParameter.get()
                                || (mMenuParameter.shouldHideSingleSupport() && mSupports.size() == 1)) {
                            setVisibility(GONE);
                        } else {
                            // Index found by the parameter for its current value, used against the
                            // filtered support list.
                            int currentValueIndex = mMenuParameter.findIndexByValue(mMenuParameter.get().toString());
                            int currentSupportIndex = -1;
                            setVisibility(VISIBLE);

                            // Children are recreated only when their count no longer matches the
                            // support count, which replaces the first button's listener set in
                            // initialize.
                            if (mSupports.size() != getChildCount()) {
                                buildButtonGroup(mSupports.size());
                            }

                            for (int i = 0; i < getChildCount() && i < mSupports.size(); i++) {
                                View childView = getChildAt(i);
                                if (childView instanceof RotateImageView) {
                                    //The first button show current selected support.
                                    if (i == 0) {
                                        currentSupportIndex = currentValueIndex;
                                        // The first button is disabled when there is only one
                                        // choice, so there is nothing to unfold.
                                        childView.setEnabled(mSupports.size() > 1);
                                    } else {
                                        // Sub buttons are hidden when folded and shown when
                                        // unfolded.
                                        if (mStatus == STATUS.FOLD) {
                                            childView.setVisibility(INVISIBLE);
                                        } else {
                                            childView.setVisibility(VISIBLE);
                                        }
                                        // Sub buttons skip the current value: with current index
                                        // 1, child 1 shows support 0 and child 2 shows support 2.
                                        currentSupportIndex = currentValueIndex < i ? i : i - 1;
                                    }

                                    // Skips the icon when the current value was not found
                                    // (negative index) or the index lies past the filtered list.
                                    if (currentSupportIndex > -1 && currentSupportIndex < mSupports.size()) {
                                        ((RotateImageView) childView)
                                                .setImageResource(mSupports.get(currentSupportIndex).getIcon());
                                        ((RotateImageView) childView).setOrientation(
                                                Util.roundOrientation(mOrientation), false);
                                        childView.setContentDescription(
                                                mSupports.get(currentSupportIndex).getContentDescription());
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Create child button in the group view.
     *
     * @param supportSize number of buttons to create
     */
    public void buildButtonGroup(int supportSize) {
        // Discards every existing child, so the first button's fold toggle is installed again
        // below.
        this.removeAllViews();
        for (int i = 0; i < supportSize; i++) {
            View childView = inflaterImageView();
            addView(childView);
            if (i == 0) {
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchFoldStatus();
                    }
                });
            } else {
                // Copied to a final local so each listener keeps its own position.
                final int currentIndex = i;
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageButtonGroup.this.onClick(view, currentIndex);
                    }
                });
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void release() {
        // Undoes the addMenuUi call made in initialize.
        mMenuParameter.removeMenuUi(this);
    }

    @Override
    public void setSupportIndex(int index) {
        //Do nothing right now.
    }


    @Override
    public void onShow() {
        //Do nothing right now.
    }

    @Override
    public void onHide() {
        // Hiding always collapses the group and clears the capture-mode flag.
        mStatus = STATUS.FOLD;
        mCaptureModeChanged = false;
        fold();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // Ignored until the parameter has reported supports.
        if (null != mSupports) {
            if (parameter instanceof ScreenOrientationParameter) {
                mOrientation = ((ScreenOrientationParameter) parameter).get();
                // Orientation is forwarded only to children that have a matching support and are
                // RotateImageViews.
                for (int i = 0; i < getChildCount() && i < mSupports.size(); i++) {
                    View childView = getChildAt(i);
                    if (childView instanceof RotateImageView) {
                        ((RotateImageView) childView).onParameterChanged(parameter, setToDeviceImmediately);
                    }
                }
            } else if (parameter instanceof CaptureModeParameter) {
                mCaptureModeChanged = true;
            }
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        mStatus = STATUS.FOLD;
        fold();
    }

    @Override
    public void setButtonEventListener(ButtonEventListener buttonEventListener) {
        mButtonEventListener = buttonEventListener;
    }

    @Override
    public void onFold() {
        // Acts only while the flag is set: clears it, makes the group and its first button
        // visible, then passes the fold on to its own listener.
        if (mHasBeenUnfold) {
            mHasBeenUnfold = false;
            if (getVisibility() != View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
            }
            setSelectedSubViewVisibility(View.VISIBLE);
            if (null != mButtonEventListener) {
                mButtonEventListener.onFold();
            }
        }
    }

    @Override
    public void onUnfold(int buttonViewId, Rect exceptRect) {
        if (buttonViewId != this.getId() && getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            this.getGlobalVisibleRect(rect);
        }
    }

    private void setSelectedSubViewVisibility(int visibility) {
        // Expects at least one child; getChildAt returns null when there is none.
        View view = getChildAt(0);
        view.setVisibility(visibility);
    }
}
