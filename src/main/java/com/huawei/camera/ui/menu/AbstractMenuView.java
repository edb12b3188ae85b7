package com.huawei.camera.ui.menu;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuUi;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CollectionUtil;

import java.util.List;

/**
 * This abstract class wraps common logic when using menu
 * it's a good choice to extends this class when creating new menu!
 */
public abstract class AbstractMenuView extends View implements MenuUi
{
    protected CameraContext mCameraContext;
    private View mView;
    protected MenuParameter mMenuParameter;
    protected List<Support> mSupports;
    protected MenuPreference mMenuPreference;
    private Handler mHandler;
    
    /**
     * Create base menu
     *
     * @param menuPerf the menu preference this menu belongs to, must not be null
     */
    public AbstractMenuView(Context context, MenuPreference menuPerf)
    {
        super(context);
        // The context must be a CameraActivity; any other context throws ClassCastException here,
        // before the null check on menuPerf.
        mCameraContext = ((CameraActivity) context).getCameraContext();
        AssertUtil.Assert(menuPerf != null);
        // Bound to the main looper so that _updateUi always runs on the UI thread, whichever
        // thread calls updateUi.
        mHandler = new Handler(context.getMainLooper());
        // initialize calls updateUi, which calls the abstract inflate and initView while the
        // subclass constructor has not yet run, so subclass fields are still unset at that point.
        initialize(menuPerf);
    }
    
    /**
     * do some common initialization
     */
    private void initialize(MenuPreference menuPerf)
    {
        mMenuPreference = menuPerf;
        mMenuParameter = (MenuParameter) mCameraContext.getParameter(menuPerf.getParameterClass());
        // Registers this view with the parameter; it stays registered until release is called.
        mMenuParameter.addMenuUi(this);
        mSupports = mMenuParameter.getSupports();
        updateUi(false);
    }
    
    @Override
    public void updateUi(final boolean isDirty)
    {
        // Only reachable as null if updateUi is entered before initialize has assigned the
        // parameter.
        if (mMenuParameter == null)
        {
            return;
        }
        
        // Refreshed on every call so the posted update sees the current supports, not those
        // captured at construction.
        mSupports = mMenuParameter.getSupports();
        
        // menu view is created lazily
        if (mView == null)
        {
            // Inflation and initView happen once, synchronously on the calling thread; later calls
            // only schedule updateView.
            mView = inflate(getContext());
            initView(mView);
        }
        
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Reads mSupports when the message runs, not when it was posted, so several queued
                // updates all see the latest list.
                _updateUi(isDirty);
            }
        });
    }
    
    private void _updateUi(boolean isDirty)
    {
        // An empty or null supports list hides the menu instead of calling updateView; the view is
        // not made visible again here when supports return.
        if (CollectionUtil.isEmptyCollection(mSupports))
        {
            if (mView != null)
            {
                mView.setVisibility(View.GONE);
            }
        }
        else
        {
            updateView(mView, isDirty);
        }
    }
    
    @Override
    public View getView()
    {
        return mView;
    }
    
    @Override
    public boolean onBackPressed()
    {
        return false;
    }
    
    @Override
    public void release()
    {
        // Must be called to undo addMenuUi in initialize; otherwise the parameter keeps a
        // reference to this view.
        mMenuParameter.removeMenuUi(this);
    }
    
    @Override
    public void setSupportIndex(int index)
    {

    }
    
    // ========================================================================
    // abstract methods that may/must be implemented
    // ========================================================================
    
    /**
     * inflate menu view
     */
    protected abstract View inflate(Context context);
    
    /**
     * do some initialization logic, such as register click listeners
     */
    protected abstract void initView(View view);
    
    /**
     * update menu view if necessary
     */
    protected abstract void updateView(View view, boolean isDirty);
    
}
