/*
 * Hosts one full-screen content view supplied by a FullScreenView provider, and shows or hides it
 * through a PageSwitcher. setView swaps the provider's view into a parent. show and hide hand the
 * page to the switcher, and isHasShown guards them so repeated calls do nothing. Back presses,
 * pause handling and flash queries go to the provider first, with fallbacks when none is set. An
 * optional FullScreenCallback hears when the page is hidden or closed by back. setPageSwitcher
 * must be called before show or hide so the switcher is non-null.
 */
package com.huawei.camera2.ui.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class FullScreenPage extends RelativeLayout implements Page {
    private static final String TAG = "FullScreenPage";

    public View contentView = null;
    private PageSwitcher pageSwitcher = null;
    protected FullScreenView contentViewProvider;
    /**
     * Guards show and hide so each runs once per show/hide cycle; it is set and cleared together
     * with isShowing.
     */
    private boolean isHasShown = false;
    private UiServiceInterface.FullScreenCallback fullScreenCallback;
    private boolean isShowing = false;
    public FullScreenPage(Context context) {
        super(context);
    }

    public FullScreenPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canAcceptEvent() {
        if (contentViewProvider == null) {
            return false;
        }
        return contentViewProvider.canAcceptEvent();
    }
@Override
    public void hide() {
        hideImmediately();
    }

    /**
     * Acts only after a matching show: it restores the app layer, hands the page back to the
     * switcher and then reports onFullScreenHideFinished, so a second call, or a call before show,
     * does nothing.
     */
    public void hideImmediately() {
        if (isHasShown) {
            ActivityUtil.setAppLayer(getContext());
            isShowing = false;
            pageSwitcher.switchOffPage(this);
            isHasShown = false;
            if (fullScreenCallback != null) {
                fullScreenCallback.onFullScreenHideFinished();
            }
        }
    }
@Override
    public boolean isFullScreenPageShowing() {
        return isShowing;
    }
@Override
    public boolean isNeedDisableFlash() {
        if (contentViewProvider != null) {
            return contentViewProvider.isNeedDisableFlash();
        }
        return false;
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Without a provider the answer is a single NONE entry; with one, the provider's own list is
     * returned and the local list is dropped.
     */
    public List<FullScreenView.MainUiAears> needHideAreas() {
        List<FullScreenView.MainUiAears> needHideAreas = new ArrayList<>(10);
        needHideAreas.add(FullScreenView.MainUiAears.NONE);
        if (contentViewProvider == null) {
            return needHideAreas;
        }
        return contentViewProvider.needHideAreas();
    }
@Override
    public boolean onBackPressed() {
        Log.debug(TAG, "onBackPressed");
        // An invisible page does not consume back. When visible, the provider may consume it
        // first; otherwise the page hides, reports onFullScreenClose after the hide callback, and
        // still returns true.
        if (isVisible()) {
            if (contentViewProvider != null) {
                if (contentViewProvider.onBackPressed()){
                    return true;
                }
            }
            Log.debug(TAG, "onBackPressed hide");
            hide();
            if (fullScreenCallback != null) {
                fullScreenCallback.onFullScreenClose();
            }
            return true;
        }
        return false;
    }
@Override
    public void onPause() {
        // A page marked as the setting menu stays shown through pause while AppUtil reports that
        // the setting menu should be shown.
        if ("SettingMenuPage".equals(childClassName) && AppUtil.isShouldShowSettingMenu()) {
            Log.debug(TAG, "go to privacy statement, not need hide");
            return;
        }

        // Hides on pause when there is no provider or the provider asks to be hidden on pause;
        // otherwise the page stays up through the pause.
        if (contentViewProvider == null || contentViewProvider.isHideOnPause()) {
            hideImmediately();
        }
    }

    @Override
    public void onResume() {
    }
@Override
    public void onRestart() {
    }

    @Override
    public void onStop() {
    }

    public void onVisibilityChanged(int visibility) {
        if (contentViewProvider != null) {
            contentViewProvider.onVisibilityChanged(visibility);
        }
    }

    public void setChildClassName(String className) {
        this.childClassName = className;
    }

    public void setFullScreenCallback(UiServiceInterface.FullScreenCallback fullScreenCallback) {
        this.fullScreenCallback = fullScreenCallback;
    }

    @Override
    public void setPageSwitcher(PageSwitcher pageSwitcher) {
        this.pageSwitcher = pageSwitcher;
    }

    private String childClassName;
    public void setView(FullScreenView contentViewProvider) {
        this.setView(contentViewProvider, this);
    }

    /**
     * A null provider leaves the current view in place. Otherwise the previous content view is
     * removed from the given parent before the new provider's view is added there, filling its
     * width and height, so one content view is attached at a time.
     */
    public void setView(FullScreenView contentViewProvider, @NonNull ViewGroup parent) {
        if (contentViewProvider == null) {
            return;
        }

        if (contentView != null) {
            parent.removeView(contentView);
        }

        contentView = contentViewProvider.getView();
        this.contentViewProvider = contentViewProvider;
        parent.addView(contentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
@Override
    public void show() {
        // A second show while already shown is ignored, so the switcher gets one switchOnPage per
        // cycle.
        if (!isHasShown) {
            isShowing = true;
            pageSwitcher.switchOnPage(this, contentViewProvider);
            isHasShown = true;
        }
    }

}
