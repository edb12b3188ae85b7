package com.huawei.camera2.ui.page;

import app.ixdezo.ActionRunnable;

import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PageSwitcher is used to manage the main page and its full screen sub-pages.
 */
public class PageSwitcher {
    private static final String TAG = "PageSwitcher";
    /**
     * Holds only pages registered through addPage; visibility changes in switchOnPage and
     * pause/resume fan-out apply to this list alone.
     */
    private List<FullScreenPage> subPages = new ArrayList<>(10);
    private Bus bus;
    private Page mainPage;
    /**
     * Copy-on-write so a listener may add listeners while being notified without a
     * ConcurrentModificationException.
     */
    private List<PageSwitchListener> pageSwitchListeners = new CopyOnWriteArrayList<>();

    /**
     * Constructor.
     * @param mainPage preview main page
     * @param bus the event bus
     */
    public PageSwitcher(Page mainPage, Bus bus) {
        this.mainPage = mainPage;
        this.bus = bus;
        // The main page is shown at construction; sub pages start invisible when added, so only
        // the main page is visible at first.
        mainPage.show();
        if (bus != null) {
            bus.register(this);
        }
    }

    /**
     * Runs the switch off work of the given switcher for the given page.
     * @param switcher the page switcher
     * @param page the page to switch off
     */
    public static void runSwitchOff(PageSwitcher switcher, FullScreenPage page) {
        // Static entry point used by the runnable posted from switchOffPage, so the switch-off
        // work runs on the main thread.
        switcher.doSwitchOffPage(page);
    }

    private void doSwitchOffPage(FullScreenPage onPage) {
        if (pageSwitchListeners != null) {
            for (PageSwitchListener listener : pageSwitchListeners) {
                listener.onPageSwitchOff();
            }
        }
        // While the setting menu should show, the page keeps its visibility; listeners are still
        // told the page switched off.
        if (!AppUtil.isShouldShowSettingMenu()) {
            onPage.setVisibility(View.INVISIBLE);
            onPage.onVisibilityChanged(View.INVISIBLE);
        }
    }

    /**
     * Add a page switch listener to monitor the page switch states
     * @param listener  the listener of page switch
     */
    public void addListener(PageSwitchListener listener) {
        pageSwitchListeners.add(listener);
    }

    /**
     * Add a page into the managed sub pages.
     * @param page sub page.
     */
    public void addPage(@NonNull FullScreenPage page) {
        // Hidden before it joins the list so a new page never appears until switchOnPage makes it
        // visible.
        page.setVisibility(View.INVISIBLE);
        subPages.add(page);
        page.setPageSwitcher(this);
    }

    /**
     * Dispatches the back key to the sub pages, then to the main page.
     * @return true if a back key event is processed.
     */
    public boolean onBackPressed() {
        // Sub pages get the key first in the order they were added; the first that consumes it
        // stops the walk, and the main page only sees it if none does.
        for (Page subPage : subPages) {
            if (subPage.onBackPressed()) {
                return true;
            }
        }
        return mainPage.onBackPressed();
    }

    /**
     * Unregisters from the event bus.
     */
    public void onDestroy() {
        if (bus != null) {
            bus.unregister(this);
        }
    }

    /**
     * Pauses the main page and the sub pages.
     */
    public void onPause() {
        Log builder = Log.begin(TAG, "PageSwitcher.onPause");
        mainPage.onPause();
        for (Page subPage : subPages) {
            subPage.onPause();
        }
        builder.end();
    }

    /**
     * Restarts the main page.
     */
    public void onRestart() {
        if (mainPage != null) {
            mainPage.onRestart();
        }
    }

    /**
     * Resumes the main page and the sub pages.
     */
    public void onResume() {
        Log builder = Log.begin(TAG, "PageSwitcher.onResume");
        mainPage.onResume();
        for (Page subPage : subPages) {
            subPage.onResume();
        }
        builder.end();
    }

    /**
     * Stops the main page.
     */
    public void onStop() {
        mainPage.onStop();
    }

    /**
     * Switch off the given sub page on the main thread, the page will be invisible.
     * @param offPage the sub page
     */
    public void switchOffPage(@NonNull FullScreenPage offPage) {
        Log.debug(TAG, "switchOffPage " + offPage);
        // Posted rather than run inline, so the page is still visible when this method returns.
        HandlerThreadUtil.runOnMainThread(new ActionRunnable(4, this, offPage));
    }

    /**
     * Switch on the sub page which is stored in subPages
     * @param onPage the sub page
     * @param targetView the view passed to the page switch listeners
     */
    public void switchOnPage(@NonNull FullScreenPage onPage, @NonNull FullScreenView targetView) {
        Log.debug(TAG, "switchOnPage " + onPage);
        if (pageSwitchListeners != null) {
            for (PageSwitchListener listener : pageSwitchListeners) {
                // Listeners hear of the switch before any visibility changes.
                listener.onPageSwitchOn(targetView);
            }
        }
        for (FullScreenPage subPage : subPages) {
            // Every other managed page is hidden, so at most one sub page is visible after this
            // call.
            if (subPage.equals(onPage)) {
                continue;
            }
            subPage.setVisibility(View.INVISIBLE);
        }
        // The target is shown even if it was never added through addPage; onVisibilityChanged is
        // called only for it, not for the pages hidden above.
        onPage.setVisibility(View.VISIBLE);
        onPage.onVisibilityChanged(View.VISIBLE);
    }
}
