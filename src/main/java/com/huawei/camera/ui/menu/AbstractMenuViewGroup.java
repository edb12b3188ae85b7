package com.huawei.camera.ui.menu;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.ui.menu.procamera.ChildRotatableLayout;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;

import java.util.List;

/**
 * This abstract class wrap logic for creating and updating user interface of
 * menu using RelativeLayoutView and its children menu views
 */
public abstract class AbstractMenuViewGroup extends RelativeLayout implements
        MenuUi {
    protected CameraContext mCameraContext;
    protected View mView;
    protected MenuParameter mMenuParameter;
    protected List<Support> mSupports;
    private Handler mHandler;
    
    /**
     * Contructor.
     * 
     * @param context activity context.
     * @param menuPerf menu preference object.
     */
    public AbstractMenuViewGroup(Context context, MenuPreference menuPerf) {
        super(context);
        // The context must be a CameraActivity, otherwise the cast throws before menuPerf is
        // checked.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        AssertUtil.Assert(menuPerf != null);
        // Main-looper handler, so _updateUi always runs on the UI thread even when updateUi is
        // called from another thread.
        mHandler = new Handler(context.getMainLooper());
        // initialize ends in updateUi, so inflate and initView run from the super constructor
        // chain before any subclass field initializers have run.
        initialize(menuPerf);
    }
    
    /**
     * Do some common initialization.
     * 
     * @param menuPerf menu preference object.
     */
    private void initialize(MenuPreference menuPerf) {
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(menuPerf
                .getParameterClass());
        // Stays registered with the parameter until release removes it.
        mMenuParameter.addMenuUi(this);
        mSupports = mMenuParameter.getSupports();
        updateUi(false);
    }
    
    @Override
    public void updateUi(final boolean isDirty) {
        if (mMenuParameter == null) {
            return;
        }
        
        // Reloaded on each call so the deferred update uses the current supports.
        mSupports = mMenuParameter.getSupports();
        
        if (mView == null) {
            mView = inflate(getContext());
            // Gives a rotatable child layout a back reference to this group before initView runs,
            // so initView can rely on it.
            if (mView instanceof ChildRotatableLayout) {
                ((ChildRotatableLayout) mView).setMenuViewGroup(this);
            }
            initView(mView);
        }
        
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // mSupports is read when the runnable executes, so queued updates all act on the
                // latest list.
                _updateUi(isDirty);
            }
        });
    }
    
    private void _updateUi(boolean isDirty) {
        // Empty or null supports hide the inflated view; nothing here shows it again once supports
        // come back.
        if (CollectionUtil.isEmptyCollection(mSupports)) {
            if (mView != null) {
                mView.setVisibility(View.GONE);
            }
        } else {
            updateView(mView, isDirty);
        }
    }
    
    /**
     * Get View of this menu view group.
     */
    @Override
    public View getView() {
        return mView;
    }
    
    @Override
    public boolean onBackPressed() {
        return false;
    }
    
    @Override
    public void release() {
        // Pairs with addMenuUi in initialize; skipping it leaves this group referenced by the
        // parameter.
        mMenuParameter.removeMenuUi(this);
    }
    
    @Override
    public void setSupportIndex(int index) {
    }
    
    public void hide() {
        // Hides this layout itself, not mView, which _updateUi hides separately.
        setVisibility(View.GONE);
    }
    
    // ========================================================================
    // abstract methods that may/must be implemented
    // ========================================================================
    
    /**
     * Inflate menu view.
     * 
     * @param context activity context.
     */
    protected abstract View inflate(Context context);
    
    /**
     * Do some initialization logic, such as register click listeners.
     * 
     * @param view view to be initialized.
     */
    protected abstract void initView(View view);
    
    /**
     * Update menu view if necessary.
     * 
     * @param view view to be updated.
     * @param isDirty whether this view is dirty.
     */
    protected abstract void updateView(View view, boolean isDirty);
    
}
